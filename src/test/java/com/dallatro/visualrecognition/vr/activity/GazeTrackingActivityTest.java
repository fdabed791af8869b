/*
 * Runs the gaze tracking screen against a gaze tracker that has no licence. Starting a
 * calibration, starting tracking, importing data and changing the point count or eye must all end
 * in one of the REFUSALS toasts or refusal codes. Saving, listing and deleting calibration data,
 * and the on-screen toggles, work as usual. setUp empties the calibration table before every test,
 * start builds the activity and takes its view binding by reflection, and tearDown destroys any
 * activity that is still alive. Reflection is also used to read and set the screen's private
 * state.
 */
package com.dallatro.visualrecognition.vr.activity;

import static com.dallatro.visualrecognition.TestSupport.field;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static com.dallatro.visualrecognition.TestSupport.setField;
import static com.dallatro.visualrecognition.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.calibration.GazeCalibrationPresentation;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.databinding.ActivityGazeTracking2Binding;
import com.dallatro.visualrecognition.dialog.CalibrateDataDialog;
import com.dallatro.visualrecognition.dialog.RegisterInputDialog;
import com.dallatro.visualrecognition.gaze.FrameData;
import com.dallatro.visualrecognition.vr.room.AppRoomDatabase;
import com.dallatro.visualrecognition.vr.room.CalibrateData;
import com.dallatro.visualrecognition.vr.room.CalibrateDataDao;
import com.dallatro.visualrecognition.vr.view.GazeCalibrationView;
import com.dallatro.visualrecognition.vr.viewModel.GazeTrackingViewModel;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The gaze calibration screen with the stand-in module, which gives the gaze tracker no licence:
 * calibration and tracking end in the refusal the screen shows, while the saved calibration data
 * and the on-screen settings work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class GazeTrackingActivityTest {

    /** What showErrorCode shows for the licence refusals 20006, 20005, 20001, 3 and 1000002. */
    private static final List<String> REFUSALS = Arrays.asList("授权失败", "算法错误", "未设置眼动追踪配置", "未初始化", "操作失败");

    /**
     * Set by start and read by tearDown; they stay null in a test that never calls start.
     */
    private ActivityController<GazeTrackingActivity> controller;
    private GazeTrackingActivity activity;
    private ActivityGazeTracking2Binding binding;
    private CalibrateDataDao dao;

    @Before
    public void setUp() {
        // the calibrate tips sound is a raw resource the media stand-in knows nothing about
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // Every saved calibration row is deleted, so that each test starts from an empty table and
        // its counts begin at zero.
        dao = AppRoomDatabase.Companion.getDatabase().getCalibrateDataDao();
        for (CalibrateData data : dao.getAllCalibrateData()) {
            dao.deleteById(data.getId());
        }
    }

    @After
    public void tearDown() {
        // Skips teardown when no activity was built, or when it is already destroyed.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(GazeTrackingActivity.class).setup();
        activity = controller.get();
        // The binding is read from the activity's private "binding" field, so the tests can reach
        // its views.
        binding = (ActivityGazeTracking2Binding) field(activity, "binding");
        // Runs the initialisation work posted to the main looper before any view is touched.
        idle();
    }

    @Test
    public void calibrationAndTrackingEndInTheLicenceRefusal() throws Exception {
        // Unity's current activity and game object are set so that the screen's messages are
        // recorded.
        UnityPlayer.currentActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UnitySDK.getInstance().setGameObject("Gaze");
        start();

        ShadowToast.reset();
        binding.btnStart.performClick();
        idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.start_calibrate)));
        assertRefused();
        // leaving is allowed again once the round could not start
        assertEquals(View.VISIBLE, binding.ivBack.getVisibility());

        // The log is cleared so that the last entry must be the one sent by the tracking button.
        UnityPlayer.sentMessages.clear();
        binding.btnOption2.performClick();
        idle();
        // In each recorded message, index 1 holds the method name and index 2 its argument; here
        // the argument must be one of the refusal codes.
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("RegisterCallBack", sent[1]);
        assertTrue(sent[2], Arrays.asList("20006", "20005", "20001", "3", "1000002").contains(sent[2]));
        // After the refusal the tracking button still shows the start text.
        assertEquals(activity.getString(R.string.start_tracking), binding.btnOption2.getText().toString());

        // back reports -1 to Unity and closes the screen
        binding.ivBack.performClick();
        // Back must send "-1" as its last message.
        sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("-1", sent[2]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calibrationDataIsSavedUnderANameOnce() throws Exception {
        start();
        binding.btnOption1.performClick();
        idle();
        // With no finished round, saving shows the failure toast.
        assertEquals("获取校准数据失败", ShadowToast.getTextOfLatestToast());

        // behind the licence check: a finished round has left its data
        FrameData result = new FrameData(0);
        result.setPrimaryBytes(new byte[]{4, 5, 6});
        setField(activity, "functionCalibrateData", result);

        saveAs("pd-63");
        assertEquals(activity.getString(R.string.registered_successfully), ShadowToast.getTextOfLatestToast());
        CalibrateData saved = dao.getCalibrateData("pd-63");
        assertArrayEquals(new byte[]{4, 5, 6}, saved.getCalibrateData());

        // Saving again under the same name shows the duplicate-name tip, and the row count stays
        // at 1.
        saveAs("pd-63");
        assertEquals(activity.getString(R.string.register_tips3), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao.getCalibrateDataCount());
    }

    @Test
    public void savedCalibrationDataIsListedImportedAndDeleted() throws Exception {
        start();
        binding.btnBack.performClick();
        // The test polls until the empty-list toast appears instead of reading it right after the
        // click.
        waitFor(() -> "没有保存的校准数据".equals(ShadowToast.getTextOfLatestToast()));

        insert("a", new byte[]{1});
        insert("b", new byte[]{2});
        binding.btnBack.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CalibrateDataDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is read from the dialog's private binding. layOut gives it a size, since a
        // RecyclerView creates no child views until it has been laid out.
        RecyclerView list = (RecyclerView) field(field(dialog, "binding"), "recyclerView");
        layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // With "a" inserted before "b", the first row shows "a".
        assertEquals("a", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item)).getText().toString());

        // import takes two taps; the unlicensed tracker refuses the data
        ShadowToast.reset();
        View importIcon = list.getChildAt(0).findViewById(R.id.iv_import);
        importIcon.performClick();
        idle();
        // The first tap shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        importIcon.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertRefused();

        // delete takes two taps; the list shrinks
        View deleteIcon = list.getChildAt(0).findViewById(R.id.iv_delete);
        deleteIcon.performClick();
        deleteIcon.performClick();
        idle();
        assertEquals(1, dao.getCalibrateDataCount());
        assertEquals(1, list.getAdapter().getItemCount());

        // opened again, a delete acts on the list shown now, which closes when empty
        insert("c", new byte[]{3});
        binding.btnBack.performClick();
        // The same list object is polled, so reopening is expected to refresh the dialog already
        // shown, now holding "b" and "c".
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        deleteIcon = list.getChildAt(0).findViewById(R.id.iv_delete);
        deleteIcon.performClick();
        deleteIcon.performClick();
        idle();
        assertEquals(1, dao.getCalibrateDataCount());
        // Deleting "b" leaves "c", and the dialog stays open.
        assertTrue(dialog.isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
        layOut(list);
        assertEquals("c", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item)).getText().toString());
        deleteIcon = list.getChildAt(0).findViewById(R.id.iv_delete);
        deleteIcon.performClick();
        deleteIcon.performClick();
        idle();
        assertEquals(0, dao.getCalibrateDataCount());
        // Deleting the last row empties the table, and the dialog closes.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pointsAndEyeRefusedByTheTrackerFallBackWhilePredictModeAndToggleWork() throws Exception {
        start();
        // Sets the shared view model to 9 points and eye 3; the screen shows these as radioOption5
        // and radioOption9 being checked.
        AppContext.viewModel.irisCount.setValue(9);
        AppContext.viewModel.selectedEye.setValue(3);
        idle();
        assertTrue(binding.radioOption5.isChecked());
        assertTrue(binding.radioOption9.isChecked());

        // predict display mode is the screen's own
        binding.radioOption7.performClick();
        assertTrue(binding.radioOption7.isChecked());

        // 3 points: the tracker refuses the config, the stored 9 is checked again
        ShadowToast.reset();
        // The refused 3-point config puts the check back on the stored 9 points (radioOption5).
        binding.radioOption3.performClick();
        idle();
        assertRefused();
        assertTrue(binding.radioOption5.isChecked());

        // left eye: refused too, and the predict display goes back to both eyes
        ShadowToast.reset();
        binding.radioOption2.performClick();
        idle();
        assertRefused();
        assertTrue(binding.radioOption9.isChecked());

        // image toggle and save-image toggle
        binding.btnStop.performClick();
        idle();
        assertFalse(((GazeTrackingViewModel) field(activity, "viewModel")).gazeEnabled.getValue());
        assertEquals(activity.getString(R.string.show_image_close), binding.btnStop.getText().toString());
        binding.btnCalibrate.performClick();
        assertEquals("存图(开)", binding.btnCalibrate.getText().toString());
    }

    @Test
    public void smoothLevelIsShownAndStepsThroughTheTracker() throws Exception {
        start();
        // A register count of 5 in the shared view model appears in tvValue1.
        AppContext.viewModel.registerCount.setValue(5);
        idle();
        assertEquals("5", binding.tvValue1.getText().toString());
        // + and - go to the tracker, whose answer is shown; a tracker that is not open refuses
        ShadowToast.reset();
        binding.tvValue2.performClick();
        idle();
        String answer = ShadowToast.getTextOfLatestToast();
        // The tracker may either refuse or succeed, so both kinds of answer pass.
        assertTrue(answer, REFUSALS.contains(answer) || "操作成功".equals(answer));
        ShadowToast.reset();
        binding.tvValue3.performClick();
        idle();
        // For the other step, any toast at all is accepted.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calibrationScreenShowsOnASecondDisplay() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Adds a second display, built from a 1920dp by 1080dp qualifier, and sets it as the
        // selected live-audio route's presentation display by reflection.
        int id = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        MediaRouter router = (MediaRouter) app.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // the host's routes know no presentation display, so the second display is routed by hand
        setField(router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO), "mPresentationDisplay", displays.getDisplay(id));
        start();

        // The screen keeps its presentation in "secondaryDisplay"; it must be showing on the added
        // display while a GazeCalibrationView fills the preview layout.
        GazeCalibrationPresentation presentation = (GazeCalibrationPresentation) field(activity, "secondaryDisplay");
        assertNotNull(presentation);
        assertTrue(presentation.isShowing());
        assertEquals(id, presentation.getDisplay().getDisplayId());
        assertTrue(binding.layoutPreview.getChildAt(0) instanceof GazeCalibrationView);
    }

    /** One of the refusals showErrorCode shows was toasted since the last reset. */
    private static void assertRefused() {
        // Passes when any of the refusal texts was toasted since the last reset; otherwise it
        // fails and reports the latest toast.
        for (String refusal : REFUSALS) {
            if (ShadowToast.showedToast(refusal)) {
                return;
            }
        }
        fail("no refusal shown, last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void saveAs(String name) throws Exception {
        // Opens the name dialog through the save button, types the name into its private input and
        // submits it. The dialog must close whether the name was accepted or was a duplicate.
        binding.btnOption1.performClick();
        idle();
        RegisterInputDialog dialog = (RegisterInputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Object inputBinding = field(dialog, "binding");
        ((TextView) field(inputBinding, "etInput")).setText(name);
        ((View) field(inputBinding, "btnSubmit")).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private void insert(String name, byte[] bytes) {
        // Each row is built with a null id and only a name and bytes set before it is inserted.
        CalibrateData data = new CalibrateData(null);
        data.setName(name);
        data.setCalibrateData(bytes);
        dao.insert(data);
    }

    private static void layOut(RecyclerView list) {
        // Measures and lays the list out at exactly 800 by 800 pixels, which gives it room to
        // create its first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
    }
}
