/*
 * Shows a camera preview, runs face detection on each frame and displays an attention and mask
 * status line over drawn face boxes. onCreate installs a DetectionCallback on the
 * PaddleServerManager singleton and defers start-up to onGlobalLayout, which checks permissions
 * before opening the camera and starting the manager. onPreview converts each NV21 frame to RGB in
 * a buffer taken from the manager and then returns it. The callback's process hands an ImageBuffer
 * to onPreviewThread, which detects faces, posts the drawing, and submits a crop task for the
 * first face. finish stores the mask status that the next status text reads.
 */
package com.dallatro.visualrecognition.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.arcsoft.face.AgeInfo;
import com.arcsoft.face.GenderInfo;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.inference.DetectionCallback;
import com.dallatro.visualrecognition.inference.ImageBuffer;
import com.dallatro.visualrecognition.inference.PaddleServerManager;
import com.dallatro.visualrecognition.model.FaceResult;
import com.dallatro.visualrecognition.tracking.AlignUtil;
import com.dallatro.visualrecognition.tracking.DetectResult2;
import com.dallatro.visualrecognition.tracking.FaceDrawHelper;
import com.dallatro.visualrecognition.tracking.camera.CameraCallback;
import com.dallatro.visualrecognition.tracking.camera.CameraHelper;
import com.dallatro.visualrecognition.nativejni.OpencvNative;
import com.dallatro.visualrecognition.nativejni.PaddleFaceInfo;
import com.dallatro.visualrecognition.webview.BaseWebview;
import com.dallatro.visualrecognition.widget.FaceRectViewPaddle;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 人脸检测页面，显示注意力和口罩状态
 */
