/*
 * Drives the SDK test activity under Robolectric with a registered camera, feeds synthetic frames
 * straight into the recognize manager's camera controller, and reads back the recognize messages
 * recorded on UnityPlayer. Permissions, the camera, Unity's current activity, the game object and
 * a zero frame interval are all set before setup, so that the activity can open the camera while
 * it is being set up. Frames are pushed and the message log is re-read until a frontal face, its
 * logo answer and then a turned face have arrived in that order.
 */
package com.dallatro.visualrecognition.activity;

import static com.dallatro.visualrecognition.TestSupport.addCamera;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.util.Size;

import com.dallatro.visualrecognition.FaceDetectionTest;
import com.dallatro.visualrecognition.RecognizeManager;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.tracking.camera.CameraController;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The face engine test screen (TestSDKActivity, RecognizeManager) reports a frontal face and its logo state
 * to Unity, and a turned face.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceEngineScreenTest {

    @Test
    public void cameraFacesReachUnity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ActivityController<TestSDKActivity> controller = Robolectric.buildActivity(TestSDKActivity.class);
        addCamera(controller.get());
        // A separate blank activity is set up to act as Unity's current activity, apart from the
        // screen under test.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnitySDK.getInstance().setGameObject("Game");
        UnitySDK.getInstance().setFrameIntervalTime(0);
        // Messages already in the shared log, from earlier tests or from the steps above, are
        // skipped by reading only from this index on.
        int first = UnityPlayer.sentMessages.size();
        controller.setup();
        // The controller is taken from the manager's "cameraHelper" field after setup, and its
        // preview size sets the width and height of every synthetic frame.
        CameraController camera = FaceDetectionTest.openedCamera(RecognizeManager.getInstance(), "cameraHelper");
        Size size = ReflectionHelpers.getField(camera, "previewSize");

        // A frontal face: attentive (1); the logo worker's first answer, no logo (0). Then a face turned away (0).
        String sent = "";
        // Each pass sends one frame, waits 50 ms and rebuilds the summary, for at most 100 passes
        // (about 5 s) before the assert reports what did arrive.
        for (int i = 0; i < 100 && !sent.equals("F1 L0 F0 "); i++) {
            // The third frame argument stays 0 (the frontal face) until the first two answers are
            // in, then becomes 80 to give the turned face.
            camera.onFrame(FaceDetectionTest.frame(size.getWidth(), size.getHeight(), sent.equals("F1 L0 ") ? 80 : 0, null, 0));
            Thread.sleep(50);
            sent = "";
            // The log is read under its own monitor so that the sublist view is not walked while
            // the list changes.
            synchronized (UnityPlayer.sentMessages) {
                for (String[] m : UnityPlayer.sentMessages.subList(first, UnityPlayer.sentMessages.size())) {
                    // Only methods starting with "Recognize" count; each adds the character after
                    // that nine-letter prefix plus its argument and a space, so a method
                    // "RecognizeF..." sent with "1" adds "F1 ".
                    sent += m[1].startsWith("Recognize") ? "" + m[1].charAt(9) + m[2] + " " : "";
                }
            }
        }
        assertEquals("F1 L0 F0 ", sent);
        controller.pause().stop().destroy();
        // Runs anything the teardown posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
