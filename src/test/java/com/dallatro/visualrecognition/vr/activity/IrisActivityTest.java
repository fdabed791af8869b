/*
 * Checks the iris settings screen. Each row opens an InputDialog prefilled with the stored value,
 * and a submitted value is checked against its range: a rejected value shows a toast and leaves
 * the dialog open, while an accepted one is stored in AppSettings, closes the dialog and appears
 * in the row. The match quality rows also bound each other, minimum against target. The
 * authorisation row must report a nonzero result code and show the "no" text.
 */
package com.dallatro.visualrecognition.vr.activity;

import static com.dallatro.visualrecognition.TestSupport.field;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static com.dallatro.visualrecognition.TestSupport.submit;
import static com.dallatro.visualrecognition.TestSupport.texts;
import static com.dallatro.visualrecognition.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.dialog.InputDialog;
import com.dallatro.visualrecognition.units.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The iris settings screen: every value is typed into one InputDialog, checked against its range,
 * kept in AppSettings and shown again; the authorisation row shows the licence refusal of the
 * stand-in module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class IrisActivityTest {

    /**
     * Set by start and read by tearDown; they stay null if a test never calls start.
     */
    private ActivityController<IrisActivity> controller;
    private IrisActivity activity;

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(IrisActivity.class).setup();
        activity = controller.get();
        // Runs the work posted during setup before any row is read.
        idle();
    }

    @Test
    public void thresholdIsCheckedSavedAndShownAgain() throws Exception {
        start();
        InputDialog dialog = open(R.id.layout_match_threshold);
        // The dialog opens holding the stored threshold, written as String.valueOf of the float.
        assertEquals(String.valueOf(AppSettings.getInstance().getIrisMatchPassThreshold()), input(dialog).getText().toString());

        submit(dialog, "101");
        assertEquals("不能高于100", ShadowToast.getTextOfLatestToast());
        // Non-numeric input gets the same toast as a value below 0.
        submit(dialog, "abc");
        assertEquals("不能低于0", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Fractional input is accepted, and 42.5 is stored as a float.
        submit(dialog, "42.5");
        assertEquals(activity.getString(R.string.setting_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(42.5f, AppSettings.getInstance().getIrisMatchPassThreshold(), 0f);
        assertTrue(texts(activity.findViewById(R.id.layout_match_threshold)).contains("42.5"));

        // a new screen reads the stored value again
        controller.pause().stop().destroy();
        // The view model reloads from storage before the new screen is built, so the value it
        // shows comes from what was stored.
        AppContext.viewModel.refreshAll();
        start();
        assertTrue(texts(activity.findViewById(R.id.layout_match_threshold)).contains("42.5"));
    }

    @Test
    public void qualityRangesFollowEachOtherAndTimeoutsAndScoresHaveTheirOwn() throws Exception {
        start();
        // Target 60 is set before minimum 30, so the minimum never goes above the target on the
        // way there.
        submit(open(R.id.layout_iris_match_target_quality), "60");
        submit(open(R.id.layout_iris_match_min_quality), "30");
        assertEquals(activity.getString(R.string.setting_succeed), ShadowToast.getTextOfLatestToast());

        // min may not pass the target, the target may not drop under min
        InputDialog dialog = open(R.id.layout_iris_match_min_quality);
        // 61 is above the target of 60 and is rejected; below, 29 is under the minimum of 30. Both
        // stored values stay unchanged.
        submit(dialog, "61");
        assertEquals("不能高于识别目标质量", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        dialog = open(R.id.layout_iris_match_target_quality);
        submit(dialog, "29");
        assertEquals("不能低于识别最低质量", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        assertEquals(30, AppSettings.getInstance().getIrisMatchMinQuality());
        assertEquals(60, AppSettings.getInstance().getIrisMatchTargetQuality());

        dialog = open(R.id.layout_iris_register_capture_timeout);
        // -1 gets the generic input-error toast rather than a range message.
        submit(dialog, "-1");
        assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        submit(dialog, "8000");
        assertEquals(8000L, AppSettings.getInstance().getIrisRegisterCaptureTimeOut());
        // 8000 is stored as a long and shown followed by its millisecond unit.
        assertTrue(texts(activity.findViewById(R.id.layout_iris_register_capture_timeout)).contains("8000 毫秒"));

        dialog = open(R.id.layout_iris_register_min_brightness_score);
        submit(dialog, "101");
        assertEquals("不能高于100", ShadowToast.getTextOfLatestToast());
        // 100 is accepted, so the bound of 100 is inclusive.
        submit(dialog, "100");
        assertEquals(100, AppSettings.getInstance().getIrisRegisterMinBrightnessScore());
        assertTrue(texts(activity.findViewById(R.id.layout_iris_register_min_brightness_score)).contains("100"));
    }

    @Test
    public void authorisationCheckShowsTheLicenceRefusal() throws Exception {
        start();
        activity.findViewById(R.id.layout_algorithm_auth).performClick();
        // The test waits until the left iris result has a code other than -1, then expects a
        // nonzero code and the "no" text in the row.
        waitFor(() -> AppContext.viewModel.leftIris.getValue() != null && AppContext.viewModel.leftIris.getValue().getCode() != -1);
        idle();
        assertNotEquals(0, AppContext.viewModel.leftIris.getValue().getCode());
        assertTrue(texts(activity.findViewById(R.id.layout_algorithm_auth)).contains(activity.getString(R.string.no)));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private InputDialog open(int rowId) {
        activity.findViewById(rowId).performClick();
        idle();
        // Takes the latest dialog, which must be an InputDialog and showing.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static TextView input(InputDialog dialog) throws Exception {
        // The text field is read from the dialog's private binding, field "etInput".
        return (TextView) field(field(dialog, "binding"), "etInput");
    }
}
