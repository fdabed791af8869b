/*
 * Bridges a Unity game and native Android features through one lazily created instance: Unity
 * calls the public methods, and results go back as UnitySendMessage calls to the GameObject name
 * stored by setGameObject, which the static callbacks also use. The first getInstance call runs
 * the constructor, which finds the activity's UnityPlayer, keeps the screen on, sets brightness,
 * starts iris setup and installs a crash-log handler. Recognition needs InitRecognizeSDK first,
 * then setPadMode(true), which waits for camera permission before initAI registers the orientation
 * sensors and starts a recognizer; ExitRecognizeSDK undoes this. An app update runs
 * installApkByNet, then the install-permission check, download, checksum comparison and install,
 * and the remaining members cover device info, Wi-Fi and settings screens, iris list sync, log
 * files and object-storage upload.
 */
package com.dallatro.visualrecognition;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dallatro.androidtounity.utils.SharePreferencesUtils;
import com.dallatro.visualrecognition.activity.PermissionActivity;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.iris.IrisDbManager;
import com.dallatro.visualrecognition.inference.PaddleServerManager;
import com.dallatro.visualrecognition.nativejni.OpencvNative;
import com.dallatro.visualrecognition.tracking.BooleanCallback;
import com.dallatro.visualrecognition.tracking.BrightnessUtils;
import com.dallatro.visualrecognition.tracking.CacheCleaner;
import com.dallatro.visualrecognition.tracking.DeviceHelper;
import com.dallatro.visualrecognition.tracking.FileUtils;
import com.dallatro.visualrecognition.tracking.ToastUtils;
import com.dallatro.visualrecognition.vr.room.AppRoomDatabase;
import com.dallatro.visualrecognition.vr.room.PersonInfo;
import com.maning.updatelibrary.InstallUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Unity调用安卓代码提供调用的接口类
 */
public class UnitySDK implements SensorEventListener {
    /**
     * The one shared instance, created by getInstance; being static, it lives as long as the
     * process.
     */
    private static UnitySDK mInstance;
    /**
     * Assigned in initAI on the UI thread and used by ExitRecognizeSDK to unregister this
     * listener.
     */
    private static SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetic;
    /**
     * Latest accelerometer and magnetic readings; onSensorChanged replaces these references with
     * event.values instead of copying into them, and both start as zero vectors.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    /**
     * Heading in degrees derived from the azimuth; volatile because the sensor callback writes it
     * and getPhoneAngle reads it from whatever thread Unity calls on.
     */
    private volatile float mPhoneAngle = 0f;
    private static String TAG="UnitySDK";
    /**
     * Storage client; stays null until initOss succeeds, and putFile returns false while it is
     * null.
     */
    private static OSS oss=null;
    /**
     * cleanOldLogs deletes a matching log file once its last-modified time is more than this many
     * days in the past.
     */
    private static final int LOG_RETENTION_DAYS = 30;
    /**
     * File names are built as prefix + "yyyy-MM-dd" + suffix, so each kind of log gets one file
     * per day that later writes append to.
     */
    private static final String CRASH_PREFIX = "crash_";
    private static final String APP_PREFIX = "app_log_";
    private static final String LOG_SUFFIX = ".txt";
    /**
     * Set by InitRecognizeSDK on the UI thread and cleared by ExitRecognizeSDK; setPadMode does
     * nothing while it is false.
     */
    private static boolean mIsStartInitRecognizeSDK=false;
    private volatile Date mNowDate=null;
    /**
     * Receiver name for every message sent to Unity; empty until setGameObject, and isU3dInit
     * treats null or empty as "Unity not ready".
     */
    private static String gameObject = "";
    /**
     * Only stored by setLogoTestLevel and returned by getLogoTestLevel in this class.
     */
    private static int mLogoTestLevel=0;
    private static final SimpleDateFormat msFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled by the reflective field search in the constructor; stays null when the activity has
     * no UnityPlayer field.
     */
    private UnityPlayer mPlayer;
    /**
     * Built by initOss from the key id and secret and handed to the storage client.
     */
    public static OSSCredentialProvider credentialProvider=null;
    /**
     * Written only by setDetectorEasy in this class; public static so other classes can read the
     * current values.
     */
    public static int mNoFaceEasy=1;
    public static int mNoLogoEasy=2;
    public static int mLossCount=5;

    /**
     * Forced to true by the constructor and reported by getIsPadMode.
     */
    public static boolean mIsPadMode=true;
    /**
     * Ends up equal to the last enable value that setPadMode processed.
     */
    public static boolean mIsRunAI=true;

    /**
     * Toggled by setTargetDetectEnable; public so other classes can read it.
     */
    public static boolean mDetectTargetEnble=true;

    /**
     * Stored by setHideRegisterUI and returned by getHideRegisterUI; starts true.
     */
    private volatile static boolean mIsHideCameraUI =true;

    /**
     * fastjson binding for one entry of the list given to setIrisListInfo: "id" fills irisId, and
     * the other two strings become the person's left and right iris features.
     */
    static class IrisItem {
        @JSONField(name = "id")
        public String irisId; // 匹配 JSON 中的 "id"
        @JSONField(name = "leftIris")
        public String leftIris;
        @JSONField(name = "rightIris")
        public String rightIris;

    }

    /**
     * Top-level JSON object for setIrisListInfo, e.g.
     * {"irisList":[{"id":"a","leftIris":"x","rightIris":"y"}]}; a missing array leaves this field
     * null.
     */
    static class IrisList {
        @JSONField(name = "irisList")
        public List<IrisItem> irisList;
    }


    /**
     * Last code passed to a logo callback, starting at 60; getScreenDistance divides by it, e.g.
     * 1800 / 60 = 30, and a value of 0 switches both overloads to the recognizer fallback.
     */
    private volatile static float mLogoHeight=60.0f;

    /**
     * Stored and returned by the user-debug setter and getter; volatile since Unity and native
     * threads may both touch it.
     */
    private volatile static boolean mIsDbug = false;
    /**
     * Chooses the recognizer: 0 routes calls to RecognizeManager, any other value to
     * FaceRecognizer; the constructor sets it to 1.
     */
    private volatile static int mSdkType=1;

