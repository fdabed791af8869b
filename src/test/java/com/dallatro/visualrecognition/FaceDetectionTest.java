package com.dallatro.visualrecognition;

import static com.dallatro.visualrecognition.TestSupport.addCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.util.Size;

import com.dallatro.visualrecognition.tracking.camera.CameraController;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * With an agent id other than "990", camera frames reach Unity as face / attention, logo and red-blue hat results.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectionTest {
    public static final int[] GREEN_LOGO = {30, 180, 60}, RED_HAT = {220, 30, 30};
    static int seen = 0;

    @Test
    public void framesReachUnityAsFaceLogoAndHatResults_alsoAfterARestart() throws Exception {
        System.setProperty("agent.id", "1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addCamera(activity);
        UnityPlayer.currentActivity = activity;
        UnitySDK sdk = UnitySDK.getInstance();
        sdk.setGameObject("Game");
        int first = seen = UnityPlayer.sentMessages.size();
        sdk.setFrameIntervalTime(0);
        // As in a new process: no attention reported yet (other tests in this JVM may have set it).
        FaceRecognizer.getInstance().attentionState = -1;
        start(sdk);
        CameraController camera = openedCamera(FaceRecognizer.getInstance(), "camera");
        Size size = ReflectionHelpers.getField(camera, "previewSize");
        int W = size.getWidth(), H = size.getHeight();

        feedUntil(camera, frame(W, H, 0, null, 0), "RecognizeFaceCallBack", "1");
        // No logo in three frames (more than setDetectorEasy's noLogoEasy 2): the logo is reported gone.
        feedUntil(camera, frame(W, H, 0, null, 0), "RecognizeLogoCallBack", "0");
        feedUntil(camera, frame(W, H, 0, GREEN_LOGO, 80), "RecognizeLogoCallBack", "1");
        // Eyes far to one side: distracted.
        feedUntil(camera, frame(W, H, 80, null, 0), "RecognizeFaceCallBack", "0");

        sdk.setAIDetectionType(1, 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        feedUntil(camera, frame(W, H, 0, null, 0), "RecognizeLogoCallBack", "0");
        feedUntil(camera, frame(W, H, 0, RED_HAT, -180), "RecognizeLogoCallBack", "1");

        // Exit and start again: detection runs again.
        sdk.ExitRecognizeSDK();
        shadowOf(Looper.getMainLooper()).idle();
        start(sdk);
        feedUntil(openedCamera(FaceRecognizer.getInstance(), "camera"), frame(W, H, 0, RED_HAT, -180), "RecognizeLogoCallBack", "1");
        sdk.ExitRecognizeSDK();
        shadowOf(Looper.getMainLooper()).idle();

        // Each result reaches Unity once, when it changes.
        StringBuilder sent = new StringBuilder();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages.subList(first, UnityPlayer.sentMessages.size())) {
                if (m[1].startsWith("Recognize")) {
                    sent.append(m[1].charAt(9)).append(m[2]).append(' ');
                }
            }
        }
        assertEquals("F1 L0 L1 F0 F1 L0 L1 L1 ", sent.toString());
    }

    private static void start(UnitySDK sdk) {
        sdk.InitRecognizeSDK();
        shadowOf(Looper.getMainLooper()).idle();
        sdk.setPadMode(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static CameraController openedCamera(Object owner, String field) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            CameraController camera = ReflectionHelpers.getField(owner, field);
            if (camera != null && ReflectionHelpers.getField(camera, "device") != null) {
                return camera;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("camera not opened");
    }

    /** Feeds the frame (again) until Unity gets method(message) after the messages already seen. */
    static void feedUntil(CameraController camera, byte[] nv21, String method, String message) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            camera.onFrame(nv21);
            for (int t = 0; t < 10; t++) {
                Thread.sleep(20);
                synchronized (UnityPlayer.sentMessages) {
                    for (; seen < UnityPlayer.sentMessages.size(); seen++) {
                        String[] m = UnityPlayer.sentMessages.get(seen);
                        if (m[1].equals(method) && m[2].equals(message)) {
                            seen++;
                            return;
                        }
                    }
                }
            }
        }
        assertTrue("Unity got no " + method + "(" + message + ")", false);
    }

    /**
     * A w x h NV21 frame: dark background, a bright face (ellipse, 300x400 at 1280x720) around the centre with
     * two dark eyes moved eyeShift pixels right, and, when given, a 60x40 patch of the colour patch at patchTop
     * rows below the centre (all at 1280x720, scaled with the height).
     */
    public static byte[] frame(int w, int h, int eyeShift, int[] patch, int patchTop) {
        double s = h / 720.0;
        int cx = w / 2, cy = h / 2;
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - cx) / (150 * s), dy = (y - cy) / (200 * s);
                int v = dx * dx + dy * dy <= 1 ? 200 : 40;
                if (Math.abs(y - cy + 60 * s) < 25 * s && (Math.abs(x - cx + (60 - eyeShift) * s) < 25 * s
                        || Math.abs(x - cx - (60 + eyeShift) * s) < 25 * s)) {
                    v = 20;
                }
                int r = v, g = v, b = v;
                if (patch != null && y >= cy + patchTop * s && y < cy + (patchTop + 40) * s && Math.abs(x - cx) < 30 * s) {
                    r = patch[0];
                    g = patch[1];
                    b = patch[2];
                }
                nv21[y * w + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = w * h + (y / 2) * w + x;
                    nv21[i] = (byte) Math.round(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    nv21[i + 1] = (byte) Math.round(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return nv21;
    }
}
