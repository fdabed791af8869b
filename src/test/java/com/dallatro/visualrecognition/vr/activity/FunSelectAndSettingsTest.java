/*
 * Checks the navigation of the function selection and settings screens: each clicked view must
 * start the expected activity, identified by the class name in the recorded intent, and each Back
 * button must finish its screen. The plain framework Application is configured in place of the
 * app's own application class.
 */
package com.dallatro.visualrecognition.vr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dallatro.visualrecognition.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Function selection opens the three functions and the settings; the settings open iris settings
 * and data storage; Back closes each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FunSelectAndSettingsTest {

    private static Intent clickAndGetStarted(Activity activity, int viewId) {
        // Returns null when the click started no activity, which the hidden-row check relies on.
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void funSelectOpensEachFunctionAndTheSettings() {
        ActivityController<FunSelectActivity> controller = Robolectric.buildActivity(FunSelectActivity.class).setup();
        FunSelectActivity activity = controller.get();

        assertEquals(PdCalibrateActivity.class.getName(), clickAndGetStarted(activity, R.id.btn_pos_calibration).getComponent().getClassName());
        assertEquals(GazeTrackingActivity.class.getName(), clickAndGetStarted(activity, R.id.btn_gaze_tracking).getComponent().getClassName());
        Intent iris = clickAndGetStarted(activity, R.id.btn_iris_recognition);
        assertEquals(IrisRecognitionActivity.class.getName(), iris.getComponent().getClassName());
        // The iris function is opened with the int extra "type" set to 1; a missing extra reads as
        // the default 0 and fails the check.
        assertEquals(1, iris.getIntExtra("type", 0));
        assertEquals(SettingActivity.class.getName(), clickAndGetStarted(activity, R.id.iv_menu).getComponent().getClassName());

        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void settingsOpenIrisSettingsAndDataStorage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(IrisActivity.class.getName(), clickAndGetStarted(settings, R.id.layout_item1).getComponent().getClassName());
        assertEquals(DataStorageActivity.class.getName(), clickAndGetStarted(settings, R.id.layout_item2).getComponent().getClassName());
        // The two spare rows are hidden and open nothing.
        assertNull(clickAndGetStarted(settings, R.id.layout_item3));

        // Built directly rather than from a started intent, only so its Back button can be tested.
        DataStorageActivity storage = Robolectric.buildActivity(DataStorageActivity.class).setup().get();
        storage.findViewById(R.id.iv_back).performClick();
        assertEquals(true, storage.isFinishing());
    }
}
