/*
 * Drives UnitySDK through the calls a Unity script makes and checks both return values and the
 * messages recorded in UnityPlayer.sentMessages, which sent() filters by callback name. setUp
 * starts a licence server that refuses, attaches the eye module, makes a plain Activity Unity's
 * current activity, clears the SDK's static singleton and installs a crash handler before taking a
 * fresh instance, so each test begins with an unstarted SDK. The licensed gaze, iris and PD jobs
 * are followed into the screens they start and must end in a refusal or a timeout. The APK update
 * and the OSS upload run against local servers over temporary folders, and tearDown shuts the
 * module and the iris store.
 */
package com.dallatro.visualrecognition;

import static com.dallatro.visualrecognition.TestSupport.attachEyeModule;
import static com.dallatro.visualrecognition.TestSupport.findField;
import static com.dallatro.visualrecognition.TestSupport.findMethod;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PointF;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.dallatro.androidtounity.utils.CommonUtils;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;
import com.dallatro.visualrecognition.iris.IrisDbManager;
import com.dallatro.visualrecognition.standin.OssServer;
import com.dallatro.visualrecognition.standin.UpdateServer;
import com.dallatro.visualrecognition.vr.activity.GazeTrackingActivity;
import com.dallatro.visualrecognition.vr.activity.IrisRecognitionActivity;
import com.dallatro.visualrecognition.vr.activity.PdCalibrateActivity;
import com.unity3d.player.UnityPlayer;
import com.zalsario.gazetracker.vr.entity.GazeEyeInfo;
import com.zalsario.hu200.callback.OnGazeTrackingPredictCallback;
import com.zalsario.standin.RefusingLicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UnitySDK's jobs as a Unity script calls them, with the stand-in eye module attached: the licensed gaze, iris and
 * PD jobs open their screens and end in the refusal; the update download and the OSS upload go to local
 * stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class UnitySDKTest {

    /**
     * The gaze test accepts any one of these codes as Unity's refusal result; it checks only
     * membership, not which code arrives.
     */
    private static final List<String> REFUSALS = Arrays.asList("20006", "20005", "20001", "3", "1000002");

    private Application app;
    private Activity unity;
    private UnitySDK sdk;
    /**
     * Crashes that reach the game's handler installed in setUp; the crash test expects exactly the
     * one it raised.
     */
    private final List<Throwable> handedOn = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before anything else, so it is already up when the eye module is attached below.
        RefusingLicenceServer.start();
        // the calibrate tips sound is a raw resource the media stand-in knows nothing about
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // agent.id selects the face or gaze variant, as agentIdOtherThan990RunsTheFaceVariant
        // shows; clearing it here and in tearDown keeps one test's value out of the next.
        System.clearProperty("agent.id");
        app = RuntimeEnvironment.getApplication();
        attachEyeModule(app);
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // Screens started by the SDK are read back through getNextStartedActivity on this
        // activity; sentMessages is static, so the previous test's messages are dropped.
        UnityPlayer.currentActivity = unity;
        UnityPlayer.sentMessages.clear();
        // each test is a new start of the game
        findField(UnitySDK.class, "mInstance").set(null, null);
        // the game's own crash handler, which the SDK's crash log hands each crash on to
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        // Taken after the handler is installed; the crash test relies on the SDK's crash log
        // passing crashes on to that handler.
        sdk = UnitySDK.getInstance();
        // Names the game object for the SDK's messages; sent() matches on the method name only, so
        // this name is never checked.
        sdk.setGameObject("Game");
    }

    @After
    public void tearDown() {
        System.clearProperty("agent.id");
        // what ExitRecognizeSDK runs on its thread, so that the next test starts the module afresh
        SdkFunction.destroy();
        // Releases the iris store so the next test opens it again; the iris sync test reads its
        // starting version rather than assuming one.
        IrisDbManager.release();
    }

    @Test
    public void startLoadsTheIrisListLogsCrashesAndExits() throws Exception {
        // Starting the SDK asks Unity for the iris list through GeneralCallBack; the assertion
        // repeats the condition so a wait that ran out fails here.
        idle(() -> sent("GeneralCallBack").contains("{\"fun\":\"getIrisList\"}"), 20000);
        assertTrue(sent("GeneralCallBack").contains("{\"fun\":\"getIrisList\"}"));
        // Once InitRecognizeSDK returns 1, the window brightness must sit at its maximum, 1f, with
        // zero tolerance.
        assertEquals(1, sdk.InitRecognizeSDK());
        assertEquals(1f, unity.getWindow().getAttributes().screenBrightness, 0f);

        // crashes are logged to a dated file and handed on
        IllegalStateException boom = new IllegalStateException("boom");
        // The current default handler is the SDK's crash log, which writes the file and then
        // forwards boom to the handler from setUp, so handedOn holds exactly that one throwable.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(Arrays.asList(boom), handedOn);
        // Only crash_*.txt files in the external files dir are counted, so one crash must give
        // exactly one file.
        File[] logs = app.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("crash_") && name.endsWith(".txt"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("boom"));

        // ExitRecognizeSDK returns 1 and does its shutdown on another thread; the one-second idle
        // lets that work run before tearDown.
        assertEquals(1, sdk.ExitRecognizeSDK());
        idle(() -> false, 1000);
    }

    @Test
    public void agentIdOtherThan990RunsTheFaceVariant() {
        // With agent.id 100, gaze is unavailable, the iris version reads -1, and neither
        // OpenPdCalibrateActivity nor RegisterFace starts a screen, though RegisterFace still
        // returns 1.
        System.setProperty("agent.id", "100");
        assertFalse(GazeTrackingManager.getInstance().isAvailable());
        assertEquals(-1, sdk.getIrisVersion());
        sdk.OpenPdCalibrateActivity();
        assertEquals(1, sdk.RegisterFace("player"));
        assertNull(shadowOf(unity).getNextStartedActivity());

        // Set back to 990, the screen distance reads 40.
        System.setProperty("agent.id", "990");
        assertEquals(40f, sdk.getScreenDistance(), 0f);
    }

    @Test
    public void gazeOpensCalibrationOnceTheModuleIsReadyAndTrackingIsRefused() throws Exception {
        // Before the module is ready, RegisterFace returns 0, shows the toast asserted next and
        // starts no screen.
        assertEquals(0, sdk.RegisterFace("player"));
        assertEquals("眼动模组还没有加载好，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unity).getNextStartedActivity());

        waitForCameraReady();
        // Once the camera is ready, the same call returns 1 and starts GazeTrackingActivity from
        // the Unity activity.
        assertEquals(1, sdk.RegisterFace("player"));
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(GazeTrackingActivity.class.getName(), intent.getComponent().getClassName());

        // tracking started on that screen: the tracker gives no licence, and Unity gets the refusal
        ActivityController<GazeTrackingActivity> screen = Robolectric.buildActivity(GazeTrackingActivity.class, intent).setup();
        // The startup messages sent during this idle are cleared next, so only the click's result
        // is counted.
        idle(() -> false, 1000);
        UnityPlayer.sentMessages.clear();
        screen.get().findViewById(R.id.btn_start_tracking).performClick();
        // Waits up to 5 s for the first RegisterCallBack; exactly one must arrive, and on failure
        // the assertion message names the code that came.
        idle(() -> !sent("RegisterCallBack").isEmpty(), 5000);
        List<String> codes = sent("RegisterCallBack");
        assertEquals(1, codes.size());
        assertTrue(codes.get(0), REFUSALS.contains(codes.get(0)));
        // Runs the screen through its teardown lifecycle before tearDown destroys the module.
        screen.pause().stop().destroy();
    }

    @Test
    public void gazePointsAreClampedFlippedAndFoundOrLostWithHysteresis() throws Exception {
        // Tracking is started directly and the private predict callback is fetched by reflection,
        // so frames can be fed to it without a camera.
        GazeTrackingManager.getInstance().startGazeTrackingIfIdle();
        OnGazeTrackingPredictCallback callback = (OnGazeTrackingPredictCallback) findMethod(GazeTrackingManager.class, "getPredictCallback")
                .invoke(GazeTrackingManager.getInstance());
        UnityPlayer.sentMessages.clear();

        // The first found frame sends 1 to both the face and logo callbacks and one gaze string;
        // for gaze point (0.25, 0.25) the expected string is 0.25,0.75 three times, x kept and y
        // flipped to 1 − 0.25.
        callback.onGazeTrackingData(new PointF(0.25f, 0.25f), eye(0.5f, 0.5f), eye(0.5f, 0.5f));
        assertEquals(Arrays.asList("1"), sent("RecognizeFaceCallBack"));
        assertEquals(Arrays.asList("1"), sent("RecognizeLogoCallBack"));
        assertEquals(Arrays.asList("0.25,0.75,0.25,0.75,0.25,0.75"), sent("GazeTrackingCallBack"));

        // a point outside the screen, on either eye too, is not sent; found is not repeated
        callback.onGazeTrackingData(new PointF(1.2f, 0.5f), eye(0.5f, 0.5f), eye(0.5f, 0.5f));
        // An eye x of -0.1 is below 0, so this frame is dropped like the x of 1.2 before it, and
        // found still has one message.
        callback.onGazeTrackingData(new PointF(0.5f, 0.5f), eye(-0.1f, 0.5f), eye(0.5f, 0.5f));
        assertEquals(1, sent("GazeTrackingCallBack").size());
        assertEquals(1, sent("RecognizeFaceCallBack").size());

        // lost is told on the 17th lost frame in a row
        for (int i = 0; i < 16; i++) {
            // Sixteen lost frames stay under the threshold, so Unity still holds only the first 1.
            callback.onGazeTrackingData(null, null, null);
        }
        assertEquals(Arrays.asList("1"), sent("RecognizeFaceCallBack"));
        // The seventeenth lost frame in a row sends 0.
        callback.onGazeTrackingData(null, null, null);
        assertEquals(Arrays.asList("1", "0"), sent("RecognizeFaceCallBack"));
    }

    @Test
    public void irisScreenOpensWithItsExtrasAndUnityGetsItsResult() throws Exception {
        waitForCameraReady();
        // Arguments go by position (type, ref, left feature, right feature, user id); the extras
        // below pin where each lands, e.g. the third becomes leftIrlsFeature.
        sdk.OpenIrisRecognitionActivity(1, 5, "AQI=", "Aw==", "user-1");
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(IrisRecognitionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals(5, intent.getIntExtra("ref", -1));
        assertEquals("user-1", intent.getStringExtra("userId"));
        assertEquals("AQI=", intent.getStringExtra("leftIrlsFeature"));
        assertEquals("Aw==", intent.getStringExtra("rightIrlsFeature"));

        // recognition on that screen: the iris algorithm gives no licence, so it ends in the 40 s timeout
        ActivityController<IrisRecognitionActivity> screen = Robolectric.buildActivity(IrisRecognitionActivity.class, intent).setup();
        idle(() -> false, 1000);
        // idleFor advances the main looper clock 41 s, one second past the 40 s timeout, so the
        // timeout runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        // The last GeneralCallBack carries the result: fun irisCallBack, the type the test
        // expects, ref 5 echoed from the open call, and the SDK's current iris version as a
        // string.
        JSONObject message = JSONObject.parseObject(sent("GeneralCallBack").get(sent("GeneralCallBack").size() - 1));
        assertEquals("irisCallBack", message.getString("fun"));
        assertEquals("1001", message.getString("type"));
        assertEquals(5, message.getIntValue("ref"));
        assertEquals("" + sdk.getIrisVersion(), message.getString("version"));
        screen.pause().stop().destroy();
    }

    @Test
    public void irisListFromUnitySyncsIntoRoomOnlyWhenNewer() {
        // The test works relative to the stored version, since the store may already hold one.
        long version = sdk.getIrisVersion();
        // version + 1 is newer, so the list is stored and ann's features become the bytes {1, 2}
        // and {3}; the entry with an empty id rides along unchecked.
        sdk.setIrisListInfo("" + (version + 1), "{\"irisList\":[{\"id\":\"ann\",\"leftIris\":\"AQI=\",\"rightIris\":\"Aw==\"},"
                + "{\"id\":\"\",\"leftIris\":\"AQI=\"}]}");
        assertEquals(version + 1, sdk.getIrisVersion());
        assertArrayEquals(new byte[]{1, 2}, IrisDbManager.getInstance().findIrisByName("ann").getLeftIrisFeature());
        assertArrayEquals(new byte[]{3}, IrisDbManager.getInstance().findIrisByName("ann").getRightIrisFeature());

        // the same version again changes nothing; a newer one keeps a person already there
        sdk.setIrisListInfo("" + (version + 1), "{\"irisList\":[{\"id\":\"bob\",\"leftIris\":\"AQI=\"}]}");
        // bob came with a version no newer than the stored one, so he is absent.
        assertNull(IrisDbManager.getInstance().findIrisByName("bob"));
        sdk.setIrisListInfo("" + (version + 2), "{\"irisList\":[{\"id\":\"ann\",\"leftIris\":\"BQ==\"}]}");
        assertEquals(version + 2, sdk.getIrisVersion());
        // ann's left feature stays {1, 2} though the newer list carries another, while the version
        // still moves to version + 2.
        assertArrayEquals(new byte[]{1, 2}, IrisDbManager.getInstance().findIrisByName("ann").getLeftIrisFeature());
    }

    @Test
    public void pdScreenOpensAndUnityGetsTheCallback() throws Exception {
        waitForCameraReady();
        // With the camera ready this starts PdCalibrateActivity; the callback is then invoked
        // directly, not through the screen.
        sdk.OpenPdCalibrateActivity();
        assertEquals(PdCalibrateActivity.class.getName(), shadowOf(unity).getNextStartedActivity().getComponent().getClassName());
        UnitySDK.pdCallback();
        // pdCallback reports through GeneralCallBack with fun pdCallback and code 1.
        JSONObject message = JSONObject.parseObject(sent("GeneralCallBack").get(sent("GeneralCallBack").size() - 1));
        assertEquals("pdCallback", message.getString("fun"));
        assertEquals(1, message.getIntValue("code"));
    }

    @Test
    public void apkIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        File folder = Files.createTempDirectory("update").toFile();
        // A 20000-byte file of zeros; that size is what the third argument and the last progress
        // message both give.
        Files.write(new File(folder, "app.apk").toPath(), new byte[20000]);
        UpdateServer server = UpdateServer.start(folder);
        try {
            // The digest comes from the SDK's own getFileChecksum, so it matches what
            // installApkByNet compares the download against.
            String md5 = sdk.getFileChecksum(new File(folder, "app.apk").getPath());
            // Install permission is granted; without it the call returns true but reports only
            // onDenied, as the next test shows.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            // Version 2 is newer than the app's 1.0, so the download starts and the call returns
            // true.
            assertTrue(sdk.installApkByNet(server.url("app.apk"), md5, "20000", "2"));
            idle(() -> sent("installonStausCallBack").contains("onSuccess"), 10000);
            // Statuses must arrive in this order, and the last progress message reads done/total,
            // 20000/20000.
            assertEquals(Arrays.asList("onStart", "onComplete", "onSuccess"), sent("installonStausCallBack"));
            List<String> loading = sent("installonLoadingCallBack");
            assertEquals("20000/20000", loading.get(loading.size() - 1));
            // The installer is asked for with ACTION_VIEW and the APK MIME type, started from the
            // Unity activity.
            Intent install = shadowOf(unity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop();
        }
    }

    @Test
    public void updateIsRefusedWhenNotNewerDeniedCorruptOrCancelled() throws Exception {
        File folder = Files.createTempDirectory("update").toFile();
        Files.write(new File(folder, "app.apk").toPath(), new byte[20000]);
        // big enough that the download is still running when it is cancelled
        Files.write(new File(folder, "big.apk").toPath(), new byte[16 << 20]);
        UpdateServer server = UpdateServer.start(folder);
        try {
            assertEquals("1.0", sdk.getAppVersion());
            // Against app version 1.0, 1 is not newer and 2 is.
            assertFalse(sdk.isUpdateApk("1"));
            assertTrue(sdk.isUpdateApk("2"));
            // A version that is not newer returns false before anything is sent to Unity.
            assertFalse(sdk.installApkByNet(server.url("app.apk"), "x", "20000", "1"));
            assertTrue(sent("installonStausCallBack").isEmpty());

            // Newer but without install permission: true is returned, yet the only status is
            // onDenied.
            assertTrue(sdk.installApkByNet(server.url("app.apk"), "x", "20000", "2"));
            assertEquals(Arrays.asList("onDenied"), sent("installonStausCallBack"));

            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            UnityPlayer.sentMessages.clear();
            // With permission, the download runs but the digest doesn't match, so it ends in
            // downerror after onStart and no installer starts.
            sdk.installApkByNet(server.url("app.apk"), "not-the-md5", "20000", "2");
            idle(() -> sent("installonStausCallBack").contains("downerror"), 10000);
            assertEquals(Arrays.asList("onStart", "downerror"), sent("installonStausCallBack"));
            assertNull(shadowOf(unity).getNextStartedActivity());

            UnityPlayer.sentMessages.clear();
            sdk.installApkByNet(server.url("big.apk"), "x", "20000", "3");
            // Cancelled right after the 16 MiB download starts (16 << 20 = 16777216 bytes); the
            // statuses must include cancle, and getNoUpdateVersion then returns the cancelled
            // version 3.
            sdk.cancleDownload();
            idle(() -> sent("installonStausCallBack").contains("cancle"), 10000);
            assertTrue(sent("installonStausCallBack").contains("cancle"));
            assertEquals("3", sdk.getNoUpdateVersion());
        } finally {
            server.stop();
        }
    }

    @Test
    public void fileIsUploadedToTheOssEndpointGiven() throws Exception {
        File store = Files.createTempDirectory("oss").toFile();
        OssServer server = OssServer.start(store, "key-id");
        try {
            File log = new File(app.getFilesDir(), "log.txt");
            Files.write(log.toPath(), "score 12".getBytes());
            // initOss returns true here and for an unknown key id alike; a refusal shows only at
            // putFile.
            assertTrue(sdk.initOss(server.endpoint(), "key-id", "secret", false));
            // Bucket logs and key day1/log.txt land at store/logs/day1/log.txt, the layout the
            // server keeps on disk.
            assertTrue(sdk.putFile("logs", "day1/log.txt", log.getPath()));
            assertEquals("score 12", new String(Files.readAllBytes(new File(store, "logs/day1/log.txt").toPath())));

            // a key the service doesn't know is refused
            assertTrue(sdk.initOss(server.endpoint(), "other-id", "secret", false));
            // With the unknown key, the put returns false and nothing is written.
            assertFalse(sdk.putFile("logs", "day1/log2.txt", log.getPath()));
            assertFalse(new File(store, "logs/day1/log2.txt").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deviceAndSystemGettersAndScreens() throws Exception {
        assertEquals(Build.MODEL, sdk.getModelId());
        assertFalse(sdk.getCpuId().isEmpty());
        // The serial account must be non-empty, at most 32 characters, and the same on a second
        // call.
        String account = sdk.getSerialnoAccount();
        assertTrue(account, !account.isEmpty() && account.length() <= 32);
        assertEquals(account, sdk.getSerialnoAccount());
        assertNotNull(sdk.getMacAddressNormal());
        // the same moment as androidtounity reads it, on a 24-hour clock
        String before = CommonUtils.getNowTime();
        // Read between two library reads, so a clock tick between them can't fail the test: it
        // must equal one of the two.
        String now = sdk.getNowTime();
        assertTrue(now, now.equals(before) || now.equals(CommonUtils.getNowTime()));
        assertTrue(sdk.checkConnectNetwork());

        File file = new File(app.getFilesDir(), "f.bin");
        Files.write(file.toPath(), new byte[123]);
        // getFileSizes gives 123 for the file and 0 once it is gone; deleteFile is true when it
        // removes the file and false on the second call.
        assertEquals(123, sdk.getFileSizes(file));
        assertTrue(sdk.deleteFile(file.getPath()));
        assertFalse(sdk.deleteFile(file.getPath()));
        assertEquals(0, sdk.getFileSizes(file));

        sdk.openSettings();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(unity).getNextStartedActivity().getAction());
        sdk.wifiSetting();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(unity).getNextStartedActivity().getAction());
        sdk.openAssignFolder("/sdcard/Download", "folder");
        assertEquals("android.intent.action.OPEN_DOCUMENT", shadowOf(unity).getNextStartedActivity().getAction());
        // The launcher sign goes from 0 to 1 once startLauncher has started an activity in the
        // launcher3 package.
        assertEquals("0", sdk.getLauncherSign());
        sdk.startLauncher();
        assertEquals("com.android.launcher3", shadowOf(unity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("1", sdk.getLauncherSign());
    }

    private static GazeEyeInfo eye(float x, float y) {
        // Builds an eye from the type's obtain factory with only its predict point set.
        GazeEyeInfo info = GazeEyeInfo.obtain();
        info.setPredictPoint(x, y);
        return info;
    }

    private void waitForCameraReady() {
        // Waits up to 20 s for the module's camera, then asserts, so a timeout fails with this
        // message.
        idle(() -> GazeTrackingManager.getInstance().isCameraReady(), 20000);
        assertTrue("the stand-in eye module became ready", GazeTrackingManager.getInstance().isCameraReady());
    }

    /**
     * The messages sent to Unity through one method, in order.
     */
    private static List<String> sent(String method) {
        List<String> values = new ArrayList<>();
        // Iterates under the list's lock, so senders that take the same lock can't change it
        // mid-loop.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                // message[1] is the method name and message[2] its value; values keep the order
                // they were sent in.
                if (message[1].equals(method)) {
                    values.add(message[2]);
                }
            }
        }
        return values;
    }
}
