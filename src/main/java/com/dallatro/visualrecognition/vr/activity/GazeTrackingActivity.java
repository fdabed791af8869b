package com.dallatro.visualrecognition.vr.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.data.result.Result;
import com.zalsario.eyedetect.single.entity.DetectResult;
import com.zalsario.gazetracker.vr.constant.DefaultConstant;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeInfo;
import com.zalsario.gazetracker.vr.entity.CalibratePoint;
import com.zalsario.hu200.bean.GazeTrackingCalibrateData;
import com.zalsario.hu200.bean.GazeTrackingCalibrateDataLoad;
import com.zalsario.hu200.callback.OnGazeTrackingCalibrateCallback;
import com.zalsario.hu200.callback.OnGazeTrackingPredictCallback;
import com.zalsario.hu200.callback.OnIrEchoEyeDetectCallback;
import com.zalsario.hu200.constants.FunctionType;
import com.zalsario.hu200.listener.OnDistanceListener;
import com.zalsario.module.callback.OnDualIrEchoCallback;
import com.zalsario.module.callback.OnDualIrisCallback;
import com.zalsario.module.vr.fun.gazetracking.bean.EyeReferenceRange;
import com.zalsario.module.vr.fun.gazetracking.bean.SingleEyeReferenceRange;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.zalsario.pools.array.ByteArrayPools;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.UnitySDK;
import com.dallatro.visualrecognition.calibration.GazeCalibrationPresentation;
import com.dallatro.visualrecognition.calibration.PresentationBase;
import com.dallatro.visualrecognition.config.KernelSize;
import com.dallatro.visualrecognition.config.MergeMode;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.dialog.CalibrateDataDialog;
import com.dallatro.visualrecognition.dialog.RegisterInputDialog;
import com.dallatro.visualrecognition.dialog.TipsDialog;
import com.dallatro.visualrecognition.gaze2.GazeTrackingManager;
import com.dallatro.visualrecognition.hardware.motor.MotorController;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.CircleShow;
import com.dallatro.visualrecognition.gaze.FourValueHolder;
import com.dallatro.visualrecognition.gaze.FrameData;
import com.dallatro.visualrecognition.gaze.LimitPoint;
import com.dallatro.visualrecognition.gaze.MappingPoint;
import com.dallatro.visualrecognition.gaze.SevenFloatState;
import com.dallatro.visualrecognition.gaze.TimedValue;
import com.dallatro.visualrecognition.units.AppSettings;
import com.dallatro.visualrecognition.units.BitmapUtils;
import com.dallatro.visualrecognition.units.FileUtils;
import com.dallatro.visualrecognition.databinding.ActivityGazeTracking2Binding;
import com.dallatro.visualrecognition.vr.base.activity.AppBaseActivity;
import com.dallatro.visualrecognition.vr.room.AppRoomDatabase;
import com.dallatro.visualrecognition.vr.room.CalibrateData;
import com.dallatro.visualrecognition.vr.room.CalibrateDataDao;
import com.dallatro.visualrecognition.vr.view.GazeCalibrationView;
import com.dallatro.visualrecognition.vr.view.GazePredictView;
import com.dallatro.visualrecognition.vr.viewModel.GazeTrackingViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gaze tracking feature Activity
 *
 */
public class GazeTrackingActivity extends AppBaseActivity {

    private static final String TAG = "GazeTrackingActivity";

    /**
     * Message codes dispatched by handleCalibrateMessage on the main handler. MSG_START_CALIBRATE
     * is posted by scheduleCalibrate, MSG_CALIBRATE_ABNORMAL by scheduleAbnormalCheck, and
     * MSG_APPLY_NEXT_CALIBRATE_POINT by the point-completed callback, which puts the index of the
     * finished point in arg1.
     */
    private static final int MSG_START_CALIBRATE = 10000;
    private static final int MSG_CALIBRATE_ABNORMAL = 10001;
    private static final int MSG_TRACKING_CHECK = 10002;
    private static final int MSG_PRE_SHOW_IRIS_EYE_RANGE = 10003;
    private static final int MSG_APPLY_NEXT_CALIBRATE_POINT = 10004;
    /**
     * Default prediction display mode.
     */
    private final MergeMode defaultPredictType = MergeMode.DOUBLE;
    /**
     * Main-thread handler for calibration messages.
     */
    private Handler mainHandler = null;

    /**
     * Base directory for saved calibration images.
     */
    private String calibrateDir;
    /**
     * Binding instance
     */
    private ActivityGazeTracking2Binding binding;
    /**
     * ViewModel instance
     */
    private GazeTrackingViewModel viewModel;
    /**
     * Calibration counter, reset when a calibration starts.
     */
    private final AtomicInteger calibrateCount = new AtomicInteger(-1);
    /**
     * Whether onResume has been seen once.
     */
    private AtomicBoolean hasResumed = new AtomicBoolean(false);
    /**
     * Whether a calibration data registration is in progress.
     */
    private AtomicBoolean registering = new AtomicBoolean(false);
    /**
     * Result of the latest calibration run. The frame type holds the SDK result code, where 0
     * means the bytes are usable. The primary bytes hold data from tracking types 1 to 3, the
     * secondary bytes hold left-eye data from type 4, and the tertiary bytes hold right-eye data
     * from type 5. getCalibrateData turns this into a record that can be saved.
     */
    private FrameData functionCalibrateData = null;
    /**
     * Whether saved calibration data is being loaded.
     */
    private AtomicBoolean loadingCalibrateData = new AtomicBoolean(false);
    /**
     * Flag indicating calibration images should be saved.
     */
    private AtomicBoolean saveImageEnabled = new AtomicBoolean(false);
    /**
     * Wall-clock millis of the last gamepad, D-pad or joystick event swallowed by dispatchKeyEvent
     * or dispatchTouchEvent. The frame click listener ignores any click that arrives within 500 ms
     * of it.
     */
    private AtomicLong lastTouchTime = new AtomicLong(0);
    /**
     * Current calibration point index.
     */
    private int calibratePointIndex = -1;
    /**
     * Reusable frame buffers that onIrisFrame refills with each eye's iris image. The same
     * instances are handed to every view and presentation, the left one in the indicator slot and
     * the right one in the marker slot.
     */
    private CameraFrameBuffer leftEyeFrame = new CameraFrameBuffer();
    private CameraFrameBuffer rightEyeFrame = new CameraFrameBuffer();
    /**
     * Per-eye pupil state shared with the views. Values one to four are image width, image height
     * and pupil centre x and y. showCalibrateEye also fills values five to seven with pupil width,
     * height and angle, while onEyeDetectResult sets only the first four.
     */
    private SevenFloatState leftEyeInfo = new SevenFloatState();
    private SevenFloatState rightEyeInfo = new SevenFloatState();

    /**
     * Left eye reference range for display.
     */
    private CircleShow leftReferenceRange = null;
    /**
     * Right eye reference range for display.
     */
    private CircleShow rightReferenceRange = null;

    /**
     * tipsHelper carries the tip text that showTips updates. showPresentation hands it to both the
     * secondary display and the calibration view, so one update reaches both.
     */
    private TimedValue tipsHelper = null;
    /**
     * calibrationTarget is the active calibration point, carrying its allowed distance, allowed
     * angle and base angle. gazeCursor is the normalized pupil position that updateGazeCursor
     * moves and that stopIrEchoEyeDetect resets.
     */
    private LimitPoint calibrationTarget = null;
    private MappingPoint gazeCursor = null;
    private FourValueHolder predictTracker = null;

    /**
     * These four fields hold the smoothed cursor position plus the start time and frame count of
     * the current steady stretch, which updateGazeCursor uses to decide when the eye has held
     * still. A value of -1 means there is no reference yet, so the next valid frame starts a new
     * stretch.
     */
    private float lastPupilX = -1;
    private float lastPupilY = -1;
    private long stableStartTime = -1L;
    private long stableFrameCount = -1L;
    /**
     * Volatile because getEyeDetectCallback creates it with double-checked locking on the
     * activity. onDestroy clears it after removing the SDK eye-detect callback.
     */
    private volatile OnIrEchoEyeDetectCallback eyeDetectCallback = null;

    /**
     * Current prediction display mode. updateTrackingType resets it to defaultPredictType whenever
     * the selected eye value changes.
     */
    private MergeMode predictShowType = defaultPredictType;
    /**
     * Presentation on the display of the selected live-video route. showPresentation creates it
     * once and reuses it afterwards, and most updates check isShowing before drawing on it.
     */
    private GazeCalibrationPresentation secondaryDisplay = null;

    // Calibration data list dialog
    private CalibrateDataDialog calibrateListDialog = null;
    // The list the dialog holds now, which its delete listener acts on
    private List<CalibrateData> calibrateDataList;
    // Name input dialog
    private RegisterInputDialog nameInputDialog;
    /**
     * Distance callback listener.
     */
    private volatile OnDistanceListener distanceListener = null;
    /**
     * Created lazily by getIrisCallback and registered in startCamera. onDestroy unregisters it
     * from SdkFunction before clearing the field.
     */
    private volatile OnDualIrisCallback irisCallback = null;
    /**
     * Calibration callback listener.
     */
    private volatile OnGazeTrackingCalibrateCallback calibrateCallback = null;
    /**
     * Gaze tracking prediction callback listener.
     */
    private volatile OnGazeTrackingPredictCallback predictCallback = null;

    /**
     * Gates both onBackPressed and the back icon. setCalibrateVisible sets it false while the
     * camera starts and calibration runs, and true again when starting fails, when no points are
     * left or when a reset fails.
     */
    private boolean canExit = true;
    /**
     * Set by onBackPressed. While it is true, onPause leaves the tip audio and start timer for
     * onDestroy, and onUserLeaveHint does not call finish itself.
     */
    private boolean backPressed = false;
    /**
     * True from onCreate or onResume until onPause or onDestroy. The calibration callbacks check
     * it before showing eye data or advancing to the next point.
     */
    private boolean active = false;
    /**
     * Main-looper handler that drives fpsRunnable. fpsRunnable counts its own runs rather than
     * camera frames, so the FPS it shows tracks how often the main thread gets to run it.
     */
    private Handler frameHandler;  // Handle frame rate handler
    private long fpsStartTime;
    private int frameCount;    // Frame rate counter
    private Runnable fpsRunnable; // FPS update task
    /**
     * Plays the bundled calibration tip sound once from onCreate. It releases itself on
     * completion, and onPause or onDestroy release it earlier if it is still set.
     */
    private MediaPlayer tipsPlayer;
    private PresentationBase secondaryPresenter;
    private Timer startTimer; // Timer to delay calibration start
    /**
     * The pending delayed finish after a successful calibration. It is kept in a field so a second
     * success replaces it and onDestroy can remove it from mainHandler.
     */
    private Runnable finishRunnable = null;

    /**
     * Counters for the once-per-second iris frame rate log in the iris callback. A start time of 0
     * means the first frame has not arrived yet.
     */
    private AtomicInteger irisFrameCount = new AtomicInteger();
    private AtomicLong irisFrameStartTime = new AtomicLong();

    /**
     * Per-point counter for saved calibration images. It restarts at 0 whenever showCalibrateEye
     * sees a calibratePointIndex different from lastCalibratePointIndex, so file names number from
     * 0001 again for each point.
     */
    private AtomicInteger calibrateSaveIndex = new AtomicInteger(0);
    private AtomicInteger lastCalibratePointIndex = new AtomicInteger(-1);
    /**
     * Non-cancelable tips dialog, built lazily by getCalibrateDialog. While it shows,
     * updateGazeCursor skips all cursor work.
     */
    private TipsDialog calibrateDialog = null;

    /**
     * Closes the camera and detaches the iris and IR echo callbacks, so no frames reach this
     * activity until startCamera attaches them again. startGazeTracking calls it before switching
     * function.
     */
    private void stopCamera() {
        SdkFunction.getInstance().closeCamera2();
        Log.i(TAG, "stopCamera");
        SdkFunction.getInstance().setIrisCallback(null);
        SdkFunction.getInstance().setIrEchoCallback(null);
    }

    /**
     * Turns off IR echo eye detection and clears the cursor and the steady-stretch state. The next
     * startIrEchoEyeDetect therefore begins with no reference, and updateGazeCursor must see a
     * fresh steady stretch before it schedules calibration.
     */
    private void stopIrEchoEyeDetect() {
        Log.d(TAG, "stopIrEchoEyeDetect");
        SdkFunction.getInstance().setIrEchoEyeDetectEnable2(false);
        SdkFunction.getInstance().setIrEchoEyeDetectCallback(null);
        if (gazeCursor != null) {
            gazeCursor.reset();
        }
        lastPupilX = -1;
        lastPupilY = -1;
        stableStartTime = -1;
        stableFrameCount = -1;
    }

