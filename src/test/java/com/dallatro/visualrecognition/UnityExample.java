package com.dallatro.visualrecognition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;

import com.dallatro.androidtounity.ToolManager;
import com.dallatro.visualrecognition.context.VisualRecognitionApp;
import com.dallatro.visualrecognition.standin.OssServer;
import com.dallatro.visualrecognition.standin.UpdateServer;
import com.unity3d.player.UnityPlayer;
import com.zalsario.standin.RefusingLicenceServer;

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
import java.util.Random;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays Unity's part: on a running activity (UnityPlayer.currentActivity) it calls UnitySDK as a Unity script
 * would, and the UnityPlayer stand-in prints each UnitySendMessage. The screens UnitySDK opens are started as
 * Android would start them. The update download and the OSS upload go to local stand-in servers, and any
 * licence request to the refusing one. Not part of the normal test run (the name doesn't end in Test):
 *
 *     mvn -B -ntp test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false [-Dagent.id=990]
 *
 * agent.id "990" (the default) is the eye-module variant, any other id the face / attention one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VisualRecognitionApp.class)
public class UnityExample {

    private Activity unity;

    @Test
    public void playUnity() throws Exception {
        RefusingLicenceServer.start();
        // the calibrate tips sound is a raw resource the media stand-in knows nothing about
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        Application app = RuntimeEnvironment.getApplication();
        attachEyeModule(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        System.out.println("agent id " + ToolManager.getInstance().getAgentId());

        // start
        UnitySDK sdk = UnitySDK.getInstance();
        sdk.setGameObject("AndroidBridge");
        print("InitRecognizeSDK", sdk.InitRecognizeSDK());
        sdk.setPadMode(true);
        sdk.OnApplicationPause(false);
        if (GazeTrackingManager.getInstance().isAgentAuthorized()) {
            idle(() -> GazeTrackingManager.getInstance().isCameraReady(), 15000);
            print("eye module camera ready", GazeTrackingManager.getInstance().isCameraReady());
        }

        // face / attention / logo (the variant other than 990; the eye module variant skips them)
        sdk.setAIDetectionType(1, 0.5f);
        sdk.setFrameIntervalTime(200);
        sdk.setDetectorEasy(1, 2, 5);
        sdk.setTargetDetectEnable(true);
        sdk.setDistracted(30f, 20f);
        sdk.setFaceDistanceRatio(1f);
        idle(() -> false, 3000);
        print("getScreenDistance", sdk.getScreenDistance());
        print("getLeftRightAngle", sdk.getLeftRightAngle());

        // gaze: calibration screen, tracking started there
        print("RegisterFace", sdk.RegisterFace("player1"));
        follow(R.id.btn_start_tracking, 0);
        // iris: register, then recognise with a user id; each ends in its timeout
        sdk.OpenIrisRecognitionActivity(0, 11, "", "");
        follow(0, 31);
        sdk.OpenIrisRecognitionActivity(1, 12, "", "", "user-7");
        follow(0, 41);
        // PD calibration, auto control started there
        sdk.OpenPdCalibrateActivity();
        follow(R.id.btn_start_calibration, 0);
        long version = sdk.getIrisVersion();
        print("getIrisVersion", version);
        sdk.setIrisListInfo("" + (version + 1),
                "{\"irisList\":[{\"id\":\"user-7\",\"leftIris\":\"AQID\",\"rightIris\":\"BAUG\"}]}");
        print("getIrisVersion after setIrisListInfo", sdk.getIrisVersion());

        // app update from the local update server
        File folder = Files.createTempDirectory("update-server").toFile();
        byte[] apk = new byte[64 * 1024];
        new Random(7).nextBytes(apk);
        File apkFile = new File(folder, "app-2.apk");
        Files.write(apkFile.toPath(), apk);
        UpdateServer updateServer = UpdateServer.start(folder);
        String md5 = sdk.getFileChecksum(apkFile.getPath());
        print("getFileChecksum", md5);
        print("isUpdateApk 2", sdk.isUpdateApk("2"));
        print("installApkByNet without install permission", sdk.installApkByNet(updateServer.url("app-2.apk"), md5, "" + apk.length, "2"));
        idle(() -> false, 500);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        print("installApkByNet", sdk.installApkByNet(updateServer.url("app-2.apk"), md5, "" + apk.length, "2"));
        idle(() -> lastMessageIs("installonStausCallBack", "onSuccess", "onFail", "downerror"), 15000);
        printStarted();
        print("installApkByNet, wrong checksum", sdk.installApkByNet(updateServer.url("app-2.apk"), "0", "" + apk.length, "2"));
        idle(() -> lastMessageIs("installonStausCallBack", "downerror"), 15000);
        print("installApkByNet, then cancleDownload", sdk.installApkByNet(updateServer.url("app-2.apk"), md5, "" + apk.length, "3"));
        sdk.cancleDownload();
        idle(() -> false, 1000);
        print("getNoUpdateVersion", sdk.getNoUpdateVersion());
        print("getAppVersion", sdk.getAppVersion() + " (" + sdk.getAppVersionCode() + ")");
        sdk.clearUpdateEnv();
        updateServer.stop();

        // upload a file to the local OSS stand-in
        File ossFolder = Files.createTempDirectory("oss-server").toFile();
        OssServer oss = OssServer.start(ossFolder, "example-key");
        File log = new File(app.getFilesDir(), "unity.log");
        Files.write(log.toPath(), "level 3 done".getBytes());
        print("initOss " + oss.endpoint(), sdk.initOss(oss.endpoint(), "example-key", "example-secret", false));
        print("putFile", sdk.putFile("unity-logs", "2026/unity.log", log.getPath()));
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
        print("window brightness", unity.getWindow().getAttributes().screenBrightness);
        sdk.openSettings();
        sdk.wifiSetting();
        sdk.startLauncher();
        sdk.openAssignFolder("/sdcard/Download", "folder");
        printStarted();
        print("getLauncherSign", sdk.getLauncherSign());

        print("ExitRecognizeSDK", sdk.ExitRecognizeSDK());
        idle(() -> false, 1000);
    }

    /**
     * The eye module as a headset has it: a USB device of res/xml/device_filter.xml, with permission.
     */
    static void attachEyeModule(Context context) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x6188, 0x0001, 0xEF, 2, 1, "eye module",
                "HU200", "1.0", new UsbConfiguration[0], null, false, false, false, false, true).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /**
     * Starts the screen UnitySDK asked for, as Android would, taps the view given (if any), lets the given seconds
     * pass and goes back.
     */
    private void follow(int tapId, int seconds) {
        idle(() -> false, 300);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        if (intent == null) {
            print("no screen opened; toast", ShadowToast.getTextOfLatestToast());
            return;
        }
        print("screen opened", intent.getComponent().getShortClassName());
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            idle(() -> false, 2000);
            print("toast", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            View tap = tapId == 0 ? null : screen.get().findViewById(tapId);
            if (tap != null) {
                print("tap", screen.get().getResources().getResourceEntryName(tapId));
                tap.performClick();
                idle(() -> false, 3000);
            }
            if (seconds > 0) {
                print("wait (s)", seconds);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            }
            print("toast", ShadowToast.getTextOfLatestToast());
            screen.get().onBackPressed();
            idle(() -> false, 300);
            screen.pause().stop().destroy();
        } catch (Exception e) {
            print("screen failed", e);
        }
    }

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
        while ((intent = shadowOf(unity).getNextStartedActivity()) != null) {
            started.addFirst(intent);
        }
        for (Intent each : started) {
            print("started", each.getAction() != null ? each.getAction() : each.getComponent());
        }
    }

    /**
     * Runs the main looper (where the SDK's callbacks land) until the condition holds or the time is up.
     */
    private static void idle(BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String what, Object result) {
        System.out.println("Unity: " + what + " -> " + result);
    }
}
