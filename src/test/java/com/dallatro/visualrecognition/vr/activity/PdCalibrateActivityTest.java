/*
 * Runs the PD calibration activity under Robolectric against a motor program started for each test
 * on a pseudo-terminal path. The setup also provides a folder with one blank 640x480 gray JPEG and
 * a distance of 45, all handed to the SDK through system properties. setUp waits for the motor's
 * first move to finish and checks that it stands at 600. tearDown destroys the SDK, drops the
 * MotorControl singleton, ends the process and clears the properties, so every test begins with a
 * new link. The tests press the step, move, reset, start and stop buttons and read back the PD
 * field, the info text, MotorController and HU200's PD motor function. The in-position test feeds
 * detection results straight into HU200's handleEyeDetectResult by reflection.
 */
package com.dallatro.visualrecognition.vr.activity;

import static com.dallatro.visualrecognition.TestSupport.attachEyeModule;
import static com.dallatro.visualrecognition.TestSupport.field;
import static com.dallatro.visualrecognition.TestSupport.findField;
import static com.dallatro.visualrecognition.TestSupport.findMethod;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static com.dallatro.visualrecognition.TestSupport.text;
import static com.dallatro.visualrecognition.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.view.View;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.calibration.PosCalibrationPresentation;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.databinding.ActivityPdCalibrateBinding;
import com.dallatro.visualrecognition.dialog.TipsDialog;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.TargetState;
import com.dallatro.visualrecognition.hardware.motor.MotorController;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;
import com.dallatro.visualrecognition.vr.view.EyePosCalibrationView;
import com.unity3d.player.UnityPlayer;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.device.control.motor.MotorControl;
import com.zalsario.eyedetect.single.entity.DetectResult;
import com.zalsario.hu200.HU200;
import com.zalsario.hu200.interfaces.PdMotorFunctionI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The PD calibration screen with the stand-in module attached and the PD motor stand-in
 * (target/native/pdmotor) on a pseudo-terminal. The motor starts at 600; the module's IR-echo eye
 * detection is licensed and the stand-in gives no licence, so it finds no pupils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class PdCalibrateActivityTest {

    /**
     * This is the external motor process, kept so tearDown can destroy it and wait for it to exit.
     */
    private Process motor;
    private ActivityController<PdCalibrateActivity> controller;
    private PdCalibrateActivity activity;
    private ActivityPdCalibrateBinding binding;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own temporary folder, so port paths and frame folders never collide
        // between tests.
        File dir = Files.createTempDirectory("pd").toFile();
        File port = new File(dir, "ttyS2");
        // The program is looked up in the first entry of java.library.path.
        String program = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], "pdmotor").getPath();
        // redirectErrorStream merges the program's error output into the stream read just below,
        // so whichever stream the first line goes to, the readLine receives it.
        motor = new ProcessBuilder(program, port.getPath()).redirectErrorStream(true).start();
        // the program prints its first line once the link is there
        new BufferedReader(new InputStreamReader(motor.getInputStream())).readLine();
        // The port property is set only after the program has printed its first line, so the SDK
        // is not pointed at the port before the link exists.
        System.setProperty("hu200.motor.port", port.getPath());

        File frames = new File(dir, "frames");
        frames.mkdir();
        // A new TYPE_BYTE_GRAY image is all black, so the folder holds one plain 640x480 frame.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY), "jpg", new File(frames, "eye.jpg"));
        System.setProperty("hu200.frames.dir", frames.getPath());
        // 45 is the value distanceOfTheModuleIsShown expects to see in tvDistance.
        System.setProperty("hu200.distance", "45");

        // the eye module on USB, with permission, as on a headset
        attachEyeModule(RuntimeEnvironment.getApplication());

        // as MainActivity starts the module
        SdkFunction.getInstance().init2();
        // The wait allows up to 15 s for the motor to stop after the SDK starts; the assertion
        // then fixes 600 as the starting PD for every test.
        waitFor(() -> !pdMotor().isPdMotorMoving(), 15000);
        assertEquals(600, MotorController.getInstance().getPd());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The SDK is destroyed before the motor singleton is dropped and before the process it
        // talks to is ended.
        SdkFunction.destroy();
        // the motor controller is a process-wide singleton: the next test starts from a fresh one,
        // as a new app process would
        findField(MotorControl.class, "instance").set(null, null);
        // waitFor after destroy ensures the process has exited before the next setUp starts
        // another one.
        motor.destroy();
        motor.waitFor();
        System.clearProperty("hu200.motor.port");
        System.clearProperty("hu200.frames.dir");
        System.clearProperty("hu200.distance");
    }

    /**
     * Here the binding is a visible field of the activity, so it needs no reflection.
     */
    private void start() {
        controller = Robolectric.buildActivity(PdCalibrateActivity.class).setup();
        activity = controller.get();
        binding = activity.binding;
        idle();
    }

    @Test
    public void steppedAndTypedPdMoveTheMotorAndShowIt() throws Exception {
        start();
        // The PD field is filled from the motor reading asynchronously, hence the wait.
        waitFor(() -> "600".equals(text(binding.etPd)), 5000);

        // the steps change the text only
        click(binding.tvPdAddThree, "603");
        click(binding.tvPdReduceOne, "602");
        click(binding.tvPdAddOne, "603");
        click(binding.tvPdReduceThree, "600");
        click(binding.tvPdAddThree, "603");
        click(binding.tvPdAddThree, "606");
        // The steps add or subtract 1 or 3: 600+3=603, -1=602, +1=603, -3=600, then three +3 steps
        // to 609 and +1 to 610.
        click(binding.tvPdAddThree, "609");
        click(binding.tvPdAddOne, "610");
        // The motor is still at 600 because only the move button sends the value.
        assertEquals(600, MotorController.getInstance().getPd());

        binding.btnMotorMove.performClick();
        // The field holds tenths of a millimetre, so 610 is shown as 61mm, and 650 below as 65mm.
        waitFor(() -> "目标瞳距:61mm\n当前电机瞳距:61mm".equals(text(binding.tvPdInfo)), 10000);
        assertEquals("610", text(binding.etPd));
        // the motor itself stands there (the SDK keeps its last reading for 200 ms)
        waitFor(() -> MotorController.getInstance().getPd() == 610, 5000);

        binding.etPd.setText("650");
        binding.btnMotorMove.performClick();
        waitFor(() -> "目标瞳距:65mm\n当前电机瞳距:65mm".equals(text(binding.tvPdInfo)), 10000);
        waitFor(() -> MotorController.getInstance().getPd() == 650, 5000);

        // text that is no number moves nothing
        binding.etPd.setText("abc");
        binding.btnMotorMove.performClick();
        // Ten rounds of idling with 20 ms sleeps give any background work time to show up before
        // the test checks that nothing moved.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(20);
        }
        // startsWith is used because motor reports may rewrite the second line; the target must
        // still read 65mm.
        assertTrue(text(binding.tvPdInfo), text(binding.tvPdInfo).startsWith("目标瞳距:65mm"));
        assertEquals(650, MotorController.getInstance().getPd());
    }

    @Test
    public void resetTakesTheMotorHome() throws Exception {
        start();
        binding.etPd.setText("500");
        binding.btnMotorMove.performClick();
        // Both the field and the stopped motor are awaited, so the reset starts from a settled
        // position at 500.
        waitFor(() -> "500".equals(text(binding.etPd)) && !pdMotor().isPdMotorMoving(), 10000);

        // Reset is expected to bring both the field and the motor back to 600, the position setUp
        // checked.
        binding.btnMotorReset.performClick();
        waitFor(() -> "600".equals(text(binding.etPd)) && !pdMotor().isPdMotorMoving(), 15000);
        waitFor(() -> MotorController.getInstance().getPd() == 600, 5000);
    }

    @Test
    public void distanceOfTheModuleIsShown() throws Exception {
        start();
        // 45 comes from the hu200.distance property set in setUp.
        waitFor(() -> "45".equals(text(binding.tvDistance)), 10000);
    }

    @Test
    public void autoControlFindsNoPupilsWithTheUnlicensedDetection() throws Exception {
        start();
        // Stopping first ensures that the start click is seen switching auto control from off to
        // on.
        binding.btnStopCalibration.performClick();
        assertFalse(pdMotor().isPdMotorAutoControl());
        binding.btnStartCalibration.performClick();
        assertTrue(pdMotor().isPdMotorAutoControl());

        // the IR-echo images reach the screen, the detection gives no pupil, so the motor stays
        CameraFrameBuffer left = (CameraFrameBuffer) field(activity, "leftImageData");
        // A width above zero shows that at least one frame reached the activity's buffer.
        waitFor(() -> left.getWidth() > 0, 10000);
        // About 1.5 s of idling gives detection many frames to work on before the test checks that
        // nothing was found.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // With no pupil found, there is no in-position state, no completion title and no dialog,
        // and the motor stays at 600.
        assertFalse(((TargetState) field(activity, "leftEyeInfo")).hasPoint());
        assertFalse(MotorController.getInstance().isInPosition());
        assertEquals(600, MotorController.getInstance().getPd());
        assertFalse("瞳距调节完成！".equals(text(binding.tvTitle)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inPositionShowsTheTipsAndReportsToUnity() throws Exception {
        // This is the only test that checks a Unity message, so it alone sets the current
        // activity, the game object "Pd" and an empty message list.
        UnityPlayer.currentActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UnitySDK.getInstance().setGameObject("Pd");
        UnityPlayer.sentMessages.clear();
        // The second display is routed before the screen starts, so the activity finds a
        // presentation display and shows its PosCalibrationPresentation.
        routeSecondDisplay();
        start();
        PosCalibrationPresentation presentation = activity.presentation;
        assertNotNull(presentation);
        assertTrue(presentation.isShowing());
        assertTrue(binding.flEyeView.getChildAt(0) instanceof EyePosCalibrationView);

        // behind the licence check: the detection finds both pupils in the middle of their images,
        // as a licensed detector would, and the SDK hands them to the motor and the screen
        Method handle = findMethod(HU200.getInstance().getClass(), "handleEyeDetectResult");
        // Each round feeds both eyes and idles; the loop stops once a TipsDialog is the latest
        // dialog, or after 60 rounds.
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() instanceof TipsDialog); i++) {
            handle.invoke(HU200.getInstance(), pupil(0), pupil(1));
            idle();
            Thread.sleep(10);
        }
        TipsDialog dialog = (TipsDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("瞳距调节完成！", text(binding.tvTitle));
        // the motor's own reports may follow and rewrite the first line
        assertTrue(text(binding.tvPdInfo), text(binding.tvPdInfo).endsWith("当前电机瞳距:60mm"));
        // Reaching position turns auto control off.
        assertFalse(pdMotor().isPdMotorAutoControl());
        assertEquals("瞳距校准成功", text(dialog.findViewById(R.id.tv_tips)));
        // The presentation's private binding is read by reflection to check its left-side views:
        // tips shown, animation hidden.
        Object shown = field(presentation, "binding");
        assertEquals(View.VISIBLE, ((View) field(shown, "layoutTipsLeft")).getVisibility());
        assertEquals("瞳距校准成功", text((View) field(shown, "tvTipsContentLeft")));
        assertEquals(View.GONE, ((View) field(shown, "layoutAnimationLeft")).getVisibility());

        // confirming reports to Unity and closes the screen
        dialog.findViewById(R.id.btn_sure).performClick();
        idle();
        // The newest message must be a GeneralCallBack whose payload contains "pdCallback".
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("GeneralCallBack", sent[1]);
        assertTrue(sent[2], sent[2].contains("pdCallback"));
        // Confirming also hides the tips on the presentation before the activity finishes.
        assertEquals(View.GONE, ((View) field(shown, "layoutTipsLeft")).getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensSettingsAndBackCloses() throws Exception {
        start();
        binding.ivMenu.performClick();
        // getNextStartedActivity returns the intent started by the menu click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        binding.ivBack.performClick();
        assertTrue(activity.isFinishing());
    }

    /** A detection result with its pupil in the middle of a 640x480 eye image (0 left, 1 right). */
    private static DetectResult pupil(int eye) {
        DetectResult result = DetectResult.obtain();
        // 640*480 bytes give one byte per pixel for a 640x480 image of the given eye.
        result.setIrImage(IrImage.obtain(eye, new byte[640 * 480], 640, 480));
        result.setPupilCenterX(320);
        result.setPupilCenterY(240);
        // The eye box spans 260 to 380 by 200 to 280, a 120x80 box centred on the pupil at (320,
        // 240).
        result.setEyeLeft(260);
        result.setEyeTop(200);
        result.setEyeRight(380);
        result.setEyeBottom(280);
        return result;
    }

    private static void routeSecondDisplay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A 1920x1080 dp display is added, and its id is used to fetch it from DisplayManager.
        int id = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        MediaRouter router = (MediaRouter) app.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // the host's routes know no presentation display, so the second display is routed by hand
        Field display = findField(MediaRouter.RouteInfo.class, "mPresentationDisplay");
        // The second display is written into the private mPresentationDisplay of the selected
        // live-audio route.
        display.set(router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO), displays.getDisplay(id));
    }

    private static PdMotorFunctionI pdMotor() {
        return HU200.getInstance().getPdMotorFunction();
    }

    /**
     * The PD field is checked right after the click, so each step must update the text
     * synchronously.
     */
    private void click(View step, String shown) {
        step.performClick();
        assertEquals(shown, text(binding.etPd));
    }
}