    /**
     * Cancel the tracking check timeout.
     */
    private void cancelTrackingCheck() {
        // getMainHandler returns null only when no looper is found, and in that case nothing can
        // be pending.
        Handler handler = getMainHandler();
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_TRACKING_CHECK);
    }

    /**
     * Schedule the next calibration step from the main handler.
     */
    private void scheduleCalibrate() {
        Handler handler = getMainHandler();
        if (handler == null) {
            return;
        }
        // Called on every steady, aligned frame. The hasMessages check means only the first such
        // frame posts MSG_START_CALIBRATE, so later frames do not keep pushing the 2000 ms
        // countdown back. startCalibrate and startCalibratePoint remove the message, which rearms
        // this path.
        if (handler.hasMessages(MSG_START_CALIBRATE)) {
            return;
        }
        // Shows the calibration tip with duration -1 after 300 ms. startCalibrate then runs 2000
        // ms later unless the message is removed first.
        showTips(getString(R.string.gaze_calibration_tips), -1, 300);
        handler.sendEmptyMessageDelayed(MSG_START_CALIBRATE, 2000);
    }

    /**
     * Display the given value in the value text view.
     *
     * @param countdown value to show; null (no smooth level reported yet) shows nothing
     */
    private void showCountdown(Integer countdown) {
        if (countdown == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // tvValue1 shows the smooth level held in registerCount, which the plus and minus
                // buttons change in steps of one through adjustSmoothLevel.
                binding.tvValue1.setText(String.valueOf(countdown));
            }
        });
    }

    /**
     * Turns the raw pupil centres from one eye-detect frame into a normalized cursor and checks
     * whether it has held still on the target. It then either schedules calibration or draws the
     * cursor relative to the target. Callers pass -1 for an eye that was not detected, and every
     * eye check below requires coordinates above 0. This is the only method that reads and updates
     * the steady-stretch fields.
     */
    private void updateGazeCursor(int imageWidth, int imageHeight, float leftEyeX, float leftEyeY, float rightEyeX, float rightEyeY) {
        try {
            // While the calibration dialog shows, frames are dropped entirely, so the
            // steady-stretch state keeps its last values until the dialog closes.
            if (calibrateDialog != null && calibrateDialog.isShowing()) {
                return;
            }

            // Copied to a local because onDestroy can null the field. Further down, the local
            // itself may be set to null on purpose.
            MappingPoint cursor = gazeCursor;
            if (cursor == null) {
                return;
            }

            View view = getCurrentView();
            GazeCalibrationView calibrateView = null;
            GazePredictView predictView = null;
            if (view instanceof GazeCalibrationView) {
                calibrateView = (GazeCalibrationView) view;
            } else if (view instanceof GazePredictView) {
                predictView = (GazePredictView) view;
            }

            final PresentationBase presentation = secondaryPresenter;

            LimitPoint target = calibrationTarget;
            CircleShow leftRange = leftReferenceRange;
            CircleShow rightRange = rightReferenceRange;
            // Tracking types as this method uses them: 3 uses both eyes, 1 and 4 the left eye, and
            // 2 and 5 the right eye. Any other type, or missing coordinates, resets the cursor.
            int trackingType = AppSettings.getInstance().getGazeTrackingType();

            // With both eyes, the cursor is the mean pupil position normalized by one image. The
            // angle treats the right image as placed one image width to the right of the left one.
            // Example: width 640, left (300, 240) and right (340, 250) give x = 320 / 640 = 0.5, y
            // = 245 / height, and angle = atan2(10, 340 + 640 - 300 = 680), about 0.84 degrees.
            if (trackingType == 3 && leftEyeX > 0 && leftEyeY > 0 && rightEyeX > 0 && rightEyeY > 0) {
                float avgX = (leftEyeX + rightEyeX) / 2f / imageWidth;
                float avgY = (leftEyeY + rightEyeY) / 2f / imageHeight;
                float angle = (float) ((float) Math.atan2(rightEyeY - leftEyeY, rightEyeX + imageWidth - leftEyeX) * (180 / Math.PI));
                cursor.update(avgX, avgY, angle, false);
            } else if ((trackingType == 1 || trackingType == 4) && leftEyeX > 0 && leftEyeY > 0) {
                cursor.update(leftEyeX / imageWidth, leftEyeY / imageHeight, 0, false);
            } else if ((trackingType == 2 || trackingType == 5) && rightEyeX > 0 && rightEyeY > 0) {
                cursor.update(rightEyeX / imageWidth, rightEyeY / imageHeight, 0, false);
            } else {
                cursor.reset();
            }

            if (cursor.isValid()) {
                // The aim defaults to the image centre (0.5, 0.5). When reference circles are
                // visible it becomes the midpoint of both circle centres, or the centre of the
                // only visible circle.
                float targetX = 0.5f;
                float targetY = 0.5f;

                if (leftRange != null && leftRange.isVisible() && rightRange != null && rightRange.isVisible()) {
                    targetX = (leftRange.getPointX() + rightRange.getPointX()) / 2f;
                    targetY = (leftRange.getPointY() + rightRange.getPointY()) / 2f;
                } else if (leftRange != null && leftRange.isVisible()) {
                    targetX = leftRange.getPointX();
                    targetY = leftRange.getPointY();
                } else if (rightRange != null && rightRange.isVisible()) {
                    targetX = rightRange.getPointX();
                    targetY = rightRange.getPointY();
                }

                float cursorX = cursor.getX();
                float cursorY = cursor.getY();
                float cursorAngle = cursor.getAngle();

                // Euclidean distance in normalized units between the cursor and the aim. Example:
                // cursor (0.56, 0.58) against aim (0.5, 0.5) gives 0.1, exactly at the default
                // limit.
                float deltaX = cursorX - targetX;
                float deltaY = cursorY - targetY;
                double distance = Math.abs(Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)));

                // A calibration point counts as active only when its index is above 0.
                // startCalibratePoint sets the index, and startCalibrate sets it back to -1 on
                // failure. Without an active point, the fixed limits of 0.1 distance and 5 degrees
                // around angle 0 apply.
                boolean targetDbActive = calibratePointIndex > 0;
                float allowDistance = 0.1f;
                float allowAngle = 5f;
                float targetBaseAngle = 0f;
                if (targetDbActive && target != null) {
                    allowDistance = target.getAllowDistance();
                    allowAngle = target.getAllowAngle();
                    targetBaseAngle = target.getAngle();
                }

                // The angle difference uses plain subtraction, so the cursor angle and the target
                // angle from startCalibratePoint must be measured in the same side-by-side frame.
                float angleDiff = Math.abs(cursorAngle - targetBaseAngle);

                float lastX = lastPupilX;
                float lastY = lastPupilY;
                long stableStart = stableStartTime;
                // Movement since the smoothed position. A jump of more than 0.06 normalized units,
                // or having no reference yet (the -1 values), starts a new steady stretch.
                double moveDistance = Math.sqrt(Math.pow(cursorX - lastX, 2) + Math.pow(cursorY - lastY, 2));
                long now = SystemClock.elapsedRealtime();

                if (lastX <= 0 || lastY <= 0 || stableStart <= 0 || moveDistance > 0.06f) {
                    lastPupilX = cursorX;
                    lastPupilY = cursorY;
                    stableStartTime = now;
                    stableFrameCount = 0;
                } else {
                    // Otherwise the reference is pulled halfway towards the new sample and the
                    // stretch grows by one frame. Example: reference 0.50 and sample 0.52 give a
                    // new reference of 0.51.
                    lastPupilX = (lastX + cursorX) / 2f;
                    lastPupilY = (lastY + cursorY) / 2f;
                    stableFrameCount += 1;
                }

                long frames = stableFrameCount;
                long stableDuration = now - stableStartTime;
                // Steady means more than 20 close frames, or more than 5 close frames spanning
                // over 1000 ms. Example: with frames 33 ms apart, the 21st close frame comes after
                // about 0.7 s and passes the first test. With frames 200 ms apart, the 6th close
                // frame comes after 1.2 s and passes the second test.
                boolean stable = frames > 20 || (frames > 5 && stableDuration > 1000);

                // Within the distance limit and steady. With an active point and a matching angle,
                // the cursor snaps onto the target. With the wrong angle, it is drawn at the
                // target plus the offset, so the views show how far off the eye is.
                if (stable && distance <= allowDistance) {
                    boolean angleMatched = angleDiff <= allowAngle;
                    if (targetDbActive && target != null) {
                        if (angleMatched) {
                            cursor.update(target.getX(), target.getY(), cursorAngle, true);
                        } else {
                            cursor.update(target.getX() + deltaX, target.getY() + deltaY, cursorAngle, false);
                        }
                    }
                    // Only a matching angle starts calibration. Without an active point the local
                    // cursor is cleared, so every view below receives null instead of the cursor
                    // for this frame.
                    if (angleMatched) {
                        scheduleCalibrate();
                        if (!targetDbActive) {
                            cursor = null;
                        }
                    } else if (targetDbActive && !GazeTrackingManager.getInstance().isDataPaused()) {
                        GazeTrackingManager.getInstance().pauseDataProcessing();
                        startIrEchoEyeDetect();
                    }
                } else {
                    // Not yet steady, or too far away. The cursor is shown relative to the target,
                    // and with an active point data processing is paused in the same once-only
                    // way.
                    if (targetDbActive && target != null) {
                        cursor.update(target.getX() + deltaX, target.getY() + deltaY, cursorAngle, false);
                    }
                    if (targetDbActive && !GazeTrackingManager.getInstance().isDataPaused()) {
                        GazeTrackingManager.getInstance().pauseDataProcessing();
                        startIrEchoEyeDetect();
                    }
                }
            }

            // Each available surface gets the same cursor object, or null when it was cleared
            // above.
            if (secondaryDisplay != null) {
                secondaryDisplay.setIndicator(cursor);
            }
            if (presentation != null) {
                presentation.setIndicator(cursor);
            }
            if (calibrateView != null) {
                calibrateView.setPointerIndicator(cursor);
            }
            if (predictView != null) {
                predictView.setIndicator(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedule abnormality detection.
     *
     * @param timeout timeout in milliseconds
     */
    private void scheduleAbnormalCheck(long timeout) {
        // Any earlier pending check is removed first, so only the latest timeout counts.
        // startCalibrate arms it for 3000 ms, and the point-completed callback cancels it.
        cancelAbnormalCheck();
        Handler handler = getMainHandler();
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_CALIBRATE_ABNORMAL, timeout);
    }

    /**
     * Handle handler messages for calibration.
     *
     * @param msg handler message
     */
    private void handleCalibrateMessage(Message msg) {
        if (msg == null) {
            return;
        }
        int what = msg.what;
        if (what == MSG_START_CALIBRATE) {
            startCalibrate();
        } else if (what == MSG_CALIBRATE_ABNORMAL) {
            // A late timeout after calibration has moved on is ignored. Only a run still in
            // CALIBRATING pauses data processing and offers a retry.
            GazeTrackingState gazeTrackingState = GazeTrackingManager.getInstance().getTrackingState();
            if (gazeTrackingState != GazeTrackingState.CALIBRATING) {
                return;
            }
            GazeTrackingManager.getInstance().pauseDataProcessing();
            String abnormalityTips = getString(R.string.calibrate_abnormality);
            showAbnormalRetry(abnormalityTips);
        } else if (what == MSG_TRACKING_CHECK) {
            GazeTrackingState gazeTrackingState = GazeTrackingManager.getInstance().getTrackingState();
            // Fires onTrackingAbnormal only while the state is TRACKING or TRACKING_LOAD_DATA; any
            // other state drops the message.
            boolean isTracking = gazeTrackingState == GazeTrackingState.TRACKING || gazeTrackingState == GazeTrackingState.TRACKING_LOAD_DATA;
            if (!isTracking) {
                return;
            }
            onTrackingAbnormal();
        } else if (what == MSG_PRE_SHOW_IRIS_EYE_RANGE) {
            startIrEchoEyeDetect();
        } else if (what == MSG_APPLY_NEXT_CALIBRATE_POINT) {
            // arg1 carries the index of the point just completed, so the farthest-point strategy
            // can measure distances from it.
            selectNextCalibratePoint(msg.arg1);
        }
    }

    /**
     * Callback on new iris frame.
     *
     * @param leftIris  left eye iris image
     * @param rightIris right eye iris image
     */
    private void onIrisFrame(IrisImage leftIris, IrisImage rightIris) {
        // Called for each iris frame from the iris callback. Each eye's image is written into its
        // reusable buffer, and that buffer is pushed to the secondary display, the secondary
        // presenter and the current preview view.
        if (leftIris == null && rightIris == null) {
            return;
        }
        byte[] leftData = null;
        View currentView = getCurrentView();
        if (leftIris != null) {
            try {
                leftData = leftIris.getImageData();
                int imageWidth = leftIris.getWidth();
                int imageHeight = leftIris.getHeight();
                int imageType = leftIris.getImageType();
                if (leftEyeFrame != null) {
                    leftEyeFrame.putFrame(imageType, leftData, imageWidth, imageHeight);
                }
                if (secondaryDisplay != null && secondaryDisplay.isShowing()) {
                    secondaryDisplay.setIndicator(leftEyeFrame);
                }
                if (secondaryPresenter != null) {
                    secondaryPresenter.setIndicator(leftEyeFrame);
                }
                if (currentView instanceof GazeCalibrationView) {
                    ((GazeCalibrationView) currentView).setLeftImage(leftEyeFrame);
                } else if (currentView instanceof GazePredictView) {
                    ((GazePredictView) currentView).setLeftImage(leftEyeFrame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The image array goes back to ByteArrayPools as soon as this block ends, even
                // after an exception, so no code here may hold on to leftData afterwards.
                ByteArrayPools.getInstance().recycle(leftData);
            }
        }
        byte[] rightData = null;
        if (rightIris != null) {
            try {
                rightData = rightIris.getImageData();
                int imageWidth = rightIris.getWidth();
                int imageHeight = rightIris.getHeight();
                int imageType = rightIris.getImageType();
                if (rightEyeFrame != null) {
                    rightEyeFrame.putFrame(imageType, rightData, imageWidth, imageHeight);
                }
                if (secondaryDisplay != null && secondaryDisplay.isShowing()) {
                    secondaryDisplay.setMarker(rightEyeFrame);
                }
                if (secondaryPresenter != null) {
                    secondaryPresenter.setMarker(rightEyeFrame);
                }
                if (currentView instanceof GazeCalibrationView) {
                    ((GazeCalibrationView) currentView).setRightImage(rightEyeFrame);
                } else if (currentView instanceof GazePredictView) {
                    ((GazePredictView) currentView).setRightImage(rightEyeFrame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ByteArrayPools.getInstance().recycle(rightData);
            }
        }
    }

    /**
     * Display calibration eye details.
     *
     * @param leftEye  left eye calibration info
     * @param rightEye right eye calibration info
     */
    private void showCalibrateEye(CalibrateEyeInfo leftEye, CalibrateEyeInfo rightEye) {
        Log.i(TAG, "showCalibrateEye leftEye:" + leftEye + ",rightEye:" + rightEye);

        // Runs for each calibration eye-data callback while active. It refreshes the seven-value
        // pupil state for each eye and draws it. While image saving is on, it also writes each eye
        // image as a BMP under the current run's folder.
        boolean isSaveImage = this.saveImageEnabled.get();
        View currentView = getCurrentView();
        GazeCalibrationView calibrateView = null;

        if (currentView instanceof GazeCalibrationView) {
            calibrateView = (GazeCalibrationView) currentView;
        }

        IrImage leftImage = null;
        IrImage rightImage = null;

        // Process left eye
        if (leftEye != null) {
            leftImage = leftEye.getIrImage();
            PointF pupilCenter = leftEye.getPupilCenter();
            // A missing image or pupil centre clears the eye state instead of keeping stale
            // values.
            if (leftImage == null || pupilCenter == null) {
                leftEyeInfo.reset();
            } else {
                leftEyeInfo.setFirstValue(leftImage.getWidth());
                leftEyeInfo.setSecondValue(leftImage.getHeight());
                leftEyeInfo.setThirdValue(pupilCenter.x);
                leftEyeInfo.setFourthValue(pupilCenter.y);
                leftEyeInfo.setFifthValue(leftEye.getPupilWidth());
                leftEyeInfo.setSixthValue(leftEye.getPupilHeight());
                leftEyeInfo.setSeventhValue(leftEye.getPupilAngle());
            }

            // Update display
            if (secondaryDisplay != null) {
                secondaryDisplay.setIndicator(leftEyeInfo);
            }

            if (calibrateView != null) {
                calibrateView.setLeftGazeMarker(leftEyeInfo);
            }
        }

        // Process right eye
        if (rightEye != null) {
            rightImage = rightEye.getIrImage();
            PointF pupilCenter = rightEye.getPupilCenter();
            if (rightImage == null || pupilCenter == null) {
                rightEyeInfo.reset();
            } else {
                rightEyeInfo.setFirstValue(rightImage.getWidth());
                rightEyeInfo.setSecondValue(rightImage.getHeight());
                rightEyeInfo.setThirdValue(pupilCenter.x);
                rightEyeInfo.setFourthValue(pupilCenter.y);

                rightEyeInfo.setFifthValue(rightEye.getPupilWidth());
                rightEyeInfo.setSixthValue(rightEye.getPupilHeight());
                rightEyeInfo.setSeventhValue(rightEye.getPupilAngle());
            }

            // Update display
            if (secondaryDisplay != null) {
                secondaryDisplay.setMarker(rightEyeInfo);
            }

            if (calibrateView != null) {
                calibrateView.setRightGazeMarker(rightEyeInfo);
            }
        }

        // Handle image saving
        if (isSaveImage && (leftImage != null || rightImage != null)) {
            // calibratePointIndex is read once, so the counter reset and the label lookup use the
            // same point.
            final int calibratePointIndex1 = calibratePointIndex;
            // A new point restarts the numbering. Example: frames at one point produce 0001, 0002
            // and 0003, and the first frame at the next point is 0001 again.
            if (lastCalibratePointIndex.get() != calibratePointIndex) {
                calibrateSaveIndex.set(0);
                lastCalibratePointIndex.set(calibratePointIndex1);
            }
            int index = calibrateSaveIndex.incrementAndGet();
            // Zero-padded to four digits, so index 7 becomes 0007 and the files sort in order.
            String fileName = String.format("%04d", index);
            String labelName = GazeTrackingManager.getInstance().getPointLabel(calibratePointIndex1);
            // Points without a label are not saved. Files go to
            // calibrateDir/calibrate/label/NNNN_left.bmp and NNNN_right.bmp, and calibrateDir gets
            // a new timestamped folder on each startPreCalibrate.
            if (!TextUtils.isEmpty(labelName)) {
                String savePath = calibrateDir + File.separator + "calibrate" + File.separator + labelName;
                if (leftImage != null) {
                    byte[] leftBmpBytes = BitmapUtils.toBmp(leftImage.getImageData(), leftImage.getWidth(), leftImage.getHeight());
                    FileUtils.writeBytes(savePath, fileName + "_left.bmp", leftBmpBytes);
                }
                if (rightImage != null) {
                    byte[] rightBmpBytes = BitmapUtils.toBmp(rightImage.getImageData(), rightImage.getWidth(), rightImage.getHeight());
                    FileUtils.writeBytes(savePath, fileName + "_right.bmp", rightBmpBytes);
                }
            }
        }
    }

    /**
     * Start a calibration point.
     *
     * @param point calibration point
     */
    private void startCalibratePoint(CalibratePoint point) {
        // Makes the given point the active target. It records the index, re-enables gaze judging,
        // cancels any pending start, and loads the target with fixed limits of 5 degrees and 0.1
        // distance. It then shows the point and restarts eye detection, so updateGazeCursor can
        // wait for the eye to settle on it.
        calibratePointIndex = point.getIndex();
        GazeTrackingManager.getInstance().enableGazeJudge();

        Handler handler = getMainHandler();
        if (handler != null) {
            // A start countdown left over from the previous point must not fire against the new
            // one.
            handler.removeMessages(MSG_START_CALIBRATE);
        }

        // Initialize calibration target
        LimitPoint target = calibrationTarget;
        if (target == null) {
            target = new LimitPoint();
            calibrationTarget = target;
        }
        target.setIndex(point.getIndex());
        target.setX(point.getX());
        target.setY(point.getY());
        target.setAllowAngle(5.0f);
        target.setAllowDistance(0.1f);

        // Calculate angle relative to reference ranges
        CircleShow leftRange = leftReferenceRange;
        CircleShow rightRange = rightReferenceRange;
        float angle = 0;
        if (leftRange != null && leftRange.isVisible() && rightRange != null && rightRange.isVisible()) {
            float leftPointX = leftRange.getPointX();
            float leftPointY = leftRange.getPointY();
            float rightPointX = rightRange.getPointX();
            float rightPointY = rightRange.getPointY();

            // Reference circles are normalized per eye image, so adding 1 places the right circle
            // one image width to the right. This matches the imageWidth offset that
            // updateGazeCursor uses for the cursor angle. Example: left (0.5, 0.5) and right (0.5,
            // 0.52) give atan2(0.02, 1.0), about 1.15 degrees. Without both circles visible, the
            // target angle stays 0.
            rightPointX += 1;
            angle = (float) ((float) Math.atan2(rightPointY - leftPointY, rightPointX - leftPointX) * (180 / Math.PI));
        }
        target.setAngle(angle);

        // Update UI
        View currentView = getCurrentView();
        GazeCalibrationView calibrateView = null;
        if (currentView instanceof GazeCalibrationView) {
            calibrateView = (GazeCalibrationView) currentView;
        }

        if (calibrateView != null) {
            calibrateView.setGazePoint(target.getX(), target.getY());
            calibrateView.setBgColor(0);
        }

        if (secondaryDisplay != null) {
            secondaryDisplay.setGazePoint(target.getX(), target.getY());
            secondaryDisplay.setBgColor(0);
        }

        // Start eye detection
        startIrEchoEyeDetect();
    }

    /**
     * Update gaze tracking state in ViewModel.
     *
     * @param state new gaze state
     */
    private void updateState(GazeTrackingState state) {
        // postValue lets this run from any thread. The calibrated flag is read fresh from the
        // manager on every state change.
        viewModel.gazeState.postValue(state);

        boolean calibrated = GazeTrackingManager.getInstance().isCalibrateCompleted();
        viewModel.calibrated.postValue(calibrated);
    }

    /**
     * Change prediction display mode.
     *
     * @param mode      target mode
     * @param fromTouch whether change was from touch
     */
    private void setPredictShowType(MergeMode mode, boolean fromTouch) {
        this.predictShowType = mode;

        final PresentationBase presentation = secondaryPresenter;
        if (presentation != null) {
            presentation.setPredictShowType(mode);
        }

        View currentView = getCurrentView();
        GazePredictView predictView = null;
        if (currentView instanceof GazePredictView) {
            predictView = (GazePredictView) currentView;
        }

        if (predictView != null) {
            predictView.setPredictShowType(mode);
        }

        // Radio buttons are checked only for changes that did not come from the radio group
        // itself, so the group's own change is not pushed back into it.
        if (!fromTouch) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    RadioButton button;
                    if (mode == MergeMode.LEFT) {
                        button = binding.radioOption7;
                    } else if (mode == MergeMode.RIGHT) {
                        button = binding.radioOption8;
                    } else if (mode == MergeMode.DOUBLE) {
                        button = binding.radioOption9;
                    } else if (mode == MergeMode.MERGE) {
                        button = binding.radioOption10;
                    } else {
                        // Unknown modes leave the buttons as they are.
                        return;
                    }
                    button.setChecked(true);
                }
            });
        }
    }

    /**
     * Register calibration data.
     *
     * @param pdNo            calibration number
     * @param calibrateEntity calibration data entity
     */
    private void registerCalibrateData(String pdNo, CalibrateData calibrateEntity) {
        // Called from the name dialog with the entered name and the data captured when that dialog
        // was built. The registering flag makes a second call return while one is in progress. The
        // outcome is reported as a single toast: missing name, empty data, name already used, or
        // the insert result.
        boolean startRegister = false;
        if (!registering.get()) {
            registering.set(true);
            startRegister = true;
        }

        if (!startRegister) {
            return;
        }

        try {
            String msg = null;
            if (TextUtils.isEmpty(pdNo)) {
                msg = getString(R.string.register_tips1);
            } else {
                byte[] calibrateDataBytes = calibrateEntity.getCalibrateData();
                if (calibrateDataBytes == null || calibrateDataBytes.length == 0) {
                    msg = getString(R.string.register_tips2);
                } else {
                    CalibrateDataDao dao = AppRoomDatabase.Companion.getDatabase().getCalibrateDataDao();
                    // Names are unique: an existing record with the same name blocks the insert
                    // rather than being replaced.
                    CalibrateData entity1 = dao.getCalibrateData(pdNo);
                    if (entity1 != null) {
                        msg = getString(R.string.register_tips3);
                    } else {
                        calibrateEntity.setName(pdNo);
                        long id = dao.insert(calibrateEntity);
                        // Room returns the new row id, and a value above 0 is treated as success.
                        msg = id > 0 ? getString(R.string.registered_successfully) : getString(R.string.registration_failure);
                    }
                }
            }
            showToast(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so an exception cannot leave registration blocked.
            registering.set(false);
        }
    }

    /**
     * Load calibration data.
     *
     * @param calibrateData calibration data entity
     */
    private void loadCalibrateData(CalibrateData calibrateData) {
        // Shares loadingCalibrateData with loadCalibrateDataList, so each returns early while the
        // other holds the flag. The load runs on a new thread and passes only the record's main
        // calibration bytes, not its separate-eye bytes. Result code 0 shows a success toast, and
        // any other code goes through showErrorCode.
        boolean startLoad = false;
        if (!loadingCalibrateData.get()) {
            loadingCalibrateData.set(true);
            startLoad = true;
        }
        if (!startLoad) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GazeTrackingCalibrateDataLoad result = GazeTrackingManager.getInstance().loadCalibrateData2(calibrateData.getCalibrateData());
                    int code = result.getCode();
                    if (code == 0) {
                        showToast("校准数据加载成功");
                    } else {
                        showErrorCode(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingCalibrateData.set(false);
                }
            }
        }).start();
    }

    /**
     * Sync selected calibration point count into UI.
     *
     * @param selectCount configured calibration point count preset
     */
    private void updateCountSelection(Integer selectCount) {
        // Maps the configured point count onto radio buttons 3, 4 and 5 for the 3-, 5- and 9-point
        // presets; other values leave the group unchanged. The groupFirst listener also uses it to
        // roll the buttons back when applying a preset fails.
        if (selectCount == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RadioButton button;
                if (selectCount == KernelSize.COUNT_3.getValue()) {
                    button = binding.radioOption3;
                } else if (selectCount == KernelSize.COUNT_5.getValue()) {
                    button = binding.radioOption4;
                } else if (selectCount == KernelSize.COUNT_9.getValue()) {
                    button = binding.radioOption5;
                } else {
                    return;
                }
                button.setChecked(true);
            }
        });
    }

    /**
     * Show a tip through the tips helper.
     *
     * @param tips     tip text
     * @param duration display duration in milliseconds
     * @param delay    delay in milliseconds
     */
    private void showTips(String tips, long duration, long delay) {
        // The helper is shared with the secondary display and the calibration view through
        // showPresentation, so changing it here changes what both show. Duration and delay are
        // passed through unchanged, and callers use -1 in both positions.
        TimedValue helper = tipsHelper;
        if (helper != null) {
            helper.setValue(tips);
            helper.setTimeout(duration);
            helper.setDelay(delay);
        }
    }

    /**
     * Sync tracking type into UI.
     *
     * @param trackingType configured gaze tracking type
     */
    private void updateTrackingType(Integer trackingType) {
        // Only the null check uses the value. A non-null value resets the prediction display mode
        // to the default and re-checks its radio button.
        if (trackingType == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                predictShowType = defaultPredictType;
                setPredictShowType(predictShowType, false);
            }
        });
    }

    /**
     * Set whether the page can be left and show or hide the back button.
     *
     * @param visible whether the back button is shown
     */
    private void setCalibrateVisible(boolean visible) {
        // canExit changes at once on the calling thread, while the back icon change is posted to
        // the UI thread.
        canExit = visible;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.ivBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Show the completion tips on the dialog and on the secondary display.
     *
     * @param success whether the result is a success
     * @param tips    tip text
     */
    private void showCompleteTips(boolean success, String tips) {
        // onCalibrateResult calls this through runOnUiThread because it shows the dialog directly.
        // The dialog gets no action button, and the secondary display is updated only if it is
        // showing.
        TipsDialog dialog = getCalibrateDialog();
        if (dialog != null) {
            dialog.setStatus(success, tips);
            dialog.setContent(false, null, null);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        Log.d(TAG, "showCompleteTips mGazeCalibrationPresentation:" + secondaryDisplay + ", isShowing:"
                + (secondaryDisplay != null ? Boolean.valueOf(secondaryDisplay.isShowing()) : "null"));
        if (secondaryDisplay != null && secondaryDisplay.isShowing()) {
            secondaryDisplay.showTips(success, tips, false, false);
            Log.d(TAG, "showCompleteTips 副屏提示已显示: " + tips);
        } else {
            Log.w(TAG, "showCompleteTips 副屏未显示或为空，无法显示提示");
        }
    }

    /**
     * Show tips with an action button on the dialog and on the secondary display.
     *
     * @param success    whether the result is a success
     * @param tips       tip text
     * @param buttonText button text
     * @param listener   button click listener
     */
    private void showRetryDialog(boolean success, String tips, String buttonText, View.OnClickListener listener) {
        // The dialog and the secondary display are both updated inside one main-thread task.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TipsDialog dialog = getCalibrateDialog();
                if (dialog == null) {
                    return;
                }
                dialog.setStatus(success, tips);
                dialog.setContent(true, buttonText, listener);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                if (secondaryDisplay != null && secondaryDisplay.isShowing()) {
                    // The secondary display's retry flag comes from the button text: it is true
                    // when the text contains either retry literal.
                    boolean isRetry = buttonText != null && (buttonText.contains("重试") || buttonText.contains("retry"));
                    secondaryDisplay.showTips(success, tips, isRetry);
                }
            }
        }, true);
    }

    /**
     * Clears the manager's calibration progress before a new run. A non-zero code is shown through
     * showErrorCode, and startPreCalibrate then stops and allows leaving again.
     */
    private boolean resetCalibrate() {
        Result resetResult = GazeTrackingManager.getInstance().resetCalibrate();
        int resetCode = resetResult.getCode();
        boolean isSucceed = (resetCode == 0);
        Log.i(TAG, "calibrateReset code:" + resetCode);
        if (!isSucceed) {
            showErrorCode(resetCode);
            Log.i(TAG, "calibrateReset failed code:" + resetCode);
        }
        return isSucceed;
    }

    /**
     * Handle abnormal tracking state.
     */
    private void onTrackingAbnormal() {
        // Pauses data processing before the retry dialog appears, using the tracking-specific tip
        // instead of the calibration one.
        GazeTrackingManager.getInstance().pauseDataProcessing();
        String abnormalityTips = getString(R.string.tracking_abnormality);
        showAbnormalRetry(abnormalityTips);
    }

    /**
     * Maps SDK result codes to fixed messages and shows the message as a toast. Code 0 has its own
     * message too, so callers that always pass their result code also show a toast on success.
     * Codes not listed fall back to one shared message, so msg is never empty.
     */
    private void showErrorCode(int code) {
        String msg;
        if (code == 0) {
            msg = "操作成功";
        } else if (code == 1) {
            msg = "设备未连接";
        } else if (code == 2) {
            msg = "运行时异常";
        } else if (code == 3) {
            msg = "未初始化";
        } else if (code == 4) {
            msg = "已经初始化";
        } else if (code == 5) {
            msg = "不支持的分辨率";
        } else if (code == 6) {
            msg = "不支持的方法";
        } else if (code == 1001) {
            msg = "不支持的功能";
        } else if (code == 1002) {
            msg = "未选择功能";
        } else if (code == 1004) {
            msg = "未设置分辨率";
        } else if (code == 1005) {
            msg = "未设置回显图分辨率";
        } else if (code == 20001) {
            msg = "未设置眼动追踪配置";
        } else if (code == 20002) {
            msg = "校准未完成";
        } else if (code == 20003) {
            msg = "校准中";
        } else if (code == 20004) {
            msg = "校准已完成";
        } else if (code == 20005) {
            msg = "算法错误";
        } else if (code == 20006) {
            msg = "授权失败";
        } else if (code == 20007) {
            msg = "不支持校准中修改眼动配置";
        } else if (code == 20009) {
            msg = "低于最小平滑系数";
        } else if (code == 20008) {
            msg = "超过最大平滑系数";
        } else {
            msg = "操作失败";
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMainThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(), false);
    }

    /**
     * Show a toast message.
     *
     * @param msg toast content
     */
    private void showToast(String msg) {
        // Empty text is logged but not shown.
        Log.i(TAG, "showToast msg:" + msg);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMainThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(), true);
    }

    private void closeCalibrateViews() {
        // Runs as one main-thread task: dismiss the tips dialog, hide the secondary display tips,
        // then hide the content layer. It is used before each restart of calibration and by the
        // retry button.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (calibrateDialog != null) {
                    calibrateDialog.dismiss();
                }
                if (secondaryDisplay != null) {
                    secondaryDisplay.hideTips();
                }
                hideCompleteLayer();
            }
        }, true);
    }

    /**
     * Select the next calibration point to display.
     */
    private void selectNextCalibratePoint(int preCalibratePointIndex) {
        // Picks the next calibration point and starts it. With no completed points it starts at
        // the most central point; otherwise it chooses among the points the manager reports as not
        // yet completed, using the configured order strategy. When no points are left, the user is
        // allowed to leave again.
        List<CalibratePoint> calibratePoints = GazeTrackingManager.getInstance().getCalibratePoints();
        if (calibratePoints == null || calibratePoints.isEmpty()) {
            setCalibrateVisible(true);
            return;
        }
        Handler handler = getMainHandler();
        if (handler != null) {
            handler.removeMessages(MSG_START_CALIBRATE);
        }

        CalibratePoint nextPoint = null;

        int completedPointCount = GazeTrackingManager.getInstance().getCalibrateCompletedPointCount2();

        // The most central point is the effective point with the smallest sum of distances to all
        // other effective points. Example: points at x = 0.1, 0.5 and 0.9 on one row give sums
        // 1.2, 0.8 and 1.2, so the middle point is chosen.
        if (completedPointCount <= 0) {
            // Start from the point that minimizes total distance to all other points
            CalibratePoint composite = null;
            double sumOfDistance = -1;
            for (CalibratePoint idx1 : calibratePoints) {
                if (idx1 == null || !idx1.isDataEffect()) {
                    continue;
                }
                double calSumOfDistance = 0;
                for (CalibratePoint idx2 : calibratePoints) {
                    if (idx2 == null || !idx2.isDataEffect() || idx2.getIndex() == idx1.getIndex()) {
                        continue;
                    }
                    double distance = Math.sqrt(Math.pow(idx1.getX() - idx2.getX(), 2) + Math.pow(idx1.getY() - idx2.getY(), 2));
                    if (distance < 0) {
                        continue;
                    }
                    calSumOfDistance += distance;
                }
                // sumOfDistance starts at -1, so the first effective point is always taken as the
                // initial best. Ties keep the earlier point because the comparison is strictly
                // less than.
                if (sumOfDistance <= 0 || calSumOfDistance < sumOfDistance) {
                    sumOfDistance = calSumOfDistance;
                    composite = idx1;
                }
            }
            // If no point is marked effective, no central point is found and the selection below
            // runs instead.
            if (composite != null) {
                nextPoint = composite;
                startCalibratePoint(nextPoint);
                return;
            }
        }

        CalibratePoint preCalibratePoint = null;
        List<CalibratePoint> surplusCalibratePoints = new ArrayList<>();
        for (CalibratePoint point : calibratePoints) {
            if (point == null) {
                continue;
            }
            // The previous point is looked up by index only when the caller passed a positive
            // index; startPreCalibrate passes -1.
            if (preCalibratePointIndex > 0 && point.getIndex() == preCalibratePointIndex) {
                preCalibratePoint = point;
            }
            // Completion is looked up by the point's coordinates, not by its index.
            boolean completed = GazeTrackingManager.getInstance().isCalibratePointCompleted(point.getX(), point.getY());
            if (!completed) {
                surplusCalibratePoints.add(point);
            }
        }
        if (surplusCalibratePoints.isEmpty()) {
            setCalibrateVisible(true);
            return;
        }
        // Get calibration point order strategy
        int strategy = AppSettings.getInstance().getGazeCalibrationPointSequence();

        // Strategy 0 takes the remaining points in list order, 1 picks one at random, and 2 jumps
        // to the remaining point farthest from the previous one. Any other value leaves nextPoint
        // null, and the method returns without starting a point.
        if (strategy == 0) {
            // Order strategy: take the first remaining point
            nextPoint = surplusCalibratePoints.get(0);
        } else if (strategy == 1) {
            // Random selection strategy
            Random random = new Random();
            int index = random.nextInt(surplusCalibratePoints.size());
            if (index < surplusCalibratePoints.size()) {
                nextPoint = surplusCalibratePoints.get(index);
            }
        } else if (strategy == 2) {
            if (surplusCalibratePoints.size() == 1) {
                nextPoint = surplusCalibratePoints.get(0);
            } else {
                // Pick the remaining point farthest from the previous point
                if (preCalibratePoint != null) {
                    // Farthest from the previous point, skipping points not marked effective.
                    // Example: previous (0.5, 0.5) with remaining points (0.1, 0.5) and (0.5, 0.6)
                    // picks (0.1, 0.5), at distance 0.4 against 0.1.
                    double maxDistance = -1;
                    for (CalibratePoint idx1 : surplusCalibratePoints) {
                        if (idx1 == null || !idx1.isDataEffect()) {
                            continue;
                        }
                        double distance = Math.sqrt(Math.pow(idx1.getX() - preCalibratePoint.getX(), 2) + Math.pow(idx1.getY() - preCalibratePoint.getY(), 2));
                        if (distance < 0) {
                            continue;
                        }
                        if (maxDistance < 0 || distance > maxDistance) {
                            maxDistance = distance;
                            nextPoint = idx1;
                        }
                    }
                }
                // Without a previous point, or when none of the remaining points is effective, the
                // lower-index point of the farthest-apart remaining pair is used. Each pair is
                // visited once because idx2 must have a higher index than idx1.
                if (nextPoint == null) {
                    // Fall back to the first point of the farthest-apart remaining pair
                    double maxDistance = -1;
                    for (CalibratePoint idx1 : surplusCalibratePoints) {
                        if (idx1 == null || !idx1.isDataEffect()) {
                            continue;
                        }
                        for (CalibratePoint idx2 : surplusCalibratePoints) {
                            if (idx2 == null || !idx2.isDataEffect() || idx2.getIndex() <= idx1.getIndex()) {
                                continue;
                            }
                            double distance = Math.sqrt(Math.pow(idx1.getX() - idx2.getX(), 2) + Math.pow(idx1.getY() - idx2.getY(), 2));
                            if (distance < 0) {
                                continue;
                            }
                            if (maxDistance < 0 || distance > maxDistance) {
                                maxDistance = distance;
                                nextPoint = idx1;
                            }
                        }
                    }
                }
            }
        }

        if (nextPoint == null) {
            return;
        }

        startCalibratePoint(nextPoint);
    }

    /**
     * Lazily creates the handler that routes every MSG_ code to handleCalibrateMessage, locking on
     * the activity. It prefers the main looper and returns null only if no looper is found, and
     * every caller checks for that. onDestroy removes all its messages and sets it back to null.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (GazeTrackingActivity.this) {
                if (mainHandler == null) {
                    Looper looper = Looper.getMainLooper();
                    if (looper == null) {
                        looper = Looper.myLooper();
                    }
                    if (looper == null) {
                        return mainHandler;
                    }
                    mainHandler = new Handler(looper) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            handleCalibrateMessage(msg);
                        }
                    };
                }
            }
        }
        return mainHandler;
    }

    private OnDistanceListener getDistanceListener() {
        // The listener only logs the distance. startGazeTracking registers it, and onPause and
        // onDestroy remove it.
        if (distanceListener == null) {
            synchronized (GazeTrackingActivity.this) {
                if (distanceListener == null) {
                    distanceListener = new OnDistanceListener() {
                        @Override
                        public void onDistance(int distance) {
                            Log.i(TAG, "onDistance distance:" + distance);
                        }
                    };
                }
            }
        }
        return distanceListener;
    }

    private OnDualIrisCallback getIrisCallback() {
        if (irisCallback == null) {
            synchronized (GazeTrackingActivity.this) {
                if (irisCallback == null) {
                    irisCallback = new OnDualIrisCallback() {
                        @Override
                        public boolean isReceiveImage() {
                            return true;
                        }

                        @Override
                        public boolean onIris(IrisImage leftIris, IrisImage rightIris) {
                            // Counts frames for a once-per-second rate log. The first frame only
                            // records the start time and each later frame adds one. Once at least
                            // 1000 ms have passed, the count from before this frame is logged and
                            // both counters restart from this frame.
                            int irisFrameCount1 = irisFrameCount.get();
                            long time = SystemClock.elapsedRealtime();
                            long start = irisFrameStartTime.get();
                            long estime = -1;
                            if (start > 0) {
                                irisFrameCount.incrementAndGet();
                                estime = time - start;
                            } else {
                                irisFrameStartTime.set(time);
                            }
                            if (estime >= 1000) {
                                Log.d("wwww", "图像帧率:" + irisFrameCount1);
                                irisFrameCount.set(0);
                                irisFrameStartTime.set(time);
                            }
                            onIrisFrame(leftIris, rightIris);
                            return false;
                        }
                    };
                }
            }
        }
        return irisCallback;
    }

    /**
     * Lazily builds the callback the manager uses to report calibration progress. Abnormalities
     * open a retry dialog, eye data and point completions update the UI only while active, range
     * changes redraw the eye circles, and completion goes to onCalibrateResult. startPreCalibrate
     * registers it and onDestroy removes it.
     */
    private OnGazeTrackingCalibrateCallback getCalibrateCallback() {
        if (calibrateCallback == null) {
            synchronized (GazeTrackingActivity.this) {
                if (calibrateCallback == null) {
                    calibrateCallback = new OnGazeTrackingCalibrateCallback() {
                        @Override
                        public void onCalibrateAbnormality(int errorCode) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            Log.w(TAG, "onCalibrateAbnormality code:" + errorCode);
                            String abnormalityTips = null;
                            // Code 20011 gets its own tip about the eye position; every other code
                            // gets the general abnormality tip.
                            if (errorCode == 20011) {
                                abnormalityTips = getString(R.string.eye_not_within_reference_range_tips);
                            } else {
                                abnormalityTips = getString(R.string.calibrate_abnormality);
                            }
                            showAbnormalRetry(abnormalityTips);
                        }

                        @Override
                        public void onCalibrateCompleted(Result result) {
                            onCalibrateResult(result);
                        }

                        @Override
                        public void onCalibrateEyeData(CalibrateEyeInfo leftEye, CalibrateEyeInfo rightEye) {
                            if (active) {
                                showCalibrateEye(leftEye, rightEye);
                            }
                        }

                        @Override
                        public void onCalibrateEyeReferenceRangeChanged(EyeReferenceRange eyeReferenceRange) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            SingleEyeReferenceRange leftEyeReferenceRange = eyeReferenceRange.getLeftEyeReferenceRange();
                            SingleEyeReferenceRange rightEyeReferenceRange = eyeReferenceRange.getRightEyeReferenceRange();

                            CircleShow leftIndicator1 = leftReferenceRange;
                            CircleShow rightIndicator1 = rightReferenceRange;
                            int trackingType = AppSettings.getInstance().getGazeTrackingType();

                            // A missing range resets that eye's circle, except in tracking types 4
                            // and 5, where the eyes are calibrated separately and the missing side
                            // keeps its last circle.
                            if (leftEyeReferenceRange == null) {
                                if (trackingType != 4 && trackingType != 5 && leftIndicator1 != null) {
                                    leftIndicator1.reset();
                                }
                            } else {
                                if (leftEyeReferenceRange.isDataEffect()) {
                                    int imageWidth = leftEyeReferenceRange.getImageWidth();
                                    int imageHeight = leftEyeReferenceRange.getImageHeight();
                                    float radius = leftEyeReferenceRange.getRadius();
                                    float centerX = leftEyeReferenceRange.getX();
                                    float centerY = leftEyeReferenceRange.getY();
                                    // The centre is normalized by image width and height, and the
                                    // radius by the shorter side. Example: a 640 by 480 image with
                                    // centre (320, 240) and radius 96 gives (0.5, 0.5) and radius
                                    // 96 / 480 = 0.2.
                                    int minWihtHeight = Math.min(imageWidth, imageHeight);
                                    if (leftIndicator1 == null) {
                                        leftIndicator1 = new CircleShow();
                                        leftReferenceRange = leftIndicator1;
                                    }
                                    leftIndicator1.update(centerX / imageWidth, centerY / imageHeight, radius / minWihtHeight);
                                } else if (leftIndicator1 != null) {
                                    leftIndicator1.reset();
                                }
                                if (leftIndicator1 != null) {
                                    leftIndicator1.setExpireEnable(false);
                                }
                            }

                            if (rightEyeReferenceRange == null) {
                                if (trackingType != 4 && trackingType != 5 && rightIndicator1 != null) {
                                    rightIndicator1.reset();
                                }
                            } else {
                                if (rightEyeReferenceRange.isDataEffect()) {
                                    int imageWidth = rightEyeReferenceRange.getImageWidth();
                                    int imageHeight = rightEyeReferenceRange.getImageHeight();
                                    float radius = rightEyeReferenceRange.getRadius();
                                    float centerX = rightEyeReferenceRange.getX();
                                    float centerY = rightEyeReferenceRange.getY();
                                    int minWihtHeight = Math.min(imageWidth, imageHeight);
                                    if (rightIndicator1 == null) {
                                        rightIndicator1 = new CircleShow();
                                        rightReferenceRange = rightIndicator1;
                                    }
                                    rightIndicator1.update(centerX / imageWidth, centerY / imageHeight, radius / minWihtHeight);
                                } else if (rightIndicator1 != null) {
                                    rightIndicator1.reset();
                                }
                                if (rightIndicator1 != null) {
                                    rightIndicator1.setExpireEnable(false);
                                }
                            }

                            // The left circle goes to the indicator slot and the right circle to
                            // the marker slot, the same left/right split used for frames and pupil
                            // state.
                            View view = getCurrentView();
                            // Update display
                            if (secondaryDisplay != null && secondaryDisplay.isShowing()) {
                                secondaryDisplay.setIndicator(leftIndicator1);
                                secondaryDisplay.setMarker(rightIndicator1);
                            }

                            if (view instanceof GazeCalibrationView) {
                                GazeCalibrationView calibrationView = (GazeCalibrationView) view;
                                calibrationView.setLeftIndicator(leftIndicator1);
                                calibrationView.setRightIndicator(rightIndicator1);
                            }
                        }

                        @Override
                        public void onCalibratePointCompleted(int total, int completed, int current) {
                            // Ignored while not active. On each completed point, eye detection
                            // stops and the abnormal check is cancelled. After the last point the
                            // method returns, and onCalibrateCompleted takes over.
                            if (active) {
                                showToast("校准点" + current + "完成");
                                String tips = "校准点" + current + "完成" + ",完成个数:" + completed + ",总个数:" + total;
                                Log.d(TAG, tips);
                                stopIrEchoEyeDetect();
                                cancelAbnormalCheck();
                                boolean calibrateCompleted = GazeTrackingManager.getInstance().isCalibrateCompleted();
                                if (calibrateCompleted) {
                                    return;
                                }
                                showTips(tips, 800, -1);
                                Handler handler = getMainHandler();
                                if (handler != null) {
                                    // Any earlier pending advance is dropped, and the next point
                                    // is chosen 800 ms later, matching the 800 ms the completion
                                    // tip is shown. current goes in arg1 and becomes the previous
                                    // point.
                                    handler.removeMessages(MSG_APPLY_NEXT_CALIBRATE_POINT);
                                    Message applyCalibratePointMsg = Message.obtain();
                                    applyCalibratePointMsg.what = MSG_APPLY_NEXT_CALIBRATE_POINT;
                                    applyCalibratePointMsg.arg1 = current;
                                    handler.sendMessageDelayed(applyCalibratePointMsg, 800);
                                }
                            }
                        }
                    };
                }
            }
        }
        return calibrateCallback;
    }

    /**
     * Returns one shared callback that forwards each detection pair to onEyeDetectResult.
     * startIrEchoEyeDetect registers it every time detection is switched on.
     */
    private OnIrEchoEyeDetectCallback getEyeDetectCallback() {
        if (eyeDetectCallback == null) {
            synchronized (GazeTrackingActivity.this) {
                if (eyeDetectCallback == null) {
                    eyeDetectCallback = new OnIrEchoEyeDetectCallback() {
                        @Override
                        public boolean onEyeDetect(DetectResult leftResult, DetectResult rightResult) {
                            return onEyeDetectResult(leftResult, rightResult);
                        }
                    };
                }
            }
        }
        return eyeDetectCallback;
    }

    private View getCurrentView() {
        // The newest child of layoutPreview counts as the current view, and null is returned when
        // it is empty. showPresentation leaves exactly one calibration view there.
        if (binding.layoutPreview.getChildCount() <= 0) {
            return null;
        }
        View view = binding.layoutPreview.getChildAt(binding.layoutPreview.getChildCount() - 1);
        return view;
    }

    /**
     * Built once and kept until onDestroy. It cannot be dismissed by back or by touching outside;
     * closeCalibrateViews, the delayed finish and onDestroy dismiss it.
     */
    private TipsDialog getCalibrateDialog() {
        if (calibrateDialog == null) {
            calibrateDialog = TipsDialog.create(this);
            calibrateDialog.setCancelable(false);
            calibrateDialog.setCanceledOnTouchOutside(false);
        }
        return calibrateDialog;
    }

    /**
     * Dismisses the presenter and, if showing, the secondary display, then empties the preview and
     * clears the loading flag. showPresentation calls it before rebuilding and then shows
     * secondaryDisplay again.
     */
    private void dismissPresentation() {
        final PresentationBase presentation = secondaryPresenter;
        if (presentation != null) {
            presentation.dismiss();
        }
        if (secondaryDisplay != null && secondaryDisplay.isShowing()) {
            secondaryDisplay.dismiss();
        }
        binding.layoutPreview.removeAllViews();
        viewModel.loadingVisible.postValue(false);
    }

    /**
     * Handles one IR echo eye-detect pair. It writes the first four pupil values for each detected
     * eye, clears the state of an eye with no result, and calls updateGazeCursor with -1 for any
     * missing eye. The finally block pushes the pupil state to the views even if something above
     * threw, and the method always returns true.
     */
    private boolean onEyeDetectResult(DetectResult leftDetectResult, DetectResult rightDetectResult) {
        View view = getCurrentView();
        GazeCalibrationView calibrateView = null;
        GazePredictView predictView = null;
        if (view instanceof GazeCalibrationView) {
            calibrateView = (GazeCalibrationView) view;
        } else if (view instanceof GazePredictView) {
            predictView = (GazePredictView) view;
        }
        final PresentationBase presentation = secondaryPresenter;
        // Update display
        final GazeCalibrationPresentation presentation2 = this.secondaryDisplay;
        int imageWidth = -1;
        int imageHeight = -1;
        float leftEyeX = -1;
        float leftEyeY = -1;
        float rightEyeX = -1;
        float rightEyeY = -1;
        try {
            if (leftDetectResult != null) {
                IrImage leftImage = leftDetectResult.getIrImage();
                if (leftImage != null) {
                    imageWidth = leftImage.getWidth();
                    imageHeight = leftImage.getHeight();
                }
                leftEyeX = leftDetectResult.getPupilCenterX();
                leftEyeY = leftDetectResult.getPupilCenterY();

                if (leftEyeInfo != null) {
                    leftEyeInfo.setFirstValue(imageWidth);
                    leftEyeInfo.setSecondValue(imageHeight);
                    leftEyeInfo.setThirdValue(leftEyeX);
                    leftEyeInfo.setFourthValue(leftEyeY);
                }
            } else {

                if (leftEyeInfo != null) {
                    leftEyeInfo.reset();
                }
            }
            if (rightDetectResult != null) {
                IrImage rightImage = rightDetectResult.getIrImage();
                if (rightImage != null) {
                    int imageWidth2 = rightImage.getWidth();
                    int imageHeight2 = rightImage.getHeight();
                    // The right image size only fills gaps left by a missing left image, so both
                    // eyes' states use one size.
                    if (imageWidth <= 0) {
                        imageWidth = imageWidth2;
                    }
                    if (imageHeight <= 0) {
                        imageHeight = imageHeight2;
                    }
                }
                rightEyeX = rightDetectResult.getPupilCenterX();
                rightEyeY = rightDetectResult.getPupilCenterY();

                if (rightEyeInfo != null) {
                    rightEyeInfo.setFirstValue(imageWidth);
                    rightEyeInfo.setSecondValue(imageHeight);
                    rightEyeInfo.setThirdValue(rightEyeX);
                    rightEyeInfo.setFourthValue(rightEyeY);
                }
            } else {

                if (rightEyeInfo != null) {
                    rightEyeInfo.reset();
                }
            }
            updateGazeCursor(imageWidth, imageHeight, leftEyeX, leftEyeY, rightEyeX, rightEyeY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (calibrateView != null) {
                calibrateView.setLeftGazeMarker(leftEyeInfo);
                calibrateView.setRightGazeMarker(rightEyeInfo);
            }
            if (predictView != null) {
                predictView.setLeftEllipse(leftEyeInfo);
                predictView.setRightEllipse(rightEyeInfo);
            }

            if (presentation2 != null && presentation2.isShowing()) {
                presentation2.setIndicator(leftEyeInfo);
                presentation2.setMarker(rightEyeInfo);
            }

            if (presentation != null) {
                presentation.setIndicator(leftEyeInfo);
                presentation.setMarker(rightEyeInfo);
            }
        }
        return true;
    }

    private void hideCompleteLayer() {
        // binding is null after onDestroy, so late tasks from closeCalibrateViews or the delayed
        // finish return quietly.
        if (binding == null) {
            return;
        }
        binding.layoutContent.setVisibility(View.GONE);
    }

    /**
     * The dialog is built on first show and dropped on dismiss, so each save gets a new dialog
     * whose callback holds the data captured for that save. If a second call comes while one is
     * still open, it reuses the open dialog with the first data.
     */
    private void showSaveDialog(CalibrateData calibrateData) {
        if (nameInputDialog == null) {
            nameInputDialog = new RegisterInputDialog(this);
            nameInputDialog.setCallback(new RegisterInputDialog.RegisterCallback() {
                @Override
                public void onRegister(String name) {
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    registerCalibrateData(name, calibrateData);
                }
            });
            nameInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    nameInputDialog.setCallback((RegisterInputDialog.RegisterCallback) null);
                    nameInputDialog = null;
                }
            });
        }
        nameInputDialog.show();
    }

    /**
     * Gamepad, D-pad and joystick sources are matched against their full bit masks, because these
     * SOURCE_ constants combine a class bit with a device bit. Key events that match are swallowed
     * by dispatchKeyEvent.
     */
    private boolean isGazeKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        int source = event.getSource();
        boolean isSource = (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
        return isSource;
    }

    /**
     * The same source test for motion events, used by dispatchTouchEvent.
     */
    private boolean isGazeMotionEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int source = event.getSource();
        boolean isSource = (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
        return isSource;
    }

    /**
     * onKeyDown swallows these keys from any source, so D-pad and gamepad buttons never reach the
     * default key handling.
     */
    private boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_BUTTON_A
                || keyCode == KeyEvent.KEYCODE_BUTTON_B
                || keyCode == KeyEvent.KEYCODE_BUTTON_X
                || keyCode == KeyEvent.KEYCODE_BUTTON_Y
                || keyCode == KeyEvent.KEYCODE_BUTTON_L1
                || keyCode == KeyEvent.KEYCODE_BUTTON_L2
                || keyCode == KeyEvent.KEYCODE_BUTTON_R1
                || keyCode == KeyEvent.KEYCODE_BUTTON_R2
                || keyCode == KeyEvent.KEYCODE_BUTTON_START
                || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
                || keyCode == KeyEvent.KEYCODE_BUTTON_MODE;
    }

    /**
     * Reads the current smooth level from the shared registerCount live data, shifts it by place
     * and sends it to the manager. Example: level 5 with the plus button asks for 6. A null result
     * is shown as code -1, and the code is always shown, so success also shows a toast. Nothing
     * happens before the level has a value.
     */
    private void adjustSmoothLevel(int place) {
        Integer smoothLevel = AppContext.viewModel.registerCount.getValue();
        if (smoothLevel == null) {
            return;
        }
        smoothLevel += place;
        Result res = GazeTrackingManager.getInstance().updateSmoothLevel(smoothLevel);
        int code = res == null ? -1 : res.getCode();
        showErrorCode(code);
    }

    /**
     * Pauses the SDK data operation before asking the user to retry. The retry button disables
     * gaze judging, restarts eye detection and closes the dialog; the next startCalibratePoint
     * enables gaze judging again.
     */
    private void showAbnormalRetry(String tips) {
        if (tips == null) {
            return;
        }
        SdkFunction.getInstance().pauseDataOperation3();
        showRetryDialog(false, tips, "重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry logic
                GazeTrackingManager.getInstance().disableGazeJudge();
                startIrEchoEyeDetect();
                closeCalibrateViews();
            }
        });
    }

    /**
     * Handle return key presses.
     */
    @Override
    public void onBackPressed() {
        // backPressed is set before the super call, so the onPause and onUserLeaveHint that follow
        // skip their own teardown and finish.
        if (canExit) {
            backPressed = true;
            UnitySDK.RegisterCallBack("", -1);
            Log.i("devtest", "dev add backpress ..");
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon finishes without setting backPressed, so onPause still stops the tip audio
        // and the start timer.
        if (id == R.id.iv_back) {
            if (canExit) {
                UnitySDK.RegisterCallBack("", -1);
                finish();
            }
        } else if (id == R.id.btn_start_calibration) {
            startPreCalibrate();
        } else if (id == R.id.btn_start_tracking) {
            // Uses the GazeTrackingManager in the app's root package, a different class from the
            // imported one that drives calibration.
            com.dallatro.visualrecognition.GazeTrackingManager.getInstance().startGazeTrackingIfIdle();
        } else if (id == R.id.btn_save_calibration_data) {
            saveCalibrateData();
        } else if (id == R.id.btn_calibration_data) {
            loadCalibrateDataList();
        } else if (id == R.id.tv_smooth_level_add) {
            adjustSmoothLevel(1);
        } else if (id == R.id.tv_smooth_level_reduce) {
            adjustSmoothLevel(-1);
        } else if (id == R.id.btn_save_test_image) {
            // Toggles image saving for showCalibrateEye, and the label on btnCalibrate is rebuilt
            // from the new state.
            saveImageEnabled.set(!saveImageEnabled.get());
            binding.btnCalibrate.setText("存图(" + (saveImageEnabled.get() ? "开" : "关") + ")");
        }
    }

    private void saveCalibrateData() {
        // Get calibration data
        CalibrateData calibrateData = getCalibrateData();
        if (calibrateData == null) {
            showToast("获取校准数据失败");
        } else {
            // Show save dialog
            showSaveDialog(calibrateData);
        }
    }

    /**
     * Start this activity.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start this
        // screen.
        Intent intent = new Intent(context, GazeTrackingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Load all calibration records and show them in a dialog.
     */
    private void loadCalibrateDataList() {
        // Reads every saved record on a new thread and shows them in a dialog built once on the
        // main thread. In that dialog, the listener set with setDeleteListener loads the chosen
        // record. The one set with setEditListener deletes the record by id, removes it from
        // calibrateDataList, and dismisses the dialog once the list is empty.
        boolean load = false;
        if (!loadingCalibrateData.get()) {
            loadingCalibrateData.set(true);
            load = true;
        }
        if (!load) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CalibrateDataDao dao = AppRoomDatabase.Companion.getDatabase().getCalibrateDataDao();
                    int count = dao.getCalibrateDataCount();
                    // With nothing saved, only a toast is shown; the finally block still clears
                    // the loading flag.
                    if (count <= 0) {
                        showToast("没有保存的校准数据");
                        return;
                    }
                    calibrateDataList = dao.getAllCalibrateData();
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (calibrateListDialog == null) {
                                calibrateListDialog = new CalibrateDataDialog(GazeTrackingActivity.this);
                                calibrateListDialog.setDeleteListener(new CalibrateDataDialog.DeleteListener() {
                                    @Override
                                    public void onItemClick(int position, CalibrateData calibrateData) {
                                        loadCalibrateData(calibrateData);
                                    }
                                });
                                calibrateListDialog.setEditListener(new CalibrateDataDialog.EditListener() {
                                    @Override
                                    public void onItemClick(int position, CalibrateData calibrateData) {
                                        if (calibrateData == null) {
                                            return;
                                        }
                                        int id = -1;
                                        if (calibrateData.getId() != null) {
                                            id = calibrateData.getId();
                                        }
                                        // Records without a positive id are not deleted.
                                        if (id <= 0) {
                                            return;
                                        }
                                        int code = dao.deleteById(id);
                                        // A delete count of 0 or less leaves the list and the
                                        // dialog unchanged.
                                        if (code <= 0) {
                                            return;
                                        }
                                        calibrateDataList.remove(calibrateData);
                                        if (calibrateDataList.size() <= 0) {
                                            calibrateListDialog.setItems((List<CalibrateData>) null);
                                            calibrateListDialog.dismiss();
                                        } else {
                                            calibrateListDialog.setItems(calibrateDataList);
                                        }
                                    }
                                });
                            }
                            // Show list dialog
                            calibrateListDialog.setItems(calibrateDataList);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingCalibrateData.set(false);
                }
            }
        }).start();
    }

    /**
     * Show presentation on secondary display.
     */
    private void showPresentation() {
        // The presentation display comes from the selected live-video media route. Without one, no
        // secondary display is shown.
        MediaRouter mediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo routeInfo = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        Display presentationDisplay = routeInfo != null ? routeInfo.getPresentationDisplay() : null;
        // dismissPresentation empties layoutPreview first, then a fresh calibration view is added,
        // so getCurrentView returns it.
        if (presentationDisplay != null) {
            dismissPresentation();
            if (secondaryDisplay == null) {
                secondaryDisplay = new GazeCalibrationPresentation(this, presentationDisplay);
            }
            secondaryDisplay.setTargetVisible(viewModel.gazeEnabled.getValue());
            secondaryDisplay.setIndicator(tipsHelper);
            GazeCalibrationView calibrateView = new GazeCalibrationView(GazeTrackingActivity.this);
            calibrateView.setRepeatEnable(false);
            // Scale 0.55 with offsets of 0.225 centres the content: (1 - 0.55) / 2 = 0.225 on each
            // side.
            calibrateView.setScale(0.55f, 0.55f);
            calibrateView.setOffsetX(0.225f);
            calibrateView.setOffsetY(0.225f);
            calibrateView.setBitmapVisible(viewModel.gazeEnabled.getValue());
            calibrateView.setLabel(tipsHelper);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            binding.layoutPreview.removeAllViews();
            binding.layoutPreview.addView(calibrateView, params);
            if (!secondaryDisplay.isShowing()) {
                secondaryDisplay.show();
            }
            viewModel.loadingVisible.postValue(true);
        } else {
            Toast.makeText(this, "不支持分屏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start calibration logic.
     */
    private void startCalibrate() {
        // Runs 2000 ms after the eye settled on the target and asks the manager to calibrate the
        // active point. On success it stops eye detection and arms the 3000 ms abnormal check,
        // which the point-completed callback cancels.
        LimitPoint calibratePoint = calibrationTarget;
        Log.d(TAG, "startCalibrate run calibratePoint" + calibratePoint);
        if (calibratePoint == null) {
            return;
        }
        Handler handler = getMainHandler();
        if (handler != null) {
            handler.removeMessages(MSG_START_CALIBRATE);
        }

        View view = getCurrentView();
        GazeCalibrationView calibrateView = null;
        if (view instanceof GazeCalibrationView) {
            calibrateView = (GazeCalibrationView) view;
        }

        try {
            // Call start calibrate method
            Result result = GazeTrackingManager.getInstance().startCalibrate2(calibratePoint.getIndex(), calibratePoint.getX(), calibratePoint.getY());

            Log.d(TAG, "startCalibrate run index:" + calibratePoint.getIndex() + ",result:" + result.getCode());
            // On failure the point is dropped: the index goes back to -1 and the target is reset.
            // updateGazeCursor then uses its default limits until another point is started.
            if (result.getCode() != 0) {
                // Show error code
                showErrorCode(result.getCode());
                if (calibrateView != null) {
                    calibrateView.setGazePoint(calibratePoint.getX(), calibratePoint.getY());
                }
                if (secondaryDisplay != null) {
                    secondaryDisplay.setGazePoint(-1f, -1f);
                }
                calibratePointIndex = -1;
                calibratePoint.reset();
                return;
            }
            stopIrEchoEyeDetect();
            scheduleAbnormalCheck(3000);
            // On the first point of a run, the slot in functionCalibrateData for the current
            // tracking type is cleared, so data from an earlier run is not combined with this one.
            // The other slots are kept.
            if (GazeTrackingManager.getInstance().getCalibrateCompletedPointCount2() == 0 && functionCalibrateData != null) {
                int appTrackingType = AppSettings.getInstance().getGazeTrackingType();
                if (appTrackingType == 1 || appTrackingType == 2 || appTrackingType == 3) {
                    // Single-eye or binocular tracking mode -> reset binocular calibration data
                    functionCalibrateData.setPrimaryBytes(null);
                } else if (appTrackingType == 4) {
                    // Left eye mode -> reset left-eye separate calibration data
                    functionCalibrateData.setSecondaryBytes(null);
                } else if (appTrackingType == 5) {
                    // Right eye mode -> reset right-eye separate calibration data
                    functionCalibrateData.setTertiaryBytes(null);
                } else {
                    functionCalibrateData = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start camera and eye detection.
     */
    private void startCamera() {
        // Starts the stream. On success it blocks leaving, attaches the iris callback and an IR
        // echo callback that takes no images, and starts calibration 2000 ms later on the UI
        // thread through a Timer that onPause and onDestroy cancel. On failure, leaving is allowed
        // again.
        Result result = SdkFunction.getInstance().startStream();
        Log.i(TAG, "startCamera result:" + result.getCode());
        if (result.isSucceed()) {
            setCalibrateVisible(false);
            SdkFunction.getInstance().setIrisCallback(getIrisCallback());
            SdkFunction.getInstance().setIrEchoCallback(new OnDualIrEchoCallback() {
                @Override
                public boolean isReceiveImage() {
                    return false;
                }

                @Override
                public boolean onIrEcho(IrImage leftIrImage, IrImage rightIrImage) {
                    return false;
                }
            });
            startTimer = new Timer();
            startTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GazeTrackingActivity.this.startPreCalibrate();
                        }
                    });
                }
            }, 2000); // 2000ms delay
        } else {
            setCalibrateVisible(true);
        }
    }

    /**
     * The callback is set before detection is enabled, so the first result already has a receiver.
     * The move tip is then shown after 300 ms with duration -1.
     */
    private void startIrEchoEyeDetect() {
        Log.d(TAG, "startIrEchoEyeDetect");
        SdkFunction.getInstance().setIrEchoEyeDetectCallback(getEyeDetectCallback());
        SdkFunction.getInstance().setIrEchoEyeDetectEnable2(true);
        showTips(getString(R.string.pd_calibration_move_tips), -1, 300);
    }

    /**
     * Starts a calibration run from scratch. It is the entry point for the automatic start, the
     * frame click, the settings groups and every restart in onCalibrateResult. Type 6, where both
     * eyes were calibrated separately, is switched back to 4 with both separate slots cleared, so
     * separate calibration restarts with the left eye. After the reset, pending checks are dropped
     * and the first point is chosen on the main thread.
     */
    private void startPreCalibrate() {
        int trackingType = AppSettings.getInstance().getGazeTrackingType();

        if (trackingType == 6) {
            // Separate left/right mode -> start again with the left eye
            Result result1 = GazeTrackingManager.getInstance().updateTrackingType(4);
            Log.d(TAG, "startPreCalibrate updateTrackingType:" + result1);
            if (!result1.isSucceed()) {
                showToast("追踪类型切换出错");
                return;
            }
            if (functionCalibrateData != null) {
                functionCalibrateData.setSecondaryBytes(null);
                functionCalibrateData.setTertiaryBytes(null);
            }
        }

        showToast(getString(R.string.start_calibrate));
        boolean isSucceed = resetCalibrate();
        Log.d(TAG, "startPreCalibrate reset isSucceed:" + isSucceed);
        if (!isSucceed) {
            setCalibrateVisible(true);
            return;
        }
        calibrateCount.set(0);
        // A new folder for each run, named by the current millis, under the app's external Save
        // files directory.
        calibrateDir = getExternalFilesDir("Save").getAbsolutePath() + File.separator + System.currentTimeMillis();

        if (viewModel != null) {
            viewModel.calibrated.postValue(false);
        }
        Handler handler = getMainHandler();
        if (handler != null) {
            handler.removeMessages(MSG_START_CALIBRATE);
        }
        cancelAbnormalCheck();
        cancelTrackingCheck();
        final int trackingType1 = trackingType;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showPresentation();
                // Only the circles of the eyes this type uses are reset. In type 4 the right
                // circle keeps its last values, and in type 5 the left circle does.
                if ((trackingType1 == 1 || trackingType1 == 4 || trackingType1 == 3) && leftReferenceRange != null) {
                    leftReferenceRange.reset();
                }
                if ((trackingType1 == 2 || trackingType1 == 5 || trackingType1 == 3) && rightReferenceRange != null) {
                    rightReferenceRange.reset();
                }
                selectNextCalibratePoint(-1);
            }
        });
        // Set calibration callback
        GazeTrackingManager.getInstance().setCalibrateCallback(getCalibrateCallback());
    }

    private void cancelAbnormalCheck() {
        Handler handler = getMainHandler();
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_CALIBRATE_ABNORMAL);
    }

    /**
     * Handles the end of a calibration run. It shows an in-progress tip, drops the target and
     * stops eye detection, then stores the result by tracking type. Types 1 to 3 keep binocular
     * data and finish. Types 4 and 5 calibrate one eye at a time, chain to the other eye, then
     * switch to type 6 and load both. Any failure restarts calibration.
     */
    protected void onCalibrateResult(Result result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "校准完成,处理中";
                showCompleteTips(false, msg);

            }
        });
        LimitPoint point = calibrationTarget;
        if (point != null) {
            point.reset();
        }

        stopIrEchoEyeDetect();
        int trackingType = AppSettings.getInstance().getGazeTrackingType();
        GazeTrackingCalibrateData calibrateDataBean = GazeTrackingManager.getInstance().getCalibrateData();
        Log.d(TAG, "calibrateCompleted appTrackingType:" + trackingType + ",calibrateDataBean:" + calibrateDataBean);
        // No data from the manager restarts the run at once.
        if (calibrateDataBean == null) {
            closeCalibrateViews();
            String msg = "校准出错";
            Log.d(TAG, msg);
            // Calibrate again
            startPreCalibrate();
            return;
        }

        int code = calibrateDataBean.getCode();
        Log.d(TAG, "calibrateCompleted appTrackingType:" + trackingType + ",resultCode:" + code);
        // The result code is kept as the frame type, so getCalibrateData can tell whether the
        // stored bytes are usable.
        if (functionCalibrateData == null) {
            functionCalibrateData = new FrameData(code);
        } else {
            functionCalibrateData.setFrameType(code);
        }
        if (code == 0) {
            byte[] calibrateDataBytes = calibrateDataBean.getCalibrateData();
            boolean isCalibrateCompleted = true;
            if (trackingType == 3 || trackingType == 1 || trackingType == 2) {
                // Single-eye or binocular tracking mode -> use binocular-mode calibration data
                functionCalibrateData.setPrimaryBytes(calibrateDataBytes);
            } else if (trackingType == 4 || trackingType == 5) {
                // Separate eye mode -> keep the data of the eye just calibrated
                if (trackingType == 4) {
                    functionCalibrateData.setSecondaryBytes(calibrateDataBytes);
                } else {
                    functionCalibrateData.setTertiaryBytes(calibrateDataBytes);
                }

                byte[] separateLeftCalibrateData = functionCalibrateData.getSecondaryBytes();
                byte[] separateRightCalibrateData = functionCalibrateData.getTertiaryBytes();
                Log.d(TAG, "calibrateCompleted separateLeftCalibrateData:" + (separateLeftCalibrateData == null ? null : separateLeftCalibrateData.length));
                Log.d(TAG, "calibrateCompleted separateRightCalibrateData:" + (separateRightCalibrateData != null ? separateRightCalibrateData.length : null));
                // Separate-eye chaining. After the left eye (type 4) the right slot is still
                // empty, so the type becomes 5 and calibration restarts. After the right eye both
                // slots are filled, so the type becomes 6 and both data sets are loaded. Starting
                // with the right eye leads to the branch further down, which switches to 4.
                if (separateLeftCalibrateData != null && separateLeftCalibrateData.length != 0) {
                    if (separateRightCalibrateData != null && separateRightCalibrateData.length != 0) {
                        // Both eyes calibrated -> switch to left+right separate eye mode
                        int code3 = GazeTrackingManager.getInstance().updateTrackingType(6).getCode();
                        if (code3 == 0) {
                            // Load both calibration data sets
                            GazeTrackingCalibrateDataLoad result2 = GazeTrackingManager.getInstance().loadBinocularCalibrateData2(separateLeftCalibrateData, separateRightCalibrateData);
                            code = result2.getCode();
                            if (code != 0) {
                                isCalibrateCompleted = false;
                                showErrorCode(code);
                                String msg = "加载校准数据出错 code:" + code;
                                Log.d(TAG, msg);
                            }
                        } else {
                            isCalibrateCompleted = false;
                            showErrorCode(code3);
                            String msg = "校准出错 code:" + code3;
                            Log.d(TAG, msg);
                        }

                    } else {
                        closeCalibrateViews();
                        // Right-eye data missing -> switch to right-eye tracking mode
                        int code2 = GazeTrackingManager.getInstance().updateTrackingType(5).getCode();
                        if (code2 == 0) {
                            // Start calibrating right eye
                            startPreCalibrate();
                            return;
                        } else {
                            isCalibrateCompleted = false;
                            showErrorCode(code2);
                            String msg = "校准出错 code:" + code2;
                            Log.d(TAG, msg);
                        }
                    }
                } else {
                    closeCalibrateViews();
                    // Left-eye data missing -> switch to left-eye tracking mode
                    int code2 = GazeTrackingManager.getInstance().updateTrackingType(4).getCode();
                    if (code2 == 0) {
                        // Start calibrating left eye
                        startPreCalibrate();
                        return;
                    } else {
                        isCalibrateCompleted = false;
                        showErrorCode(code2);
                        String msg = "校准出错 code:" + code2;
                        Log.d(TAG, msg);
                    }
                }
            } else {
                // Tracking types outside 1 to 5 are never counted as a completed calibration.
                isCalibrateCompleted = false;
            }
            Log.d(TAG, "calibrateCompleted isCalibrateCompleted:" + isCalibrateCompleted);
            if (isCalibrateCompleted) {
                if (viewModel != null) {
                    viewModel.calibrated.postValue(true);
                }
                showToast("校准成功");
                cancelAbnormalCheck();
                // Tracking starts through the root-package manager, and the activity then closes
                // itself one second later.
                com.dallatro.visualrecognition.GazeTrackingManager.getInstance().startGazeTrackingIfIdle();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler delayHandler = getMainHandler();
                        if (delayHandler != null) {
                            delayHandler.removeMessages(MSG_START_CALIBRATE);
                            // Delay calling finish() by 1 second
                            if (finishRunnable != null) {
                                // A previous pending finish is removed so at most one runs.
                                delayHandler.removeCallbacks(finishRunnable);
                            }
                            finishRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Check whether the Activity is still valid
                                    if (isFinishing() || isDestroyed()) {
                                        Log.i(TAG, "延迟 finish 时 Activity 已销毁，跳过");
                                        return;
                                    }
                                    Log.d(TAG, "执行延迟 finish");
                                    // Close calibration dialog and Presentation
                                    if (calibrateDialog != null) {
                                        try {
                                            calibrateDialog.dismiss();
                                        } catch (Exception e) {
                                            Log.e(TAG, "关闭提示对话框失败", e);
                                        }
                                    }
                                    if (secondaryDisplay != null) {
                                        try {
                                            secondaryDisplay.hideTips();
                                            if (secondaryDisplay.isShowing()) {
                                                secondaryDisplay.dismiss();
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "关闭校准 Presentation 失败", e);
                                        }
                                    }
                                    hideCompleteLayer();
                                    // Call finish
                                    if (!isFinishing() && !isDestroyed()) {
                                        Log.d(TAG, "调用 finish()");
                                        finish();
                                    } else {
                                        Log.d(TAG, "Activity 已销毁，不调用 finish()");
                                    }
                                }
                            };
                            delayHandler.postDelayed(finishRunnable, 1000);
                            Log.i(TAG, "已安排延迟 finish，1秒后执行");
                        } else {
                            // Fall back to a new main-looper handler for the delayed finish
                            Log.i(TAG, "delayHandler 为 null，使用 runOnUiThread 作为备选方案");
                            // The fallback repeats the same teardown on a new main-looper handler,
                            // without storing it in finishRunnable.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    if (calibrateDialog != null) {
                                        try {
                                            calibrateDialog.dismiss();
                                        } catch (Exception e) {
                                            Log.e(TAG, "关闭提示对话框失败", e);
                                        }
                                    }
                                    if (secondaryDisplay != null) {
                                        try {
                                            secondaryDisplay.hideTips();
                                            if (secondaryDisplay.isShowing()) {
                                                secondaryDisplay.dismiss();
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "关闭校准 Presentation 失败", e);
                                        }
                                    }
                                    hideCompleteLayer();
                                    if (!isFinishing() && !isDestroyed()) {
                                        finish();
                                    }
                                }
                            }, 1000);
                        }
                    }
                });
            }
            return;
        }

        // Calibration failed -> show the error and calibrate again
        closeCalibrateViews();
        // Non-zero result code: the error is shown, the views are closed and the run restarts.
        showErrorCode(code);
        String msg = "校准出错 code:" + code;
        Log.d(TAG, msg);
        startPreCalibrate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Gamepad, D-pad and joystick key events are consumed here before any view sees them. Only
        // their time is kept, for the 500 ms click guard.
        if (isGazeKeyEvent(event)) {
            lastTouchTime.set(System.currentTimeMillis());
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Motion events from those sources are consumed the same way and also refresh
        // lastTouchTime.
        if (ev != null && isGazeMotionEvent(ev)) {
            lastTouchTime.set(System.currentTimeMillis());
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Get calibration data based on tracking type.
     *
     * @return calibration data entity
     */
    public CalibrateData getCalibrateData() {
        // Builds a record from the latest calibration result. Data counts as present only when the
        // stored result code is 0 and either the binocular bytes are non-empty or both
        // separate-eye byte arrays are non-empty. Because && binds tighter than ||, one separate
        // eye alone is not enough. Otherwise the method returns null.
        FrameData functionCalibrateData = this.functionCalibrateData;
        Log.d(TAG, "getCalibrateData functionCalibrateData:" + functionCalibrateData);
        int code = -1;
        byte[] calibrateDataBytes = null;
        byte[] separateLeftCalibrateData = null;
        byte[] separateRightCalibrateData = null;
        if (functionCalibrateData != null) {
            code = functionCalibrateData.getFrameType();
            if (code != 0) {
                Log.d(TAG, "getCalibrateData failed code:" + code);
            } else {
                calibrateDataBytes = functionCalibrateData.getPrimaryBytes();
                separateLeftCalibrateData = functionCalibrateData.getSecondaryBytes();
                separateRightCalibrateData = functionCalibrateData.getTertiaryBytes();
            }

            Log.d(TAG, "getCalibrateData calibrateDataBytes:" + calibrateDataBytes
                    + ",separateLeftCalibrateData:" + separateLeftCalibrateData
                    + ",separateRightCalibrateData:" + separateRightCalibrateData);
        }
        boolean isHasCalibrateData = false;
        if ((calibrateDataBytes != null && calibrateDataBytes.length > 0) || (separateLeftCalibrateData != null && separateLeftCalibrateData.length > 0) && (separateRightCalibrateData != null && separateRightCalibrateData.length > 0)) {
            isHasCalibrateData = true;
        }
        Log.d(TAG, "getCalibrateData isHasCalibrateData:" + isHasCalibrateData);
        if (!isHasCalibrateData) {
            return null;
        }

        CalibrateData entity = new CalibrateData();
        entity.setCalibrateData(calibrateDataBytes);
        entity.setLeftEyeCalibrateData(separateLeftCalibrateData);
        entity.setRightEyeCalibrateData(separateRightCalibrateData);
        return entity;
    }

    /**
     * Lifecycle: page creation.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backPressed = false;
        active = true;
        // The binding must exist before initCalibrate, which wires its views and observers.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_gaze_tracking2);

        // The view model is made directly by the factory rather than taken from a
        // ViewModelProvider store, so each onCreate gets a new instance.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(GazeTrackingViewModel.class);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);

        // Initialize calibration, camera, and eye detection
        initCalibrate();

        // add calibrate tips media player
        tipsPlayer = new MediaPlayer();
        try {
            MotorController.getInstance().stopAutoControl();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.calibrate_tips);
            tipsPlayer.setDataSource(this, uri);
            tipsPlayer.prepare();
            // On completion the player releases itself and clears the field, so onPause and
            // onDestroy skip it.
            tipsPlayer.setOnCompletionListener(mp -> {
                try {
                    mp.release();
                    tipsPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        tipsPlayer.start();

        // Initialize frame rate counter
        fpsStartTime = System.nanoTime();
        frameCount = 0;
        frameHandler = new Handler(Looper.getMainLooper());
        fpsRunnable = new Runnable() {
            @Override
            public void run() {
                long currentTime = System.nanoTime();
                long deltaTime = currentTime - fpsStartTime;
                frameCount++;

                if (deltaTime >= 1_000_000_000L) { // Update every second
                    // Integer rate from the runs counted over the elapsed nanoseconds. Example: 61
                    // runs over 1.016 s gives 61e9 / 1.016e9 = 60.
                    long fps = frameCount * 1_000_000_000L / deltaTime;
                    binding.tvStatus.setText("FPS: " + fps);
                    fpsStartTime = currentTime;
                    frameCount = 0;
                }

                // Continue the next frame (approximately 60fps)
                frameHandler.postDelayed(this, 16);
            }
        };
        // Start frame rate counting
        frameHandler.postDelayed(fpsRunnable, 16);

        // The screen stays on while this activity's window is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Lifecycle: page destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // active goes false first, so calibration callbacks arriving during teardown skip UI work.
        active = false;
        Log.i("devtest", "dev add gaze onDestroy....");
        // Cancel tips audio playback
        try {
            if (tipsPlayer != null) {
                tipsPlayer.stop();
                tipsPlayer.release();
                tipsPlayer = null;
            }
            if (startTimer != null) {
                startTimer.cancel();
                startTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each SDK and manager registration is removed before the objects it refers to are
        // released.
        if (calibrateCallback != null) {
            GazeTrackingManager.getInstance().setCalibrateCallback((OnGazeTrackingCalibrateCallback) null);
            calibrateCallback = null;
        }
        if (distanceListener != null) {
            SdkFunction.getInstance().setDistanceListener((OnDistanceListener) null);
            distanceListener = null;
        }
        if (irisCallback != null) {
            SdkFunction.getInstance().setIrisCallback((OnDualIrisCallback) null);
            irisCallback = null;
        }

        if (frameHandler != null) {
            frameHandler.removeCallbacksAndMessages(null);
            frameHandler = null;
        }
        fpsRunnable = null;
        // mainHandler is emptied of pending calibration, abnormal-check and finish tasks, and then
        // nulled.
        if (mainHandler != null) {
            // Clean up finish delay tasks
            if (finishRunnable != null) {
                mainHandler.removeCallbacks(finishRunnable);
                finishRunnable = null;
            }
            // Clean up all tasks
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        viewModel.gazeEnabled.removeObservers(this);
        AppContext.viewModel.irisCount.removeObservers(this);
        AppContext.viewModel.selectedEye.removeObservers(this);
        AppContext.viewModel.gazeState.removeObservers(this);
        AppContext.viewModel.registerCount.removeObservers(this);
        if (leftReferenceRange != null) {
            leftReferenceRange.onRelease();
            leftReferenceRange = null;
        }

        if (rightReferenceRange != null) {
            rightReferenceRange.onRelease();
            rightReferenceRange = null;
        }

        if (tipsHelper != null) {
            tipsHelper.onRelease();
            tipsHelper = null;
        }

        if (gazeCursor != null) {
            gazeCursor.onRelease();
            gazeCursor = null;
        }

        if (calibrationTarget != null) {
            calibrationTarget.onRelease();
            calibrationTarget = null;
        }

        if (predictTracker != null) {
            predictTracker.reset();
            predictTracker = null;
        }
        functionCalibrateData = null;
        cancelAbnormalCheck();
        SdkFunction.getInstance().setIrEchoEyeDetectCallback((OnIrEchoEyeDetectCallback) null);
        eyeDetectCallback = null;

        SdkFunction.getInstance().setIrisCallback((OnDualIrisCallback) null);
        SdkFunction.getInstance().setIrEchoCallback((OnDualIrEchoCallback) null);
        // Close calibration dialog
        TipsDialog dialog = calibrateDialog;
        // The field is cleared before dismissing, so a late updateGazeCursor finds no dialog.
        calibrateDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Close name input dialog
        Dialog dialog1 = nameInputDialog;
        if (dialog1 != null) {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
            nameInputDialog = null;
        }

        if (binding != null) {
            final View view = getCurrentView();
            if (view instanceof GazeCalibrationView) {
                ((GazeCalibrationView) view).setVisibility(View.GONE);
            } else if (view instanceof GazePredictView) {
                ((GazePredictView) view).setVisibility(View.GONE);
            }
            binding.layoutPreview.removeAllViews();
            binding = null;
        }
        if (viewModel != null) {
            viewModel = null;
        }
        if (secondaryDisplay != null) {
            if (secondaryDisplay.isShowing()) {
                secondaryDisplay.dismiss();
            }
            secondaryDisplay = null;
        }
        if (secondaryPresenter != null) {
            secondaryPresenter.dismiss();
            secondaryPresenter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gamepad-style key events and navigation keys are consumed so they never reach the
        // default handling.
        if (isGazeKeyEvent(event) || isNavigationKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lifecycle: page paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // active goes false so calibration callbacks stop touching the UI while paused.
        active = false;

        // Pause frame rate counter
        if (frameHandler != null && fpsRunnable != null) {
            frameHandler.removeCallbacks(fpsRunnable);
        }

        // Cancel tips audio playback
        if (!backPressed) {
            try {
                if (tipsPlayer != null) {
                    tipsPlayer.stop();
                    tipsPlayer.release();
                    tipsPlayer = null;
                }
                if (startTimer != null) {
                    startTimer.cancel();
                    startTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The distance listener is detached on every pause; startGazeTracking sets it again on the
        // next resume.
        SdkFunction.getInstance().setDistanceListener((OnDistanceListener) null);
        if (secondaryDisplay != null) {
            secondaryDisplay.dismiss();
        }
        if (secondaryPresenter != null) {
            secondaryPresenter.dismiss();
        }

    }

    /**
     * Lifecycle: page resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // onCreate already ran startGazeTracking through initCalibrate, so only later resumes
        // restart the camera. init2 and showPresentation run on every resume.
        if (hasResumed.get()) {
            // Open camera and start video stream
            startGazeTracking();
        }
        hasResumed.set(true);
        SdkFunction.getInstance().init2();
        showPresentation();

        // Restart frame rate counting
        if (frameHandler != null && fpsRunnable != null) {
            frameHandler.removeCallbacks(fpsRunnable);
            frameHandler.postDelayed(fpsRunnable, 16);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through home or a task switch finishes the activity, unless the leave came from
        // back, which finishes it already.
        if (!backPressed) {
            Log.i("devtest", "dev add onUserLeaveHint。");
            UnitySDK.RegisterCallBack("", -1);
            finish();
        }
    }

    /**
     * Initialize calibration-related logic and states.
     */
    private void initCalibrate() {
        // Listeners and state objects are set up before startGazeTracking opens the camera and
        // schedules the automatic calibration start.
        initListeners();
        initEmptyStep();
        startGazeTracking();
        // Gaze judging starts enabled. The retry button disables it, and startCalibratePoint
        // enables it again.
        GazeTrackingManager.getInstance().enableGazeJudge();
    }

    /**
     * Restarts the camera under the gaze-tracking function: it stops the camera, registers the
     * distance listener, switches function and starts the stream. The result of the switch is only
     * logged, so startCamera runs even when the switch failed.
     */
    private void startGazeTracking() {
        // Stop the camera before switching function
        try {
            stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkFunction.getInstance().setDistanceListener(getDistanceListener());
        // Switch to the gaze tracking function
        int code = SdkFunction.getInstance().changeFunction2(FunctionType.GAZE_TRACKER).getCode();
        Log.i(TAG, "切换成眼动追踪功能:" + code);
        // Open camera and start video stream
        startCamera();
    }

    private void initEmptyStep() {
    }

    /**
     * Initialize listeners and state objects.
     */
    private void initListeners() {
        // getMainHandler is called here so the handler exists before any message is posted.
        getMainHandler();
        tipsHelper = new TimedValue();
        gazeCursor = new MappingPoint();
        calibrationTarget = new LimitPoint();
        predictTracker = new FourValueHolder();

        leftReferenceRange = new CircleShow();
        rightReferenceRange = new CircleShow();

        bindClickListener(this.binding.ivBack);
        this.binding.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 500 ms of a swallowed gamepad-style event are ignored. Example: an
                // event at t and a click at t + 300 ms is dropped, while a click at t + 600 ms
                // restarts calibration. The view is disabled for 1000 ms to absorb repeated
                // clicks.
                long checkTime = System.currentTimeMillis();
                long time = lastTouchTime.get();
                boolean isStart = true;
                if (time > 0) {
                    long difference = checkTime - time;
                    if (difference < 500) {
                        isStart = false;
                    }
                }
                if (!isStart) {
                    return;
                }
                v.setEnabled(false);
                stopIrEchoEyeDetect();
                cancelAbnormalCheck();
                cancelTrackingCheck();
                startPreCalibrate();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });
        // Image visibility follows gazeEnabled on every surface that exists.
        viewModel.gazeEnabled.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (secondaryDisplay != null) {
                    secondaryDisplay.setTargetVisible(show);
                }
                if (secondaryPresenter != null) {
                    secondaryPresenter.setTargetVisible(show);
                }
                View view = getCurrentView();
                if (view instanceof GazeCalibrationView) {
                    ((GazeCalibrationView) view).setBitmapVisible(show);
                } else if (view instanceof GazePredictView) {
                    ((GazePredictView) view).setShowImage(show);
                }
            }
        });
        AppContext.viewModel.gazeState.observe(this, new Observer<GazeTrackingState>() {
            @Override
            public void onChanged(GazeTrackingState gazeState) {
                updateState(gazeState);
            }
        });
        AppContext.viewModel.irisCount.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer countSelection) {
                updateCountSelection(countSelection);
            }
        });
        AppContext.viewModel.selectedEye.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer trackingType) {
                updateTrackingType(trackingType);
            }
        });
        AppContext.viewModel.registerCount.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer smoothLevel) {
                showCountdown(smoothLevel);
            }
        });
        binding.groupFirst.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The chosen preset is compared with the current one, and an equal value or an
                // unknown button does nothing. A running calibration is stopped, the preset is
                // applied, and calibration restarts only if it was running. On failure the buttons
                // are rolled back to the stored preset.
                MutableLiveData<Integer> countSelectionLive = AppContext.viewModel.irisCount;
                int countSelection = countSelectionLive.getValue() == null ? -1 : countSelectionLive.getValue();
                KernelSize kernelSize = null;
                if (checkedId == binding.radioOption3.getId()) {
                    kernelSize = KernelSize.COUNT_3;
                } else if (checkedId == binding.radioOption4.getId()) {
                    kernelSize = KernelSize.COUNT_5;
                } else if (checkedId == binding.radioOption5.getId()) {
                    kernelSize = KernelSize.COUNT_9;
                }
                if (kernelSize == null) {
                    return;
                }
                if (countSelection == kernelSize.getValue()) {
                    return;
                }
                boolean isCalibrating = GazeTrackingManager.getInstance().getTrackingState() == GazeTrackingState.CALIBRATING;
                if (isCalibrating) {
                    // Stop calibration process
                    SdkFunction.getInstance().stopFunctionRunning2();
                }
                Result applyResult = GazeTrackingManager.getInstance().applyCalibrateRequest(kernelSize);
                int applyCode = applyResult.getCode();
                if (applyCode != 0) {
                    updateCountSelection(AppContext.viewModel.irisCount.getValue());
                } else {
                    if (isCalibrating) {
                        startPreCalibrate();
                    }
                }
                showErrorCode(applyCode);
            }
        });
        binding.groupSecond.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same flow for the tracking type: radio buttons 1, 2 and 6 pick both eyes, left
                // or right, and the manager call is skipped when the value does not change.
                MutableLiveData<Integer> trackingTypeLive = AppContext.viewModel.selectedEye;
                int trackingType = trackingTypeLive.getValue() == null ? -1 : trackingTypeLive.getValue();
                int updateTrackingType = -1;
                if (checkedId == binding.radioOption1.getId()) {
                    updateTrackingType = DefaultConstant.TrackingType.DOUBLE;
                } else if (checkedId == binding.radioOption2.getId()) {
                    updateTrackingType = DefaultConstant.TrackingType.LEFT;
                } else if (checkedId == binding.radioOption6.getId()) {
                    updateTrackingType = DefaultConstant.TrackingType.RIGHT;
                }
                if (updateTrackingType == -1 || updateTrackingType == trackingType) {
                    return;
                }
                boolean isCalibrating = GazeTrackingManager.getInstance().getTrackingState() == GazeTrackingState.CALIBRATING;
                if (isCalibrating) {
                    // Stop calibration process
                    SdkFunction.getInstance().stopFunctionRunning2();
                }
                Result updateResult = GazeTrackingManager.getInstance().updateTrackingType(updateTrackingType);

                int updateCode = updateResult == null ? -1 : updateResult.getCode();
                if (updateCode != 0) {
                    // Update type failed -> restore prior value
                    updateTrackingType(AppContext.viewModel.selectedEye.getValue());
                } else {
                    if (isCalibrating) {
                        startPreCalibrate();
                    }
                }
                showErrorCode(updateCode);
            }
        });
        binding.groupThird.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the chosen button to a display mode and applies it with fromTouch true, so
                // the group is not re-checked.
                MergeMode mergeMode = null;
                if (checkedId == R.id.radio_option1) {
                    mergeMode = MergeMode.LEFT;
                } else if (checkedId == R.id.radio_option2) {
                    mergeMode = MergeMode.RIGHT;
                } else if (checkedId == R.id.radio_option3) {
                    mergeMode = MergeMode.DOUBLE;
                } else if (checkedId == R.id.radio_option4) {
                    mergeMode = MergeMode.MERGE;
                }
                if (mergeMode == null) {
                    return;
                }
                setPredictShowType(mergeMode, true);
            }
        });
        // Syncs the UI once from the shared view model before the click listeners are bound.
        updateCountSelection(AppContext.viewModel.irisCount.getValue());
        updateTrackingType(AppContext.viewModel.selectedEye.getValue());
        updateState(AppContext.viewModel.gazeState.getValue());
        showCountdown(AppContext.viewModel.registerCount.getValue());
        setPredictShowType(predictShowType, false);
        binding.btnCalibrate.setText("存图(" + (saveImageEnabled.get() ? "开" : "关") + ")");
        bindClickListener(this.binding.btnCalibrate);
        // The other buttons reach onClick by their ids: start calibration, start tracking, save
        // calibration data, calibration data list, smooth level + and -.
        bindClickListener(this.binding.btnStart);
        bindClickListener(this.binding.btnOption2);
        bindClickListener(this.binding.btnOption1);
        bindClickListener(this.binding.btnBack);
        bindClickListener(this.binding.tvValue2);
        bindClickListener(this.binding.tvValue3);
    }
}