    /**
     * Builds a rotation matrix from the stored gravity and geomagnetic vectors, with no
     * inclination matrix needed (hence null), and lets getOrientation fill azimuth, pitch and roll
     * in radians; only the azimuth is kept. The boolean result of getRotationMatrix is ignored, so
     * while either vector is still zero the matrix stays all zeros and the angle comes out 0.
     */
    private void calculateOrientation(){
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R,null,accelerometerValues,magneticFieldValues);
        SensorManager.getOrientation(R,values);
        // Radians to degrees, e.g. an azimuth of π/2 gives 90 and -π gives -180.
        mPhoneAngle = (float) Math.toDegrees(values[0]);
    }
    /**
     * ANDs the grant state of every listed permission against the current activity, so one denial
     * makes the result false, e.g. CAMERA granted but storage denied gives false. A null or empty
     * array counts as fully granted; synchronized because both the UI thread and the permission
     * Timer thread call it.
     */
    private synchronized boolean checkPermissions (String[] permissions)  {

        if (permissions == null || permissions.length == 0) {
            return true;
        }

        boolean hasAllPermission = true;

        for (String permission : permissions) {

            int result;

            result = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission);

            hasAllPermission &= result == PackageManager.PERMISSION_GRANTED;
        }

        return hasAllPermission;
    }
    /**
     * Last toast shown by the permission poll in setPadMode.
     */
    private Toast mToast = null;
    /**
     * Timer that re-checks runtime permissions every 20 seconds; at most one is kept, since each
     * new one replaces and cancels the old.
     */
    private Timer mTimer = null;
    /**
     * Limits the poll's "permission denied" toast to once per setPadMode call; the UI runnable
     * resets it at the start of each call.
     */
    private boolean mIsFirstToast = false;
    /**
     * Ensures the permission dialog is started at most once for the lifetime of this instance;
     * later missing permissions are handled only by polling.
     */
    private volatile boolean mIsFirstCameraPermission = false;
    /**
     * True once initAI has started sensors and a recognizer; guards against a second start and is
     * cleared by ExitRecognizeSDK.
     */
    private volatile static boolean mIsInitRecognizeSDK = false;
    /**
     * Hands the permissions and callback to PermissionActivity through its static fields before
     * starting it, so the activity finds them when it is created; the answer arrives later through
     * the callback. If starting the activity throws, the error is only printed and the callback
     * never runs.
     */
    public  void requestPermissions (String[] permissions, BooleanCallback<Boolean> callback) {
        try {
            PermissionActivity.permissions = permissions;
            PermissionActivity.callback = callback;
            Intent intent = new Intent(UnityPlayer.currentActivity, PermissionActivity.class);
            UnityPlayer.currentActivity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posts the start-up to the UI thread, so calls from the Timer thread and from the permission
     * callback both run there one after the other; the flag checked inside then makes only the
     * first of them register sensors and start a recognizer.
     */
    private synchronized void initAI()
    {
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "xyz add initAI.....");
                    if (!mIsInitRecognizeSDK) {
                        try {
                            mSensorManager = (SensorManager) UnityPlayer.currentActivity.getSystemService(Context.SENSOR_SERVICE);
                            // 添加加速度传感器监听
                            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                            magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                            // The accelerometer is sampled at game rate and the magnetometer at
                            // the slower UI rate; each event from either one recomputes the
                            // heading.
                            mSensorManager.registerListener(UnitySDK.this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                            mSensorManager.registerListener(UnitySDK.this, magnetic, SensorManager.SENSOR_DELAY_UI);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Set even if the sensor setup above threw, and before the recognizer
                        // starts, so a failing recognizer init still leaves the SDK marked as
                        // started.
                        mIsInitRecognizeSDK = true;
                        if(mSdkType==0)
                            RecognizeManager.getInstance().init(UnityPlayer.currentActivity.getApplicationContext(), UnityPlayer.currentActivity);
                        else
                            FaceRecognizer.getInstance().init(UnityPlayer.currentActivity.getApplicationContext(), UnityPlayer.currentActivity);
                    }
                }
            });

        }

    }
    /**
     * Double-checked creation; the first call runs the constructor, which reads
     * UnityPlayer.currentActivity, so the Unity activity must already exist.
     */
    public static UnitySDK getInstance() {
        if (mInstance == null) {
            synchronized (UnitySDK.class) {
                if (mInstance == null) {
                    mInstance = new UnitySDK();
                }
            }
        }
        return mInstance;
    }
    /**
     * Walks the activity's class chain from the concrete class up to Object and takes the first
     * UnityPlayer-typed field of each class. The break only leaves the inner loop, so a match in a
     * higher superclass overwrites an earlier one. Any Throwable here returns at once and skips
     * all later set-up, including keep-screen-on, brightness, iris init and the crash handler.
     */
    private UnitySDK() {
        // 在Activity及其父类中查找UnityPlayer类型的字段
        try {
            ArrayList<Class> classes = new ArrayList<>();
            Class cls = UnityPlayer.currentActivity.getClass();
            do {
                classes.add(cls);
                cls = cls.getSuperclass();
            } while (cls != null);
            mPlayer = null;
            for (Class clazz : classes) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    if (UnityPlayer.class.equals(field.getType())) {
                        field.setAccessible(true);
                        mPlayer = (UnityPlayer) field.get(UnityPlayer.currentActivity);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            Log.i(TAG, "xyz add Throwable=" + t);
            return;
        }
           // Remaining set-up runs only after the player search finished without throwing.
           mSdkType=1;
           mNowDate=new Date();
           mIsPadMode=true;
           // Device models whose name contains this marker get a 1000 ms frame interval for both
           // recognizers.
           if(DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel().contains("BOKE"))
                setFrameIntervalTime(1000);
          try{
              AppContext.init(UnityPlayer.currentActivity.getApplication());
              // Window flags must be changed on the UI thread, hence the post.
              UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      UnityPlayer.currentActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                  }
              });

              // Clears the update library's cache and then starts iris set-up; a failure in either
              // is only printed and the constructor carries on.
              InstallUtils.with(UnityPlayer.currentActivity).clearCache();
              GazeTrackingManager.getInstance().initIris();
          }catch (Exception e){
              e.printStackTrace();
          }
        // Return values are not used here; only the helper calls themselves take place.
        DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel();
        DeviceHelper.getInstance(UnityPlayer.currentActivity).getHardware();
        DeviceHelper.getInstance(UnityPlayer.currentActivity).getVendorProperty();
        // Initial brightness: 80 on models with the marker, 255 on all others; setPadMode and
        // InitRecognizeSDK apply the same split later.
        if(DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel().contains("BOKE")){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrightnessUtils.setScreenBrightness(80,UnityPlayer.currentActivity);
                    Log.i(TAG,"xyz add SetSystemLight.....");
                }
            });
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrightnessUtils.setScreenBrightness(255,UnityPlayer.currentActivity);
                    Log.i(TAG,"xyz add SetSystemLight....25.");
                }
            });
        }

        // Installs the crash-log handler once; an exception here leaves the instance usable
        // without crash logs.
        try{
            initLog(UnityPlayer.currentActivity.getApplication());
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Storage permissions are requested only below Android 11 (R); from R onward
     * getRuntimePermissions returns the camera-only list.
     */
    private static final String[] NEEDED_PERMISSIONS2 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] NEEDED_PERMISSIONS3 = new String[]{
            Manifest.permission.CAMERA
    };
    private static String[] getRuntimePermissions(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
            return NEEDED_PERMISSIONS3;
        else return NEEDED_PERMISSIONS2;
    }
    /**
     * Returns 1 in every path. When gaze tracking is available nothing else happens. Otherwise it
     * marks the SDK as started, which setPadMode requires, and sets brightness if recognition is
     * not yet running. The recognizer itself is started later by setPadMode(true) through initAI,
     * not here.
     */
    public int  InitRecognizeSDK() {

        if(GazeTrackingManager.getInstance().isAvailable())
            return 1;
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set before the already-initialised check, so even a repeated call marks the
                    // SDK as started.
                    mIsStartInitRecognizeSDK=true;
                    Log.i(TAG, "xyz add InitRecognizeSDK.....");
                    if (mIsInitRecognizeSDK)
                        return;
                    if (DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel().contains("BOKE")) {

                            BrightnessUtils.setScreenBrightness(80,UnityPlayer.currentActivity);
                            Log.i(TAG, "xyz add SetSystemLight.....");


                    } else {

                            BrightnessUtils.setScreenBrightness(255,UnityPlayer.currentActivity);
                            Log.i(TAG, "xyz add SetSystemLight....25.");

                    }
                }
            });

        }
        return 1;
    }



    /**
     * Returns 1 in every path, even though the work runs later on the UI thread. When gaze
     * tracking's exitSdk reports true, only that exit happens.
     */
    public synchronized int ExitRecognizeSDK()
    {
        if(GazeTrackingManager.getInstance().exitSdk())
            return 1;
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.i(TAG, "xyz add ExitRecognizeSDK.....");
                    // Nothing to undo if initAI never ran; sensor listener and flags are left
                    // alone.
                    if (!mIsInitRecognizeSDK)
                        return;
                    mSensorManager.unregisterListener(UnitySDK.this);
                    // Clearing both flags means a later setPadMode(true) is ignored until
                    // InitRecognizeSDK is called again.
                    mIsInitRecognizeSDK = false;
                    mIsStartInitRecognizeSDK=false;
                    try {


                        // Both recognizers are stopped regardless of mSdkType, so either one that
                        // was started gets shut down.
                        RecognizeManager.getInstance().stopRecognize();
                        FaceRecognizer.getInstance().stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "xyz add ExitRecognizeSDK..out...");
                }
            });
        }
        return 1;
    }

    /**
     * Builds the download callback; installApkByNet calls this on the UI thread just before
     * checkInstallPermission, so downloadApk always finds a callback that matches the current
     * mApkMd5. Unity receives the status strings onStart, downerror, onComplete and cancle from
     * here.
     */
    private void initCallBack(){
        downloadCallBack=new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                installonStausCallBack("onStart");
                Log.i(TAG, "InstallUtils---onStart");
            }

            @Override
            public void onComplete(String path) {
                try{
                    // The comparison below is exact and case-sensitive, so the expected checksum
                    // must be in the same text form that InstallUtils.getFileChecksum returns.
                    String fileMd5Down= InstallUtils.getFileChecksum(new File(path));
                    Log.i(TAG, "xyz add download md5="+fileMd5Down);
                    // On a mismatch the downloaded file is deleted and nothing is installed; Unity
                    // gets "downerror", the same status as a failed download.
                    if(!fileMd5Down.equals(mApkMd5))
                    {
                        installonStausCallBack("downerror");
                        FileUtils.deleteFile(path);
                        return;
                    }
                    installonStausCallBack("onComplete");
                    mApkDownloadPath=path;
                    installLocalApk(mApkDownloadPath);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoading(long total, long current) {
                installonLoadingCallBack(total,current);
            }

            @Override
            public void onFail(Exception e) {
                installonStausCallBack("downerror");
                Log.i(TAG, "InstallUtils---onFail:" + e.getMessage());
            }

            // A cancelled download saves the target version as the one not to update to, readable
            // later through getNoUpdateVersion.
            @Override
            public void cancle() {
                getInstance().setNoUpdateVersion(mCurVersionCode);
                installonStausCallBack("cancle");
                Log.i(TAG, "InstallUtils---cancle");
            }
        };
    }

    /**
     * Cancels through the update library on the UI thread; the library's cancle callback then
     * reports the outcome.
     */
    public void cancleDownload(){
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "xyz add cancleDownload.....");
                    InstallUtils.cancleDownload();

                }
            });

        }

    }
    /**
     * Download starts only after install permission is granted; a denial shows a toast and reports
     * "onDenied" to Unity without downloading.
     */
    private    void checkInstallPermission(){
        InstallUtils.checkInstallPermission(UnityPlayer.currentActivity, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                //去下载
                downloadApk();
            }
            @Override
            public void onDenied() {
                Log.i(TAG, "xyz add onDenied in....");
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UnityPlayer.currentActivity, "没有安装权限，请到系统设置打开安装权限！", Toast.LENGTH_SHORT).show();
                    }
                });

                installonStausCallBack("onDenied");
            }
        });
    }

    /**
     * Uses the URL stored by installApkByNet and the callback built by initCallBack, so
     * initCallBack must run first.
     */
    private void downloadApk(){
        Log.i(TAG, "xyz add downloadApk in....");
        InstallUtils.with(UnityPlayer.currentActivity)
        //必须-下载地址
                .setApkUrl(mApkUrl)
                .setCallBack(downloadCallBack)
                .startDownload();
        Log.i(TAG, "xyz add downloadApk out....");
    }
    /**
     * Stores the raw code as the logo height used by getScreenDistance, while native code and
     * Unity receive only 1 for non-zero or 0, e.g. code 45 gives mLogoHeight 45 and "1". This
     * message skips the isU3dInit check, so it is sent even before setGameObject.
     */
    public static void RecognizeLogoCallBack(int code){
        try {
            mLogoHeight=code;
            OpencvNative.setLogoHeight(code!=0 ? 1 : 0);

            UnityPlayer.UnitySendMessage(gameObject,"RecognizeLogoCallBack",""+ (code!=0 ? 1 : 0));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does the same work as RecognizeLogoCallBack and reports under the same Unity method name, so
     * Unity cannot tell the two sources apart.
     */
    public static void RecognizeRedBlueCallBack(int code){
        try {
            mLogoHeight=code;
            OpencvNative.setLogoHeight(code!=0 ? 1 : 0);

            UnityPlayer.UnitySendMessage(gameObject,"RecognizeLogoCallBack",""+ (code!=0 ? 1 : 0));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Packs the result into a JSON object with fun "irisCallBack" for Unity's GeneralCallBack; the
     * log line is written before the two feature strings are added, so they never reach the log.
     */
    public static void irisCallBack( String type,int ref,String leftFeatureData,String rightFeatureData, String version) {
        try{
            JSONObject message = new JSONObject();
            message.put("fun","irisCallBack");
            message.put("type",type);
            message.put("ref",ref);
            message.put("version",version);
            Log.i(TAG,"xyz add irisCallBack="+message.toJSONString());
            message.put("leftIris",leftFeatureData);
            message.put("rightIris",rightFeatureData);
            UnitySendMessageMy(gameObject,"GeneralCallBack",message.toJSONString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends a message carrying only fun "getIrisList" to GeneralCallBack; dropped when no game
     * object is set.
     */
    public static void getIrisList() {
        try{
            JSONObject message = new JSONObject();
            message.put("fun","getIrisList");
            UnitySendMessageMy(gameObject,"GeneralCallBack",message.toJSONString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reports fun "pdCallback" with code 1 in every call; dropped when no game object is set.
     */
    public static void pdCallback() {
        try{
            JSONObject message = new JSONObject();
            message.put("fun","pdCallback");
            message.put("code",1);
            Log.i(TAG,"xyz add pdCallback="+message.toJSONString());
            UnitySendMessageMy(gameObject,"GeneralCallBack",message.toJSONString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends the scale as decimal text, only after setGameObject has named a receiver.
     */
    public static void RecognizeFaceCallBack(int scale){
        try {
            if(isU3dInit())
                UnityPlayer.UnitySendMessage(gameObject,"RecognizeFaceCallBack",""+ scale);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Joins the six floats with commas in parameter order, e.g. (0.5, 0.25, 30, …) becomes
     * "0.5,0.25,30.0,…"; Unity must split on commas.
     */
    public static void gazeTrackingCallBack(float lpx,float lpy,float leyez,float rpx,float rpy,float reyez){
        try {
            UnitySendMessageMy(gameObject,"GazeTrackingCallBack",""+ lpx+","+lpy+","+leyez+","+rpx+","+rpy+","+reyez);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Forwards an already formatted string to the same Unity method as gazeTrackingCallBack.
     */
    public static void gazeTrackingCallBackOptimized(String info){
        try {


            UnitySendMessageMy(gameObject,"GazeTrackingCallBack",info);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sent without the isU3dInit check, unlike UnitySendMessageMy.
     */
    public static void installonStausCallBack(String stauts){
        try {
            UnityPlayer.UnitySendMessage(gameObject,"installonStausCallBack",stauts);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Central guard for messages: drops them while no GameObject name is set.
     */
    private static void UnitySendMessageMy(String gameObject,String methodName,String parmeter){
        if(isU3dInit()) {
            UnityPlayer.UnitySendMessage(gameObject, methodName, parmeter);
        }
    }
    /**
     * Progress goes as "current/total" in the callback's units, e.g. 512 of 2048 gives "512/2048".
     */
    public static void installonLoadingCallBack(long total,long current){
        try {
            UnityPlayer.UnitySendMessage(gameObject,"installonLoadingCallBack",""+current+"/"+total);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only the status reaches Unity; type is not part of the message.
     */
    public static void RegisterCallBack(String type, int status){
        try {
            if(isU3dInit())
                UnityPlayer.UnitySendMessage(gameObject,"RegisterCallBack",""+ status);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * True once setGameObject stored a non-empty name.
     */
    public static boolean isU3dInit() {
        return gameObject!=null && !gameObject.isEmpty();
    }
    /**
     * Returns "" for null, empty input or any encoding error. The text is re-read from its
     * default-charset bytes as UTF-8 and then form-encoded, so "/" becomes "%2F" and a space
     * becomes "+", e.g. "Download/a b" turns into "Download%2Fa+b".
     */
    private static String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            Log.i(TAG,"toURLEncoded error:"+paramString);
            return "";
        }
        try
        {
            String str = new String(paramString.getBytes(),"UTF-8");
            str = URLEncoder.encode(str,"UTF-8");
            return str;
        }
        catch (Exception localException)
        {
            Log.i(TAG,"toURLEncoded error:"+paramString,localException);
        }
        return "";
    }

    /**
     * Update state shared by installApkByNet, the download callback and installLocalApk.
     */
    private String mApkUrl="";
    public String mApkDownloadPath;
    /**
     * Expected checksum of the downloaded package; compared by onComplete.
     */
    public String mApkMd5="";
    /**
     * Target version of the current update, saved as "no update" when the user cancels.
     */
    private String mCurVersionCode="-1";
    private int mApkSize=0;
    /**
     * Returns false when the installed versionCode is at least the target, e.g. installed 12 with
     * "12" or "11", and true when it is lower, e.g. "13", in which case the permission check and
     * download start on the UI thread. True only means the flow started; the outcome arrives as
     * status messages. URL and checksum are stored even when false is returned.
     */
    public boolean installApkByNet(String _url,String _md5,String apkSize,String curVersionCode){
        mApkUrl=_url;
        int versionApk=getAppVersionCode();
        try{
            // An unparsable version string leaves versionApk at the installed code, so the check
            // below returns false and no update starts.
            versionApk=Integer.valueOf(curVersionCode);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // An unparsable size leaves mApkSize at its previous value.
            mApkSize=Integer.valueOf(apkSize);
        }catch (Exception e){
            e.printStackTrace();
        }

        mApkMd5=_md5;
        Log.i(TAG, "xyz add installApkByNet versionApk="+versionApk+",getAppVersion="+getAppVersion()+",mApkMd5="+mApkMd5);
        if(getAppVersionCode()>=versionApk)
            return false;
        mCurVersionCode=curVersionCode;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "xyz add installApkByNet url start...");
                initCallBack();
                checkInstallPermission();
            }
        });

        return true;
    }


    /**
     * Prefers a non-empty device serial number and falls back to the helper's unique id; returns
     * "" if either lookup throws.
     */
    public String getCpuId() {

        Log.i(TAG, "xyz add getCpuId in.....");
        try{
            String sn= DeviceHelper.getSerialNumber();
            if(sn!=null && sn.length()>0)
            {
                Log.i(TAG, "xyz add sn="+sn);
                return sn;
            }
            return DeviceHelper.getInstance(UnityPlayer.currentActivity).getUniqueId();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Returns the helper's Wi-Fi MAC, or "" if the helper throws.
     */
    public String getMacAddressNormal(){
        Log.i(TAG, "xyz add getMacAddressNormal in.....");
        try{
            return DeviceHelper.getInstance(UnityPlayer.currentActivity).getWifiMac();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hides the navigation bar in immersive mode by writing the window's systemUiVisibility
     * attribute; must run on the UI thread.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键
        Window window = UnityPlayer.currentActivity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);
    }
    /**
     * True for screens in the large or xlarge size class; NORMAL (2) is below LARGE (3), so a
     * phone-sized screen gives false. If reading the configuration throws, true is returned.
     */
    public boolean isPadDevice(Context context){
        boolean isTopUI=true;
        try{

            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                isTopUI=false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isTopUI;
    }
    private InstallUtils.DownloadCallBack downloadCallBack;
    /**
     * Installs on the UI thread. On success caches are cleared, Unity gets "onSuccess", and
     * mInstalling is set so OnApplicationPause can react if the app comes back to the foreground
     * without being replaced. On failure Unity gets "onFail" and a toast shows the exception text.
     */
    public void installLocalApk(String _path){
        Log.i(TAG, "xyz add installLocalApk _path...."+_path);
        final String apkPath=_path;
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InstallUtils.installAPK(UnityPlayer.currentActivity,apkPath, new InstallUtils.InstallCallBack() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "xyz add installLocalApk clearAllCache....");
                            try{
                                CacheCleaner.clearAllCache(UnityPlayer.currentActivity.getApplicationContext());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            installonStausCallBack("onSuccess");
                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UnityPlayer.currentActivity, "正在安装程序", Toast.LENGTH_SHORT).show();
                                }
                            });
                            mInstalling=true;
                        }

                        @Override
                        public void onFail(Exception e) {
                            installonStausCallBack("onFail");
                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UnityPlayer.currentActivity, "安装失败:" + e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    });
                }
            });

        }
    }

    /**
     * Set when the installer was launched and cleared by the first resume that follows in
     * OnApplicationPause.
     */
    private volatile boolean mInstalling = false;
    /**
     * Same version comparison as installApkByNet without starting anything: true only when the
     * given code parses and is above the installed versionCode.
     */
    public boolean isUpdateApk(String _curVersionCode){
        int versionApk=getAppVersionCode();
        try{
            versionApk=Integer.valueOf(_curVersionCode);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i(TAG, "xyz add isUpdateAapk versionApk="+versionApk+",getAppVersion="+getAppVersion());
        if(getAppVersionCode()>=versionApk)
            return false;
        return true;
    }



    /**
     * With an authorised gaze agent it returns 0 and shows a toast while the camera is not ready,
     * and otherwise restarts calibration under faceName and returns 1. Without the agent it only
     * calls ExitRecognizeSDK and returns 1.
     */
    public int RegisterFace(String faceName) {

        if(GazeTrackingManager.getInstance().isAgentAuthorized())
        {
            if(!GazeTrackingManager.getInstance().isCameraReady())
            {
                if(UnityPlayer.currentActivity!=null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UnityPlayer.currentActivity, "眼动模组还没有加载好，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return 0;
            }

            Log.i(TAG,"xyz add RegisterFace......"+faceName);
            GazeTrackingManager.getInstance().restartCalibration(faceName);
            return 1;
        }
        Log.i(TAG, "xyz add RegisterFace in..."+UnityPlayer.currentActivity);
        ExitRecognizeSDK();
        Log.i(TAG, "xyz add RegisterFace out1...");
        return 1;
    }
    /**
     * Opens the iris activity only for an authorised gaze agent with a ready camera; a camera that
     * is not ready gives a toast, no agent does nothing, and the caller gets no result either way.
     */
    public void OpenIrisRecognitionActivity(int type,int ref,String leftFeatureData,String rightFeatureData)
    {
        Log.i(TAG, "xyz add OpenIrisRecognitionActivity type="+type+",ref="+ref);
        if(GazeTrackingManager.getInstance().isAgentAuthorized())
        {
            if(!GazeTrackingManager.getInstance().isCameraReady())
            {
                if(UnityPlayer.currentActivity!=null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UnityPlayer.currentActivity, "眼动模组还没有加载好，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return ;
            }
            GazeTrackingManager.getInstance().openIrisActivity(type,ref,leftFeatureData,rightFeatureData);

        }

    }
    /**
     * Same checks as the four-argument version, with the user id passed along to the activity.
     */
    public void OpenIrisRecognitionActivity(int type,int ref,String leftFeatureData,String rightFeatureData,String userId)
    {
        Log.i(TAG, "xyz add OpenIrisRecognitionActivity type="+type+",ref="+ref+",userId="+userId);
        if(GazeTrackingManager.getInstance().isAgentAuthorized())
        {
            if(!GazeTrackingManager.getInstance().isCameraReady())
            {
                if(UnityPlayer.currentActivity!=null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UnityPlayer.currentActivity, "眼动模组还没有加载好，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return ;
            }
            GazeTrackingManager.getInstance().openIrisActivityWithUser(type,ref,leftFeatureData,rightFeatureData,userId);

        }

    }
    /**
     * Opens PD calibration under the same agent and camera checks; the outcome reaches Unity later
     * through pdCallback.
     */
    public void OpenPdCalibrateActivity() {
        Log.i(TAG, "xyz add OpenPdCalibrateActivity ....");
        if (GazeTrackingManager.getInstance().isAgentAuthorized()) {
            if(!GazeTrackingManager.getInstance().isCameraReady())
            {
                if(UnityPlayer.currentActivity!=null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UnityPlayer.currentActivity, "眼动模组还没有加载好，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return ;
            }
            GazeTrackingManager.getInstance().openPdCalibrateActivity();

        }
    }

    public boolean getHideRegisterUI(){
        return mIsHideCameraUI;
    }
    /**
     * Picks the first usable source: the gaze module's default distance when positive, then 1800
     * divided by the logo height, then the active recognizer. With the start height of 60 the
     * result is 30, and with 45 it is 40. The recognizer branch is reached only after a logo
     * callback set the height to 0.
     */
    public float getScreenDistance(){
        float ratio=GazeTrackingManager.getInstance().getDefaultDistance();
        if(ratio>0)
            return ratio;
        if(mLogoHeight!=0.0f)
        {
            ratio=1800.0f/mLogoHeight;
            return ratio;
        }
        if(mSdkType==0)
            return RecognizeManager.getInstance().getFaceScale();
        else
            return FaceRecognizer.getInstance().getScreenDistance();

    }
    /**
     * Same order as the other overload, but scales by the face size: 30 × faceSize / logoHeight,
     * e.g. faceSize 60 and height 60 give 30, the same as 1800/60. A faceSize of 0 or below skips
     * to the recognizer.
     */
    public float getScreenDistance(int faceSize){
        float ratio=GazeTrackingManager.getInstance().getDefaultDistance();
        if(ratio>0)
            return ratio;
        if(mLogoHeight!=0.0f && faceSize>0)
        {
            ratio=30.0f*faceSize/mLogoHeight;
            return ratio;
        }
        if(mSdkType==0)
            return RecognizeManager.getInstance().getFaceScale();
        else
            return FaceRecognizer.getInstance().getScreenDistance();

    }
    /**
     * Passes the same number to both recognizers regardless of mSdkType.
     */
    public void setFrameIntervalTime(int intervalTime)
    {
        Log.i(TAG," setFrameIntervalTime  intervalTime="+intervalTime);
        RecognizeManager.getInstance().setMaxDistance(intervalTime);

        FaceRecognizer.getInstance().setFrameIntervalMs(intervalTime);
    }
    /**
     * Only stores the three values in the public statics.
     */
    public void setDetectorEasy(int noFaceEasy,int noLogoEasy,int lossCount)
    {
        mNoFaceEasy=noFaceEasy;
        mNoLogoEasy=noLogoEasy;
        mLossCount=lossCount;

    }

    public boolean getUserDebug(){
        return mIsDbug;
    }

    public void setUserDebug(boolean enable){
        mIsDbug=enable;
        Log.i(TAG," setUserDebug enable="+enable);
    }

    /**
     * Values go straight to the native layer; nothing is kept here.
     */
    public void setDistracted(float lValue,float udValue){
        Log.i(TAG," setDistracted lValue="+lValue+",udValue="+udValue);
        OpencvNative.setDistracted(lValue,udValue);
    }
    public void setFaceDistanceRatio(float dis){
        Log.i(TAG," setFaceDistanceRatio distance="+dis);
        OpencvNative.setFaceDistanceRatio(dis);
    }
    /**
     * Until this is called with a non-empty name, guarded messages to Unity are dropped.
     */
    public void setGameObject(String _gameObject)
    {
        Log.i(TAG," setGameObject  gameObject="+_gameObject);
        gameObject=_gameObject;

    }
    public void setHideRegisterUI(boolean enable){
        Log.i(TAG," setHideRegisterUI  enable="+enable);
        mIsHideCameraUI =enable;
    }
    public void setSdkType(int type)
    {
        Log.i(TAG," setSdkType type="+type);
        mSdkType=1;
    }
    public int getSdkType(){
        return mSdkType;
    }
    /**
     * Stored only; read back through getLogoTestLevel.
     */
    public void setLogoTestLevel(int logoTestLevel)
    {
        Log.i(TAG,"xyz add logoTestLevel="+logoTestLevel);
        mLogoTestLevel=logoTestLevel;
    }
    public int getLogoTestLevel(){
        return mLogoTestLevel;
    }

    /**
     * Ignored when a gaze agent is authorised. On the UI thread it pauses or resumes the active
     * recognizer's camera only if camera permission is granted. On resume after a launched install
     * it reports "onFail" when install permission exists, else "onDenied", and clears mInstalling
     * so this happens once.
     */
    public void OnApplicationPause(boolean bPause){
        if(GazeTrackingManager.getInstance().isAgentAuthorized())
            return;
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG,"xyz add OnApplicationPause="+bPause);
                    if(checkPermissions(NEEDED_PERMISSIONS3))
                    {
                        if(bPause)
                        {
                            if(mSdkType==0)
                                RecognizeManager.getInstance().pauseCamera();
                            else
                                FaceRecognizer.getInstance().pauseCamera();
                        }
                        else{
                            if(mSdkType==0)
                                RecognizeManager.getInstance().resumeCamera();
                            else
                                FaceRecognizer.getInstance().resumeCamera();
                        }
                    }
                    try{
                        if(mInstalling && !bPause)
                        {
                            installonStausCallBack(InstallUtils.hasInstallPermission(UnityPlayer.currentActivity) ? "onFail" : "onDenied");
                            mInstalling=false;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

        }

    }
    /**
     * Ignored with an authorised gaze agent or before InitRecognizeSDK. Enabling checks
     * permissions: if they are missing it asks once per instance and polls every 20 seconds,
     * starting at once, calling initAI as soon as they are granted; if they are present it calls
     * initAI directly. Disabling only stops the poll and leaves a running recognizer alone. Both
     * paths then set brightness and record the state in mIsRunAI.
     */
    public void setPadMode(boolean enable){
        if(GazeTrackingManager.getInstance().isAgentAuthorized())
            return;

        Log.i(TAG,"xyz add setPadMode enable="+enable+",mIsStartInitRecognizeSDK="+mIsStartInitRecognizeSDK);
        if(!mIsStartInitRecognizeSDK)
            return;
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset here so each call can show the poll's denial toast once again.
                    mIsFirstToast = false;
                    try{
                        if (enable) {
                            if(!checkPermissions(getRuntimePermissions()))
                            {
                                // The dialog is started at most once per instance; later calls
                                // rely on the poll alone.
                                if(!mIsFirstCameraPermission) {
                                    mIsFirstCameraPermission = true;
                                    requestPermissions(getRuntimePermissions(),new BooleanCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean value) {
                                            if(value) {//表示用户授权了该权限
                                                initAI();
                                                //授权成功后要进行的操作
                                                Log.i(TAG, "已经授权了设备权限");
                                            }else {// 否则禁止操作
                                                Log.i(TAG, "没有拍照权限");
                                                ToastUtils.showToast(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getString(R.string.permission_denied_3), true);
                                            }
                                        }
                                    });
                                }

                                // Cancelling the old Timer keeps a single poll running when
                                // setPadMode(true) is called repeatedly.
                                if(mTimer!=null)
                                    mTimer.cancel();
                                mTimer=new Timer();
                                // 每20秒检查一次权限，授权后初始化
                                mTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Runs on the Timer thread; checkPermissions is
                                        // synchronized and initAI posts to the UI thread, so both
                                        // may be called from here.
                                        if(!checkPermissions(getRuntimePermissions()))
                                        {
                                            if(!mIsFirstToast) {
                                                mIsFirstToast = true;
                                                try{
                                                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mToast = Toast.makeText(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getString(R.string.permission_denied_3), Toast.LENGTH_LONG);
                                                            // Shown at the top of the screen so the Unity view
                                                            // stays visible below.
                                                            mToast.setGravity(Gravity.TOP,0,0);
                                                            mToast.show();
                                                        }
                                                    });


                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                        else{
                                            // The task cancels its own Timer once permissions are
                                            // granted; the current run still finishes and calls
                                            // initAI.
                                            if(mTimer!=null)
                                            {
                                                mTimer.cancel();
                                                mTimer=null;
                                            }
                                            // The permission callback may also call initAI; the
                                            // flag check inside its UI runnable stops the second
                                            // call from starting anything.
                                            initAI();

                                        }
                                    }
                                },0,20*1000);

                            }
                            else
                            {
                                try{
                                    if(mTimer!=null)
                                    {
                                        mTimer.cancel();
                                        mTimer=null;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                                initAI();

                            }
                        } else{
                            try{
                                if(mTimer!=null)
                                {
                                    mTimer.cancel();
                                    mTimer=null;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(enable)
                        {
                            // Detectors are reset on each enable, followed by brightness 100 on
                            // marker models and 255 on others; disabling uses 80 and 255.
                            PaddleServerManager.getInstance().resetDetectors();
                            if(DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel().contains("BOKE")) {
                                BrightnessUtils.setScreenBrightness(100,UnityPlayer.currentActivity);
                            }
                            else {
                                BrightnessUtils.setScreenBrightness(255,UnityPlayer.currentActivity);
                            }
                            Log.i(TAG,"xyz add SetSystemLight..90...");
                        }
                        else{
                            if(DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel().contains("BOKE")) {

                                BrightnessUtils.setScreenBrightness(80,UnityPlayer.currentActivity);
                            }
                            else {

                                BrightnessUtils.setScreenBrightness(255,UnityPlayer.currentActivity);
                            }

                            Log.i(TAG,"xyz add SetSystemLight....25.");
                        }


                        if(mIsRunAI!=enable)
                            mIsRunAI=enable;
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            });


        }
    }



    /**
     * Ignored with an authorised gaze agent; otherwise the model type and threshold go to
     * PaddleServerManager on the UI thread.
     */
    public void setAIDetectionType(int deType,float ratio){
        if(GazeTrackingManager.getInstance().isAgentAuthorized())
            return;
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "xyz add setAIDetectionType type = "+deType+",thresh="+ratio);
                    PaddleServerManager.getInstance().setModel(deType,ratio);
                }
            });

        }
    }
    /**
     * Reads the face's left-right angle from the recognizer chosen by mSdkType.
     */
    public float getLeftRightAngle()
    {
        if(mSdkType==0)
            return RecognizeManager.getInstance().getYaw();
        else
            return FaceRecognizer.getInstance().getLeftRightAngle();
    }
    /**
     * Returns pixels per centimetre along the screen diagonal: diagonal pixels divided by diagonal
     * inches, divided by 2.54. For 1920×1080 at 160 dpi on both axes, that is 2202.9 px over 13.77
     * in, about 160 per inch, or about 63.0 per cm.
     */
    public float getLpCMByAndroid()
    {
        Display display=UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int widthPix=dm.widthPixels;int heightPix=dm.heightPixels;
        float  ppi = (float)Math.sqrt(widthPix*widthPix+heightPix*heightPix);

        float widthDpi=dm.widthPixels/dm.xdpi;
        float hightDpi=dm.heightPixels/dm.ydpi;
        float  di = (float)Math.sqrt( Math.pow(widthDpi,2)+Math.pow(hightDpi,2));
        float lpcm=ppi/di/2.54f;
        Log.i(TAG, "xyz add lpcm="+lpcm);
        return lpcm;

    }
    public float getPhoneAngle() {
        return mPhoneAngle;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Stores the array of whichever sensor fired and recomputes the heading every time, so the
     * angle mixes the newest reading of one sensor with the last one of the other.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
            accelerometerValues=event.values;
        if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD)
            magneticFieldValues=event.values;
        calculateOrientation();
    }

    public boolean getIsPadMode(){
        Log.i(TAG,"xyz add mIsPadMode ="+mIsPadMode);
        return mIsPadMode;
    }
    /**
     * Returns the database version only for an authorised gaze agent, and -1 without one or when
     * reading it throws.
     */
    public long getIrisVersion(){
        try{
            if(GazeTrackingManager.getInstance().isAgentAuthorized())
            {
                long version=AppRoomDatabase.Companion.getDatabase().getVersion();
                Log.i(TAG,"xyz add version="+ version);
                return version;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    public String getModelId(){
        return DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel();
    }
    /**
     * Needs a non-empty version that parses as a long and a non-empty list, otherwise it returns
     * without effect. Work happens only when isDatabaseUpToDate returns true for that version;
     * each item with a non-empty id not yet stored by name is inserted, and existing ids are never
     * updated. Afterwards the version is saved and the list reloads asynchronously.
     */
    public void setIrisListInfo(String versionT,String irisList){
        Log.i(TAG,"xyz add setIrisListInfo version="+versionT+",infoList="+irisList);
        if(irisList==null || irisList.isEmpty() || versionT==null || versionT.isEmpty())
            return;
        try{
            Long version=Long.parseLong(versionT);
            if(AppRoomDatabase.Companion.getDatabase().isDatabaseUpToDate(version))
            {
                IrisList list= JSON.parseObject(irisList,IrisList.class);
                // A JSON object without "irisList" leaves this null; the exception goes to the
                // outer catch and the version is not saved.
                for (IrisItem item:list.irisList)
                {
                    // Each item has its own catch, so one bad entry does not stop the rest of the
                    // list.
                    try{
                        if(item.irisId==null || item.irisId.isEmpty())
                            continue;
                        Log.i(TAG,"xyz add setIrisListInfo id: "+item.irisId);
                        if(IrisDbManager.getInstance().findIrisByName(item.irisId)==null)
                        {
                            PersonInfo personInfo = new PersonInfo(item.irisId,item.leftIris,item.rightIris);
                            boolean re=IrisDbManager.getInstance().insertIrisInfo(personInfo);
                            Log.i(TAG,"xyz add result="+re+",id: "+item.irisId);
                            try {
                                // Saving features to the view model is best effort; its exceptions
                                // are swallowed and the database insert stands.
                                AppContext.viewModel.saveFeatures(personInfo.getLeftIrisFeature(), personInfo.getRightIrisFeature(), personInfo.getName());
                            }catch (Exception e){

                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    }
                // The version is saved after the loop even when some items failed, so a repeated
                // call with the same version sees it as already applied.
                AppRoomDatabase.Companion.getDatabase().updateDatabaseVersion(version);
                IrisDbManager.getInstance().loadIrisListAsync();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Installed versionCode, or 0 when the lookup throws; the update checks compare against this.
     */
    public int getAppVersionCode(){
        int ret=0;
        try {
            PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            if(pInfo!=null)
                ret = pInfo.versionCode;
        } catch (Throwable t) {
        }
        return ret;
    }
    /**
     * Installed versionName, or "1.0" when the lookup throws.
     */
    public String getAppVersion(){
        String ret="1.0";
        try {
            PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            if(pInfo!=null)
                ret = pInfo.versionName;
        } catch (Throwable t) {
        }
        return ret;
    }
    /**
     * 删除单个文件
     * @param   filePath    被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public boolean deleteFile(String filePath) {
        return FileUtils.deleteFile(filePath);
    }
    /**
     * Size comes from available() on a fresh stream, which for a local file is the number of
     * unread bytes; a missing file or any exception gives 0.
     */
    public long getFileSizes(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            }
        } catch (Exception e) {
        }
        return size;
    }


    public String getSerialnoAccount() {
        return DeviceHelper.getInstance(UnityPlayer.currentActivity).getUniqueId();
    }


    /**
     * A type containing "folder" opens the document picker at the matching primary-storage path,
     * e.g. "/sdcard/Download/r" gives "primary:Download%2Fr", with request code 1. Otherwise an
     * existing file opens in a viewer as a spreadsheet type, and a missing file does nothing.
     */
    public void openAssignFolder(String path, String type) {
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(type.contains("folder"))
                    {
                        // 通过文档选择器打开目录
                        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:"
                                + toURLEncoded(path.replace("/sdcard/", "")));
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("*/*");
                        intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                        UnityPlayer.currentActivity.startActivityForResult(intent, 1);
                        return;
                    }
                    File file = new File(path);
                    if(!file.exists())
                        return;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    int sdkInt = Build.VERSION.SDK_INT;
                    intent.setDataAndType(sdkInt >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(UnityPlayer.currentActivity.getApplicationContext(),
                            UnityPlayer.currentActivity.getPackageName().concat(".provider"), file) : Uri.fromFile(file),
                            "application/vnd.ms-excel");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(sdkInt >= Build.VERSION_CODES.N)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // With no app to handle the type, the exception is caught and nothing is
                        // shown.
                        UnityPlayer.currentActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens the system settings screen on the UI thread; nothing happens without a current
     * activity.
     */
    public void openSettings(){
        if(UnityPlayer.currentActivity!=null) {
            Log.i(TAG, "xyz add openSettings....");
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    UnityPlayer.currentActivity.startActivity(intent);
                }
            });

        }
    }

    /**
     * Reads the Wi-Fi flag from the "timer_push_list.cfg" preferences and returns "0" when it is
     * unset, empty or the read throws.
     */
    private String isFirstWifiSet()
    {
        try {
            String launchersign = SharePreferencesUtils.getStrValue(UnityPlayer.currentActivity, "timer_push_list.cfg", "isFirstWifi");
            if (launchersign==null || launchersign.length() == 0)
                launchersign = "0";
            Log.i(TAG, "xyz add isFirstWifiSet ret=" + launchersign);
            return launchersign;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }
    private void setFirstWifiSet(String firstSign)
    {
        SharePreferencesUtils.putStringValue(UnityPlayer.currentActivity,"timer_push_list.cfg","isFirstWifi",firstSign);
    }
    /**
     * False when the helper throws, the same as not connected.
     */
    public boolean isWifiConnected(){
        try{
            return DeviceHelper.isWifiConnected(UnityPlayer.currentActivity);
        }catch (Exception e){
        e.printStackTrace();
    }
        return false;
    }
    public boolean checkConnectNetwork(){
        try{
            boolean ret=DeviceHelper.isNetworkConnected(UnityPlayer.currentActivity);
            Log.i(TAG, "xyz add checkConnectNetwork ret = "+ret);
            return ret;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Acts only on device models matching one of the three markers and only while no network is
     * connected: it stores the Wi-Fi flag as "1" and then opens the Wi-Fi picker.
     */
    public void wifiSettingAuto() {
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "xyz add wifiSettingAuto....."+DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel());
                    if(DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel().contains("SPRD_android11") ||
                            DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel().contains("ums512_1h10_Natv") ||
                            DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel().contains("BOKE")
                    ){
                        if(!checkConnectNetwork())
                        {
                            setFirstWifiSet("1");
                            try {


                            Intent intent = new Intent();
                            intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                            UnityPlayer.currentActivity.startActivity(intent);
                            } catch (Exception e) {
                                // Fallback chain: the Wi-Fi picker, then the Wi-Fi settings
                                // screen, then the settings app's Wi-Fi activity named explicitly.
                                try {
                                    //WLAN列表
                                    if(UnityPlayer.currentActivity!=null)
                                        UnityPlayer.currentActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                } catch (Exception e2) {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                                    UnityPlayer.currentActivity.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Opens the Wi-Fi picker with no model or network check, using the same fallback chain as
     * wifiSettingAuto.
     */
    public void wifiSetting(){
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "xyz add wifiSetting....."+DeviceHelper.getInstance(UnityPlayer.currentActivity).getModel());
                        try {
                                Intent intent = new Intent();
                                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                                UnityPlayer.currentActivity.startActivity(intent);
                        } catch (Exception e) {
                            Log.i(TAG, "xyz add wifiSetting...in..2..");
                            try {
                                //WLAN列表
                                if(UnityPlayer.currentActivity!=null)
                                    UnityPlayer.currentActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            } catch (Exception e2) {
                                Log.i(TAG, "xyz add wifiSetting...in..3..");
                                Intent intent = new Intent();
                                intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                                UnityPlayer.currentActivity.startActivity(intent);
                            }
                        }
                }
            });
        }
    }

    /**
     * Writes two system settings, which needs WRITE_SETTINGS and is caught on failure, then starts
     * the launcher3 Quickstep activity. Each step has its own try, so the launcher sign "1" and
     * the success toast follow even when the earlier steps failed.
     */
    public void startLauncher(){
        Log.i(TAG, "xyz add startLauncher....");
        if(UnityPlayer.currentActivity!=null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    {
                        int value =1;
                        try{
                            Settings.System.putInt(UnityPlayer.currentActivity.getApplication().getContentResolver(),
                                    "show_navigationbar", value);
                            Settings.System.putString(UnityPlayer.currentActivity.getApplication().getContentResolver(),
                                    "default_launcher_package", "com.android.launcher3");
                            String launcherPackage=Settings.System.getString(UnityPlayer.currentActivity.getApplication().getContentResolver(), "default_launcher_package");


                            Log.i(TAG, "xyz add startLauncher....default_Laucher="+launcherPackage);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    try{


                        Intent intent = new Intent();

                        intent.setComponent(new ComponentName("com.android.launcher3","com.android.launcher3.uioverrides.QuickstepLauncher"));

                        UnityPlayer.currentActivity.startActivityForResult(intent, 1);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        setLauncherSign("1");
                        Toast.makeText(UnityPlayer.currentActivity,
                                "系统切换成功!", Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

        }

    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss", using the shared formatter.
     */
    public String getNowTime(){
        Date date = new Date(System.currentTimeMillis());
        return msFormat.format(date);
    }

    /**
     * Installs the crash handler at most once per instance. The handler writes the crash log on
     * the crashing thread, then passes the crash to the previous handler, so any existing crash
     * handling still runs; without one it kills the process and exits with code 10.
     */
    public void initLog(Context context) {
        if(!isInitLog)
        {
            isInitLog=true;
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                saveCrashLogToFile(throwable, context);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            });

        }
    }
    private boolean isInitLog=false;
    /**
     * Appends a line with the time, the stack trace and a blank line to today's crash file in the
     * app's external files directory, then prunes old crash files. A null directory, e.g. storage
     * not mounted, writes nothing; only IOException is caught.
     */
    private void saveCrashLogToFile(Throwable throwable, Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) return;

            String timestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            File file = new File(dir, CRASH_PREFIX + timestamp + LOG_SUFFIX);

            try (FileWriter fw = new FileWriter(file, true)) {
                fw.append(new Date().toString()).append("\n");
                fw.append(Log.getStackTraceString(throwable)).append("\n\n");
            }

            cleanOldLogs(dir, CRASH_PREFIX);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a logcat process and copies each of its lines on a background thread into today's app
     * log, flushing per line so a crash loses little; the thread ends when logcat's output closes.
     * Old app logs are pruned right after start-up.
     */
    private void startLogging(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) return;

            String timestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            File file = new File(dir, APP_PREFIX + timestamp + LOG_SUFFIX);

            Process process = Runtime.getRuntime().exec("logcat -v time");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            new Thread(() -> {
                try (PrintWriter logWriter = new PrintWriter(new FileWriter(file, true))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        logWriter.println(line);
                        logWriter.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();

            cleanOldLogs(dir, APP_PREFIX);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes files with the given prefix and the .txt suffix whose last change is more than 30
     * days ago, e.g. one 31 days old goes and one 29 days old stays. A null listing from an I/O
     * error skips pruning.
     */
    private void cleanOldLogs(File dir, String prefix) {
        File[] files = dir.listFiles(file ->
                file.getName().startsWith(prefix) && file.getName().endsWith(LOG_SUFFIX));

        if (files == null) return;

        long now = System.currentTimeMillis();
        long retentionMillis = TimeUnit.DAYS.toMillis(LOG_RETENTION_DAYS);

        for (File file : files) {
            if (now - file.lastModified() > retentionMillis) {
                file.delete();
            }
        }
    }

    /**
     * Checksum of the file in the update library's format, or "" when hashing throws; the same
     * format that onComplete compares.
     */
    public String getFileChecksum(String filePath)
    {
        try{
            String fileMd5Down= InstallUtils.getFileChecksum(new File(filePath));
            Log.i(TAG, "xyz add md5="+fileMd5Down);
            return fileMd5Down;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Launcher flag in "timer_push_list.cfg"; startLauncher sets "1" and the getter returns "0"
     * when unset or on error.
     */
    public void setLauncherSign(String firstSign)
    {
        SharePreferencesUtils.putStringValue(UnityPlayer.currentActivity,"timer_push_list.cfg","launchersign",firstSign);
    }
    public String getLauncherSign(){

        try {
            String launchersign = SharePreferencesUtils.getStrValue(UnityPlayer.currentActivity, "timer_push_list.cfg", "launchersign");
            if (launchersign==null  || launchersign.length() == 0)
                launchersign = "0";
            return launchersign;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Version saved when the user cancels a download; the getter returns "-1" when unset or on
     * error.
     */
    public void setNoUpdateVersion(String curVersion)
    {
        SharePreferencesUtils.putStringValue(UnityPlayer.currentActivity,"timer_push_list.cfg","noupdate_version",curVersion);
    }
    public String getNoUpdateVersion(){

        try {
            String launchersign = SharePreferencesUtils.getStrValue(UnityPlayer.currentActivity, "timer_push_list.cfg", "noupdate_version");
            if (launchersign==null  || launchersign.length() == 0)
                launchersign = "-1";
            return launchersign;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "-1";
    }
/**
 * Clears all caches through CacheCleaner; errors are only printed.
 */
public void clearUpdateEnv()
    {
        try {
            CacheCleaner.clearAllCache(UnityPlayer.currentActivity.getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setTargetDetectEnable(boolean enable)
    {
        Log.i(TAG,"xyz add setTargetDetectEnable enable="+enable);
        if(mDetectTargetEnble!=enable)
            mDetectTargetEnble=enable;
    }
    /**
     * Creates a new storage client on each call, replacing the old one, with HTTP DNS off and SDK
     * logging optional. Returns true once the client object exists, and false if construction
     * throws.
     */
    public boolean initOss(String endpoint,String accessKeyId,String accessKeySecret,boolean enableLog)
    {
        try{
            credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

            ClientConfiguration conf = new ClientConfiguration();
            conf.setHttpDnsEnable(false);
            if(enableLog)
                OSSLog.enableLog();
            oss = new OSSClient(UnityPlayer.currentActivity, endpoint, credentialProvider,conf);

            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uploads synchronously, so the calling thread blocks until the upload ends. Returns false
     * when initOss has not succeeded or the upload throws, and true otherwise.
     */
    public boolean putFile(String bucket,String objectKey,String filePath)
    {
        try {
            if(oss!=null)
            {
                // 构造上传请求
                PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);

                // 同步上传
                oss.putObject(put);

                return  true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
return false;
    }
}
