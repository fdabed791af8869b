/*
 * Runs on-device face tracking on camera preview frames and reports face and logo state to
 * UnitySDK. init stores the context and activity, registers a result callback with AiServerManager
 * and calls checkPermissionsAndStart. That method either requests permissions or initializes the
 * face engine, opens the camera and starts AiServerManager. Each preview frame goes through
 * FaceTracker detection, then updateFaceState and pruneTracks, and a crop around the first face is
 * fed to AiServerManager, whose finish callback reports the logo state. The preview path writes
 * yaw, faceScale and logoState and the public getters read them; release or stopRecognize tears
 * down the camera, engine and tracker.
 */
package com.dallatro.visualrecognition;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;

import androidx.core.app.ActivityCompat;

import com.arcsoft.face.AgeInfo;
import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.Face3DAngle;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.GenderInfo;
import com.arcsoft.face.LivenessInfo;
import com.arcsoft.face.enums.DetectMode;
import com.dallatro.visualrecognition.inference.AiServerManager;
import com.dallatro.visualrecognition.inference.AppStorage;
import com.dallatro.visualrecognition.inference.DetectionCallback;
import com.dallatro.visualrecognition.inference.ImageBuffer;
import com.dallatro.visualrecognition.inference.ScoredLabel;
import com.dallatro.visualrecognition.model.FaceResult;
import com.dallatro.visualrecognition.tracking.AlignUtil;
import com.dallatro.visualrecognition.tracking.FaceSettings;
import com.dallatro.visualrecognition.tracking.camera.CameraCallback;
import com.dallatro.visualrecognition.tracking.camera.CameraController;
import com.dallatro.visualrecognition.tracking.face.FaceTracker;
import com.dallatro.visualrecognition.tracking.face.TrackListener;
import com.dallatro.visualrecognition.webview.UtilsActivity;
import com.dallatro.visualrecognition.widget.SearchResultAdapter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton reached through getInstance; pauseCamera and resumeCamera do nothing until init has
 * led to initCamera, because cameraHelper is only created there.
 */
public class RecognizeManager {

    private static String[] permissions;

