/*
 * Runs a gaze-tracking state machine on top of a GazeTrackerWrapper. init builds the wrapper and
 * two executors, and the config setters configure it. startEyeDetect, startCalibrate, the load
 * methods and startGazeTracking move gazeTrackingState between IDLE, detecting, calibrating,
 * calibrated and tracking states, and pauseRunning, continueRunning and stopRunning switch to and
 * from the paused variants. Camera frames enter through dualIrisImageReceive or
 * dualIrEchoImageReceive, are admitted one at a time through the imageProcessing flag, and go to
 * the two-thread pool as a task chosen by the current state. Results come back through the static
 * notify helpers, which clear the busy flag, keep per-eye pupil reference ranges, raise
 * abnormality 20011 when a pupil stays outside its range, and forward data to the callbacks. Most
 * operations fail with code 3 until init has run.
 */
package com.zalsario.module.vr.fun.gazetracking.atet1gtaa;

import android.graphics.PointF;
import android.os.SystemClock;

import com.zalsario.athu200ah.athu200aa.athu200aa.ResultCallback;
import com.zalsario.athu200ah.athu200aa.athu200ad.GazeTrackerWrapper;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.AuthenticationCallback;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.CalibrateCallback;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.EyeDetectCallback;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.GazeTrackingCallback;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ac.GazeTracker;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ad.GazeTrackingStateListener;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.data.result.Result;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.config.ConfigItem;
import com.zalsario.gazetracker.vr.config.GazeSettings;
import com.zalsario.gazetracker.vr.config.TrackingConfig;
import com.zalsario.gazetracker.vr.constant.DefaultConstant;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointInfo;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeInfo;
import com.zalsario.gazetracker.vr.entity.CalibratePoint;
import com.zalsario.gazetracker.vr.entity.GazeEyeInfo;
import com.zalsario.gazetracker.vr.entity.ByteBlock;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeResult;
import com.zalsario.gazetracker.vr.entity.GazePredictResult;
import com.zalsario.gazetracker.vr.entity.ImageFramePair;
import com.zalsario.gazetracker.vr.entity.IrImagePair;
import com.zalsario.gazetracker.vr.entity.PooledInt;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.bean.ResolutionFps;
import com.zalsario.module.vr.fun.gazetracking.bean.CalibrationResult;
import com.zalsario.module.vr.fun.gazetracking.bean.EyeReferenceRange;
import com.zalsario.module.vr.fun.gazetracking.bean.SingleEyeReferenceRange;
import com.zalsario.module.vr.fun.gazetracking.bean.StatusResult;
import com.zalsario.module.vr.fun.gazetracking.bean.ValueHolder;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.zalsario.pools.array.ByteArrayPools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Its state is read and written both from the caller's thread and from pool tasks. The state, the
 * listeners, the busy flag and the distance holder use atomics or volatile. The pupil history,
 * counters and reference ranges are plain fields.
 */
public class GazeTrackingImpl implements GazeTracker {

    /**
     * Created by init, then released and nulled by destroy. Methods copy it into a local first, so
     * the null check and the later calls use the same reference.
     */
    private GazeTrackerWrapper algorithm;
    /**
     * Starts at UN_INIT. init moves it to IDLE and destroy moves it back to UN_INIT; most public
     * methods refuse to act while it is UN_INIT.
     */
    private AtomicReference<GazeTrackingState> gazeTrackingState = new AtomicReference<>(GazeTrackingState.UN_INIT);

    /**
     * Callbacks may be replaced at any time. Each use reads the field once into a local and checks
     * it for null before calling.
     */
    private volatile CalibrateCallback calibrateListener;
    private volatile GazeTrackingCallback predictListener;
    private volatile EyeDetectCallback eyeDetectListener;

    /**
     * Cleared only by pauseRunning, and while it is false both isReceive checks reject every
     * frame. The start methods, continueRunning and destroy set it back to true.
     */
    private AtomicBoolean running = new AtomicBoolean(true);

    /**
     * True while one frame is being handled. It is set in processDualIrEchoImage and cleared by
     * releaseImageBusy, so frames that arrive meanwhile are dropped.
     */
    private AtomicBoolean imageProcessing = new AtomicBoolean(false);
    /**
     * Filled by moduleResolution and reset to null by init. setResolution accepts only entries
     * that match one held here.
     */
    private List<ResolutionFps> supportResolutions = null;
    /**
     * Filled by resolutionResize, and the list setResizeResolution checks against.
     */
    private List<Resolution> supportResizes = null;
    /**
     * Chosen capture mode. It is changed only by setResolution: a supported match sets it, and
     * null clears it.
     */
    private ResolutionFps resolution = null;
    private Resolution resizeResolution = null;

    /**
     * The isReceive checks test this for null, and destroy shuts it down. A null executor means no
     * frames are accepted.
     */
    private ExecutorService singleExecutor = null;
    /**
     * Two-thread pool that runs the per-frame eye-detection, calibration and tracking tasks.
     */
    private ExecutorService threadPool = null;

    /**
     * Last config accepted by setGazeTrackingConfig. It is replayed to a newly registered state
     * listener.
     */
    private TrackingConfig gazeTrackingConfig = null;
    /**
     * Starts as commonConfig.getFirst() from init, then becomes each level the wrapper accepted in
     * setSmoothLevel. It is announced to the state listener whenever it changes.
     */
    private int smoothLevel = 0;
    //是否限制眼动追踪范围
    private boolean limitEyeReferenceRange = true;
    //左眼基准范围
    private SingleEyeReferenceRange leftEyeRange = null;
    //左眼上一次瞳孔位置，用于计算基准范围
    private PointF leftPupil = null;
    /**
     * elapsedRealtime when the current run of stable left pupil positions began. It is written
     * only when a run restarts, and -1 forces the next frame to restart the run.
     */
    private long leftPupilTime = -1L;
    /**
     * Consecutive calibration frames whose left pupil stayed within the stable distance of the
     * averaged position.
     */
    private long leftPupilStableCount = -1L;
    /**
     * Time of the first frame in the current run of out-of-range left pupils, or -1 when no run is
     * open.
     */
    private long leftAbnormalStartTime = -1L;
    /**
     * Length of that out-of-range run. Any in-range frame resets it to 0, and reaching the limit
     * trips abnormality 20011.
     */
    private long leftAbnormalCount = 0L;
    //右眼基准范围
    private SingleEyeReferenceRange rightEyeRange = null;
    //右眼上一次瞳孔位置，用于计算基准范围
    private PointF rightPupil = null;
    /**
     * Right-eye counterparts of the left timing and counting fields, updated by the same rules in
     * the right-eye blocks.
     */
    private long rightPupilTime = -1L;
    private long rightPupilStableCount = -1L;
    private long rightAbnormalStartTime = -1L;
    private long rightAbnormalCount = 0L;

    /**
     * Holds the latest distance reading and its arrival time. init creates it and destroy nulls
     * it, so distanceReceive stores nothing outside that window.
     */
    private volatile ValueHolder distanceInfo = null;

    /**
     * Not cleared by destroy, so a listener registered once keeps hearing state changes across
     * init cycles.
     */
    private volatile GazeTrackingStateListener gazeTrackingStateListener = null;

    /**
     * 构建追踪输入数据，距离数据在300ms内有效时一并带上
     */
    static IrImagePair createTrackingInput(GazeTrackingImpl impl, IrImage left, IrImage right) {
        // The reading from getValue() is attached only while getLongValue() is less than 300 ms
        // behind SystemClock.elapsedRealtime(). distanceReceive supplies that same clock, so a
        // reading 350 ms old is left out.
        IrImagePair input = IrImagePair.obtain();
        // The left and right images become the first and second members of a pooled pair. The
        // index is set here only when a fresh reading exists.
        input.setFirst(left);
        input.setSecond(right);
        ValueHolder info = impl.distanceInfo;
        if (info != null && SystemClock.elapsedRealtime() - info.getLongValue() < 300L) {
            input.setIndex(info.getValue());
        }
        return input;
    }

    /**
     * False before init or after destroy; otherwise it is the wrapper's own answer.
     */
    @Override
    public boolean isAlgorithmAuth() {
        GazeTrackerWrapper algorithm = this.algorithm;
        if (algorithm == null) {
            return false;
        }
        return algorithm.isAlgorithmAuth();
    }

