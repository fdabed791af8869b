/*
 * Runs one long scripted session and prints every call with its result instead of asserting. A
 * plain Activity is set as UnityPlayer.currentActivity, the USB eye module and a camera are
 * attached, and UnitySDK is called in the order a game would use: init, detection settings, gaze,
 * iris and PD screens, app update, file upload and device queries. After that come the
 * androidtounity helpers. Screens UnitySDK asks for are taken from the activity's started-intent
 * queue by follow and built with Robolectric. Local HTTP servers answer the update, upload and
 * HttpUtil requests. GazeTrackingManager's authorisation decides which detection branch runs.
 */
package com.dallatro.visualrecognition;

import static com.dallatro.visualrecognition.TestSupport.addCamera;
import static com.dallatro.visualrecognition.TestSupport.attachEyeModule;
import static com.dallatro.visualrecognition.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Size;
import android.view.View;

import com.dallatro.androidtounity.NotificationService;
import com.dallatro.androidtounity.ToolManager;
import com.dallatro.androidtounity.Util;
import com.dallatro.androidtounity.push.TimerPush;
import com.dallatro.androidtounity.push.UmengNotificationService;
import com.dallatro.androidtounity.push.ios.IOSBroadcast;
import com.dallatro.androidtounity.push.ios.IOSFilecast;
import com.dallatro.androidtounity.push.ios.IOSGroupcast;
import com.dallatro.androidtounity.push.ios.IOSUnicast;
import com.dallatro.androidtounity.storage.LocalStorage;
import com.dallatro.androidtounity.utils.ArrayUtils;
import com.dallatro.androidtounity.utils.CachePool;
import com.dallatro.androidtounity.utils.CommonUtils;
import com.dallatro.androidtounity.utils.DeviceHelper;
import com.dallatro.androidtounity.utils.HttpUtil;
import com.dallatro.androidtounity.utils.JSONUtils;
import com.dallatro.androidtounity.utils.SharePreferencesUtils;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.standin.OssServer;
import com.dallatro.visualrecognition.standin.UpdateServer;
import com.dallatro.visualrecognition.tracking.camera.CameraController;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zalsario.standin.RefusingLicenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.time.Duration;

