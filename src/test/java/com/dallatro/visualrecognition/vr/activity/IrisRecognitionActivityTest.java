/*
 * Drives the iris recognition activity under Robolectric through its register and recognise
 * intents, its delete and clear buttons and its match callback. The tests check the tips text,
 * toasts, dialogs, the Room-backed person store and the messages queued in
 * UnityPlayer.sentMessages. Each test opens the screen with start(type, ref) and reads its private
 * view binding by reflection. It then either advances the main looper past the activity's
 * timeouts, or plants captures and capture state in private fields to reach the steps after a
 * capture. setUp empties the iris store and the message list and names the game object "Iris", so
 * lastIrisCallBack can treat the newest message as this test's own.
 */
package com.dallatro.visualrecognition.vr.activity;

import static com.dallatro.visualrecognition.TestSupport.field;
import static com.dallatro.visualrecognition.TestSupport.findMethod;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static com.dallatro.visualrecognition.TestSupport.setField;
import static com.dallatro.visualrecognition.TestSupport.submit;
import static com.dallatro.visualrecognition.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.databinding.ActivityIrisRecognitionBinding;
import com.dallatro.visualrecognition.dialog.BigImageDialog;
import com.dallatro.visualrecognition.dialog.InputDialog;
import com.dallatro.visualrecognition.dialog.RegisterInputDialog;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.CaptureRecord;
import com.dallatro.visualrecognition.iris.IrisDbManager;
import com.dallatro.visualrecognition.recognition.callback.MatchCallback;
import com.dallatro.visualrecognition.recognition.result.RecognitionResult;
import com.dallatro.visualrecognition.vr.room.PersonInfo;
import com.unity3d.player.UnityPlayer;
import com.zalsario.iris.algorithm.entity.IrisCapture;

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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The iris recognition screen with the stand-in module, whose iris algorithm has no licence:
 * register and recognise are refused and end in the timeouts reported to Unity, while the people
 * kept in Room can be deleted and cleared; what follows a capture (saving, the match result and
 * its log, the large image) is driven behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class IrisRecognitionActivityTest {

    /**
     * These three are set only by start; tearDown relies on controller staying null when a test
     * never opened the activity.
     */
    private ActivityController<IrisRecognitionActivity> controller;
    private IrisRecognitionActivity activity;
    private ActivityIrisRecognitionBinding binding;

    @Before
    public void setUp() {
        // Emptying the store first keeps person counts and the name checks from seeing rows an
        // earlier test left in the same process.
        IrisDbManager.getInstance().clearAllIris();
        UnityPlayer.currentActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UnitySDK.getInstance().setGameObject("Iris");
        // The list is locked while it is cleared because lastMessage reads it under the same lock,
        // and messages are awaited with waitFor, so they can arrive off the test thread.
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
    }

    @After
    public void tearDown() {
        // The isDestroyed check keeps an activity that already reached destroy from being driven
        // through pause, stop and destroy a second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * As the tests use it, type 0 registers and type 1 recognises, and ref comes back unchanged in
     * the message's "ref" field: start(0, 7) reports ref 7. The final idle() runs work posted
     * during setup before the first assertion.
     */
    private void start(int type, int ref) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IrisRecognitionActivity.class)
                .putExtra("type", type).putExtra("ref", ref);
        controller = Robolectric.buildActivity(IrisRecognitionActivity.class, intent).setup();
        activity = controller.get();
        // The binding is a private field of the activity, so it is read by reflection.
        binding = (ActivityIrisRecognitionBinding) field(activity, "binding");
        idle();
    }

    @Test
    public void registerIsRefusedAndTimesOutWith1000() throws Exception {
        start(0, 7);
        assertEquals(activity.getString(R.string.register), binding.btnRegister.getText().toString());
        assertEquals("虹膜注册中", binding.tvTips.getText().toString());

        // This advances thirty seconds of main-looper time without real waiting, which is enough
        // for the register timeout to fire; the recognise test advances forty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        JSONObject sent = lastIrisCallBack();
        assertEquals("1000", sent.getString("type"));
        assertEquals(7, sent.getIntValue("ref"));
        // A refused registration reports an empty string for leftIris, not a missing field.
        assertEquals("", sent.getString("leftIris"));
        assertEquals("虹膜注册失败", binding.tvTips.getText().toString());
        // The test polls because the finish after the timeout need not have happened when the
        // message was sent.
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void recognitionIsRefusedAndTimesOutWith1001() throws Exception {
        start(1, 9);
        assertEquals("虹膜识别中", binding.tvTips.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        JSONObject sent = lastIrisCallBack();
        assertEquals("1001", sent.getString("type"));
        assertEquals(9, sent.getIntValue("ref"));
        assertEquals("虹膜识别失败", binding.tvTips.getText().toString());
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void registeringAsksForANameThatIsNotTakenYet() throws Exception {
        // "amy" is stored before the screen opens, so the name check in the register dialog finds
        // her.
        IrisDbManager.getInstance().insertIrisInfo(new PersonInfo("amy", new byte[]{1}, new byte[]{2}));
        start(0, 0);

        // A taken name only raises the personnel_registered toast, so the second typeName call
        // opens the dialog again and tries a free name.
        typeName("amy");
        assertEquals(activity.getString(R.string.personnel_registered), ShadowToast.getTextOfLatestToast());
        typeName("bob");
        // the typed name is the one a capture is saved under; the unlicensed algorithm refuses to start
        assertEquals("bob", IrisRecognitionActivity.mUserId);
        // The button keeps its register text because no capture starts after the name is accepted.
        assertEquals(activity.getString(R.string.register), binding.btnRegister.getText().toString());
    }

    @Test
    public void capturedEyesAreSavedUnderTheNameAndReportedToUnity() throws Exception {
        start(0, 5);
        byte[] jpeg = jpeg();
        // Both captures share one 8x6 JPEG but carry distinct feature bytes, {1,2,3} and {4,5,6}.
        // This lets the saved row and the message show which capture went to the left and which to
        // the right.
        setField(activity, "leftCapture", IrisCapture.obtain(0, 80, jpeg, 1000, 8, 6, new byte[]{1, 2, 3}, null, null));
        setField(activity, "rightCapture", IrisCapture.obtain(1, 70, jpeg, 1000, 8, 6, new byte[]{4, 5, 6}, null, null));
        // mUserId is static, so it is set directly here instead of through the name dialog.
        IrisRecognitionActivity.mUserId = "carl";

        // a capture is shown large
        binding.ivCaptureLeftIris.performClick();
        idle();
        // The latest dialog is a BigImageDialog, and it is dismissed so that it does not count as
        // the latest dialog in later checks.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BigImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // confirming a finished capture saves it
        ((AtomicInteger) field(activity, "captureState")).set(2);
        binding.btnRegister.performClick();
        // Saving is awaited by polling for the first queued message instead of idling the looper
        // once.
        waitFor(() -> lastMessage() != null);
        JSONObject sent = lastIrisCallBack();
        assertEquals("0", sent.getString("type"));
        assertEquals(5, sent.getIntValue("ref"));
        // Features are compared in the form produced by PersonInfo.Companion.encodeFeature, which
        // is the form the message carries.
        assertEquals(PersonInfo.Companion.encodeFeature(new byte[]{1, 2, 3}), sent.getString("leftIris"));
        assertEquals(PersonInfo.Companion.encodeFeature(new byte[]{4, 5, 6}), sent.getString("rightIris"));
        PersonInfo saved = IrisDbManager.getInstance().findIrisByName("carl");
        assertArrayEquals(new byte[]{1, 2, 3}, saved.getLeftIrisFeature());
        assertArrayEquals(new byte[]{4, 5, 6}, saved.getRightIrisFeature());
        waitFor(() -> "虹膜注册成功".equals(binding.tvTips.getText().toString()));
        assertEquals(activity.getString(R.string.successfully_registered), ShadowToast.getTextOfLatestToast());
        // The person count is polled because it reaches 1 only after the store has been updated.
        waitFor(() -> "1".equals(binding.tvPersonCount.getText().toString()));
    }

    @Test
    public void matchResultFillsTheLogAndReportsThePersonFound() throws Exception {
        start(1, 3);
        // getCaptureCallback is found and invoked by reflection to obtain the activity's
        // MatchCallback, and the tests feed results to it directly.
        MatchCallback callback = (MatchCallback) findMethod(activity.getClass(), "getCaptureCallback").invoke(activity);

        // This is an unmatched result (false, score 0, no person) with two records; each record
        // becomes one log row, giving the count of 2 below.
        callback.onMatchResult(new RecognitionResult(false, 0, null, Arrays.asList(
                new CaptureRecord(0.6f, "amy", 0.6f, 0.456f), new CaptureRecord(0.1f, "bob", 0.1f, 0f))));
        idle();
        RecyclerView log = binding.recyclerViewLog;
        assertEquals(2, log.getAdapter().getItemCount());
        // The RecyclerView is measured and laid out at 600x600 so that it binds its rows;
        // getChildAt(0) returns a row only after layout.
        log.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        log.layout(0, 0, 600, 600);
        // The row shows the name and two values to two decimals: R:0.46 is 0.456 rounded, and
        // L:0.60 matches the 0.6 given twice.
        assertEquals("amy,L:0.60,R:0.46", ((TextView) log.getChildAt(0).findViewById(R.id.tv_log)).getText().toString());
        // An unmatched result sends nothing to Unity.
        assertNull(lastMessage());

        PersonInfo amy = new PersonInfo("amy", new byte[]{7}, new byte[]{8});
        // A matched result carries amy's record, and the {7} left feature of that record is what
        // gets reported.
        callback.onMatchResult(new RecognitionResult(true, 0.9f, amy, Arrays.asList(new CaptureRecord(0.9f, "amy", 0.9f, 0.8f))));
        JSONObject sent = lastIrisCallBack();
        assertEquals("1", sent.getString("type"));
        assertEquals(3, sent.getIntValue("ref"));
        assertEquals(PersonInfo.Companion.encodeFeature(new byte[]{7}), sent.getString("leftIris"));
        waitFor(() -> "虹膜识别成功".equals(binding.tvTips.getText().toString()));
        // The log goes from 2 rows to the single record of the newest result, so each result
        // replaces the log instead of appending to it.
        assertEquals(1, log.getAdapter().getItemCount());
    }

    @Test
    public void aPersonIsDeletedByNameAndAllAreClearedWithTwoTaps() throws Exception {
        IrisDbManager.getInstance().insertIrisInfo(new PersonInfo("amy", new byte[]{1}, new byte[]{2}));
        IrisDbManager.getInstance().insertIrisInfo(new PersonInfo("bob", new byte[]{3}, new byte[]{4}));
        start(0, 0);

        // The delete button opens an InputDialog, and the same dialog instance is reused for both
        // submissions below.
        binding.btnDeletePerson.performClick();
        idle();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        // An unknown name leaves the dialog open with the personnel_not_exist toast, so the next
        // submit can retry.
        submit(dialog, "nobody");
        assertEquals(activity.getString(R.string.personnel_not_exist), ShadowToast.getTextOfLatestToast());
        submit(dialog, "amy");
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // A successful delete closes the dialog.
        assertFalse(dialog.isShowing());
        assertNull(IrisDbManager.getInstance().findIrisByName("amy"));
        waitFor(() -> "1".equals(binding.tvPersonCount.getText().toString()));

        // one tap only arms the button, which falls back after a second
        binding.btnClearPerson.performClick();
        assertEquals(activity.getString(R.string.confirm_clearance), binding.btnClearPerson.getText().toString());
        // 1100 ms of looper time is just past the one-second fallback, so the button returns to
        // its clear_personnel text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(activity.getString(R.string.clear_personnel), binding.btnClearPerson.getText().toString());
        // An armed button that falls back deletes nothing.
        assertNotNull(IrisDbManager.getInstance().findIrisByName("bob"));

        // Two taps with no time between them arm the button and then confirm it, which clears
        // every person.
        binding.btnClearPerson.performClick();
        binding.btnClearPerson.performClick();
        idle();
        assertEquals(activity.getString(R.string.clear_successfully), ShadowToast.getTextOfLatestToast());
        assertNull(IrisDbManager.getInstance().findIrisByName("bob"));
    }

    @Test
    public void aLongerFrameLeavesTheShownEyeImageUsable() {
        // the screen hands a frame's bitmap to its image view and keeps it there until the next
        CameraFrameBuffer frames = new CameraFrameBuffer();
        // The frame is the same 8x6 JPEG used for the captures, with matching width and height
        // arguments.
        byte[] jpeg = jpeg();
        frames.putFrame(1000, jpeg, 8, 6);
        Bitmap shown = frames.acquireFrame().getBitmap();

        // The second frame is one byte longer than the first. The test checks that storing it does
        // not recycle the bitmap already handed out by acquireFrame.
        frames.putFrame(1000, Arrays.copyOf(jpeg, jpeg.length + 1), 8, 6);
        assertFalse(shown.isRecycled());
    }

    /**
     * typeName opens the register dialog with a click, requires it to be showing and submits the
     * name; the outcome is left to the caller to check.
     */
    private void typeName(String name) throws Exception {
        binding.btnRegister.performClick();
        idle();
        RegisterInputDialog dialog = (RegisterInputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        submit(dialog, name);
    }

    /**
     * This encodes a blank 8x6 ARGB bitmap as JPEG at quality 90, giving real image bytes that
     * decode to 8x6.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Each entry is read as {game object, method, payload}; the method returns the newest entry,
     * or null when nothing was sent.
     */
    private static String[] lastMessage() {
        synchronized (UnityPlayer.sentMessages) {
            return UnityPlayer.sentMessages.isEmpty() ? null : UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        }
    }

    /**
     * The checks fail the test if nothing was sent or if the newest message was not an
     * "irisCallBack" sent to Iris/GeneralCallBack; otherwise the parsed fastjson payload is
     * returned for its fields.
     */
    private static JSONObject lastIrisCallBack() {
        String[] sent = lastMessage();
        assertNotNull(sent);
        assertEquals("Iris", sent[0]);
        assertEquals("GeneralCallBack", sent[1]);
        JSONObject message = JSONObject.parseObject(sent[2]);
        assertEquals("irisCallBack", message.getString("fun"));
        return message;
    }
}