    /**
     * Fails at once with code 3 before init. Otherwise the wrapper's asynchronous result is
     * translated: 0 is passed on as 0 with no message, and any other code becomes 20006 carrying
     * the wrapper's message. A null listener is never called, but the wrapper is still asked.
     */
    public void authentication(String authData, AuthenticationCallback listener) {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState trackingState = getGazeTrackingState();
        if (trackingState == GazeTrackingState.UN_INIT || algorithm == null) {
            if (listener != null) {
                listener.onResult(3, null);
            }
            return;
        }
        algorithm.authentication(authData, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (listener == null) {
                    return;
                }
                if (code == 0) {
                    listener.onResult(0, null);
                    return;
                }
                listener.onResult(20006, msg);
            }
        });
    }

    /**
     * Same flow as the String overload, but for raw bytes: code 3 before init, then 0 on success
     * or 20006 with the wrapper's message.
     */
    @Override
    public void authentication(byte[] authData, AuthenticationCallback listener) {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState trackingState = getGazeTrackingState();
        if (trackingState == GazeTrackingState.UN_INIT || algorithm == null) {
            if (listener != null) {
                listener.onResult(3, null);
            }
            return;
        }
        algorithm.authentication(authData, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (listener == null) {
                    return;
                }
                if (code == 0) {
                    listener.onResult(0, null);
                    return;
                }
                listener.onResult(20006, msg);
            }
        });
    }

    /**
     * Returns null before init; otherwise the wrapper's version string.
     */
    @Override
    public String getAlgorithmVersion() {
        GazeTrackerWrapper algorithm = this.algorithm;
        if (algorithm == null) {
            return null;
        }
        return algorithm.getVersion();
    }

    /**
     * In these type and count getters, -1 means there is no wrapper. Every other value comes
     * straight from the wrapper.
     */
    @Override
    public int getTrackingType() {
        GazeTrackerWrapper algorithm = this.algorithm;
        if (algorithm == null) {
            return -1;
        }
        return algorithm.getTrackingType();
    }

    @Override
    public int getCalibratePointCount() {
        GazeTrackerWrapper algorithm = this.algorithm;
        if (algorithm == null) {
            return -1;
        }
        return algorithm.getCalibratePointCount();
    }

    @Override
    public int getCalibrateCompletedPointCount() {
        GazeTrackerWrapper algorithm = this.algorithm;
        if (algorithm == null) {
            return -1;
        }
        return algorithm.getCalibrateCompletedPointCount();
    }

    /**
     * Every failure case returns a coded result object rather than null, so callers can always
     * read getCode().
     */
    @Override
    public CalibrateCompletedPointData getCalibrateCompletedCalibratePointData() {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            return CalibrateCompletedPointData.obtain(3, null);
        }
        // Codes are checked in order: 3 before init, 20001 when isParamsReady() is false, and 20002
        // unless calibration is completed, whether computed or loaded.
        if (!algorithm.isParamsReady()) {
            return CalibrateCompletedPointData.obtain(20001, null);
        }
        if (state != GazeTrackingState.CALIBRATE_COMPLETED &&
                state != GazeTrackingState.CALIBRATE_COMPLETED_LOAD_DATA) {
            return CalibrateCompletedPointData.obtain(20002, null);
        }
        return algorithm.getCalibrateCompletedCalibratePointData();
    }

    /**
     * Returns null before init, while parameters are not ready, or when the wrapper has no
     * calibration block.
     */
    @Override
    public CalibrationResult getCalibrateData() {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            return null;
        }
        if (!algorithm.isParamsReady()) {
            return null;
        }
        ByteBlock calibrateData = algorithm.getCalibrateData();
        if (calibrateData == null) {
            return null;
        }
        // A nonzero getSize() is passed on by itself; only a zero one carries getData().
        if (calibrateData.getSize() != 0) {
            return new CalibrationResult(calibrateData.getSize());
        }
        return new CalibrationResult(calibrateData.getData());
    }

    @Override
    public GazeTrackingState getGazeTrackingState() {
        return this.gazeTrackingState.get();
    }

    /**
     * Always 0 here, because setVcmCode accepts a value without storing it.
     */
    @Override
    public int getVcmCode() {
        return 0;
    }

    @Override
    public boolean isCalibrateCompleted() {
        GazeTrackerWrapper algorithm = this.algorithm;
        if (algorithm == null) {
            return false;
        }
        return algorithm.isCalibrateCompleted();
    }

    /**
     * Reports paused only after init. The answer comes from the running flag, which pauseRunning
     * clears in any state.
     */
    @Override
    public boolean isPauseRunning() {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            return false;
        }
        return !this.running.get();
    }

    /**
     * Counts the paused calibration as calibrating too.
     */
    public boolean isGazeTrackingCalibrating() {
        GazeTrackingState state = getGazeTrackingState();
        return (state == GazeTrackingState.CALIBRATING || state == GazeTrackingState.CALIBRATING_PAUSED);
    }

    /**
     * Counts the paused eye detection as detecting too.
     */
    public boolean isGazeTrackingEyeDetecting() {
        GazeTrackingState state = getGazeTrackingState();
        return (state == GazeTrackingState.EYE_DETECTING || state == GazeTrackingState.EYE_DETECTING_PAUSED);
    }

    /**
     * All four tracking states count, whether computed or loaded and whether paused or not.
     */
    public boolean isGazeTracking() {
        GazeTrackingState state = getGazeTrackingState();
        return (state == GazeTrackingState.TRACKING_PAUSED ||
                state == GazeTrackingState.TRACKING_LOAD_DATA_PAUSED ||
                state == GazeTrackingState.TRACKING ||
                state == GazeTrackingState.TRACKING_LOAD_DATA);
    }

    @Override
    public boolean isPointCalibrateCompleted(float x, float y) {
        GazeTrackerWrapper algorithm = this.algorithm;
        if (algorithm == null) {
            return false;
        }
        return algorithm.isPointCalibrateCompleted(x, y);
    }

    /**
     * These fixed answers tell the caller which inputs are wanted: distance readings and dual iris
     * images yes, dual IR echo images no.
     */
    @Override
    public boolean isNeedDistance() {
        return true;
    }

    @Override
    public boolean isNeedDualIrisImage() {
        return true;
    }

    @Override
    public boolean isNeedDualIrEchoImage() {
        return false;
    }

    @Override
    public List<ResolutionFps> getSupportResolutions() {
        return this.supportResolutions;
    }

    @Override
    public List<Resolution> getSupportResize() {
        return this.supportResizes;
    }

    @Override
    public ResolutionFps getResolution() {
        return this.resolution;
    }

    @Override
    public Resolution getResizeResolution() {
        return this.resizeResolution;
    }

    @Override
    public String getFunctionName() {
        return "GazeTracking";
    }

    /**
     * Switching function goes through stopRunning. Stopping tracking there keeps the calibration;
     * stopping calibration discards its points.
     */
    @Override
    public void functionChanged() {
        stopRunning();
    }

    /**
     * Reuses the list and clears it in place. Null or empty input leaves an empty list rather than
     * null.
     */
    @Override
    public void moduleResolution(List<ResolutionFps> supportResolutions) {
        if (this.supportResolutions == null) {
            this.supportResolutions = new ArrayList<>();
        } else {
            this.supportResolutions.clear();
        }
        if (supportResolutions != null && supportResolutions.size() != 0) {
            this.supportResolutions.addAll(supportResolutions);
        }
    }

    /**
     * Same in-place replacement as moduleResolution. setResolution calls this with a copy of the
     * current list.
     */
    @Override
    public void resolutionResize(List<Resolution> supportResizes) {
        if (this.supportResizes == null) {
            this.supportResizes = new ArrayList<>();
        } else {
            this.supportResizes.clear();
        }
        if (supportResizes != null && supportResizes.size() != 0) {
            this.supportResizes.addAll(supportResizes);
        }
    }

    /**
     * Only works from UN_INIT, and code 4 means it was already initialised. The wrapper is built
     * from commonConfig, fresh executors and a distance holder are created, and the state becomes
     * IDLE.
     */
    @Override
    public Result init(ConfigItem commonConfig) {
        Result result = null;
        GazeTrackingState state = getGazeTrackingState();
        if (state != GazeTrackingState.UN_INIT) {
            result = Result.createFailed(4);
            return result;
        }
        this.singleExecutor = Executors.newSingleThreadExecutor();
        this.threadPool = Executors.newFixedThreadPool(2);
        this.algorithm = (new GazeTrackerWrapper.Builder())
                .setSystemConfig(commonConfig)
                .build();
        this.supportResolutions = null;
        this.supportResizes = null;
        this.distanceInfo = new ValueHolder();
        this.gazeTrackingState.set(GazeTrackingState.IDLE);
        // The first smoothing level comes from the config's getFirst() and is announced to the
        // state listener. Listener exceptions are printed and do not fail init.
        this.smoothLevel = commonConfig.getFirst();
        try {
            GazeTrackingStateListener listener = this.gazeTrackingStateListener;
            if (listener != null) {
                listener.onGazeTrackingSmoothLevelChanged(this.smoothLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = Result.createSucceed();
        return result;
    }

    /**
     * Sets UN_INIT first, so calls made during teardown fail with code 3. It then shuts down the
     * executors; shutdown() lets already-submitted tasks finish. Next it resets the flags and
     * returns both reference ranges to their pool, and releases the wrapper last. The eye-detect
     * and state listeners are kept.
     */
    @Override
    public void destroy() {
        try {
            gazeTrackingState.set(GazeTrackingState.UN_INIT);
            calibrateListener = null;
            predictListener = null;
            if (singleExecutor != null) {
                singleExecutor.shutdown();
                singleExecutor = null;
            }
            if (threadPool != null) {
                threadPool.shutdown();
                threadPool = null;
            }
            // Clearing the busy flag and restoring running lets a later init accept frames right
            // away.
            imageProcessing.set(false);
            running.set(true);
            distanceInfo = null;
            leftPupil = null;
            rightPupil = null;
            // The field is nulled before the range is recycled, so it never points at a recycled
            // object.
            SingleEyeReferenceRange temp = leftEyeRange;
            leftEyeRange = null;
            if (temp != null) {
                temp.recycle();
            }
            temp = rightEyeRange;
            rightEyeRange = null;
            if (temp != null) {
                temp.recycle();
            }
            GazeTrackerWrapper algorithm = this.algorithm;
            if (algorithm != null) {
                algorithm.release();
                this.algorithm = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPredictCallback(GazeTrackingCallback listener) {
        this.predictListener = listener;
    }

    @Override
    public void setCalibrateCallback(CalibrateCallback listener) {
        this.calibrateListener = listener;
    }

    @Override
    public void setEyeDetectCallback(EyeDetectCallback listener) {
        this.eyeDetectListener = listener;
    }

    /**
     * Read only by the notify helpers. When it is false, no out-of-range check runs; calibration
     * still builds a range until that range reports isDataEffect().
     */
    @Override
    public Result setEyeReferenceRangeLimitEnable(boolean enable) {
        this.limitEyeReferenceRange = enable;
        return Result.createSucceed();
    }

    /**
     * Passes the calibration config to the wrapper's init. A nonzero return becomes 20005 with the
     * code as its message, and the state is not changed.
     */
    @Override
    public Result setCalibrateConfig(GazeCalibrateConfig config) {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            return Result.createFailed(3);
        }
        int r = algorithm.init(config);
        if (r != 0) {
            //算法内部出错
            return Result.createFailed(20005, String.valueOf(r));
        }
        return Result.createSucceed();
    }

    /**
     * Forwarded to the wrapper after the init check; the wrapper's response is not examined.
     */
    @Override
    public Result setDebugConfig(GazeSettings config) {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            return Result.createFailed(3);
        }
        algorithm.setDebugConfig(config);
        return Result.createSucceed();
    }

    /**
     * Validation order: code 3 before init, 20009 below MIN_SMOOTH_LEVEL, 20008 above
     * MAX_SMOOTH_LEVEL. Both bounds are inclusive, so a value equal to either bound reaches the
     * wrapper.
     */
    @Override
    public Result setSmoothLevel(int smoothLevel) {
        Result result;
        GazeTrackerWrapper algorithm = this.algorithm;
        if (getGazeTrackingState() == GazeTrackingState.UN_INIT || algorithm == null) {
            result = Result.createFailed(3);
            return result;
        }
        if (smoothLevel < DefaultConstant.SmoothLevel.MIN_SMOOTH_LEVEL) {
            result = Result.createFailed(20009);
            return result;
        }
        if (smoothLevel > DefaultConstant.SmoothLevel.MAX_SMOOTH_LEVEL) {
            result = Result.createFailed(20008);
            return result;
        }
        // The stored level changes, and the listener is told, only when the wrapper returns 0.
        int r = algorithm.setSmoothLevel(smoothLevel);
        if (r == 0) {
            this.smoothLevel = smoothLevel;
            try {
                GazeTrackingStateListener listener = this.gazeTrackingStateListener;
                if (listener != null) {
                    listener.onGazeTrackingSmoothLevelChanged(this.smoothLevel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        result = Result.createSucceed();
        return result;
    }

    /**
     * @param image
     * @param image1
     * @return true 丢此帧数据，不再回调；false 不丢弃此帧数据
     */
    @Override
    public boolean dualIrisImageReceive(IrisImage image, IrisImage image1) {
        IrImage left = null;
        byte[] leftByte = null;
        IrImage right = null;
        byte[] rightByte = null;
        try {
            if (image != null) {
                byte[] v = image.getImageData();
                leftByte = v;
                left = IrImage.obtain();
                left.setImageType(image.getImageType());
                left.setImageData(v);
                left.setWidth(image.getWidth());
                left.setHeight(image.getHeight());
            }
            if (image1 != null) {
                rightByte = image1.getImageData();
                right = IrImage.obtain();
                right.setImageType(image1.getImageType());
                right.setImageData(rightByte);
                right.setWidth(image1.getWidth());
                right.setHeight(image1.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(image != null) {
                image.recycle();
            }
            if(image1 != null) {
                image1.recycle();
            }
            ByteArrayPools.getInstance().recycle(leftByte);
            ByteArrayPools.getInstance().recycle(rightByte);
        }
        return processDualIrEchoImage(left, right);
    }

    /**
     * Readings are ignored before init and after destroy, when the holder is null. The two
     * setValue calls store the distance and its arrival time, which createTrackingInput checks
     * against its 300 ms window.
     */
    @Override
    public void distanceReceive(int distanceMm) {
        ValueHolder info = this.distanceInfo;
        if (info == null) {
            return;
        }
        info.setValue(distanceMm);
        info.setValue(SystemClock.elapsedRealtime());
    }

    /**
     * Echo frames go straight to the shared dispatcher, with no conversion.
     */
    @Override
    public boolean dualIrEchoImageReceive(IrImage irImage, IrImage irImage1) {
        return processDualIrEchoImage(irImage, irImage1);
    }

    /**
     * Returns success without storing the value, and getVcmCode keeps returning 0.
     */
    @Override
    public Result setVcmCode(int vcmCode) {
        return Result.createSucceed();
    }

    @Override
    public void cameraOpened() {
        //不需要处理
    }

    @Override
    public void cameraClosed() {

    }

    @Override
    public Result setGazeTrackingConfig(TrackingConfig config) {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            return Result.createFailed(3);
        }
        // Rejected with 20007 while calibrating, whether paused or not.
        if (state == GazeTrackingState.CALIBRATING ||
                state == GazeTrackingState.CALIBRATING_PAUSED) {
            return Result.createFailed(20007);
        }
        // Reinitialises the wrapper with the tracking config. A nonzero return gives 20005 and
        // leaves the state, the stored config and the ranges untouched.
        int r = algorithm.init(config);
        if (r != 0) {
            //算法内部出错
            return Result.createFailed(20005, String.valueOf(r));
        }
        // Re-reading here means a destroy that ran during init is noticed. The reset only happens
        // with a live, ready wrapper whose resetCalibrate returns 0. On that path the calibration
        // is discarded just as in resetCalibrate: the state goes to IDLE, ranges and pupil history
        // are cleared, and the calibrate listener gets an empty range.
        algorithm = this.algorithm;
        state = getGazeTrackingState();
        //切换到空闲模式
        if (state != GazeTrackingState.UN_INIT && algorithm != null
                && algorithm.isParamsReady() && algorithm.resetCalibrate() == 0) {
            this.gazeTrackingState.set(GazeTrackingState.IDLE);
            SingleEyeReferenceRange leftEyeRange = this.leftEyeRange;
            SingleEyeReferenceRange rightEyeRange = this.rightEyeRange;
            if (leftEyeRange != null) {
                leftEyeRange.reset();
            }
            if (rightEyeRange != null) {
                rightEyeRange.reset();
            }
            PointF leftPupil = this.leftPupil;
            PointF rightPupil = this.rightPupil;
            if (leftPupil != null) {
                leftPupil.set(-1, -1);
            }
            if (rightPupil != null) {
                rightPupil.set(-1, -1);
            }
            leftPupilTime = -1L;
            rightPupilTime = -1L;
            leftPupilStableCount = 0L;
            rightPupilStableCount = 0L;
            leftAbnormalCount = 0L;
            leftAbnormalStartTime = -1L;
            rightAbnormalCount = 0L;
            rightAbnormalStartTime = -1L;
            notifyGazeTrackingStateChanged();
            CalibrateCallback listener = this.calibrateListener;
            if (listener != null) {
                EyeReferenceRange eyeRange = EyeReferenceRange.obtain(null, null);
                try {
                    listener.onCalibrateEyeReferenceRangeChanged(eyeRange);
                } finally {
                    eyeRange.recycle();
                }
            }
        }
        // The config is stored and announced even when the reset block above was skipped.
        gazeTrackingConfig = config;
        try {
            GazeTrackingStateListener listener1 = this.gazeTrackingStateListener;
            if (listener1 != null) {
                listener1.onConfigChanged(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.createSucceed();
    }

    /**
     * Registering replays the current state and the last tracking config at once, so a late
     * listener learns them without waiting for a change. Exceptions the listener throws here reach
     * the caller. Passing null just removes the listener.
     */
    @Override
    public void setGazeTrackingStateListener(GazeTrackingStateListener listener) {
        this.gazeTrackingStateListener = listener;
        if (listener == null) {
            return;
        }
        GazeTrackingState state = getGazeTrackingState();
        if (state != null) {
            listener.onGazeTrackingStateChanged(state);
        }
        TrackingConfig config = this.gazeTrackingConfig;
        if (config != null) {
            listener.onConfigChanged(config);
        }
    }

    /**
     * running is cleared whatever the state, so frames stop even in IDLE. Only the four active
     * states move to a paused counterpart, and the listener is notified even when the state did
     * not change.
     */
    @Override
    public Result pauseRunning() {
        Result result;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = Result.createFailed(3);
            return result;
        }
        this.running.set(false);
        if (state == GazeTrackingState.CALIBRATING) {
            this.gazeTrackingState.set(GazeTrackingState.CALIBRATING_PAUSED);
        } else if (state == GazeTrackingState.EYE_DETECTING) {
            this.gazeTrackingState.set(GazeTrackingState.EYE_DETECTING_PAUSED);
        } else if (state == GazeTrackingState.TRACKING) {
            this.gazeTrackingState.set(GazeTrackingState.TRACKING_PAUSED);
        } else if (state == GazeTrackingState.TRACKING_LOAD_DATA) {
            this.gazeTrackingState.set(GazeTrackingState.TRACKING_LOAD_DATA_PAUSED);
        }
        notifyGazeTrackingStateChanged();
        result = Result.createSucceed();
        return result;
    }

    /**
     * Mirror of pauseRunning: running is set back to true in any state, each paused state returns
     * to its active form, and the listener is always notified.
     */
    @Override
    public Result continueRunning() {
        Result result;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = Result.createFailed(3);
            return result;
        }
        this.running.set(true);
        if (state == GazeTrackingState.CALIBRATING_PAUSED) {
            this.gazeTrackingState.set(GazeTrackingState.CALIBRATING);
        } else if (state == GazeTrackingState.EYE_DETECTING_PAUSED) {
            this.gazeTrackingState.set(GazeTrackingState.EYE_DETECTING);
        } else if (state == GazeTrackingState.TRACKING_PAUSED) {
            this.gazeTrackingState.set(GazeTrackingState.TRACKING);
        } else if (state == GazeTrackingState.TRACKING_LOAD_DATA_PAUSED) {
            this.gazeTrackingState.set(GazeTrackingState.TRACKING_LOAD_DATA);
        }
        notifyGazeTrackingStateChanged();
        result = Result.createSucceed();
        return result;
    }

    /**
     * 停止当前的检测、校准或追踪
     */
    @Override
    public Result stopRunning() {
        Result result;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = Result.createFailed(3);
            return result;
        }
        // Stopping calibration calls algorithm.clearCalibratePoints(), goes to IDLE and clears the reference
        // ranges. Stopping tracking keeps the calibration by returning to the matching completed
        // state.
        if (state == GazeTrackingState.CALIBRATING ||
                state == GazeTrackingState.CALIBRATING_PAUSED) {
            //停止校准
            algorithm.clearCalibratePoints();
            this.gazeTrackingState.set(GazeTrackingState.IDLE);
            try {
                SingleEyeReferenceRange leftEyeRange = this.leftEyeRange;
                SingleEyeReferenceRange rightEyeRange = this.rightEyeRange;
                if (leftEyeRange != null) {
                    leftEyeRange.reset();
                }
                if (rightEyeRange != null) {
                    rightEyeRange.reset();
                }
                CalibrateCallback listener = this.calibrateListener;
                if (listener != null) {
                    EyeReferenceRange eyeRange = EyeReferenceRange.obtain(null, null);
                    try {
                        listener.onCalibrateEyeReferenceRangeChanged(eyeRange);
                    } finally {
                        eyeRange.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == GazeTrackingState.EYE_DETECTING ||
                state == GazeTrackingState.EYE_DETECTING_PAUSED) {
            //切换到空闲模式
            this.gazeTrackingState.set(GazeTrackingState.IDLE);
        } else if (state == GazeTrackingState.TRACKING ||
                state == GazeTrackingState.TRACKING_PAUSED) {
            //变成校准完成
            this.gazeTrackingState.set(GazeTrackingState.CALIBRATE_COMPLETED);
        } else if (state == GazeTrackingState.TRACKING_LOAD_DATA ||
                state == GazeTrackingState.TRACKING_LOAD_DATA_PAUSED) {
            this.gazeTrackingState.set(GazeTrackingState.CALIBRATE_COMPLETED_LOAD_DATA);
        } else {
            // Any other state, such as IDLE or a completed calibration, keeps its state but still
            // resets both reference ranges and sends the calibrate listener an empty range. The
            // running flag is not touched by stopRunning.
            try {
                SingleEyeReferenceRange leftEyeRange = this.leftEyeRange;
                SingleEyeReferenceRange rightEyeRange = this.rightEyeRange;
                if (leftEyeRange != null) {
                    leftEyeRange.reset();
                }
                if (rightEyeRange != null) {
                    rightEyeRange.reset();
                }
                CalibrateCallback listener = this.calibrateListener;
                if (listener != null) {
                    EyeReferenceRange eyeRange = EyeReferenceRange.obtain(null, null);
                    try {
                        listener.onCalibrateEyeReferenceRangeChanged(eyeRange);
                    } finally {
                        eyeRange.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyGazeTrackingStateChanged();
        result = Result.createSucceed();
        return result;
    }

    /**
     * Sends the state that is current when it runs, not necessarily the one its caller set.
     * Listener exceptions are printed and do not reach the caller.
     */
    private void notifyGazeTrackingStateChanged() {
        GazeTrackingState state = getGazeTrackingState();
        if (state == null) {
            return;
        }
        try {
            GazeTrackingStateListener listener = this.gazeTrackingStateListener;
            if (listener != null) {
                listener.onGazeTrackingStateChanged(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Result resetCalibrate() {
        Result result;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = Result.createFailed(3);
            return result;
        }
        // The failure codes are 3 before init, 20001 when isParamsReady() is false, and 20005 with the
        // algorithm's code when resetCalibrate() fails. On success everything derived from calibration
        // is cleared.
        if (!algorithm.isParamsReady()) {
            result = Result.createFailed(20001);
            return result;
        }
        int r = algorithm.resetCalibrate();
        if (r != 0) {
            //算法内部出错
            result = Result.createFailed(20005, String.valueOf(r));
            return result;
        }
        //切换到空闲模式
        this.gazeTrackingState.set(GazeTrackingState.IDLE);
        // The range objects are kept and reset. Pupil history goes to (-1,-1) and the times to -1,
        // so the next calibration frame starts a new stable run. Stable and abnormal counters go
        // back to 0. The listener then hears the IDLE state and gets an EyeReferenceRange with
        // both sides null.
        SingleEyeReferenceRange leftEyeRange = this.leftEyeRange;
        SingleEyeReferenceRange rightEyeRange = this.rightEyeRange;
        if (leftEyeRange != null) {
            leftEyeRange.reset();
        }
        if (rightEyeRange != null) {
            rightEyeRange.reset();
        }
        PointF leftPupil = this.leftPupil;
        PointF rightPupil = this.rightPupil;
        if (leftPupil != null) {
            leftPupil.set(-1, -1);
        }
        if (rightPupil != null) {
            rightPupil.set(-1, -1);
        }
        leftPupilTime = -1L;
        rightPupilTime = -1L;
        leftPupilStableCount = 0L;
        rightPupilStableCount = 0L;
        leftAbnormalCount = 0L;
        leftAbnormalStartTime = -1L;
        rightAbnormalCount = 0L;
        rightAbnormalStartTime = -1L;
        notifyGazeTrackingStateChanged();
        CalibrateCallback listener = this.calibrateListener;
        if (listener != null) {
            EyeReferenceRange eyeRange = EyeReferenceRange.obtain(null, null);
            try {
                listener.onCalibrateEyeReferenceRangeChanged(eyeRange);
            } finally {
                eyeRange.recycle();
            }
        }
        result = Result.createSucceed();
        return result;
    }

    /**
     * 开始校准，参数为目标点序号和该点的坐标
     */
    @Override
    public Result startCalibrate(int point, float x, float y) {
        Result result;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = Result.createFailed(3);
            return result;
        }
        if (!algorithm.isParamsReady()) {
            result = Result.createFailed(20001);
            return result;
        }
        if (state == GazeTrackingState.CALIBRATING) {
            result = Result.createFailed(20003);
            return result;
        }
        if (state == GazeTrackingState.CALIBRATE_COMPLETED ||
                state == GazeTrackingState.TRACKING ||
                state == GazeTrackingState.TRACKING_LOAD_DATA) {
            result = Result.createFailed(20004);
            return result;
        }
        // The wrapper gets the target index and coordinates first. Only when it returns 0 do the
        // state and the local history change.
        int r = algorithm.startCalibrate(point, x, y);
        if (r != 0) {
            //算法内部出错
            result = Result.createFailed(20005, String.valueOf(r));
            return result;
        }
        this.gazeTrackingState.set(GazeTrackingState.CALIBRATING);
        this.running.set(true);
        // Pupil history and abnormality counters restart at every target. Each point therefore
        // begins a fresh stable run and a fresh out-of-range count.
        PointF leftPupil = this.leftPupil;
        PointF rightPupil = this.rightPupil;
        if (leftPupil != null) {
            leftPupil.set(-1, -1);
        }
        if (rightPupil != null) {
            rightPupil.set(-1, -1);
        }
        leftPupilTime = -1L;
        rightPupilTime = -1L;
        leftPupilStableCount = 0L;
        rightPupilStableCount = 0L;
        leftAbnormalCount = 0L;
        leftAbnormalStartTime = -1L;
        rightAbnormalCount = 0L;
        rightAbnormalStartTime = -1L;
        notifyGazeTrackingStateChanged();
        CalibrateCallback listener = this.calibrateListener;
        // Ranges built at earlier points survive while at least one point is completed. They are
        // cleared only when the completed count is zero or less, as on the first point.
        if (algorithm.getCalibrateCompletedPointCount() <= 0) {
            //当校准完成的点为0时，重置眼动范围
            SingleEyeReferenceRange leftEyeRange = this.leftEyeRange;
            SingleEyeReferenceRange rightEyeRange = this.rightEyeRange;
            if (leftEyeRange != null) {
                leftEyeRange.reset();
            }
            if (rightEyeRange != null) {
                rightEyeRange.reset();
            }
            if (listener != null) {
                EyeReferenceRange eyeRange = EyeReferenceRange.obtain(null, null);
                try {
                    listener.onCalibrateEyeReferenceRangeChanged(eyeRange);
                } finally {
                    eyeRange.recycle();
                }
            }
        }
        result = Result.createSucceed();
        return result;
    }

    /**
     * 开始眼部检测
     */
    public Result startEyeDetect() {
        Result result = null;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = Result.createFailed(3);
            return result;
        }
        if (!algorithm.isParamsReady()) {
            result = Result.createFailed(20001);
            return result;
        }
        this.gazeTrackingState.set(GazeTrackingState.EYE_DETECTING);
        algorithm.clearCalibratePoints();
        this.running.set(true);
        notifyGazeTrackingStateChanged();
        result = Result.createSucceed();
        return result;
    }

    /**
     * Leaves only the unpaused EYE_DETECTING state. A paused detection is ended through
     * stopRunning instead.
     */
    public void stopEyeDetect() {
        if(getGazeTrackingState() != GazeTrackingState.EYE_DETECTING){
            return;
        }
        //切换到空闲模式
        this.gazeTrackingState.set(GazeTrackingState.IDLE);
        notifyGazeTrackingStateChanged();
    }

    /**
     * Maps a completed calibration to its tracking state: a computed one goes to TRACKING and a
     * loaded one to TRACKING_LOAD_DATA. A call while already tracking only unpauses. Any other
     * state gives 20002.
     */
    @Override
    public Result startGazeTracking() {
        Result result;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = Result.createFailed(3);
            return result;
        }
        if (!algorithm.isParamsReady()) {
            result = Result.createFailed(20001);
            return result;
        }
        if (state == GazeTrackingState.TRACKING ||
                state == GazeTrackingState.TRACKING_PAUSED ||
                state == GazeTrackingState.TRACKING_LOAD_DATA ||
                state == GazeTrackingState.TRACKING_LOAD_DATA_PAUSED) {
            //已在追踪，从暂停恢复
            if (state == GazeTrackingState.TRACKING_PAUSED) {
                this.gazeTrackingState.set(GazeTrackingState.TRACKING);
            } else if (state == GazeTrackingState.TRACKING_LOAD_DATA_PAUSED) {
                this.gazeTrackingState.set(GazeTrackingState.TRACKING_LOAD_DATA);
            }
        } else if (state == GazeTrackingState.CALIBRATE_COMPLETED) {
            this.gazeTrackingState.set(GazeTrackingState.TRACKING);
        } else if (state == GazeTrackingState.CALIBRATE_COMPLETED_LOAD_DATA) {
            this.gazeTrackingState.set(GazeTrackingState.TRACKING_LOAD_DATA);
        } else {
            //未校准完成
            result = Result.createFailed(20002);
            return result;
        }
        // Runs for every accepted state, including a track that was already running. The reference
        // ranges stay in place; only the abnormal counters restart.
        algorithm.clearCalibratePoints();
        this.running.set(true);
        leftAbnormalStartTime = -1L;
        leftAbnormalCount = 0L;
        rightAbnormalStartTime = -1L;
        rightAbnormalCount = 0L;
        notifyGazeTrackingStateChanged();
        result = Result.createSucceed();
        return result;
    }

    /**
     * 加载双眼校准完成的数据
     */
    @Override
    public StatusResult loadBinocularCalibrateData(byte[] leftEyeData, byte[] rightEyeData) {
        StatusResult result = null;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = new StatusResult(3);
            return result;
        }
        if (!algorithm.isParamsReady()) {
            result = new StatusResult(20001);
            return result;
        }
        int trackingType = algorithm.getTrackingType();
        if (trackingType != DefaultConstant.TrackingType.DOUBLE) {
            result = new StatusResult(20010);
            return result;
        }
        PooledInt r = algorithm.loadBinocularCalibrateData(leftEyeData, rightEyeData);
        if (r == null) {
            result = new StatusResult(2);
            return result;
        }
        if (r.getValue() != 0) {
            int reason = 20005;
            result = new StatusResult(reason, "code " + r.getValue());
            return result;
        }
        this.gazeTrackingState.set(GazeTrackingState.CALIBRATE_COMPLETED_LOAD_DATA);
        updateCalibrateCompletedRange(algorithm);
        notifyGazeTrackingStateChanged();
        result = new StatusResult(0);
        return result;
    }

    /**
     * 加载校准完成的数据
     */
    @Override
    public StatusResult loadCalibrateData(byte[] eyeData) {
        StatusResult result = null;
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            result = new StatusResult(3);
            return result;
        }
        if (!algorithm.isParamsReady()) {
            result = new StatusResult(20001);
            return result;
        }
        PooledInt r = algorithm.loadCalibrateData(eyeData);
        if (r == null) {
            result = new StatusResult(2);
            return result;
        }
        if (r.getValue() != 0) {
            int reason = 20005;
            result = new StatusResult(reason, "code " + r.getValue());
            return result;
        }
        this.gazeTrackingState.set(GazeTrackingState.CALIBRATE_COMPLETED_LOAD_DATA);
        updateCalibrateCompletedRange(algorithm);
        notifyGazeTrackingStateChanged();
        result = new StatusResult(0);
        return result;
    }

    /**
     * Clears the busy flag before delivery, so the next frame can be admitted while the callback
     * runs. info is recycled in finally after the callback returns, so the listener may not keep
     * it. A null info is not delivered.
     */
    static void notifyEyeDetect(GazeTrackingImpl impl, long endTime, ImageFramePair info) {
        impl.releaseImageBusy();
        try {
            EyeDetectCallback listener = impl.eyeDetectListener;
            if (listener != null && info != null) {
                listener.onEyeDetect(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (info != null) {
                info.recycle();
            }
        }
    }

    /**
     * Delivers one calibration frame result. A result that arrives after the state has left
     * CALIBRATING (paused, stopped or reset) is recycled unread. For each eye with an image and
     * pupil centre, an effective range is used to check the pupil; otherwise the frame helps build
     * a range. The listener then gets the eye data, and a successful frame triggers the
     * point-completion check.
     */
    static void notifyCalibrateData(GazeTrackingImpl impl, long endTime, int point, CalibrateEyeResult info) {
        impl.releaseImageBusy();
        if (impl.getGazeTrackingState() != GazeTrackingState.CALIBRATING) {
            if (info != null) {
                info.recycle();
            }
            return;
        }
        try {
            CalibrateCallback listener = impl.calibrateListener;
            CalibrateEyeInfo leftEyeInfo = null;
            CalibrateEyeInfo rightEyeInfo = null;
            boolean calibrationCompleted = false;
            if (info != null) {
                leftEyeInfo = info.getFirstEyeInfo();
                rightEyeInfo = info.getSecondEyeInfo();
                calibrationCompleted = info.isSuccess();
                // Local copies of the range fields. A newly obtained range is written both to the
                // local and to the field.
                SingleEyeReferenceRange leftEyeRange = impl.leftEyeRange;
                SingleEyeReferenceRange rightEyeRange = impl.rightEyeRange;
                // One timestamp serves the timing checks of both eyes in this frame.
                final long now = SystemClock.elapsedRealtime();
                boolean updateLeft = false;
                boolean updateRight = false;
                {
                    IrImage leftEye = null;
                    PointF leftPupilCenter = null;
                    if (leftEyeInfo != null) {
                        leftEye = leftEyeInfo.getIrImage();
                        leftPupilCenter = leftEyeInfo.getPupilCenter();
                    }
                    if (leftEye != null && leftPupilCenter != null) {
                        int imageWidth = leftEye.getWidth();
                        int imageHeight = leftEye.getHeight();
                        float pupilCenterX = leftPupilCenter.x;
                        float pupilCenterY = leftPupilCenter.y;
                        float radius = 0.f;
                        boolean handled = false;
                        // Once this eye's range is effective, this method does not rebuild it.
                        // With limiting off, such frames are neither checked nor used for
                        // building.
                        if (leftEyeRange != null && leftEyeRange.isDataEffect()) {
                            handled = true;
                            if (impl.limitEyeReferenceRange) {
                                float eyeRangeX = leftEyeRange.getX();
                                float eyeRangeY = leftEyeRange.getY();
                                radius = leftEyeRange.getRadius();
                                // Euclidean distance from the range centre, where out of range
                                // means a distance above the radius. Example: centre (200,150),
                                // radius 63 and pupil (270,150) give distance 70, which is out.
                                double dis = Math.sqrt(Math.pow(pupilCenterX - eyeRangeX, 2) + Math.pow(pupilCenterY - eyeRangeY, 2));
                                if (radius < dis) {
                                    final int continueMaxCount = 10;
                                    final long continueMaxTime = 500L;
                                    final int continueMinCount = 5;
                                    // The first out-of-range frame opens a run at count 1, and
                                    // each following one adds 1. Example: out-of-range frames
                                    // every 100 ms from 0 ms. The sixth, at 500 ms, is not over
                                    // 500 ms, so nothing happens. The seventh, at 600 ms, trips.
                                    if (impl.leftAbnormalCount <= 0L) {
                                        impl.leftAbnormalStartTime = now;
                                        impl.leftAbnormalCount = 1L;
                                    } else {
                                        impl.leftAbnormalCount++;
                                        // The run trips at count 11, or from count 6 once more
                                        // than 500 ms have passed. pauseRunning then turns
                                        // CALIBRATING into CALIBRATING_PAUSED and clears running,
                                        // and the listener gets 20011. The return skips the right
                                        // eye, onCalibrateEyeData and the completion check, while
                                        // finally still recycles info.
                                        if (impl.leftAbnormalCount > continueMaxCount ||
                                                (impl.leftAbnormalCount > continueMinCount && (now - impl.leftAbnormalStartTime) > continueMaxTime)) {
                                            //连续超出基准范围次数过多，暂停运行并通知异常
                                            impl.pauseRunning();
                                            if (listener != null) {
                                                listener.onCalibrateAbnormality(20011);
                                            }
                                            return;
                                        }
                                    }
                                } else {
                                    // Any in-range frame closes the run, so only consecutive
                                    // misses count.
                                    impl.leftAbnormalStartTime = -1L;
                                    impl.leftAbnormalCount = 0L;
                                }
                            }
                        }
                        //根据分析结果计算基准范围
                        if (!handled) {
                            // Builds a range while none is effective. The stable distance is 6% of
                            // the shorter image side and the radius is 3.5 times that: a 400x300
                            // image gives 18 and 63. A pupil within 18 of the stored point is
                            // averaged in and counts as stable. A farther pupil, or no valid
                            // stored point (x or y at most 0, or time at most 0), restarts the run
                            // there.
                            PointF lastPupilData = impl.leftPupil;
                            if (lastPupilData == null) {
                                // Created lazily. A fresh PointF sits at (0,0), which counts as no
                                // stored point, so the first frame always restarts the run.
                                lastPupilData = new PointF();
                                impl.leftPupil = lastPupilData;
                            }
                            float lx = lastPupilData.x, ly = lastPupilData.y;
                            long lastUpLeftPupilTime = impl.leftPupilTime;
                            float range = Math.min(imageWidth, imageHeight) * 0.06f;
                            radius = range * 3.5f;
                            double dis = Math.sqrt(Math.pow(pupilCenterX - lx, 2) + Math.pow(pupilCenterY - ly, 2));
                            if (lx <= 0 || ly <= 0 || lastUpLeftPupilTime <= 0 || dis > range) {
                                lastPupilData.set(pupilCenterX, pupilCenterY);
                                impl.leftPupilTime = now;
                                impl.leftPupilStableCount = 0L;
                            } else {
                                // The midpoint of the stored and new positions, so the stored
                                // point moves halfway on each stable frame: stored (100,100) and
                                // new (110,100) give (105,100).
                                pupilCenterX = (lx + pupilCenterX) / 2.0f;
                                pupilCenterY = (ly + pupilCenterY) / 2.0f;
                                lastPupilData.set(pupilCenterX, pupilCenterY);
                                impl.leftPupilStableCount++;
                                // The range is written after more than 5 stable frames, or more
                                // than 2 once over 300 ms have passed since the run began.
                                // Example: the third stable frame at 350 ms qualifies.
                                if (impl.leftPupilStableCount > 5L ||
                                        (impl.leftPupilStableCount > 2L && (now - lastUpLeftPupilTime) > 300L)) {
                                    updateLeft = true;
                                    // The range is overwritten on each qualifying frame. Once
                                    // isDataEffect() reports true, the checking branch above
                                    // handles this eye instead.
                                    if (leftEyeRange == null) {
                                        leftEyeRange = SingleEyeReferenceRange.obtain();
                                        impl.leftEyeRange = leftEyeRange;
                                    }
                                    leftEyeRange.setImageWidth(imageWidth);
                                    leftEyeRange.setImageHeight(imageHeight);
                                    leftEyeRange.setX(pupilCenterX);
                                    leftEyeRange.setY(pupilCenterY);
                                    leftEyeRange.setRadius(radius);
                                }
                            }
                        }
                    }
                }
                {
                    // The right eye follows the same checking and building rules, using its own
                    // range, pupil history and counters.
                    IrImage rightEye = null;
                    PointF rightPupilCenter = null;
                    if (rightEyeInfo != null) {
                        rightEye = rightEyeInfo.getIrImage();
                        rightPupilCenter = rightEyeInfo.getPupilCenter();
                    }
                    if (rightEye != null && rightPupilCenter != null) {
                        int imageWidth = rightEye.getWidth();
                        int imageHeight = rightEye.getHeight();
                        float pupilCenterX = rightPupilCenter.x;
                        float pupilCenterY = rightPupilCenter.y;
                        float radius = 0.f;
                        boolean handled = false;
                        if (rightEyeRange != null && rightEyeRange.isDataEffect()) {
                            handled = true;
                            if (impl.limitEyeReferenceRange) {
                                float eyeRangeX = rightEyeRange.getX();
                                float eyeRangeY = rightEyeRange.getY();
                                radius = rightEyeRange.getRadius();
                                double dis = Math.sqrt(Math.pow(pupilCenterX - eyeRangeX, 2) + Math.pow(pupilCenterY - eyeRangeY, 2));
                                if (radius < dis) {
                                    final int continueMaxCount = 10;
                                    final long continueMaxTime = 500;
                                    final int continueMinCount = 5;
                                    if (impl.rightAbnormalCount <= 0) {
                                        impl.rightAbnormalStartTime = now;
                                        impl.rightAbnormalCount = 1L;
                                    } else {
                                        impl.rightAbnormalCount++;
                                        if (impl.rightAbnormalCount > continueMaxCount ||
                                                (impl.rightAbnormalCount > continueMinCount && (now - impl.rightAbnormalStartTime) > continueMaxTime)) {
                                            //连续超出基准范围次数过多，暂停运行并通知异常
                                            impl.pauseRunning();
                                            if (listener != null) {
                                                listener.onCalibrateAbnormality(20011);
                                            }
                                            return;
                                        }
                                    }
                                } else {
                                    impl.rightAbnormalStartTime = -1L;
                                    impl.rightAbnormalCount = 0L;
                                }
                            }
                        }
                        //根据分析结果计算基准范围
                        if (!handled) {
                            PointF lastPupilData = impl.rightPupil;
                            if (lastPupilData == null) {
                                lastPupilData = new PointF();
                                impl.rightPupil = lastPupilData;
                            }
                            float lx = lastPupilData.x, ly = lastPupilData.y;
                            long lastUpRightPupilTime = impl.rightPupilTime;
                            float range = Math.min(imageWidth, imageHeight) * 0.06f;
                            radius = range * 3.5f;
                            double dis = Math.sqrt(Math.pow(pupilCenterX - lx, 2) + Math.pow(pupilCenterY - ly, 2));
                            if (lx <= 0 || ly <= 0 || lastUpRightPupilTime <= 0 || dis > range) {
                                lastPupilData.set(pupilCenterX, pupilCenterY);
                                impl.rightPupilTime = now;
                                impl.rightPupilStableCount = 0L;
                            } else {
                                pupilCenterX = (lx + pupilCenterX) / 2.0f;
                                pupilCenterY = (ly + pupilCenterY) / 2.0f;
                                lastPupilData.set(pupilCenterX, pupilCenterY);
                                impl.rightPupilStableCount++;
                                if (impl.rightPupilStableCount > 5L ||
                                        (impl.rightPupilStableCount > 2L && (now - lastUpRightPupilTime) > 300L)) {
                                    updateRight = true;
                                    if (rightEyeRange == null) {
                                        rightEyeRange = SingleEyeReferenceRange.obtain();
                                        impl.rightEyeRange = rightEyeRange;
                                    }
                                    rightEyeRange.setImageWidth(imageWidth);
                                    rightEyeRange.setImageHeight(imageHeight);
                                    rightEyeRange.setX(pupilCenterX);
                                    rightEyeRange.setY(pupilCenterY);
                                    rightEyeRange.setRadius(radius);
                                }
                            }
                        }
                    }
                }
                // The listener hears about ranges only when one changed this frame and at least
                // one is effective. It gets copies of each effective range and null for the other
                // side, and the holder is recycled afterwards.
                if (updateLeft || updateRight) {
                    //有更新
                    if ((leftEyeRange != null && leftEyeRange.isDataEffect()) ||
                            (rightEyeRange != null && rightEyeRange.isDataEffect())) {
                        if (listener != null) {
                            EyeReferenceRange eyeRange = EyeReferenceRange.obtain();
                            if (leftEyeRange != null && leftEyeRange.isDataEffect()) {
                                eyeRange.setLeftEyeReferenceRange(SingleEyeReferenceRange.copyFromNonNull(leftEyeRange));
                            } else {
                                eyeRange.setLeftEyeReferenceRange(null);
                            }
                            if (rightEyeRange != null && rightEyeRange.isDataEffect()) {
                                eyeRange.setRightEyeReferenceRange(SingleEyeReferenceRange.copyFromNonNull(rightEyeRange));
                            } else {
                                eyeRange.setRightEyeReferenceRange(null);
                            }
                            try {
                                listener.onCalibrateEyeReferenceRangeChanged(eyeRange);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                eyeRange.recycle();
                            }
                        }
                    }
                }
            }
            // Called with whatever eye info came back, possibly null. Because it runs after the
            // range logic, a range update reaches the listener before that frame's data.
            if (listener != null) {
                //监听器
                listener.onCalibrateEyeData(leftEyeInfo, rightEyeInfo);
            }
            //发送校准结果监听
            if (calibrationCompleted) {
                // The success flag only starts the completion check. onCalibratePointCompleted
                // still verifies the state, the point index and the wrapper's completion before
                // acting.
                impl.onCalibratePointCompleted(point);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (info != null) {
                info.recycle();
            }
        }
    }

    /**
     * Delivers one tracking result. With no listener the result is just recycled, and a null
     * result is reported as all-null data. When limiting is on, each eye is checked against its
     * effective range. Unlike calibration, tripping does not pause; it reports 20011 through
     * onGazeTrackingAbnormality and drops that frame. No range is built here.
     */
    static void notifyGazeTrackingData(GazeTrackingImpl impl, long endTime, GazePredictResult info) {
        impl.releaseImageBusy();
        try {
            GazeTrackingCallback listener = impl.predictListener;
            if (listener == null) {
                return;
            }
            if (info == null) {
                listener.onGazeTrackingData(null, null, null);
                return;
            }
            PointF gazePoint = info.getPoint();
            GazeEyeInfo leftEyeInfo = info.getLeftEye();
            GazeEyeInfo rightEyeInfo = info.getRightEye();
            SingleEyeReferenceRange leftEyeRange = impl.leftEyeRange;
            SingleEyeReferenceRange rightEyeRange = impl.rightEyeRange;
            final long now = SystemClock.elapsedRealtime();
            {
                IrImage leftEye = null;
                PointF leftPupilCenter = null;
                if (leftEyeInfo != null) {
                    leftEye = leftEyeInfo.getIrImage();
                    leftPupilCenter = leftEyeInfo.getPupilCenter();
                }
                if (leftEye != null && leftPupilCenter != null) {
                    float pupilCenterX = leftPupilCenter.x;
                    float pupilCenterY = leftPupilCenter.y;
                    float radius = 0.f;
                    // Uses the same counters and limits as calibration: 11 consecutive misses, or
                    // 6 once over 500 ms have passed. startGazeTracking zeroes the counters.
                    if (impl.limitEyeReferenceRange && leftEyeRange != null && leftEyeRange.isDataEffect()) {
                        float eyeRangeX = leftEyeRange.getX();
                        float eyeRangeY = leftEyeRange.getY();
                        radius = leftEyeRange.getRadius();
                        double dis = Math.sqrt(Math.pow(pupilCenterX - eyeRangeX, 2) + Math.pow(pupilCenterY - eyeRangeY, 2));
                        if (radius < dis) {
                            final int continueMaxCount = 10;
                            final long continueMaxTime = 500;
                            final int continueMinCount = 5;
                            if (impl.leftAbnormalCount <= 0) {
                                impl.leftAbnormalStartTime = now;
                                impl.leftAbnormalCount = 1L;
                            } else {
                                impl.leftAbnormalCount++;
                                if (impl.leftAbnormalCount > continueMaxCount ||
                                        (impl.leftAbnormalCount > continueMinCount && (now - impl.leftAbnormalStartTime) > continueMaxTime)) {
                                    //连续超出基准范围次数过多，回调通知异常并丢弃此帧
                                    listener.onGazeTrackingAbnormality(20011);
                                    return;
                                }
                            }
                        } else {
                            // An in-range pupil ends the left run, so isolated misses never add
                            // up.
                            impl.leftAbnormalStartTime = -1L;
                            impl.leftAbnormalCount = 0L;
                        }
                    }
                }
            }
            {
                IrImage rightEye = null;
                PointF rightPupilCenter = null;
                if (rightEyeInfo != null) {
                    rightEye = rightEyeInfo.getIrImage();
                    rightPupilCenter = rightEyeInfo.getPupilCenter();
                }
                if (rightEye != null && rightPupilCenter != null) {
                    float pupilCenterX = rightPupilCenter.x;
                    float pupilCenterY = rightPupilCenter.y;
                    float radius = 0.f;
                    if (impl.limitEyeReferenceRange && rightEyeRange != null && rightEyeRange.isDataEffect()) {
                        float eyeRangeX = rightEyeRange.getX();
                        float eyeRangeY = rightEyeRange.getY();
                        radius = rightEyeRange.getRadius();
                        double dis = Math.sqrt(Math.pow(pupilCenterX - eyeRangeX, 2) + Math.pow(pupilCenterY - eyeRangeY, 2));
                        if (radius < dis) {
                            final int continueMaxCount = 10;
                            final long continueMaxTime = 500;
                            final int continueMinCount = 5;
                            if (impl.rightAbnormalCount <= 0) {
                                impl.rightAbnormalStartTime = now;
                                impl.rightAbnormalCount = 1L;
                            } else {
                                impl.rightAbnormalCount++;
                                if (impl.rightAbnormalCount > continueMaxCount ||
                                        (impl.rightAbnormalCount > continueMinCount && (now - impl.rightAbnormalStartTime) > continueMaxTime)) {
                                    //连续超出基准范围次数过多，回调通知异常并丢弃此帧
                                    listener.onGazeTrackingAbnormality(20011);
                                    return;
                                }
                            }
                        } else {
                            impl.rightAbnormalStartTime = -1L;
                            impl.rightAbnormalCount = 0L;
                        }
                    }
                }
            }
            // A result without a gaze point is dropped with no callback. The point is copied into
            // a new PointF before info is recycled in finally.
            if(gazePoint != null) {
                listener.onGazeTrackingData(new PointF(gazePoint.x, gazePoint.y), leftEyeInfo, rightEyeInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (info != null) {
                info.recycle();
            }
        }
    }

    /**
     * Returns quietly unless the state is still CALIBRATING with ready parameters, the wrapper's
     * current target exists with an index equal to point, and the wrapper reports that target's
     * coordinates as complete. The state then drops to IDLE, so each further point needs another
     * startCalibrate.
     */
    private void onCalibratePointCompleted(int point) {
        GazeTrackerWrapper algorithm = this.algorithm;
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.UN_INIT || algorithm == null) {
            return;
        }
        if (!algorithm.isParamsReady()) {
            return;
        }
        if (state != GazeTrackingState.CALIBRATING) {
            return;
        }
        // Both counts are read before the state changes. succeed means every point is done, for
        // example 5 of 5.
        final int pointCount = algorithm.getCalibratePointCount();
        final int completedCount = algorithm.getCalibrateCompletedPointCount();
        CalibratePoint target = algorithm.getCurrentCalibratePoint();
        if (target == null) {
            //不存在
            return;
        }
        final int targetIndex = target.getIndex();
        if (target.getIndex() != point) {
            //校准目标和监听目标不一致，不发送回调
            return;
        }
        if (!algorithm.isPointCalibrateCompleted(target.getX(), target.getY())) {
            //该点未完成校准
            return;
        }
        //切换到空闲模式
        this.gazeTrackingState.set(GazeTrackingState.IDLE);
        boolean succeed = completedCount == pointCount;
        CalibrateCallback listener = this.calibrateListener;
        // On the last point the per-point callback fires first, then algorithm.fetchCalibrateParams() decides
        // the overall result. Zero moves to CALIBRATE_COMPLETED and rebuilds the ranges from the
        // completed points; anything else returns to IDLE with 20005.
        if (succeed) {
            if (listener != null) {
                //监听器，一个点校准完成
                try {
                    listener.onCalibratePointCompleted(pointCount, completedCount, targetIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int r = algorithm.fetchCalibrateParams();
            Result r1 = null;
            try {
                if (r == 0) {
                    this.gazeTrackingState.set(GazeTrackingState.CALIBRATE_COMPLETED);
                    r1 = Result.createSucceed();
                    //更新基准范围
                    updateCalibrateCompletedRange(algorithm);
                } else {
                    //算法内部出错
                    this.gazeTrackingState.set(GazeTrackingState.IDLE);
                    r1 = Result.createFailed(20005, "code:" + r);
                }
                notifyGazeTrackingStateChanged();
                if (listener != null) {
                    try {
                        listener.onCalibrateCompleted(r1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The pooled Result is recycled after onCalibrateCompleted returns, so the
                // listener may not keep it.
                if (r1 != null) {
                    r1.recycle();
                }
            }
        } else {
            // For a point that is not the last, the listener hears the IDLE state before the
            // per-point callback. On the last point the per-point callback comes first.
            this.gazeTrackingState.set(GazeTrackingState.IDLE);
            notifyGazeTrackingStateChanged();
            if (listener != null) {
                //监听器，一个点校准完成
                try {
                    listener.onCalibratePointCompleted(pointCount, completedCount, targetIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds reference ranges from the completed calibration points the wrapper reports. It runs
     * after a calibration is computed or loaded. Each eye's pupil centres are folded by repeated
     * halving, not a true mean: x values 100, 120 and 140 give 100, 110, then 125, so later points
     * weigh more. Width and height come from the last non-null entry, and the radius is
     * min(w,h)×0.06×3.5, which is 63 for 400x300.
     */
    private void updateCalibrateCompletedRange(GazeTrackerWrapper algorithm) {
        CalibrateCompletedPointData data = null;
        CalibrateCallback listener = this.calibrateListener;
        try {
            data = algorithm.getCalibrateCompletedCalibratePointData();
            // A nonzero code leaves the ranges as they were, and finally still recycles data.
            if (data.getCode() != 0) {
                return;
            }
            SingleEyeReferenceRange leftEyeRange = this.leftEyeRange;
            SingleEyeReferenceRange rightEyeRange = this.rightEyeRange;
            List<CalibrateCompletedPointInfo> leftEyeData = data.getLeftEyeList();
            List<CalibrateCompletedPointInfo> rightEyeData = data.getRightEyeList();
            boolean handled = false;
            if (leftEyeData != null) {
                int w = -1, h = -1;
                float nx = -1, ny = -1;
                for (CalibrateCompletedPointInfo leftSingle : leftEyeData) {
                    if (leftSingle == null) {
                        continue;
                    }
                    w = leftSingle.getImageWidth();
                    h = leftSingle.getImageHeight();
                    float x = leftSingle.getPupilCenterX();
                    float y = leftSingle.getPupilCenterY();
                    // A value of 0 or less counts as no value yet. A centre coordinate of exactly
                    // 0 therefore restarts the fold on the next point.
                    if (nx <= 0) {
                        nx = x;
                    } else {
                        nx = (nx + x) / 2.0f;
                    }
                    if (ny <= 0) {
                        ny = y;
                    } else {
                        ny = (ny + y) / 2.0f;
                    }
                }
                // An eye whose entries give no positive size and centre keeps its previous range,
                // or none.
                if (w > 0 && h > 0 && nx > 0 && ny > 0) {
                    float area = Math.min(w, h) * 0.06f * 3.5f;
                    handled = true;
                    if (leftEyeRange == null) {
                        leftEyeRange = SingleEyeReferenceRange.obtain();
                        this.leftEyeRange = leftEyeRange;
                    }
                    leftEyeRange.setImageWidth(w);
                    leftEyeRange.setImageHeight(h);
                    leftEyeRange.setX(nx);
                    leftEyeRange.setY(ny);
                    leftEyeRange.setRadius(area);
                }
            }
            if (rightEyeData != null) {
                int w = -1, h = -1;
                float nx = -1, ny = -1;
                for (CalibrateCompletedPointInfo rightSingle : rightEyeData) {
                    if (rightSingle == null) {
                        continue;
                    }
                    w = rightSingle.getImageWidth();
                    h = rightSingle.getImageHeight();
                    float x = rightSingle.getPupilCenterX();
                    float y = rightSingle.getPupilCenterY();
                    if (nx <= 0) {
                        nx = x;
                    } else {
                        nx = (nx + x) / 2.0f;
                    }
                    if (ny <= 0) {
                        ny = y;
                    } else {
                        ny = (ny + y) / 2.0f;
                    }
                }
                if (w > 0 && h > 0 && nx > 0 && ny > 0) {
                    float area = Math.min(w, h) * 0.06f * 3.5f;
                    handled = true;
                    if (rightEyeRange == null) {
                        rightEyeRange = SingleEyeReferenceRange.obtain();
                        this.rightEyeRange = rightEyeRange;
                    }
                    rightEyeRange.setImageWidth(w);
                    rightEyeRange.setImageHeight(h);
                    rightEyeRange.setX(nx);
                    rightEyeRange.setY(ny);
                    rightEyeRange.setRadius(area);
                }
            }
            // The listener is told only when at least one eye was rebuilt and some range is
            // effective. It gets copies, and the holder is recycled after the call.
            if (handled) {
                if ((leftEyeRange != null && leftEyeRange.isDataEffect()) ||
                        (rightEyeRange != null && rightEyeRange.isDataEffect())) {
                    if (listener != null) {
                        EyeReferenceRange eyeRange = EyeReferenceRange.obtain();
                        if (leftEyeRange != null && leftEyeRange.isDataEffect()) {
                            eyeRange.setLeftEyeReferenceRange(SingleEyeReferenceRange.copyFromNonNull(leftEyeRange));
                        } else {
                            eyeRange.setLeftEyeReferenceRange(null);
                        }
                        if (rightEyeRange != null && rightEyeRange.isDataEffect()) {
                            eyeRange.setRightEyeReferenceRange(SingleEyeReferenceRange.copyFromNonNull(rightEyeRange));
                        } else {
                            eyeRange.setRightEyeReferenceRange(null);
                        }
                        try {
                            listener.onCalibrateEyeReferenceRangeChanged(eyeRange);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            eyeRange.recycle();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    /**
     * Shared dispatcher for both frame kinds. It returns true when the frame is dropped and false
     * when a task took it. Frames are dropped when isReceiveDualIrEchoImage says no, when both
     * images are null, or while one is in flight. Otherwise the busy flag is raised and a task
     * matching the state is submitted: GazeResultRunnable for eye detection,
     * GazeCalibrationRunnable for calibration, GazeResultCallable for tracking.
     */
    private boolean processDualIrEchoImage(IrImage left, IrImage right) {
        if (!isReceiveDualIrEchoImage()) {
            return true;
        }
        if (left == null && right == null) {
            return true;
        }
        if (imageProcessing.get()) {
            return true;
        }
        // From here, every path that does not hand the frame to a task clears the flag again. The
        // notify helpers clear it when results are delivered.
        imageProcessing.set(true);
        try {
            GazeTrackingState state = getGazeTrackingState();
            if (state == GazeTrackingState.EYE_DETECTING) {
                try {
                    GazeTrackerWrapper algorithm = this.algorithm;

                    ExecutorService threadPool = this.threadPool;
                    if (algorithm == null || threadPool == null) {
                        releaseImageBusy();
                        return true;
                    }
                    // start is taken just before submission and handed to the task.
                    final long start = SystemClock.elapsedRealtime();
                    try {
                        threadPool.submit(new GazeResultRunnable(this, algorithm,
                                left,
                                right,
                                start));
                    } catch (Exception e) {
                        e.printStackTrace();
                        releaseImageBusy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseImageBusy();
                }
            } else if (state == GazeTrackingState.CALIBRATING) {
                try {
                    ExecutorService threadPool = this.threadPool;
                    GazeTrackerWrapper algorithm = this.algorithm;
                    if (algorithm == null || threadPool == null) {
                        releaseImageBusy();
                        return true;
                    }
                    // A negative value from getCurrentPointIndex() means there is no point to calibrate, so
                    // the frame is dropped.
                    int point = algorithm.getCurrentPointIndex();
                    if (point < 0) {
                        releaseImageBusy();
                        return true;
                    }
                    // The point index is captured now, so the task works on the point that was
                    // current when the frame arrived.
                    final long start = SystemClock.elapsedRealtime();
                    try {
                        threadPool.submit(new GazeCalibrationRunnable(this, left,
                                right,
                                algorithm,
                                start,
                                point));
                    } catch (Exception e) {
                        e.printStackTrace();
                        releaseImageBusy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseImageBusy();
                }
            } else if (state == GazeTrackingState.TRACKING ||
                    state == GazeTrackingState.TRACKING_LOAD_DATA) {
                try {
                    ExecutorService threadPool = this.threadPool;
                    GazeTrackerWrapper algorithm = this.algorithm;

                    if (algorithm == null || threadPool == null) {
                        releaseImageBusy();
                        return true;
                    }
                    // TRACKING and TRACKING_LOAD_DATA share one task type. They differ only in
                    // where the calibration came from.
                    final long start = SystemClock.elapsedRealtime();
                    try {
                        threadPool.submit(new GazeResultCallable(this,
                                algorithm,
                                left,
                                right,
                                start));
                    } catch (Exception e) {
                        e.printStackTrace();
                        releaseImageBusy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseImageBusy();
                }
            } else {
                // Any other state, such as one that changed after the admission check, drops the
                // frame and frees the flag.
                releaseImageBusy();
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * 是否接收双目图像数据
     *
     * @return true 接收图像数据   false 不接收图像数据
     */
    @Override
    public boolean isReceiveDualIrisImage() {
        if (!running.get()) {
            return false;
        }
        if (singleExecutor == null) {
            return false;
        }
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.CALIBRATING ||
                state == GazeTrackingState.TRACKING ||
                state == GazeTrackingState.TRACKING_LOAD_DATA) {
            return !imageProcessing.get();
        }
        return false;
    }

    /**
     * Adds EYE_DETECTING to the iris states. processDualIrEchoImage applies this check to both
     * frame kinds.
     */
    @Override
    public boolean isReceiveDualIrEchoImage() {
        if (!running.get()) {
            return false;
        }
        if (singleExecutor == null) {
            return false;
        }
        GazeTrackingState state = getGazeTrackingState();
        if (state == GazeTrackingState.EYE_DETECTING ||
                state == GazeTrackingState.CALIBRATING ||
                state == GazeTrackingState.TRACKING ||
                state == GazeTrackingState.TRACKING_LOAD_DATA) {
            return !imageProcessing.get();
        }
        return false;
    }

    /**
     * Distance is always accepted here; distanceReceive itself drops readings while no holder
     * exists.
     */
    @Override
    public boolean isReceiveDistance() {
        return true;
    }

    /**
     * Null clears both the resolution and the resize choice. Otherwise the request must match a
     * supported entry on width, height and fps. A miss gives code 5 and keeps the previous
     * resolution.
     */
    @Override
    public Result setResolution(ResolutionFps resolution) {
        Result result;
        if (resolution == null) {
            this.resolution = null;
            this.resizeResolution = null;
            result = Result.createSucceed();
            return result;
        }
        List<ResolutionFps> resolutions = this.supportResolutions;
        boolean support = false;
        if (resolutions != null) {
            for (ResolutionFps temp : resolutions) {
                if (temp == null) {
                    continue;
                }
                if (temp.getWidth() == resolution.getWidth() &&
                        temp.getHeight() == resolution.getHeight() &&
                        temp.getFps() == resolution.getFps()) {
                    support = true;
                    break;
                }
            }
        }
        if (!support) {
            resolution = null;
        }
        if (resolution != null) {
            this.resolution = resolution;
            // The resize list is passed as a copy because resolutionResize clears
            // this.supportResizes before adding, so passing the same list would empty it.
            // resizeResolution is left as it was.
            resolutionResize(this.supportResizes == null ? null : new ArrayList<>(this.supportResizes));
            result = Result.createSucceed();
            return result;
        } else {
            result = Result.createFailed(5);
            return result;
        }
    }

    /**
     * Null clears the resize choice. Otherwise width and height must match a supported resize; if
     * not, the result is code 5 and the previous choice is kept.
     */
    @Override
    public Result setResizeResolution(Resolution resize) {
        Result result;
        if (resize == null) {
            this.resizeResolution = null;
            result = Result.createSucceed();
            return result;
        }
        List<Resolution> resizes = this.supportResizes;
        boolean support = false;
        if (resizes != null) {
            for (Resolution temp : resizes) {
                if (temp == null) {
                    continue;
                }
                if (temp.getWidth() == resize.getWidth() &&
                        temp.getHeight() == resize.getHeight()) {
                    support = true;
                    break;
                }
            }
        }
        if (!support) {
            resize = null;
        }
        if (resize != null) {
            this.resizeResolution = resize;
            result = Result.createSucceed();
            return result;
        } else {
            result = Result.createFailed(5);
            return result;
        }
    }

    /**
     * Clears the busy flag so the isReceive checks admit the next frame. It is called on every
     * dispatch failure and at the start of each notify helper.
     */
    private void releaseImageBusy() {
        AtomicBoolean imageProcessingTemp = imageProcessing;
        if (imageProcessingTemp != null) {
            imageProcessingTemp.set(false);
        }
    }
}
