/*
 * Drives camera-based face detection and passes the results to Unity through UnitySDK callbacks.
 * init registers a DetectionCallback with PaddleServerManager and starts the camera once the
 * permissions in PERMISSIONS are held. Each preview frame is converted into an ImageBuffer taken
 * from PaddleServerManager and handed back to it. The manager then calls the listener's process
 * method with a model id, and processFrame runs native face detection, reports per-model results
 * and attention only when they change, and submits crop rectangles for the faces found.
 * previewSize is set when the camera opens and is read by both the preview and crop code, so
 * frames are expected only after onCameraOpened.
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

import com.dallatro.visualrecognition.inference.DetectionCallback;
import com.dallatro.visualrecognition.inference.ImageBuffer;
import com.dallatro.visualrecognition.inference.PaddleServerManager;
import com.dallatro.visualrecognition.nativejni.OpencvNative;
import com.dallatro.visualrecognition.nativejni.PaddleFaceInfo;
import com.dallatro.visualrecognition.tracking.AlignUtil;
import com.dallatro.visualrecognition.tracking.DetectResult2;
import com.dallatro.visualrecognition.tracking.camera.CameraCallback;
import com.dallatro.visualrecognition.tracking.camera.CameraController;
import com.dallatro.visualrecognition.webview.UtilsActivity;

/**
 * Lazily created singleton. init must be given a non-null Context and Activity before the camera
 * can start, because initCamera and startIfPermitted dereference both.
 */
public class FaceRecognizer {

    private static FaceRecognizer instance;
    private Size previewSize;
    private CameraController camera = null;
    private Integer cameraId = 1;
    /**
     * Runtime permissions checked before the camera starts. From Android 11 (API R) only CAMERA is
     * requested; earlier versions also ask for external storage read and write.
     */
    private static String[] PERMISSIONS;
    private Context context = null;
    private Activity activity = null;

