/*
 * Drives MainActivity under Robolectric twice, once with the USB eye module registered in the
 * shadow UsbManager and once without. It then checks the version text, the screen Open starts,
 * Back, and the toast shown when Open is refused. Work the SDK does in the background lands on the
 * main looper, so each test runs that looper before reading views, and tearDown shuts the SDK down
 * after every test.
 */
package com.dallatro.visualrecognition;

import static com.dallatro.visualrecognition.TestSupport.attachEyeModule;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dallatro.visualrecognition.vr.activity.FunSelectActivity;
import com.dallatro.visualrecognition.vr.activity.MainActivity;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The entry screen: it starts the module SDK, shows the module library version once the camera is ready, Open goes
 * to function selection only with the module connected, Back closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class MainActivityTest {

    /**
     * Runs after each test whether it passed or failed, so the next test's screen starts the SDK
     * anew.
     */
    @After
    public void tearDown() {
        // as the screen's onDestroy does, without ending the process
        SdkFunction.destroy();
    }

    @Test
    public void withTheModuleItShowsTheVersionAndOpensFunctionSelection() throws Exception {
        attachEyeModule(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView version = main.findViewById(R.id.tv_dll_version);
        // The version text stays empty until the camera-ready result is posted; the looper is run
        // for up to 15 s until text appears.
        idle(() -> version.getText().length() > 0, 15000);
        // Expected text is the string resource, a colon, then the library version the attached
        // module reports.
        assertEquals(main.getString(R.string.dll_version) + ":AiotUvcCamera-standin-1.0.0", version.getText().toString());

        main.findViewById(R.id.btn_open).performClick();
        // Robolectric only records the intent and does not start the screen, so only its target
        // class is checked.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FunSelectActivity.class.getName(), next.getComponent().getClassName());

        main.findViewById(R.id.iv_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutTheModuleOpenIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no module there is no condition to wait on, so a fixed sleep followed by idling
        // lets any background start attempt post its result before Open is tapped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_open).performClick();
        // The toast text is the one the screen shows when Open is tapped with no module connected.
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        // Null shows that Open started no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