    static {
        // From Android 11 (API 30, Build.VERSION_CODES.R) on, only camera and phone-state
        // permissions are requested; older versions also ask for external storage read and write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
            };
        }else {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    private FaceEngine faceEngine;
    // 	检测预览帧宽高
    private Size previewSize;
    // 	用于展示人脸信息
    private List<ScoredLabel> items;
    private SearchResultAdapter adapter;
    // 	相机
    private int cameraIndex = 0;
    private CameraController cameraHelper = null;
    private int frameIndex = 0;
    private Integer cameraId = Integer.valueOf("1");
    /**
     * Stays -1 until initEngine runs; unInitEngine only calls unInit when this equals
     * ErrorInfo.MOK, so a failed or skipped init is never undone.
     */
    private int engineInitCode = -1;

    // note: 年龄
    List<AgeInfo> ages = new ArrayList<>();
    // note: 性别
    List<GenderInfo> genders = new ArrayList<>();

    private boolean pendingFlag = false;
    private int retryLimit = 2;

    /**
     * Keyed by tracking id; pruneTracks drops entries whose id is absent from the current frame,
     * and clears all four maps when the frame has no face.
     */
    private ConcurrentHashMap<Integer, Integer> trackIds = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Integer> trackAges = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Integer> trackGenders = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Integer> trackLiveness = new ConcurrentHashMap<>();

    private CompositeDisposable disposables = new CompositeDisposable();

    private CompositeDisposable pendingDisposables = new CompositeDisposable();

    private long lastFaceTime = 0;

    /**
     * Starts at -1 so the first result is always reported; the AiServerManager finish callback
     * sets it to the reported code and updateFaceState sets it to 0 when no face is seen. It is
     * volatile so writes from the result callback are visible to the preview path.
     */
    private volatile int logoState = -1;
    private Context context = null;
    private Activity activity = null;
    private int screenWidth = 1280;
    private int screenHeight = 720;

    // 人脸相机最大检测距离
    private volatile int maxDistance = 1000;

    // 面部角度(yaw)
    private volatile float yaw = 0;
    // 面部大小 通过矩框高度计算的比例
    private volatile float faceScale = 5;

    private FaceTracker faceTracker;

    private static RecognizeManager instance = null;

    private int unusedCounterF = 0;

    /**
     * Removes adapter rows whose index is not a tracked id, walking backwards so each removal does
     * not shift the rows still to be checked, then drops tracking entries for ids missing from
     * result.
     */
    private void pruneTracks(List<FaceResult> result){
        if (items != null) {
            for (int i = items.size()-1; i>=0; i--) {
                if (!trackIds.containsKey(items.get(i).getIndex())) {
                    // 将收到的删除的trackid从列表中移除
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }
        }

        // A null or empty frame means every face is gone, so all per-track maps and the pending
        // subscriptions in disposables are cleared at once instead of one id at a time.
        if (result == null || result.size() == 0) {
            trackIds.clear();
            trackGenders.clear();
            trackLiveness.clear();
            trackAges.clear();
            if (disposables != null) {
                disposables.clear();
            }
            return;
        }

        // ConcurrentHashMap's key enumeration is weakly consistent, so removing entries while
        // walking it does not throw.
        Enumeration<Integer> trackingIds = trackIds.keys();
        while (trackingIds.hasMoreElements()) {
            int trackingId = trackingIds.nextElement();
            // contains
            boolean found = false;
            for (FaceResult ftFace: result) {
                if (ftFace.getIndex() == trackingId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                trackIds.remove(trackingId);
                trackGenders.remove(trackingId);
                trackLiveness.remove(trackingId);
                trackAges.remove(trackingId);
            }
        }
    }

    private int lastFaceState = -1;
    /**
     * Only the first face is used: it decides the frontal face state and the distance estimate.
     * The state argument is not read, and the UnitySDK callbacks fire only when lastFaceState or
     * logoState actually change.
     */
    private void updateFaceState(List<FaceResult> result, List<Face3DAngle> faces3DAngle, int state) {
        // With no face, faceScale goes back to 5, face state 0 and logo state 0 are each reported
        // once rather than every frame, and the logo reset also zeroes AiServerManager's pending
        // count.
        if (result == null || result.size() == 0) {
            if(faceScale != 5){
                faceScale = 5;
            }
            if (lastFaceState != 0) {
                lastFaceState = 0;
                try {
                    UnitySDK.RecognizeFaceCallBack(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.logoState != 0) {
                this.logoState = 0;
                try {
                    UnitySDK.RecognizeLogoCallBack(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AiServerManager.getInstance().setPendingCount(0);
            }

            return;
        }


        List<AgeInfo> ageInfoList = new ArrayList<>();
        ages.clear();
        genders.clear();
        // The engine's age and gender results are fetched into reused lists cleared just above;
        // only index 0 of ages is used below.
        this.faceEngine.getAge(ages);
        this.faceEngine.getGender(genders);

        for (int i = 0; i < result.size(); i++) {
            if (i == 0) {
                Face3DAngle angle = null;
                int rotation = 0;
                if (i < faces3DAngle.size()) {
                    angle = faces3DAngle.get(i);
                    yaw = (int) angle.getYaw();
                    // Frontal means absolute yaw under 25 and absolute pitch under 50; for example
                    // yaw 30 with pitch 0 gives 0. The stored yaw is truncated toward zero, so
                    // 24.9 becomes 24.
                    rotation = (Math.abs(angle.getYaw()) < 25 && Math.abs(angle.getPitch()) < 50) ? 1 : 0;
                }
                if (lastFaceState != rotation) {
                    lastFaceState = rotation;
                    try {
                        UnitySDK.RecognizeFaceCallBack(rotation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 若本帧没有年龄结果，沿用上一次的年龄
                if (i < ages.size()) {
                    int ageDetect = ages.get(i).getAge();
                    age = ageDetect;
                }

                // age keeps its last detected value across frames, so the scale is still computed
                // on frames without an age result; 0 means no age has been seen yet and skips the
                // estimate.
                if (age > 0) {
                    int face_height = result.get(i).getFaceInfo().getRect().bottom - result.get(i).getFaceInfo().getRect().top;
                    if (face_height != 0) {
                        // 计算矩框高度作为参照
                        float face_scale_threshold_far_standard = age < 10 ? 15000 : 15600;
                        // For example, age 30 with a 300 px face box gives 15600 / 300 = 52, and a
                        // child under 10 with the same box gives 50; a larger box, meaning a
                        // closer face, gives a smaller value.
                        faceScale = face_scale_threshold_far_standard / face_height;
                    }
                }
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check stops two threads from both creating one.
     */
    public static RecognizeManager getInstance(){
        if(instance == null){
            synchronized (RecognizeManager.class) { // 双重校验锁
                if (instance == null) {
                    instance = new RecognizeManager();
                }
            }
        }
        return instance;
    }


    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;

    private int retryCount = 0;
    private int errorCount = 0;
    private float[] faceAngles = new float[3];
    private int frameCounter = 0;
    private int logoFrameCount = 0;
    private float logoScore = -1;
    private int age = 0;

    /**
     * Builds the camera controller whose callbacks drive the whole per-frame pipeline, then starts
     * it. The tracker listener only logs failures and ignores feature and liveness results.
     */
    private void initCamera() {
        TrackListener trackListener = new TrackListener() {

            @Override
            public void onFail(Exception e) {
                Log.e("RecognizeSDK", "onFail: " + e.getMessage());
            }

            @Override
            public void onFaceFeatureInfoGet(FaceFeature faceFeature, Integer requestId, Integer errorCode) {

            }

            @Override
            public void onFaceLivenessInfoGet(LivenessInfo livenessInfo, Integer requestId, Integer errorCode) {

            }

        };



        CameraCallback cameraListener = new CameraCallback() {
            @Override
            public void onCameraOpened(CameraDevice camera, String cameraId, final Size previewSize, final int displayOrientation, boolean isMirror) {
                Size lastPreviewSize = RecognizeManager.this.previewSize;
                RecognizeManager.this.previewSize = previewSize;
                AiServerManager.getInstance().setFrameSize(previewSize.getWidth(), previewSize.getHeight());

                lastFaceTime = System.currentTimeMillis();

                // The tracker is rebuilt only when missing or when the preview size changed. It
                // carries over the old tracker's face count, or falls back to the count stored in
                // FaceSettings when there was no tracker.
                if (faceTracker == null || lastPreviewSize == null || lastPreviewSize.getWidth() != previewSize.getWidth() || lastPreviewSize.getHeight() != previewSize.getHeight()) {
                    Integer trackedFaceCount = null;
                    if (faceTracker != null) {
                        trackedFaceCount = faceTracker.getFaceCount();
                        faceTracker.release();
                    }
                    faceTracker = new FaceTracker.Builder()
                            // 	人脸识别引擎
                            .setEngine(faceEngine)
                            // 	最大的检测人脸数量
                            .setMaxFaces(5)
                            // 	人脸跟踪间隔
                            .setDetectInterval(5)
                            // 	预览大小
                            .setPreviewSize(previewSize)
                            .setListener(trackListener)
                            .setTrackedFaceCount(trackedFaceCount == null ? FaceSettings.getTrackedFaceCount(RecognizeManager.this.context.getApplicationContext()) : trackedFaceCount)
                            .build();
                }
            }

            @Override
            public void onPreview(final byte[] nv21, final Size previewSize) {

                // Relies on onCameraOpened having built faceTracker; angles are then read from the
                // same tracker so they line up with the detected list by index.
                List<FaceResult> ftFaceList = faceTracker.detect(nv21);
                List<Face3DAngle> face3DAngles = new ArrayList<>();
                faceTracker.fillAngles(face3DAngles);
                updateFaceState(ftFaceList, face3DAngles, RecognizeManager.this.logoState);
                pruneTracks(ftFaceList);
                if (ftFaceList != null && ftFaceList.size() > 0) {
                    long now = System.currentTimeMillis();
                    lastFaceTime = now;
                    // Only the first detected face is cropped and sent for recognition;
                    // lastFaceTime marks the latest frame that had a face.
                    Rect rect = ftFaceList.get(0).getFaceInfo().getRect();
                    int extractHeight = rect.bottom - rect.top;
                    // The crop's left edge is 64 px left of the face box, never below 0.
                    int extractLeft = Math.max(0, rect.left - 64);
                    // Clamp the crop to the preview frame when the face box runs past the bottom
                    // edge.
                    if (RecognizeManager.this.previewSize.getHeight() < rect.bottom) {
                        extractHeight = RecognizeManager.this.previewSize.getHeight() - rect.top;
                    }
                    int extractWidth = Math.min(RecognizeManager.this.previewSize.getWidth(), rect.right + 64) - extractLeft; // 左右各扩展64个像素
                    // Both sides are passed through AlignUtil.align before the crop is handed
                    // over, so the fed size can differ from the raw box.
                    extractWidth = AlignUtil.align(extractWidth);
                    extractHeight = AlignUtil.align(extractHeight);

                    // The crop starts 64 px left of the face and ends 64 px past its right, kept
                    // inside the frame. For example, left 200 and right 400 give a width
                    // of 328 before alignment.
                    AiServerManager.getInstance().feedFrame(nv21, extractLeft, rect.top, extractWidth, extractHeight);
                }
            }

            @Override
            public void onCameraClosed() {
                Log.i("RecognizeSDK", "onCameraClosed: ");
            }

            @Override
            public void onCameraError(Exception e) {
                Log.i("RecognizeSDK", "onCameraError: " + e.getMessage());
            }
        };

        // Defaults to 1280x720 unless AiServerManager already reports a positive width and height,
        // in which case those become the preview view size.
        int pointW = screenWidth;
        int pointH = screenHeight;
        Log.i("RecognizeSDK", "jdoe add initCamera..pointW=" + pointW + " pointH=" + pointH);
        if(AiServerManager.getInstance().getWidth() > 0 && AiServerManager.getInstance().getHeight() > 0){
            pointW = AiServerManager.getInstance().getWidth();
            pointH = AiServerManager.getInstance().getHeight();
        }

        // cameraId defaults to 1, so that camera id is requested; maxDistance is passed as the
        // frame interval, so setMaxDistance only affects controllers built afterwards.
        cameraHelper = new CameraController.CameraBuilder()
                .setContext(context.getApplicationContext())
                .setPreviewViewSize(new Point(pointW, pointH))
                .setRotation((activity.getWindowManager().getDefaultDisplay()).getRotation())
                .setSpecificCameraId(cameraId != null ? cameraId + "" : "1")
                .setMirror(false)
                .setCameraListener(cameraListener)
                .setFrameInterval(maxDistance)
                .build();
        cameraHelper.start();
        Log.i("RecognizeSDK", "jdoe add initCamera start ..");
    }



    private void initEngine() {
        faceEngine = new FaceEngine();
        // Video detect mode; the return code is kept in engineInitCode so failures are logged here
        // and unInitEngine can tell whether to undo the init.
        engineInitCode = faceEngine.init(context, DetectMode.ASF_DETECT_MODE_VIDEO, FaceSettings.getOrientPriority(context),
                16, 5, 185);
        Log.i("RecognizeSDK", "initEngine:  init: " + engineInitCode);

        if (engineInitCode != ErrorInfo.MOK) {
            Log.i("RecognizeSDK", "initEngine: " + context.getString(R.string.specific_engine_init_failed, "ftEngine", engineInitCode));
        }

    }

    private void startDetection() {
        checkPermissionsAndStart();
    }



    private void unInitEngine() {

        if (engineInitCode == ErrorInfo.MOK && faceEngine != null) {
            synchronized (faceEngine) {
                int ftUnInitCode = faceEngine.unInit();
                Log.i("RecognizeSDK", "unInitEngine: " + ftUnInitCode);
            }
        }
    }



    /**
     * Stops AiServerManager first, then releases camera, engine and tracker; returns release's
     * value, always 1.
     */
    public int stopRecognize() {
        AiServerManager.getInstance().stop();
        return release();
    }

    /**
     * Returns 0 without starting anything when either argument is null, otherwise 1 after starting
     * detection. Tracking outputs are reset first, so the getters read defaults until new frames
     * arrive.
     */
    public int init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        yaw = 0;
        faceScale = 5;
        logoScore = -1;
        logoFrameCount = 0;
        frameCounter = 0;
        if (this.activity == null || this.context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.i("RecognizeSDK", "RecognizeSDK oncreate ...mScreenW=" + screenWidth + " mScreenH=" + screenHeight);

        AppStorage.getInstance().setContext(context);
        // finish reports the logo state to UnitySDK only when errorCode differs from the last one;
        // process ignores its image and returns 0.
        AiServerManager.getInstance().setResultListener(new DetectionCallback() {
            @Override
            public int process(int what, ImageBuffer image) {

                return 0;
            }

            @Override
            public int finish(int what, int errorCode) {
                if (logoState != errorCode) {
                    logoState = errorCode;
                    try {
                        UnitySDK.RecognizeLogoCallBack(logoState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
        });
        startDetection();
        AiServerManager.getInstance().start(this.context);
        return 1;
    }

    /**
     * Only takes effect the next time initCamera builds a camera controller.
     */
    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getYaw() {
        return this.yaw;
    }

    /**
     * 5 while no face is seen; otherwise 15000 or 15600 divided by the first face's box height.
     */
    public float getFaceScale() {
        return this.faceScale;
    }

    /**
     * The camera is released before the engine is uninitialized. The tracker's face count is saved
     * to FaceSettings before the tracker is released, so a later onCameraOpened can start a new
     * tracker from it.
     */
    public int release() {
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        unInitEngine();
        if (disposables != null) {
            disposables.clear();
        }
        if (pendingDisposables != null) {
            pendingDisposables.clear();
        }
        if (faceTracker != null) {
            FaceSettings.setTrackedFaceCount(context, faceTracker.getFaceCount());
            faceTracker.release();
            faceTracker = null;
        }
        AppStorage.getInstance().release();
        return 1;
    }

    /**
     * 检查权限，当某些权限未授权时，申请权限。若权限均已授权，则进行引擎和摄像头初始化
     */
    public void checkPermissionsAndStart() {
        // When any permission is missing, only the request is made and nothing is initialized on
        // this path; otherwise engine, camera and AiServerManager start in that order, because the
        // camera callbacks use the engine.
        if (!UtilsActivity.checkPermissions(context, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, ACTION_REQUEST_PERMISSIONS);
        } else {
            //初始化引擎
            initEngine();
            //初始化相机
            initCamera();
            AiServerManager.getInstance().start(context.getApplicationContext());
        }
    }

    /**
     * 暂停相机
     */
    public void pauseCamera() {
        // Does nothing before initCamera or after release, since both leave cameraHelper null.
        if (cameraHelper != null) {
            cameraHelper.pause();
        }
    }

    /**
     * 打开相机
     */
    public void resumeCamera() {
        // Reuses start on the existing controller, so the tracker and engine built earlier stay in
        // use.
        if (cameraHelper != null) {
            cameraHelper.start();
        }
    }

}
