package com.dallatro.visualrecognition;

import static com.dallatro.visualrecognition.TestSupport.attachEyeModule;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.vr.activity.MainActivity;
import com.zalsario.standin.RefusingLicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The start: runs the app's launcher, MainActivity, inside Robolectric with the stand-in eye module attached (camera
 * frames from hu200.frames.dir, else a plain frame it writes; the PD motor stand-in on target/start-motor), prints
 * the texts the screen shows and writes target/start-main.png, taps Open, and then follows the screen -Dscreen
 * names from function selection (pd, gaze, iris, settings), writing its PNG too. Not part of the normal test run:
 *
 *     mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=gaze]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class, qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final Map<String, Integer> SCREENS = Map.of("pd", R.id.btn_pos_calibration,
            "gaze", R.id.btn_gaze_tracking, "iris", R.id.btn_iris_recognition, "settings", R.id.iv_menu);

    @Test
    public void start() throws Exception {
        RefusingLicenceServer.start();
        // the calibration tips sound is a raw resource the media stand-in knows nothing about
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        File target = new File("target");
        if (System.getProperty("hu200.frames.dir") == null) {
            File frames = new File(target, "start-frames");
            frames.mkdirs();
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY), "jpg", new File(frames, "eye.jpg"));
            System.setProperty("hu200.frames.dir", frames.getPath());
        }
        File port = new File(target, "start-motor").getAbsoluteFile();
        Process motor = new ProcessBuilder(new File(target, "native/pdmotor").getPath(), port.getPath()).start();
        motor.getInputStream().read();
        System.setProperty("hu200.motor.port", port.getPath());
        attachEyeModule(RuntimeEnvironment.getApplication());
        try {
            MainActivity main = open(Robolectric.buildActivity(MainActivity.class));
            TextView version = main.findViewById(R.id.tv_dll_version);
            idle(() -> version.getText().length() > 0, 15000);
            show(main, "main");
            main.findViewById(R.id.btn_open).performClick();
            Activity next = follow(main, "fun");
            String screen = System.getProperty("screen");
            if (next != null && screen != null && SCREENS.containsKey(screen)) {
                next.findViewById(SCREENS.get(screen)).performClick();
                follow(next, screen);
            }
        } finally {
            // the screens close first, so the app releases the motor's port before its stand-in stops
            for (int i = OPENED.size() - 1; i >= 0; i--) {
                OPENED.get(i).pause().stop().destroy();
            }
            motor.destroy();
        }
    }

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private static <T extends Activity> T open(ActivityController<T> controller) {
        OPENED.add(controller);
        return controller.setup().get();
    }

    /**
     * Starts the activity the given one asked for, as Android would, and shows it.
     */
    private static Activity follow(Activity from, String name) throws Exception {
        idle(() -> false, 300);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            System.out.println("[" + name + "] not opened; toast: " + ShadowToast.getTextOfLatestToast());
            return null;
        }
        Activity next = open(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent));
        idle(() -> false, 2000);
        show(next, name);
        return next;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