public class RegisterAndRecognizePaddleActivity extends BaseWebview implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Written by the DetectionCallback's finish and read when the status text is built; 0 shows as
     * no mask and any other value as mask. It is volatile, so a write made on the callback's
     * thread is visible to the UI-thread read.
     */
    public static volatile int mLastZheZhaoStatus = 0;
    /**
     * Request code sent with requestPermissions and matched again in afterRequestPermission.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private static final String TAG = "RecognizePaddle";


    /**
     * 所需的所有权限信息
     */
    private static String[] NEEDED_PERMISSIONS = null;
    static {
        // On API 30 and above only camera and phone-state are requested; lower levels also ask for
        // both external-storage permissions.
        if(Build.VERSION.SDK_INT >= 30)
        {
            NEEDED_PERMISSIONS = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE ,
            };
        }
        else
        {
            NEEDED_PERMISSIONS = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }
    }

    /**
     * 最大检测人数
     */
    private static final int MAX_DETECT_NUM = 5;
    private static final int WAIT_LIVENESS_INTERVAL = 100;
    /**
     * 0 until the first preview frame arrives, then 1, so register() runs once per onCreate, which
     * resets it to 0.
     */
    private volatile int mInitRegister = 0;
    /**
     * 注册状态
     */
    private static final int REGISTER_STATUS_READY = 0;
    private static final int REGISTER_STATUS_PROCESSING = 1;
    private static final int REGISTER_STATUS_DONE = 2;

    /**
     * Set before any release work, so freeCamera runs its body once even though the back key,
     * onDestroy and MSG_CLOSE can each call it.
     */
    private boolean mIsFreeCamera = false;
    private int mCurType = 0;

    /**
     * 为 1 时注意力集中，否则为走神
     */
    private int mFaceStatusSign = 0;

    /**
     * 特征比对相似度阈值
     */
    private static final float SIMILAR_THRESHOLD = 0.8F;
    /**
     * 特征提取失败重试最大次数
     */
    private static final int MAX_RETRY_TIME = 3;
    /**
     * 失败重试间隔时间（ms）
     */
    private static final long FAIL_RETRY_INTERVAL = 1000;

    private static final int WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Passed to CameraHelper as a string; if it were null, "1" would be used instead.
     */
    private Integer rgbCameraID = 1;
    private CameraHelper cameraHelper;
    private FaceDrawHelper drawHelper;
    /**
     * Null until onCameraOpened; onPreview and onPreviewThread read its width and height for
     * conversion and crop clamping.
     */
    private Size mPreviewSize;
    private FaceRectViewPaddle faceRectView;

    //年龄、性别检测结果
    List<AgeInfo> ageInfoList = new ArrayList<>();
    List<GenderInfo> genderInfoList = new ArrayList<>();



    private String mOldUrl = null;

    private TextView mFaceStatus = null;

    /**
     * 活体检测的开关
     */
    private Switch switchLivenessDetect;
    private TextureView previewView;
    /**
     * 活体检测开关
     */
    private boolean livenessDetect = false;

    /**
     * 注册状态
     */
    private int registerStatus = REGISTER_STATUS_DONE;

    /**
     * 各人脸的请求特征状态
     */
    private ConcurrentHashMap<Integer, Integer> requestFeatureStatusMap = new ConcurrentHashMap<>();
    /**
     * 特征提取失败次数
     */
    private ConcurrentHashMap<Integer, Integer> extractErrorRetryMap = new ConcurrentHashMap<>();
    /**
     * 活体失败次数
     */
    private ConcurrentHashMap<Integer, Integer> livenessErrorRetryMap = new ConcurrentHashMap<>();

    /**
     * Holds the time the camera opened, then the time of the latest frame in which a face was
     * found.
     */
    private long mTimeCount = 0;

    /**
     * Set in onCreate; the delayed finish after MSG_CLOSE and isDestroy both act on it.
     */
    private Activity mActivity = null;


    /**
     * 在{@link #previewView}第一次布局完成后，去除该监听，并且进行引擎和相机的初始化
     */
    @Override
    public void onGlobalLayout() {
        // A global layout listener fires on every layout pass, so removing it first keeps camera
        // and manager start-up to a single run; waiting for layout also gives previewView the
        // measured size CameraHelper needs.
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // If any permission is missing, start-up moves to afterRequestPermission, which repeats
        // the same three calls once all are granted.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            initEngine();
            initCamera();
            PaddleServerManager.getInstance().start2(getApplicationContext());
        }
    }

    /**
     * Drops the per-face entries of the three maps for face indices no longer present; for
     * example, with keys 1, 2, 3 and only a face of index 2 in the list, keys 1 and 3 are removed
     * from all three maps. A null or empty list clears them all.
     */
    private void clearLeftFace(List<FaceResult> facePreviewInfoList) {
        if (facePreviewInfoList == null || facePreviewInfoList.size() == 0) {
            requestFeatureStatusMap.clear();
            livenessErrorRetryMap.clear();
            extractErrorRetryMap.clear();
            return;
        }

        // Only keys of requestFeatureStatusMap are walked, so retry entries whose key is absent
        // there survive unless the list is empty; removing during the walk is allowed because
        // ConcurrentHashMap enumerations are weakly consistent.
        Enumeration<Integer> keys = requestFeatureStatusMap.keys();
        while (keys.hasMoreElements()) {
            int key = keys.nextElement();
            boolean contained = false;
            for (FaceResult faceInfo : facePreviewInfoList) {
                if (faceInfo.getIndex() == key) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                requestFeatureStatusMap.remove(key);
                livenessErrorRetryMap.remove(key);
                extractErrorRetryMap.remove(key);
            }
        }
    }

    /**
     * 对ConcurrentHashMap中的retryCount进行查询并且+1
     *
     * @param concurrentHashMap 状态Map
     * @param requestId         请求id
     * @return 当前requestId在Map中的值+1
     */
    public int increaseAndGetValue(Map<Integer, Integer> concurrentHashMap, int requestId) {
        // A null map yields 0 and nothing is stored; otherwise an absent key counts from 0, so it
        // is stored and returned as 1, and a stored 2 becomes 3.
        if (concurrentHashMap == null) {
            return 0;
        }
        Integer retryCount = concurrentHashMap.get(requestId);
        if (retryCount == null) {
            retryCount = 0;
        }
        retryCount++;
        concurrentHashMap.put(requestId, retryCount);
        return retryCount;
    }


    /**
     * 释放摄像头资源
     */
    private void freeCamera() {
        try {
            if (mIsFreeCamera) return;
            mIsFreeCamera = true;
            if (cameraHelper != null) {
                cameraHelper.release();
                cameraHelper = null;
            }
            unInitEngine();
        } catch (Exception e) {
            // Failures are printed, not rethrown, so onDestroy still reaches super.onDestroy.
            e.printStackTrace();
        }
    }




    @Override
    public void afterRequestPermission(int requestCode, boolean isAllGranted) {
        // Other request codes are ignored; on denial only a toast is shown and the camera is never
        // started.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (isAllGranted) {
                initEngine();
                initCamera();
                PaddleServerManager.getInstance().start2(getApplicationContext());
            } else {
                showToast(getString(R.string.permission_denied));
            }
        }
    }

    private void initCamera() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        CameraCallback callback = new CameraCallback() {
            @Override
            public void onCameraClosed() {
                Log.i(TAG, "onCameraClosed: ");
            }

            @Override
            public void onCameraError(Exception e) {
                Log.i(TAG, "onCameraError: " + e.getMessage());
            }

            @Override
            public void onCameraOpened(CameraDevice camera, String cameraId, Size previewSize, int displayOrientation,
                                       boolean isMirror) {
                // Kept before mPreviewSize is overwritten, so the old size can be compared with
                // the new one.
                Size lastPreviewSize = mPreviewSize;
                if (mPreviewSize == null || mPreviewSize.getWidth() != previewSize.getWidth() || mPreviewSize.getHeight() != previewSize.getHeight()) {
                    Log.i(TAG, "dev add camera onCameraOpened getWidth=" + previewSize.getWidth() + " getHeight=" + previewSize.getHeight());
                }
                mPreviewSize = previewSize;
                // Keeps the manager's frame size in step with each camera open, matching the size
                // onPreview uses for conversion.
                PaddleServerManager.getInstance().setFrameSize(previewSize.getWidth(), previewSize.getHeight());

                mTimeCount = System.currentTimeMillis();


                // Rebuilt on every open, so coordinate mapping follows the current preview size,
                // view size, orientation and mirroring; the camera id must parse as an integer or
                // Integer.valueOf throws.
                drawHelper = new FaceDrawHelper(previewSize.getWidth(), previewSize.getHeight(), previewView.getWidth(), previewView.getHeight(), displayOrientation
                        , Integer.valueOf(cameraId), isMirror, false, false);
                Log.i(TAG, "onCameraOpened: " + drawHelper.toString());



                if (lastPreviewSize != null && lastPreviewSize.getWidth() == previewSize.getWidth() && lastPreviewSize.getHeight() == previewSize.getHeight()) {

                } else {

                }
            }

            @Override
            public void onPreview(byte[] nv21, Size previewSize) {
                // Boxes are cleared on every frame; they come back only when onPreviewThread posts
                // a drawing for a frame that had faces.
                if (faceRectView != null) {
                    faceRectView.clearFaces();
                }


                // The first frame after onCreate triggers register(); later frames skip it.
                if (mInitRegister == 0) {
                    mInitRegister = 1;
                    register();

                }

                // The NV21 frame is converted into the pooled buffer at mPreviewSize dimensions,
                // and the buffer goes back through recycleBuffer; onPreview keeps no reference to
                // it.
                ImageBuffer c = PaddleServerManager.getInstance().obtainBuffer();
                OpencvNative.getRgbDataForYUVEx(nv21, c.data, mPreviewSize.getWidth(), mPreviewSize.getHeight());
                PaddleServerManager.getInstance().recycleBuffer(c);
            }
        };

        // Uses previewView's measured size, which is why this runs only after layout; rotation
        // comes from the current display.
        cameraHelper = new CameraHelper.CameraHelperBuilder().context(this.getApplicationContext())
                .previewViewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))
                .rotation(getWindowManager().getDefaultDisplay().getRotation())
                .specificCameraId(rgbCameraID != null ? rgbCameraID.toString() : "1")
                .isMirror(false)
                .previewOn(previewView)
                .cameraListener(callback)
                .build();

        cameraHelper.start();
    }

    private void initEngine() {
        Log.i(TAG, "dev add init out .");
    }

    private void unInitEngine() {

    }

    private void initView() {

        mFaceStatus = findViewById(R.id.facestatus);
        mFaceStatus.setTextColor(Color.GREEN);

        previewView = findViewById(R.id.single_camera_texture_preview);
        //在布局结束后才做初始化操作
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        faceRectView = findViewById(R.id.single_camera_face_rect_view);


        switchLivenessDetect = findViewById(R.id.single_camera_switch_liveness_detect);
        switchLivenessDetect.setChecked(livenessDetect);
        switchLivenessDetect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch only updates livenessDetect.
                livenessDetect = isChecked;
            }
        });

    }

    /**
     * Runs native detection on one RGB buffer, maps every face box into view coordinates for
     * drawing, takes attention from the first face only, and sends a widened crop of that face
     * back to the manager.
     */
    private void onPreviewThread(ImageBuffer bi) {
        PaddleFaceInfo[] faceInfo = OpencvNative.process(bi.data, bi.width, bi.height, "/sdcard/test.jpg");

        if (faceInfo != null && faceInfo.length > 0) {
            for (int i = 0; i < faceInfo.length; i++) {
                // rect holds view coordinates used only for drawing; the crop below rebuilds its
                // box from the raw x, y, width and height, so it stays in preview coordinates.
                faceInfo[i].rect = drawHelper.adjustRect(new Rect((int) (faceInfo[i].x), (int) (faceInfo[i].y), (int) (faceInfo[i].x + faceInfo[i].width), (int) (faceInfo[i].y + faceInfo[i].height)));
            }
            mFaceStatusSign = faceInfo[0].attention;
        } else {
            // With no face the status falls back to the distracted text.
            mFaceStatusSign = 0;
        }
        if (mFaceStatus != null) {
            // View changes go through post so they run on the UI thread; the Runnable reads
            // mFaceStatusSign and mLastZheZhaoStatus when it runs, not when posted.
            mFaceStatus.post(new Runnable() {
                @Override
                public void run() {
                    if (faceInfo != null && faceInfo.length > 0 && faceRectView != null && drawHelper != null) {
                        drawHelper.drawPreviewInfo(faceRectView, faceInfo);
                    }
                    if (mFaceStatus != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("");
                        sb.append((mFaceStatusSign == 1) ? "注意力集中" : "走神");
                        sb.append((mLastZheZhaoStatus == 0) ? ", 没有带口罩" : ", 带口罩");
                        mFaceStatus.setText(sb);
                    }
                }
            });
        }

        if (faceInfo != null && faceInfo.length > 0) {
            DetectResult2[] dr = {new DetectResult2()};
            mTimeCount = System.currentTimeMillis();
            Rect rect = new Rect((int) (faceInfo[0].x), (int) (faceInfo[0].y), (int) (faceInfo[0].x + faceInfo[0].width), (int) (faceInfo[0].y + faceInfo[0].height));
            // Example with a 640x480 preview and a face at x=600, y=300, 100x200: the box is
            // (600,300)-(700,500), bottom 500 exceeds 480 so height becomes 180, left is max(0,
            // 536) = 536, and width is min(640, 764) - 536 = 104, before both pass through
            // AlignUtil.alignSize.
            int height = rect.bottom - rect.top;

            // Clamps a box that runs past the bottom edge of the frame.
            if (mPreviewSize.getHeight() < rect.bottom)
            {
                height = mPreviewSize.getHeight() - rect.top;
            }
            // 人脸框左右各扩展 64 像素，并限制在画面宽度内
            int left = Math.max(0, rect.left - 64);
            int width = Math.min(mPreviewSize.getWidth(), rect.right + 64) - left;
            int dstWidth = AlignUtil.alignSize(width);
            int dstHeight = AlignUtil.alignSize(height);
            dr[0].x = left;
            dr[0].y = rect.top;
            // Landmark coordinates are copied from the native result without the width and height
            // adjustment applied to the box.
            dr[0].leftX = faceInfo[0].leftX;
            dr[0].leftY = faceInfo[0].leftY;
            dr[0].rightX = faceInfo[0].rightX;
            dr[0].rightY = faceInfo[0].rightY;
            dr[0].width = dstWidth;
            dr[0].height = dstHeight;
            dr[0].attentionState = faceInfo[0].attention;
            if (dr.length > 0) {
                PaddleServerManager.getInstance().submitTask(bi, dr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_and_recognize_paddle);

        Window window = getWindow();
        // Keeps the screen on and hides the navigation bar in sticky immersive mode for the whole
        // session.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);

        //设置屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Installed before initView, so the callback is in place before onGlobalLayout can start
        // the camera and manager; both methods return 0.
        PaddleServerManager.getInstance().setResultListener(new DetectionCallback() {

            @Override
            public int process(int glFramebufferId, ImageBuffer bi) {
                onPreviewThread(bi);
                return 0;
            }

            @Override
            public int finish(int code, int type) {
                // The type passed to finish becomes the mask status shown by the next status text.
                mLastZheZhaoStatus = type;
                return 0;
            }
        });
        // Per-instance state is reset so a new instance frees its camera again and registers again
        // on its first frame.
        mIsFreeCamera = false;
        initView();
        mInitRegister = 0;
        mActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Moves only DONE to READY; calls while READY or PROCESSING change nothing.
     */
    public void register() {
        if (registerStatus == REGISTER_STATUS_DONE) {
            registerStatus = REGISTER_STATUS_READY;
        }
    }

    public void switchCamera(View view) {
        // Does nothing before the camera helper is built or after freeCamera has cleared it;
        // otherwise a toast reports the outcome.
        if (cameraHelper != null) {
            boolean success = cameraHelper.switchCamera();
            if (!success) {
                showToast(getString(R.string.switch_camera_failed));
            } else {
                showLongToast(getString(R.string.notice_change_detect_degree));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the base class tears down the activity.
        freeCamera();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back frees the camera and finishes, consuming the event; all other keys take the default
        // path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            freeCamera();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * messages are handled on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage what=" + msg.what);
            switch (msg.what) {
                case KEY_MSG_AISERVER.MSG_SHOWTOAST:
                    showLongToast((String) msg.obj);
                    break;
                case KEY_MSG_AISERVER.MSG_CLOSE:
                    try {
                        // On MSG_CLOSE the camera is freed and UnitySDK is notified with an empty
                        // string and 1; the activity finishes 1000 ms later only if faceRectView
                        // exists and the activity is not yet destroyed.
                        showLongToast("注册成功！");
                        freeCamera();
                        UnitySDK.RegisterCallBack("", 1);
                        if (faceRectView != null) {
                            faceRectView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDestroy(mActivity)) {
                                        mActivity.finish();
                                    }
                                }
                            }, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Message codes matched by mHandler in handleMessage.
     */
    public static class KEY_MSG_AISERVER {
        public final static int MSG_SHOWTOAST = 1;
        public final static int MSG_CLOSE = 2;
    }

    public boolean isDestroy(Activity act) {
        // True if mActivity is unset or finishing, or if act is destroyed; the only call passes
        // mActivity itself, so both checks concern the same activity.
        return mActivity == null || mActivity.isFinishing() || act.isDestroyed();
    }
}