    /**
     * Fallback preview view size for initCamera, used while PaddleServerManager reports no frame
     * size. init only logs these values.
     */
    private int screenWidth = 1280;
    private int screenHeight = 720;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PERMISSIONS = new String[]{
                    Manifest.permission.CAMERA
            };
        } else {
            PERMISSIONS = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    /**
     * Double-checked locking, so concurrent first calls create at most one instance under the
     * class lock.
     */
    public static FaceRecognizer getInstance() {
        if (instance == null) {
            synchronized (FaceRecognizer.class) {
                if (instance == null) {
                    instance = new FaceRecognizer();
                }
            }
        }
        return instance;
    }

    private void initCamera() {
        CameraCallback mCameraCallback = new CameraCallback() {
            @Override
            public void onCameraError(Exception e) {
                Log.i("RecognizePaddleSDK", "onCameraError: " + e.getMessage());
            }

            @Override
            public void onPreview(byte[] rgbData, Size previewSize) {
                // Converts the raw preview bytes natively into the buffer's data at the stored
                // preview width and height, then returns the buffer to the manager. This relies on
                // onCameraOpened having set previewSize first.
                ImageBuffer buffer = PaddleServerManager.getInstance().obtainBuffer();
                OpencvNative.getRgbDataForYUVEx(rgbData, buffer.data, FaceRecognizer.this.previewSize.getWidth(), FaceRecognizer.this.previewSize.getHeight());
                PaddleServerManager.getInstance().recycleBuffer(buffer);
            }

            @Override
            public void onCameraOpened(CameraDevice camera, String cameraId,
                                       Size previewSize, int displayOrientation, boolean isMirrorImage) {
                // Stores the negotiated preview size before frame conversion or cropping reads it.
                // It also gives PaddleServerManager the frame dimensions, which later initCamera
                // calls use as the preview view size.
                Size lastSize = FaceRecognizer.this.previewSize;
                FaceRecognizer.this.previewSize = previewSize;
                PaddleServerManager.getInstance().setFrameSize(
                        previewSize.getWidth(), previewSize.getHeight());
                if (lastSize != null && lastSize.getWidth() == previewSize.getWidth() &&
                        lastSize.getHeight() == previewSize.getHeight()) {
                    // Preview size unchanged; nothing to do.
                }
            }

            @Override
            public void onCameraClosed() {
                Log.i("RecognizePaddleSDK", "onCameraClosed: ");
            }
        };
        int realScreenWidth= screenWidth ;
        int realScreenHeight = screenHeight;
        Log.i("RecognizePaddleSDK", "dev add initCamera..pointW=" + realScreenWidth + " pointH=" + realScreenHeight);
        // A frame size known from an earlier camera session replaces the 1280x720 default. For
        // example, a previous 640x480 preview makes the view size 640x480; both values must be
        // positive.
        if (PaddleServerManager.getInstance().getFrameWidth() > 0 &&
                PaddleServerManager.getInstance().getFrameHeight() > 0) {
            realScreenWidth = PaddleServerManager.getInstance().getFrameWidth() ;
            realScreenHeight = PaddleServerManager.getInstance().getFrameHeight();
        }
        // A null camera id falls back to "1", the same value as the field's default.
        String cameraIdStr = cameraId != null ? "" + cameraId : "1";
        // frameIntervalMs is read when the controller is built, so it should be set through
        // setFrameIntervalMs before the camera starts.
        camera = new CameraController.CameraBuilder()
                .setContext(context.getApplicationContext())
                .setPreviewViewSize(new Point(realScreenWidth, realScreenHeight))
                .setRotation(activity.getWindowManager().getDefaultDisplay().getRotation())
                .setSpecificCameraId(cameraIdStr)
                .setMirror(false)
                .setCameraListener(mCameraCallback)
                .setFrameInterval(frameIntervalMs)
                .build();
        camera.start();
        Log.i("RecognizePaddleSDK", "dev add initCamera start ..");
    }

    private void logInitComplete() {
        Log.i("RecognizePaddleSDK", "dev add init out .");
    }

    private void initSdk() {
        startIfPermitted();
    }

    private void releaseOpencv() {
        OpencvNative.release();
    }

    public int stop()
    {
        PaddleServerManager.getInstance().stop();
        return releaseCamera();
    }

    /**
     * Returns 0 when either argument is null, after storing them, and 1 otherwise. The listener is
     * registered before initSdk so that frames produced by a camera started here already reach
     * processFrame.
     */
    public int init(Context con, Activity act)
    {
        context = con;
        activity = act;
        // Resets both model results to -1 so that the first result from each model differs from
        // the stored value and is always forwarded.
        detectionResults[0] = -1;
        detectionResults[1] = -1;
        if (activity == null || context == null)
        {
            return 0;
        }
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        Log.i("RecognizePaddleSDK", "RecognizePaddleSDK oncreate ...mScreenW=" + screenWidth + " mScreenH=" + screenHeight);

        PaddleServerManager.getInstance().setResultListener(new DetectionCallback() {

            @Override
            public int finish(int modelId, int result) {
                try {
                    if (modelId == 0) {
                        // Forwards a model's result only when it changes; repeated identical
                        // results produce no Unity callback. Model ids other than 0 and 1 are
                        // ignored.
                        if (result != detectionResults[0]) {
                            detectionResults[0] = result;
                            UnitySDK.RecognizeLogoCallBack(result);
                        }
                    } else if (modelId == 1) {
                        if (result != detectionResults[1]) {
                            detectionResults[1] = result;
                            UnitySDK.RecognizeRedBlueCallBack(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            public int process(int modelId, ImageBuffer buffer) {
                processFrame(modelId, buffer);
                return 0;
            }
        });


        initSdk();

        PaddleServerManager.getInstance().start2(context);

        return 1;
    }

    /**
     * Frame interval in milliseconds handed to the camera builder; it defaults to one second.
     */
    private volatile int frameIntervalMs = 1000;

    public void setFrameIntervalMs(int ms) {
        frameIntervalMs = ms;
    }

    /**
     * Last result reported per model, indexed by model id: -1 means none yet, and 0 is written
     * when faces are lost.
     */
    public volatile int[] detectionResults = new int[]{-1, -1};
    /**
     * Last attention value sent to Unity: -1 before any frame, and 0 after a frame with no face.
     */
    public volatile int attentionState = -1;

    public float getLeftRightAngle() {
        return OpencvNative.getLeftRightAngle();
    }

    public float getScreenDistance() {
        return OpencvNative.getScreenDistance();
    }

    /**
     * modelId must be 0 or 1 here, since it indexes the two-slot detectionResults array in the
     * no-face branch.
     */
    private void processFrame(int modelId, ImageBuffer buffer) {
        PaddleFaceInfo[] infos = OpencvNative.process(buffer.data, buffer.width, buffer.height,
                "/sdcard/test.jpg");
        if (infos != null && infos.length > 0) {
            // Tells the manager that this model's frame contained a face. Attention is only
            // reported when exactly one face is found, so frames with several faces leave
            // attentionState unchanged.
            PaddleServerManager.getInstance().detect(modelId, true);
            if (infos != null && infos.length == 1) {
                if (attentionState != infos[0].attention) {
                    attentionState = infos[0].attention;
                    try {
                        UnitySDK.RecognizeFaceCallBack(attentionState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The no-face count returned by detect must exceed UnitySDK.mNoFaceEasy before the
            // model's result drops to 0. The drop is reported once, and then setModel(modelId, 0)
            // is applied.
            int result = PaddleServerManager.getInstance().detect(modelId, false);
            if (result > UnitySDK.mNoFaceEasy && detectionResults[modelId] != 0) {
                detectionResults[modelId] = 0;
                try {
                    if (modelId == 0) {
                        UnitySDK.RecognizeLogoCallBack(0);
                    } else if (modelId == 1) {
                        UnitySDK.RecognizeRedBlueCallBack(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PaddleServerManager.getInstance().setModel(modelId, 0);
            }
            // Losing all faces forces attention to 0, reported once per change.
            if (attentionState != 0) {
                attentionState = 0;
                try {
                    UnitySDK.RecognizeFaceCallBack(attentionState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without a face the native screen distance is put back to 5.0.
            float screenDistance = OpencvNative.getScreenDistance();
            if (screenDistance != 5.0f) {
                OpencvNative.setScreenDistance(5.0f);
            }
        }

        if (infos != null && infos.length > 0) {
            DetectResult2[] resultInfos = new DetectResult2[infos.length];
            for (int i = 0; i < infos.length; i++) {
                resultInfos[i] = new DetectResult2();
                Rect face = new Rect(
                        (int) infos[i].x,
                        (int) infos[i].y,
                        (int) (infos[i].x + infos[i].width),
                        (int) (infos[i].y + infos[i].height));
                // Face height, cut at the frame's bottom edge. For example, with a 720-pixel
                // preview, top 600 and bottom 800 give h = 720 - 600 = 120 before alignment.
                int w, h;
                h = face.bottom - face.top;
                if (previewSize.getHeight() < face.bottom) {
                    h = previewSize.getHeight() - face.top;
                }
                // At logo test level 0 with model type 0, the crop spans the full frame width
                // starting from x = 0.
                if (UnitySDK.getInstance().getLogoTestLevel() == 0 &&
                        PaddleServerManager.getInstance().modelType == 0) {
                    w = previewSize.getWidth();
                    resultInfos[i].x = 0;
                } else {
                    // Otherwise the crop runs from half the margin left of the face to half the
                    // margin past its right, kept inside the frame, and is aligned. For example,
                    // left 200 and right 400 give 200 + 128 = 328 before alignment, with x = 136.
                    resultInfos[i].x = Math.max(0, face.left - (128 / 2));
                    w = Math.min(previewSize.getWidth(), face.right + (128 / 2)) - resultInfos[i].x;
                    w = AlignUtil.align(w);
                }
                // Height is aligned in both branches; width is aligned only in the margin branch.
                h = AlignUtil.align(h);
                resultInfos[i].y = (face.top);
                resultInfos[i].leftX = (infos[i].leftX);
                resultInfos[i].leftY = (infos[i].leftY);
                resultInfos[i].rightX = (infos[i].rightX);
                resultInfos[i].rightY = (infos[i].rightY);
                resultInfos[i].width = (w);
                resultInfos[i].height = (h);
                resultInfos[i].attentionState = (infos[i].attention);
            }
            // Hands the same buffer together with one crop description per detected face to the
            // manager; frames without faces submit nothing.
            PaddleServerManager.getInstance().submitTask(buffer, resultInfos);
        }
    }

    /**
     * Safe to call repeatedly: the camera is released once and the field cleared, but the native
     * OpenCV state is released on every call. Always returns 1.
     */
    public int releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        releaseOpencv();
        return 1;
    }

    /**
     * With permissions missing it only issues a request with code 1 and returns, so the camera
     * does not start until this method runs again after the grant.
     */
    public void startIfPermitted() {
        if (!UtilsActivity.checkPermissions(context, PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
        } else {
            logInitComplete();
            // The camera is built before start2 so the manager's frame size set by onCameraOpened
            // can follow the real preview.
            initCamera();
            PaddleServerManager.getInstance().start2(context.getApplicationContext());
        }
    }

    public void pauseCamera() {
        if (camera != null) {
            camera.pause();
        }
    }

    public void resumeCamera() {
        if (camera != null) {
            camera.start();
        }
    }

}