/**
 * Plays Unity's part: on a running activity (UnityPlayer.currentActivity) it calls UnitySDK and
 * com.dallatro.androidtounity as a Unity script would, and the UnityPlayer stand-in prints each UnitySendMessage. The screens UnitySDK opens are started as
 * Android would start them. The update download and the OSS upload go to local stand-in servers, and any
 * licence request to the refusing one. Not part of the normal test run (the name doesn't end in Test):
 *
 *     mvn -B -ntp test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false [-Dagent.id=990]
 *
 * agent.id "990" (the default) is the eye-module variant, any other id the face / attention one, whose camera
 * frames this run supplies (FaceDetectionTest's frames).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class UnityExample {

    /**
     * The activity UnitySDK works with; follow and printStarted read the intents it started.
     */
    private Activity unity;

    @Test
    public void playUnity() throws Exception {
        RefusingLicenceServer.start();
        // the calibrate tips sound is a raw resource the media stand-in knows nothing about
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        Application app = RuntimeEnvironment.getApplication();
        attachEyeModule(app);
        // Granted before InitRecognizeSDK, so opening a camera is not refused for lack of
        // permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any SDK call, since it is the activity Unity code reaches through
        // UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = unity;
        System.out.println("agent id " + ToolManager.getInstance().getAgentId());

        // start
        UnitySDK sdk = UnitySDK.getInstance();
        // Every UnitySendMessage the SDK makes is addressed to this game object name.
        sdk.setGameObject("AndroidBridge");
        print("InitRecognizeSDK", sdk.InitRecognizeSDK());
        // the front camera the variant other than 990 detects with; its frames come from this run (below), each one
        // used (no interval: the run's clock stands still between them)
        addCamera(app);
        sdk.setFrameIntervalTime(0);
        sdk.setPadMode(true);
        sdk.OnApplicationPause(false);
        // Only the authorised variant waits for the eye-module camera, pumping the main looper for
        // up to 15 s.
        if (GazeTrackingManager.getInstance().isAgentAuthorized()) {
            idle(() -> GazeTrackingManager.getInstance().isCameraReady(), 15000);
            print("eye module camera ready", GazeTrackingManager.getInstance().isCameraReady());
        }

        // face / attention / logo / red-blue hat from camera frames (the variant other than 990; the eye module
        // variant skips them): each frame is fed until Unity gets the result
        sdk.setDetectorEasy(1, 2, 5);
        sdk.setTargetDetectEnable(true);
        sdk.setDistracted(30f, 20f);
        sdk.setFaceDistanceRatio(1f);
        // The other variant gets no camera delivery: frames are passed straight to the
        // FaceRecognizer camera controller's onFrame.
        if (!GazeTrackingManager.getInstance().isAgentAuthorized()) {
            // Polls up to 200 times at 20 ms, about 4 s, for the camera field and its opened
            // device.
            CameraController camera = FaceDetectionTest.openedCamera(FaceRecognizer.getInstance(), "camera");
            // Frames must be built at the preview size, since frame scales its face with the
            // height (s = h / 720).
            Size size = ReflectionHelpers.getField(camera, "previewSize");
            int w = size.getWidth(), h = size.getHeight();
            print("camera opened", size);
            // Starts the shared message cursor at the current count, so feedUntil matches only
            // messages sent from here on.
            FaceDetectionTest.seen = UnityPlayer.sentMessages.size();
            print("frame: face", "");
            FaceDetectionTest.feedUntil(camera, FaceDetectionTest.frame(w, h, 0, null, 0), "RecognizeFaceCallBack", "1");
            // The first logo result is 0, because no logo has been seen over several frames.
            FaceDetectionTest.feedUntil(camera, FaceDetectionTest.frame(w, h, 0, null, 0), "RecognizeLogoCallBack", "0");
            print("frame: face with a green logo", "");
            FaceDetectionTest.feedUntil(camera, FaceDetectionTest.frame(w, h, 0, FaceDetectionTest.GREEN_LOGO, 80), "RecognizeLogoCallBack", "1");
            print("frame: face, eyes to one side", "");
            FaceDetectionTest.feedUntil(camera, FaceDetectionTest.frame(w, h, 80, null, 0), "RecognizeFaceCallBack", "0");
            sdk.setAIDetectionType(1, 0.5f);
            // Lets the detection-type change posted to the main looper take effect before the next
            // frame.
            idle(() -> false, 300);
            print("setAIDetectionType(1) then frame: face", "");
            FaceDetectionTest.feedUntil(camera, FaceDetectionTest.frame(w, h, 0, null, 0), "RecognizeLogoCallBack", "0");
            print("frame: face under a red hat", "");
            // At 720 rows, patchTop -180 puts the 40-row red patch from 180 to 140 rows above the
            // centre, inside the top of the face ellipse, which reaches 200 rows up.
            FaceDetectionTest.feedUntil(camera, FaceDetectionTest.frame(w, h, 0, FaceDetectionTest.RED_HAT, -180), "RecognizeLogoCallBack", "1");
        } else {
            // The authorised variant sets the same detection type but feeds no frames.
            sdk.setAIDetectionType(1, 0.5f);
        }
        print("getScreenDistance", sdk.getScreenDistance());
        print("getLeftRightAngle", sdk.getLeftRightAngle());

        // gaze: calibration screen, tracking started there
        print("RegisterFace", sdk.RegisterFace("player1"));
        // Opens the gaze screen the SDK requested, taps its start-tracking button and adds no
        // extra wait.
        follow(R.id.btn_start_tracking, 0);
        // iris: register, then recognise with a user id; each ends in its timeout
        sdk.OpenIrisRecognitionActivity(0, 11, "", "");
        // The 31 s, and the 41 s below, pass on the main looper's clock through idleFor, so the
        // screens' timers fire without real waiting.
        follow(0, 31);
        sdk.OpenIrisRecognitionActivity(1, 12, "", "", "user-7");
        follow(0, 41);
        // PD calibration, auto control started there
        sdk.OpenPdCalibrateActivity();
        follow(R.id.btn_start_calibration, 0);
        long version = sdk.getIrisVersion();
        print("getIrisVersion", version);
        // The list goes with the read version plus one: a version of 5 is sent as "6". The next
        // print shows what the SDK reports afterwards.
        sdk.setIrisListInfo("" + (version + 1),
                "{\"irisList\":[{\"id\":\"user-7\",\"leftIris\":\"AQID\",\"rightIris\":\"BAUG\"}]}");
        print("getIrisVersion after setIrisListInfo", sdk.getIrisVersion());

        // app update from the local update server
        File folder = Files.createTempDirectory("update-server").toFile();
        // 64 KiB of bytes from a fixed seed (7), so the file and its printed checksum are the same
        // on every run.
        byte[] apk = new byte[64 * 1024];
        new Random(7).nextBytes(apk);
        File apkFile = new File(folder, "app-2.apk");
        Files.write(apkFile.toPath(), apk);
        UpdateServer updateServer = UpdateServer.start(folder);
        // The SDK computes the checksum of the local file; the value is then given to
        // installApkByNet as the expected one.
        String md5 = sdk.getFileChecksum(apkFile.getPath());
        print("getFileChecksum", md5);
        print("isUpdateApk 1", sdk.isUpdateApk("1"));
        print("isUpdateApk 2", sdk.isUpdateApk("2"));
        print("installApkByNet without install permission", sdk.installApkByNet(updateServer.url("app-2.apk"), md5, "" + apk.length, "2"));
        // Half a second lets any screen the refused attempt starts be queued before permission is
        // granted.
        idle(() -> false, 500);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        print("installApkByNet", sdk.installApkByNet(updateServer.url("app-2.apk"), md5, "" + apk.length, "2"));
        // Waits up to 15 s until the last message is an install callback carrying one of the end
        // states.
        idle(() -> lastMessageIs("installonStausCallBack", "onSuccess", "onFail", "downerror"), 15000);
        // Prints the intents the install queued since the last drain.
        printStarted();
        // A checksum of "0" cannot equal a 32-character hex digest, so the wait is for downerror
        // alone.
        print("installApkByNet, wrong checksum", sdk.installApkByNet(updateServer.url("app-2.apk"), "0", "" + apk.length, "2"));
        idle(() -> lastMessageIs("installonStausCallBack", "downerror"), 15000);
        print("installApkByNet, then cancleDownload", sdk.installApkByNet(updateServer.url("app-2.apk"), md5, "" + apk.length, "3"));
        sdk.cancleDownload();
        // One second lets the cancelled download wind down before the version queries.
        idle(() -> false, 1000);
        print("getNoUpdateVersion", sdk.getNoUpdateVersion());
        print("getAppVersion", sdk.getAppVersion() + " (" + sdk.getAppVersionCode() + ")");
        // Clears the update state before the server behind it stops.
        sdk.clearUpdateEnv();
        updateServer.stop();

        // upload a file to the local OSS stand-in
        File ossFolder = Files.createTempDirectory("oss-server").toFile();
        OssServer oss = OssServer.start(ossFolder, "example-key");
        File log = new File(app.getFilesDir(), "unity.log");
        Files.write(log.toPath(), "level 3 done".getBytes());
        print("initOss " + oss.endpoint(), sdk.initOss(oss.endpoint(), "example-key", "example-secret", false));
        print("putFile", sdk.putFile("unity-logs", "2026/unity.log", log.getPath()));
        // The file is read back under the server folder as bucket directory then object key, so
        // the print shows what was stored.
        print("stored by the OSS stand-in", new String(Files.readAllBytes(new File(ossFolder, "unity-logs/2026/unity.log").toPath())));
        oss.stop();

        // device and system
        print("getCpuId", sdk.getCpuId());
        print("getMacAddressNormal", sdk.getMacAddressNormal());
        print("getSerialnoAccount", sdk.getSerialnoAccount());
        print("getModelId", sdk.getModelId());
        print("isWifiConnected", sdk.isWifiConnected());
        print("checkConnectNetwork", sdk.checkConnectNetwork());
        print("isPadDevice", sdk.isPadDevice(unity));
        print("getNowTime", sdk.getNowTime());
        print("getFileSizes", sdk.getFileSizes(log));
        print("deleteFile", sdk.deleteFile(log.getPath()));
        // Read from the activity's window attributes after the SDK calls above.
        print("window brightness", unity.getWindow().getAttributes().screenBrightness);
        sdk.openSettings();
        sdk.wifiSetting();
        sdk.startLauncher();
        sdk.openAssignFolder("/sdcard/Download", "folder");
        // Lists the intents the four calls before it started, in the order they were started.
        printStarted();
        print("getLauncherSign", sdk.getLauncherSign());

        playAndroidToUnity(app);

        print("ExitRecognizeSDK", sdk.ExitRecognizeSDK());
        // One second lets the work posted by the exit run before the test ends.
        idle(() -> false, 1000);
    }

    /**
     * com.dallatro.androidtounity as Unity calls it: storage, timed push, push services and helpers.
     */
    private void playAndroidToUnity(Application app) throws Exception {
        // Inserting twice under the same key and then reading shows which value the storage keeps;
        // each later print shows the effect of one call.
        LocalStorage storage = new LocalStorage(unity);
        storage.InsertItem("level", "1");
        storage.InsertItem("level", "2");
        print("LocalStorage InsertItem level 1, 2; getItem", storage.getItem("level"));
        storage.setItem("level", "3");
        print("setItem level 3; getItem", storage.getItem("level"));
        storage.removeItem("level");
        print("removeItem; getItem", storage.getItem("level"));
        storage.setItem("name", "p1");
        storage.clear();
        print("setItem name, clear; getItem", storage.getItem("name"));

        TimerPush push = TimerPush.getInstance();
        push.initTimerPush(unity);
        push.putData(unity, 1, TimerPush.PushType_EveryDay, "00:00:00", 0, "daily", "come back");
        // The once push is set far ahead, so it stays pending and can be cancelled below.
        push.putData(unity, 2, TimerPush.PushType_Once, "2099-01-01 08:00:00", 0, "once", "event");
        // Lets the scheduling work run before the stored list is read from shared preferences.
        idle(() -> false, 1500);
        print("TimerPush putData 1, 2; stored", SharePreferencesUtils.getStrValue(unity, "timer_push_list.cfg", "timerpush"));
        printStarted();
        // Cancelling one push and deleting the other, then printing the stored list again, shows
        // what each call removed.
        push.canceOnceData(unity, 2, false);
        push.deleteData(unity, 1, true);
        print("canceOnceData 2, deleteData 1; stored", SharePreferencesUtils.getStrValue(unity, "timer_push_list.cfg", "timerpush"));
        printStarted();
        push.exitPush();

        // a push message as the push service hands it over, and a reply typed into a notification
        Robolectric.buildService(UmengNotificationService.class).get()
                .onMessage(app, new Intent().putExtra("body", "{\"body\":{\"text\":\"level 4 is open\"}}"));
        // ShadowLog collects log lines by tag; the last one is the line onMessage wrote.
        java.util.List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("UMNotificationService");
        print("UmengNotificationService.onMessage logged", logged.get(logged.size() - 1).msg);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Built with id 7 and posted under Util.NOTIFICATION_TAG; notificationText finds it by
        // that same pair.
        Notification shown = Util.createBaseNotificationBuilder(app, 7).setContentText("level 4 is open").build();
        manager.notify(Util.NOTIFICATION_TAG, 7, shown);
        // The reply path uses the intent saved in the first action's PendingIntent, with the typed
        // text added under key_text_reply, and starts the service with it directly.
        Intent reply = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        Bundle text = new Bundle();
        text.putCharSequence("key_text_reply", "ok");
        RemoteInput.addResultsToIntent(shown.actions[0].getRemoteInputs(), reply, text);
        Robolectric.buildService(NotificationService.class, reply).create().startCommand(0, 1);
        // Waits up to 3 s for the service to change the notification to its confirmation text.
        idle(() -> "回复成功".equals(notificationText(manager)), 3000);
        print("NotificationService reply; notification", notificationText(manager));
        // Moves the looper clock on 2 s, so the next print shows what the notification turns into
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        print("2 s later; notification", notificationText(manager));

        IOSUnicast unicast = new IOSUnicast("app-key", "secret");
        unicast.setDeviceToken("token1");
        IOSGroupcast groupcast = new IOSGroupcast("app-key", "secret");
        groupcast.setFilter(new JSONObject("{\"where\":{\"and\":[{\"tag\":\"vip\"}]}}"));
        IOSFilecast filecast = new IOSFilecast("app-key", "secret");
        filecast.setFileId("file1");
        // Prints rootJson for each cast object to show the JSON it builds from its setters.
        for (Object each : new Object[]{unicast, new IOSBroadcast("app-key", "secret"), filecast, groupcast}) {
            print(each.getClass().getSimpleName(), ReflectionHelpers.getField(each, "rootJson"));
        }

        // HttpUtil: signed URL and body, requests to a local server that answers with what it got
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sends back the method, URI and body it received as JSON under "got", so each
        // printed response shows exactly what HttpUtil sent.
        server.createContext("/", exchange -> {
            String got = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = ("{\"code\":0,\"got\":" + JSONObject.quote(got) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The server was bound to port 0, so the system picked a free port; getAddress gives it
        // back for the URLs below.
        server.start();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("player", "p1");
        params.put("level", 4);
        String url = HttpUtil.genURLByParams("http://127.0.0.1:" + server.getAddress().getPort() + "/api?game=1", "key", params);
        print("HttpUtil.genURLByParams", url);
        print("HttpUtil.httpRequest GET", HttpUtil.httpRequest(url, "unity", HttpUtil.HTTP_REQUEST_TYPE_GET, 2000));
        String json = HttpUtil.genURLByParamsJson("key", params);
        print("HttpUtil.genURLByParamsJson", json);
        print("HttpUtil.doJsonPost", new HttpUtil().doJsonPost("http://127.0.0.1:" + server.getAddress().getPort() + "/api", "unity", json, 2000));
        // A delay of 0 stops the server at once, since both requests have already been answered.
        server.stop(0);

        print("CommonUtils.getNowTime", CommonUtils.getNowTime());
        print("CommonUtils.getWeekToInt today", CommonUtils.getWeekToInt(CommonUtils.getStringDateShort()));
        print("CommonUtils.getDaysByNow", CommonUtils.getDaysByNow());
        print("CommonUtils.formatFileSize 1536", CommonUtils.formatFileSize(1536));
        String player = "{\"player\":{\"name\":\"p1\",\"level\":4},\"tags\":[\"a\",\"b\"]}";
        print("JSONUtils.getStringCascade player.name", JSONUtils.getStringCascade(player, "-", "player", "name"));
        print("JSONUtils.getInt player.level", JSONUtils.getInt(JSONUtils.getJSONObject(player, "player", null), "level", 0));
        print("JSONUtils.getStringList tags", JSONUtils.getStringList(player, "tags", null));
        // Both ArrayUtils calls start at an end of the array with cycling on, so the prints show
        // the wrap-around case.
        print("ArrayUtils.getNext {1,2,3} after 3, cycling", ArrayUtils.getNext(new int[]{1, 2, 3}, 3, -1, true));
        print("ArrayUtils.getLast {a,b,c} before a, cycling", ArrayUtils.getLast(new String[]{"a", "b", "c"}, "a", true));
        // With a capacity of 2, putting c after a, b and a read of a forces one eviction; the
        // print shows which of a, b and c remain.
        CachePool<String, String> cache = new CachePool<>(2);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.get("a");
        cache.put("c", "3");
        print("CachePool(2) put a, b, get a, put c; a b c", cache.get("a") + " " + cache.get("b") + " " + cache.get("c"));
        print("DeviceHelper.getUniversalID", DeviceHelper.getUniversalID(app));
        DeviceHelper device = DeviceHelper.getInstance(app);
        print("DeviceHelper getAppName, getScreenSize, getModel, getOSVersion", device.getAppName() + ", "
                + device.getScreenSize() + ", " + device.getModel() + ", " + device.getOSVersion());
    }

    /**
     * Returns the text of the active notification with Util.NOTIFICATION_TAG and id 7, or null
     * when none is shown.
     */
    private static String notificationText(NotificationManager manager) {
        for (StatusBarNotification n : shadowOf(manager).getActiveNotifications()) {
            if (Util.NOTIFICATION_TAG.equals(n.getTag()) && n.getId() == 7) {
                return n.getNotification().extras.getString(Notification.EXTRA_TEXT);
            }
        }
        return null;
    }

    /**
     * Starts the screen UnitySDK asked for, as Android would, taps the view given (if any), lets the given seconds
     * pass and goes back.
     */
    private void follow(int tapId, int seconds) {
        // Gives the SDK time to post its startActivity before the queue is read.
        idle(() -> false, 300);
        // Takes the intent off the queue; when it is null, the latest toast is printed because it
        // usually tells why no screen opened.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        if (intent == null) {
            print("no screen opened; toast", ShadowToast.getTextOfLatestToast());
            return;
        }
        print("screen opened", intent.getComponent().getShortClassName());
        try {
            // Built with the intent, so the screen reads the same extras the SDK put in; setup
            // runs create, start and resume.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            idle(() -> false, 2000);
            print("toast", ShadowToast.getTextOfLatestToast());
            // Reset so that the toast printed at the end comes only from this screen.
            ShadowToast.reset();
            // A tapId of 0 means no tap, and a view the screen lacks is skipped in the same way.
            View tap = tapId == 0 ? null : screen.get().findViewById(tapId);
            if (tap != null) {
                print("tap", screen.get().getResources().getResourceEntryName(tapId));
                tap.performClick();
                idle(() -> false, 3000);
            }
            if (seconds > 0) {
                print("wait (s)", seconds);
                // Moves the main looper clock on by the given seconds, running every timer due in
                // that span without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            }
            print("toast", ShadowToast.getTextOfLatestToast());
            // Back first and then pause, stop and destroy, so the screen goes through its own
            // closing steps before it is torn down.
            screen.get().onBackPressed();
            idle(() -> false, 300);
            screen.pause().stop().destroy();
        } catch (Exception e) {
            print("screen failed", e);
        }
    }

    /**
     * Looks only at the newest message: true when its method matches and its value is one of those
     * given. The list is read under its own lock, as everywhere else in these tests.
     */
    private static boolean lastMessageIs(String method, String... values) {
        synchronized (UnityPlayer.sentMessages) {
            if (UnityPlayer.sentMessages.isEmpty()) {
                return false;
            }
            String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
            return last[1].equals(method) && java.util.Arrays.asList(values).contains(last[2]);
        }
    }

    private void printStarted() {
        java.util.LinkedList<Intent> started = new java.util.LinkedList<>();
        Intent intent;
        // getNextStartedActivity hands back the newest intent first, so addFirst puts them back in
        // the order they were started.
        while ((intent = shadowOf(unity).getNextStartedActivity()) != null) {
            started.addFirst(intent);
        }
        for (Intent each : started) {
            // Intents with an action print the action and extras; the others print their target
            // component.
            print("started", each.getAction() != null ? each.getAction() + " " + each.getExtras() : each.getComponent());
        }
    }

    /**
     * Every line starts with "Unity:", so the session's output can be picked out of the test log.
     */
    private static void print(String what, Object result) {
        System.out.println("Unity: " + what + " -> " + result);
    }
}
