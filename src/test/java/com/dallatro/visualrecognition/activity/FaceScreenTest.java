/*
 * Sets up the register-and-recognize activity with a registered camera, pushes frontal-face frames
 * into its camera controller, and waits for the status text to report the face. It then draws the
 * face box view onto a bitmap canvas and checks the recorded drawing: exactly one green rectangle
 * covering the view's centre. The main looper is idled after setup and after each frame so that
 * the UI updates posted there are applied before the view is read.
 */
package com.dallatro.visualrecognition.activity;

import static com.dallatro.visualrecognition.TestSupport.addCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Size;
import android.widget.TextView;

import com.dallatro.visualrecognition.FaceDetectionTest;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.inference.PaddleServerManager;
import com.dallatro.visualrecognition.tracking.camera.CameraController;
import com.dallatro.visualrecognition.widget.FaceRectViewPaddle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * The face detection screen shows the camera's faces as boxes and their attention.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScreenTest {

    @Test
    public void cameraFacesShowAsBoxesAndAttention() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ActivityController<RegisterAndRecognizePaddleActivity> controller = Robolectric.buildActivity(RegisterAndRecognizePaddleActivity.class);
        // The camera has to be registered before setup, because the activity opens it while it is
        // being set up.
        addCamera(controller.get());
        RegisterAndRecognizePaddleActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The controller comes from the activity's "cameraHelper" field, and its preview size sets
        // the size of each synthetic frame.
        CameraController camera = FaceDetectionTest.openedCamera(activity, "cameraHelper");
        Size size = ReflectionHelpers.getField(camera, "previewSize");

        FaceRectViewPaddle boxes = activity.findViewById(R.id.single_camera_face_rect_view);
        TextView status = activity.findViewById(R.id.facestatus);
        // Up to 100 frames are sent 50 ms apart. contentEquals is used because the status is a
        // CharSequence and need not be a String.
        for (int i = 0; i < 100 && !"注意力集中, 没有带口罩".contentEquals(status.getText()); i++) {
            // A third argument of 0 gives a frontal face.
            camera.onFrame(FaceDetectionTest.frame(size.getWidth(), size.getHeight(), 0, null, 0));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("注意力集中, 没有带口罩", status.getText().toString());

        // Drawing onto a real bitmap canvas lets ShadowCanvas record every drawRect call and its
        // paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(boxes.getWidth(), boxes.getHeight(), Bitmap.Config.ARGB_8888));
        boxes.draw(canvas);
        // One box, green (attentive), around the view's centre.
        ShadowCanvas drawn = shadowOf(canvas);
        // The rect history counts drawRect calls, so a second box, or none, fails here.
        assertEquals(1, drawn.getRectPaintHistoryCount());
        assertEquals(Color.GREEN, drawn.getDrawnRect(0).paint.getColor());
        // The box must hold the centre point, for example (w/2, h/2) for a view w by h pixels.
        assertTrue(drawn.getDrawnRect(0).rect.contains(boxes.getWidth() / 2f, boxes.getHeight() / 2f));
        controller.pause().stop().destroy();
        // The server manager is a singleton, so it is stopped here and is not left running for
        // later tests.
        PaddleServerManager.getInstance().stop();
    }
}
