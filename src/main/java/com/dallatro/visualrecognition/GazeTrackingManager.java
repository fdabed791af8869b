/*
 * Connects the HU200 gaze-tracking module to the Unity player. Tracking starts with a lazily built
 * predict callback that turns each usable prediction into a comma-separated gaze string for
 * UnitySDK and raises face and logo presence callbacks with frame-count hysteresis. Every start
 * path and startCalibrateActivity reset the presence counters, so the next tracked frame reports
 * presence at once. The IrisRecognitionActivity, PdCalibrateActivity and GazeTrackingActivity
 * screens are launched on the UI thread of UnityPlayer.currentActivity. initIris and exitSdk do
 * their work on new threads and, like the availability queries, act only when isAgentAuthorized
 * passes.
 */
package com.dallatro.visualrecognition;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;

import com.zalsario.data.result.Result;
import com.zalsario.gazetracker.vr.entity.GazeEyeInfo;
import com.zalsario.hu200.HU200;
import com.zalsario.hu200.callback.OnGazeTrackingPredictCallback;
import com.zalsario.hu200.listener.OnCameraConnectListener;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.dallatro.androidtounity.ToolManager;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;
import com.dallatro.visualrecognition.iris.IrisDbManager;
import com.dallatro.visualrecognition.vr.activity.GazeTrackingActivity;
import com.dallatro.visualrecognition.vr.activity.IrisRecognitionActivity;
import com.dallatro.visualrecognition.vr.activity.PdCalibrateActivity;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class GazeTrackingManager {

    private static String TAG = "EyeHUVRSdk";

    private static final SimpleDateFormat DATE_FORMAT =new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    public static boolean enabled = true;

    private static GazeTrackingManager instance;

    private GazeTrackingManager() {}

    /**
     * Double-checked locking under the class lock keeps the singleton unique when first calls
     * race.
     */
    public static GazeTrackingManager getInstance() {
        if (instance == null) {
            synchronized (GazeTrackingManager.class) {
                if (instance == null) {
                    instance = new GazeTrackingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cleared by initIris and set only when the camera listener reports onCameraReady, so it stays
     * true until initIris runs again.
     */
    private volatile boolean cameraReady = false;

    /**
     * Frames counted since lastTime; together they give the per-second rate logged by the predict
     * callback.
     */
    private AtomicInteger curEyeFrame = new AtomicInteger();
    /**
     * Zero until the first prediction arrives; that first call only records the time.
     */
    private AtomicLong lastTime = new AtomicLong();

    /**
     * Presence seen in the previous callback: 1 means eye data was present, 0 means it was
     * missing, and -1 means unknown after a reset, which makes the next frame with eyes report
     * presence at once.
     */
    private volatile int preEyeFaceCanRecognize = -1;
    /**
     * Consecutive frames with eyes since presence was last sent.
     */
    private int eyeStaFreState = 0;
    /**
     * Consecutive frames without eyes after the first missing one; it drives the delayed absence
     * report.
     */
    private int eyeFaceNotFindStaFreState = 0;
    /**
     * Built once and then reused by both start methods; volatile for the double-checked creation
     * in getPredictCallback.
     */
    private volatile OnGazeTrackingPredictCallback onGazeTrackingPredictCallback;

    /**
     * Creates the callback under this instance's lock the first time and returns the same object
     * afterwards.
     */
    private OnGazeTrackingPredictCallback getPredictCallback() {
        if(onGazeTrackingPredictCallback == null) {
            synchronized(this) {
                if(onGazeTrackingPredictCallback == null) {
                    onGazeTrackingPredictCallback = new OnGazeTrackingPredictCallback() {
                        @Override
                        public void onGazeTrackingData(PointF predictPointF, GazeEyeInfo leftGazeEyeInfo, GazeEyeInfo rightGazeEyeInfo) {
                            // A frame counts as tracked only when both eye infos and the combined
                            // point are present. Otherwise the absence branch runs.
                            if(leftGazeEyeInfo != null && rightGazeEyeInfo != null && predictPointF != null) {
                                // Presence is sent on the first tracked frame and then again every
                                // 32nd tracked frame. After a send the counter is 0, the next 31
                                // frames raise it to 31, and the frame after that exceeds 30 and
                                // sends again.
                                if(!(preEyeFaceCanRecognize == 1 && eyeStaFreState <= 30)) {
                                    eyeStaFreState = 0;
                                    preEyeFaceCanRecognize = 1;
                                    UnitySDK.RecognizeFaceCallBack(1);
                                    UnitySDK.RecognizeLogoCallBack(1);
                                } else {
                                    eyeStaFreState++;
                                }
                                // -1 is left untouched. Any other x at or below 0 becomes 0 and
                                // any x at or above 1 becomes 1, and such a value marks the frame
                                // as modified, even an exact 0 or 1.
                                float tempPredictX = predictPointF.x;
                                boolean modified = false;
                                if(tempPredictX != -1f) {
                                    if(tempPredictX <= 0) {
                                        modified = true;
                                        predictPointF.x = 0;
                                    } else if(tempPredictX >= 1) {
                                        modified = true;
                                        predictPointF.x = 1;
                                    }
                                }
                                float tempPredictY = predictPointF.y;
                                if(tempPredictY != -1f) {
                                    if(tempPredictY <= 0) {
                                        modified = true;
                                        predictPointF.y = 0f;
                                    } else if(tempPredictY >= 1) {
                                        modified = true;
                                        predictPointF.y = 1f;
                                    }
                                    // y is clamped the same way and then flipped. For example, y =
                                    // 0.25 becomes 0.75, while y = 1.3 clamps to 1, flips to 0 and
                                    // marks the frame modified.
                                    predictPointF.y = 1f - predictPointF.y;
                                    if(predictPointF.y < 0) {
                                        predictPointF.y = 0;
                                    } else if(predictPointF.y > 1) {
                                        predictPointF.y = 1;
                                    }
                                }
                                final float tempPredictX0 = predictPointF.x;
                                final float tempPredictY0 = predictPointF.y;
                                // Each eye's origin point gets the same in-place clamp and flip.
                                // Its values are not sent, but clamping any coordinate suppresses
                                // this frame's gaze string.
                                PointF leftOriginPredictPoint = leftGazeEyeInfo.getOriginPredictPoint();
                                if(leftOriginPredictPoint != null) {
                                    float tempLeftPredictX1 = leftOriginPredictPoint.x;
                                    if(tempLeftPredictX1 != -1f) {
                                        if(tempLeftPredictX1 <= 0) {
                                            modified = true;
                                            leftOriginPredictPoint.x = 0;
                                        } else if(tempLeftPredictX1 >= 1) {
                                            modified = true;
                                            leftOriginPredictPoint.x = 1;
                                        }
                                    }
                                    float tempLeftPredictY = leftOriginPredictPoint.y;
                                    if(tempLeftPredictY != -1f) {
                                        if(tempLeftPredictY <= 0) {
                                            modified = true;
                                            leftOriginPredictPoint.y = 0f;
                                        } else if(tempLeftPredictY >= 1) {
                                            modified = true;
                                            leftOriginPredictPoint.y = 1f;
                                        }
                                        leftOriginPredictPoint.y = 1f - leftOriginPredictPoint.y;
                                        if(leftOriginPredictPoint.y < 0) {
                                            leftOriginPredictPoint.y = 0;
                                        } else if(leftOriginPredictPoint.y > 1) {
                                            leftOriginPredictPoint.y = 1;
                                        }
                                    }
                                }
                                PointF rightOriginPredictPoint = rightGazeEyeInfo.getOriginPredictPoint();
                                if(rightOriginPredictPoint != null) {
                                    float tempRightPredictX = rightOriginPredictPoint.x;
                                    if(tempRightPredictX != -1f) {
                                        if(tempRightPredictX <= 0) {
                                            modified = true;
                                            rightOriginPredictPoint.x = 0;
                                        } else if(tempRightPredictX >= 1) {
                                            modified = true;
                                            rightOriginPredictPoint.x = 1;
                                        }
                                    }
                                    tempRightPredictX = rightOriginPredictPoint.y;
                                    if(tempRightPredictX != -1f) {
                                        if(tempRightPredictX <= 0) {
                                            modified = true;
                                            rightOriginPredictPoint.y = 0f;
                                        } else if(tempRightPredictX >= 1) {
                                            modified = true;
                                            rightOriginPredictPoint.y = 1f;
                                        }
                                        rightOriginPredictPoint.y = 1f - rightOriginPredictPoint.y;
                                        if(rightOriginPredictPoint.y < 0) {
                                            rightOriginPredictPoint.y = 0;
                                        } else if(rightOriginPredictPoint.y > 1) {
                                            rightOriginPredictPoint.y = 1;
                                        }
                                    }
                                }
                                // Sent only when both coordinates are not -1 and nothing was
                                // clamped. The pair is repeated three times, so x 0.4 and flipped
                                // y 0.75 give "0.4,0.75,0.4,0.75,0.4,0.75".
                                if(tempPredictX0 >= 0 && tempPredictY0 >= 0 && !modified){
                                    // The shared builder is emptied first so that no text from an
                                    // earlier frame remains.
                                    gazeTrackingPointBuilder.setLength(0);
                                    gazeTrackingPointBuilder
                                    .append(tempPredictX0)
                                    .append(',')
                                    .append(tempPredictY0)
                                    .append(',')
                                    .append(tempPredictX0)
                                    .append(',')
                                    .append(tempPredictY0)
                                    .append(',')
                                    .append(tempPredictX0)
                                    .append(',')
                                    .append(tempPredictY0);
                                    UnitySDK.gazeTrackingCallBackOptimized(gazeTrackingPointBuilder.toString());
                                }
                            } else {
                                // Absence is sent on the 17th consecutive missing frame and every
                                // 16th after that. The first missing frame resets the counter to
                                // 0, later ones raise it, and a value above 15 triggers the send
                                // and a reset.
                                if(preEyeFaceCanRecognize != 0){
                                    eyeFaceNotFindStaFreState = 0;
                                }else{
                                    eyeFaceNotFindStaFreState++;
                                }
                                if(eyeFaceNotFindStaFreState > 15){
                                    eyeFaceNotFindStaFreState = 0;
                                    UnitySDK.RecognizeFaceCallBack(0);
                                    UnitySDK.RecognizeLogoCallBack(0);
                                }
                                preEyeFaceCanRecognize = 0;
                            }

                            // lastCount is read before the increment, so the logged rate excludes
                            // the frame that closes the window. For example, with lastTime at 5000
                            // ms and a call at 6010 ms, temp is 1010, the count is logged and the
                            // window restarts at 6010.
                            int lastCount = curEyeFrame.get();
                            long temp = -1;
                            long curTime = SystemClock.elapsedRealtime();
                            long prevTime = lastTime.get();
                            if(prevTime > 0) {
                                curEyeFrame.incrementAndGet();
                                temp = curTime - prevTime;
                            } else {
                                lastTime.set(curTime);
                            }
                            if(temp >= 1000) {
                                Log.d("devtest", "dev add 眼动帧率:" + lastCount);
                                curEyeFrame.set(0);
                                lastTime.set(curTime);
                            }
                        }

                        /**
                         * 异常回调
                         */
                        @Override
                        public void onGazeTrackingAbnormality(int abnormalCode) {
                            // Abnormality codes are only logged; tracking state and presence
                            // counters are unchanged.
                            Log.i(TAG, "onGazeTrackingAbnormality code:" + abnormalCode);
                        }
                    };
                }
            }
        }
        return onGazeTrackingPredictCallback;
    }

    /**
     * Does nothing when no Unity activity is current. Otherwise the iris screen is started on the
     * UI thread with the type, ref and both feature strings as extras.
     */
    public  void openIrisActivity(int arg0,int arg1,final String leftIrlsFeature,final String rightIrlsFeature){
        Log.i(TAG, "dev add openIrisRecognitionActivity in..."+arg0);
        android.app.Activity mainActivity= UnityPlayer.currentActivity;
        if(mainActivity!=null){
            final int type = arg0;
            final int ref = arg1;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses UnityPlayer.currentActivity as read when the runnable runs on the UI
                    // thread.
                    Intent intent = new Intent(UnityPlayer.currentActivity, IrisRecognitionActivity.class);
                    intent.putExtra("type",type );
                    intent.putExtra("ref", ref);
                    intent.putExtra("leftIrlsFeature", leftIrlsFeature);
                    intent.putExtra("rightIrlsFeature", rightIrlsFeature);
                    UnityPlayer.currentActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Same as openIrisActivity but also passes userId as an extra.
     */
    public  void openIrisActivityWithUser(int arg0,int arg1,final String leftIrlsFeature,final String rightIrlsFeature,final String userId){
        Log.i(TAG, "dev add openIrisRecognitionActivity userId="+userId);
        android.app.Activity mainActivity= UnityPlayer.currentActivity;
        if(mainActivity!=null) {
            final int type = arg0;
            final int ref = arg1;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(UnityPlayer.currentActivity, IrisRecognitionActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("ref", ref);
                    intent.putExtra("userId", userId);
                    intent.putExtra("leftIrlsFeature", leftIrlsFeature);
                    intent.putExtra("rightIrlsFeature", rightIrlsFeature);
                    UnityPlayer.currentActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns true as soon as the teardown thread is started, before the stop, destroy and release
     * calls have finished. It returns false without doing anything when the agent check fails.
     */
    public synchronized boolean exitSdk() {
        Log.i("devtest", "dev add ExitRecognizeSDK.....");
        if (isAgentAuthorized()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Tracking is stopped only while it is running, and SdkFunction is
                        // destroyed before the iris database is released. Any exception is printed
                        // and ends the remaining steps.
                        if (HU200.getInstance().getGazeTrackingFunction()
                                .getGazeTrackingState() == GazeTrackingState.TRACKING) {
                            HU200.getInstance().stopFunctionRunning();
                        }
                        SdkFunction.destroy();
                        IrisDbManager.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A failure while stopping tracking is printed and does not prevent the calibration screen
     * from launching. Always returns true.
     */
    public boolean restartCalibration(String parameters) {
        try {
            if (HU200.getInstance().getGazeTrackingFunction()
                    .getGazeTrackingState() == GazeTrackingState.TRACKING) {
                HU200.getInstance().stopFunctionRunning();
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
        startCalibrateActivity();
        return true;
    }

    public boolean isAvailable() {
        if (isAgentAuthorized()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 40 when the agent check passes and 0 otherwise.
     */
    public float getDefaultDistance() {
        if (isAgentAuthorized()) {
            return 40;
        } else {
            return 0;
        }
    }

    /**
     * Returns immediately. SDK initialization, the iris list reload and the push of the list to
     * Unity happen in that order on a new thread; isCameraReady reports when the camera side is
     * usable.
     */
    public void initIris() {
        Log.i(TAG, "dev add initIm20 in");
        if(isAgentAuthorized()) {
            cameraReady = false;
            new Thread(() -> {
                // The listener is set before init2, since a module already attached can be ready
                // before init2 returns. Only onCameraReady changes state.
                SdkFunction.getInstance().setCameraConnectListener(new OnCameraConnectListener() {
                    @Override
                    public void onCameraAttach(int i, int i1) {}

                    @Override
                    public void onCameraConnected(int i, int i1) {}

                    @Override
                    public void onCameraReady(int i, int i1) {
                        cameraReady = true;
                    }

                    @Override
                    public void onCameraDetach(int i, int i1) {}

                    @Override
                    public void onCameraDisconnect(int i, int i1) {}
                });
                // The iris list is reloaded only after init2 returns and is then handed to Unity
                // through UnitySDK.getIrisList.
                SdkFunction.getInstance().init2();
                IrisDbManager.getInstance().reloadIrisList();
                UnitySDK.getIrisList();
            }).start();
        }
    }

    public boolean isCameraReady() {
        return cameraReady;
    }

    /**
     * True only when the agent id is non-null and equals "990". The id is fetched twice, once for
     * the null check and once for the comparison.
     */
    public boolean isAgentAuthorized() {
        return ToolManager.getInstance().getAgentId()!=null&&ToolManager.getInstance().getAgentId().equals("990");
    }

    /**
     * Starts PdCalibrateActivity on the UI thread; nothing happens when no Unity activity is
     * current.
     */
    public  void openPdCalibrateActivity(){
        Log.i(TAG, "dev add openPdCalibrateActivity in...");
        android.app.Activity mainActivity= UnityPlayer.currentActivity;
        if(mainActivity!=null){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(UnityPlayer.currentActivity, PdCalibrateActivity.class);
                    UnityPlayer.currentActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Clears the presence counters and the calibrate callback before installing the shared predict
     * callback and starting. It starts even if tracking is already running, and exceptions are
     * printed only.
     */
    public void startGazeTracking2() {
        try {
            preEyeFaceCanRecognize = -1;
            eyeStaFreState = 0;
            eyeFaceNotFindStaFreState = 0;
            HU200.getInstance().getGazeTrackingFunction()
                    .setGazeTrackingCalibrateCallback(null);
            HU200.getInstance().getGazeTrackingFunction()
                    .setGazeTrackingPredictCallback(getPredictCallback());
            Result result = HU200.getInstance().getGazeTrackingFunction()
                    .startGazeTracking();
            Log.i(TAG, "startGazeTracking result:" + result.getCode() + ",msg:" + result.getMsg());
            switch (result.getCode()) {
                case 0:
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * The counters are reset on the UI thread just before GazeTrackingActivity starts, so the
     * first frame after calibration reports presence afresh.
     */
    public void startCalibrateActivity() {
        Log.i(TAG, "dev add startCalibrate in");
        android.app.Activity mainActivity = UnityPlayer.currentActivity;
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    preEyeFaceCanRecognize = -1;
                    eyeStaFreState = 0;
                    eyeFaceNotFindStaFreState = 0;
                    UnityPlayer.currentActivity.startActivity(
                            new Intent(UnityPlayer.currentActivity, GazeTrackingActivity.class));
                }
            });
        }

    }

    /**
     * Reused by the predict callback for every gaze string it sends.
     */
    private final StringBuilder gazeTrackingPointBuilder = new StringBuilder(64);

    /**
     * Counters are reset before the state check, so even when tracking is already running the next
     * frame re-reports presence.
     */
    public void startGazeTrackingIfIdle() {
        try {
            preEyeFaceCanRecognize = -1;
            eyeStaFreState = 0;
            eyeFaceNotFindStaFreState = 0;
            if (HU200.getInstance()
                    .getGazeTrackingFunction().getGazeTrackingState() == GazeTrackingState.TRACKING) {
                return;
            }
            HU200.getInstance().getGazeTrackingFunction()
                    .setGazeTrackingCalibrateCallback(null);
            HU200.getInstance().getGazeTrackingFunction()
                    .setGazeTrackingPredictCallback(getPredictCallback());
            Result result = HU200.getInstance()
                    .getGazeTrackingFunction().startGazeTracking();
            Log.i(TAG, "startGazeTracking result:" + result.getCode() + ",msg:" + result.getMsg());
            // Unlike startGazeTracking2, the start result code is passed to Unity, with an empty
            // first argument.
            UnitySDK.RegisterCallBack("", result.getCode());
            switch (result.getCode()) {
                case 0:
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }
}
