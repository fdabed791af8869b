/*
 * Wraps the HU200 gaze-tracking SDK in a process-wide singleton that turns app settings and
 * view-model values into SDK configuration calls. Two adapters are created once and registered
 * with the SDK: a gaze listener and a calibrate callback. Each adapter mirrors SDK events into the
 * AppContext view model and then forwards them to an optional app-supplied receiver. The update
 * methods read the current point count, tracking type or smooth level from the view model, fall
 * back to AppSettings when a value is unset, and skip the SDK call when the requested value
 * already matches. A successful tracking configuration also rebuilds the calibration point layout
 * and its labels. releaseGazeTracking2 unregisters both adapters before releasing the SDK, and
 * destroy also drops the adapters so they are rebuilt on next use.
 */
package com.dallatro.visualrecognition.gaze2;

import android.util.Log;

import com.zalsario.data.result.Result;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.constant.DefaultConstant;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeInfo;
import com.zalsario.hu200.HU200;
import com.zalsario.hu200.bean.GazeTrackingCalibrateData;
import com.zalsario.hu200.bean.GazeTrackingCalibrateDataLoad;
import com.zalsario.hu200.callback.OnAuthCallback;
import com.zalsario.hu200.callback.OnGazeTrackingCalibrateCallback;
import com.zalsario.hu200.config.GazeTrackingConfig;
import com.zalsario.hu200.config.GazeTrackingDebugConfig;
import com.zalsario.hu200.config.GazeTrackingInitConfig;
import com.zalsario.hu200.interfaces.GazeTrackingFunctionI;
import com.zalsario.hu200.listener.OnGazeTrackingListener;
import com.zalsario.module.vr.fun.gazetracking.bean.EyeReferenceRange;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.config.KernelSize;
import com.dallatro.visualrecognition.units.AppSettings;
import com.dallatro.visualrecognition.gaze.Status;
import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GazeTrackingManager {

    protected static String logTag = "GazeTrackingFun";
    private static volatile GazeTrackingManager instance;
    /**
     * Latest eye reference range reported during calibration; it is created from the first report
     * and then overwritten in place on later reports.
     */
    private EyeReferenceRange eyeReferenceRange = null;
    private AtomicBoolean calibrating = new AtomicBoolean(false);
    /**
     * Rebuilt by buildCalibratePoints, which clears and refills this same list object, and
     * returned as is by getCalibratePoints. Holders of the list therefore see every later rebuild.
     */
    private final List<com.zalsario.gazetracker.vr.entity.CalibratePoint> calibratePoints = new ArrayList<>();
    /**
     * Maps a point's 1-based number in calibratePoints to its zero-padded grid index. For example,
     * with 3 points, number 2 maps to "13".
     */
    private final Map<Integer, String> pointLabels = new HashMap<>();
    /**
     * Internal adapter registered with the SDK; the user field below receives the forwarded events
     * and may be null.
     */
    private volatile OnGazeTrackingListener gazeListener = null;
    private volatile OnGazeTrackingListener userGazeListener = null;
    /**
     * Internal adapter registered with the SDK; userCalibrateCallback, which may be null, receives
     * every forwarded event.
     */
    private volatile OnGazeTrackingCalibrateCallback calibrateCallback = null;
    private volatile OnGazeTrackingCalibrateCallback userCalibrateCallback = null;


    /**
     * A non-positive count is replaced by the stored setting. selectedEye 1 or 4 selects LEFT, 2
     * or 5 selects RIGHT, and any other value keeps DOUBLE. For example, (0, 5) becomes (settings
     * count, RIGHT). The work is delegated to setGazeTrackingConfig2, so the point layout changes
     * only if the SDK accepts the config.
     */
    private Result buildAndSetConfig(int calibratePointCount, int selectedEye) {
        if (calibratePointCount <= 0) {
            calibratePointCount = AppSettings.getInstance().getGazeCalibrationPointCount();
        }
        int trackingType = DefaultConstant.TrackingType.DOUBLE;
        switch (selectedEye) {
            case 1:
            case 4: {
                // 左眼
                trackingType = DefaultConstant.TrackingType.LEFT;
                break;
            }

            case 2:
            case 5: {
                // 右眼
                trackingType = DefaultConstant.TrackingType.RIGHT;
                break;
            }
        }
        GazeTrackingConfig config = new GazeTrackingConfig(calibratePointCount, trackingType);
        Log.d(logTag, "initGazeTrackConfig calibratePointCount:" + calibratePointCount + ",trackingType:" + trackingType);
        return setGazeTrackingConfig2(config);
    }


    /**
     * Registers the single calibrate adapter with the SDK, creating it first if needed.
     */
    private void bindCalibrateCallback() {
        getSdk().setGazeTrackingCalibrateCallback(getCalibrateCallback());
    }

    private void bindGazeListener() {
        getSdk().setGazeTrackingListener(getGazeListener());
    }

    /**
     * Points sit on a 5x5 grid numbered 1 to 25 in row-major order. Only counts 3, 5, 9 and 25
     * have a layout. Because both collections are cleared first, any other count leaves them
     * empty.
     */
    private void buildCalibratePoints(int calibratePointCount) {
        this.calibratePoints.clear();
        this.pointLabels.clear();
        int[] index;
        if (calibratePointCount == 3) {
            index = new int[]{1, 13, 25};
        } else if (calibratePointCount == 5) {
            index = new int[]{1, 5, 13, 21, 25};
        } else if (calibratePointCount == 9) {
            index = new int[]{1, 3, 5, 11, 13, 15, 21, 23, 25};
        } else if (calibratePointCount == 25) {
            index = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
        } else {
            return;
        }
        // Keeps a 0.1 margin on each side, leaving a 0.8 span split into 4 steps of 0.2. Grid
        // index 13 gives i=12, row 2, col 2, so x = y = 2*0.2+0.1 = 0.5, the centre. Index 25
        // gives 0.9.
        float offsetZone = 1.0f - 0.1f - 0.1f;
        float posOffset = offsetZone / 4.0f;
        float offset = 0.1f;
        DecimalFormat formatter = new DecimalFormat("00");
        for (int startIndex : index) {
            // Number is the point's position in insertion order, not its grid index; 9-point index
            // 11 becomes number 4.
            int number = calibratePoints.size() + 1;
            int i = startIndex - 1;
            int row = i / 5;
            int col = i % 5;
            float x = (col * posOffset) + offset;
            float y = (row * posOffset) + offset;
            // Rounds to two decimals so float error such as 0.70000005 does not reach the SDK.
            x = Math.round(x * 100f) / 100f;
            y = Math.round(y * 100f) / 100f;
            calibratePoints.add(com.zalsario.gazetracker.vr.entity.CalibratePoint.obtain(number, x, y));
            pointLabels.put(number, formatter.format(startIndex));
        }
    }

    /**
     * Releases the SDK tracking and drops the singleton, so the next getInstance builds a fresh
     * manager with new adapters.
     */
    public static void release() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * Looks up the SDK function from the HU200 singleton on every call instead of caching it.
     */
    private GazeTrackingFunctionI getSdk() {
        return HU200.getInstance().getGazeTrackingFunction();
    }

    /**
     * Double-checked creation under the manager's lock; the volatile field makes the finished
     * adapter visible to other threads. The adapter reads userCalibrateCallback at event time, so
     * replacing the user callback takes effect without re-registering.
     */
    private OnGazeTrackingCalibrateCallback getCalibrateCallback() {
        if (calibrateCallback == null) {
            synchronized (GazeTrackingManager.this) {
                if (calibrateCallback == null) {
                    calibrateCallback = new OnGazeTrackingCalibrateCallback() {
                        @Override
                        public void onCalibrateAbnormality(int errorCode) {
                            if (userCalibrateCallback != null) {
                                userCalibrateCallback.onCalibrateAbnormality(errorCode);
                            }
                        }

                        @Override
                        public void onCalibrateCompleted(Result result) {
                            if (userCalibrateCallback != null) {
                                userCalibrateCallback.onCalibrateCompleted(result);
                            }
                        }

                        @Override
                        public void onCalibrateEyeData(CalibrateEyeInfo leftEyeInfo, CalibrateEyeInfo rightEyeInfo) {
                            if (userCalibrateCallback != null) {
                                userCalibrateCallback.onCalibrateEyeData(leftEyeInfo, rightEyeInfo);
                            }
                        }

                        @Override
                        public void onCalibrateEyeReferenceRangeChanged(EyeReferenceRange eyeReferenceRange) {
                            // The range is stored before forwarding. An exception from the copy is
                            // printed and swallowed, so the user callback still receives the
                            // event.
                            try {
                                if (GazeTrackingManager.this.eyeReferenceRange == null) {
                                    GazeTrackingManager.this.eyeReferenceRange = EyeReferenceRange.copyFromNonNull(eyeReferenceRange);
                                } else {
                                    EyeReferenceRange.copy(eyeReferenceRange, GazeTrackingManager.this.eyeReferenceRange);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (userCalibrateCallback != null) {
                                userCalibrateCallback.onCalibrateEyeReferenceRangeChanged(eyeReferenceRange);
                            }
                        }

                        @Override
                        public void onCalibratePointCompleted(int completedPointCount, int currentPointCount, int totalPointCount) {
                            if (userCalibrateCallback != null) {
                                userCalibrateCallback.onCalibratePointCompleted(completedPointCount, currentPointCount, totalPointCount);
                            }
                        }
                    };
                }
            }
        }
        return calibrateCallback;
    }

    /**
     * Created once with the same double-checked locking. SDK events are posted into view-model
     * LiveData: point count into irisCount, tracking type into selectedEye, smooth level into
     * registerCount and state into gazeState. postValue works from any thread. These fields are
     * what the update methods later compare against.
     */
    private OnGazeTrackingListener getGazeListener() {
        if (gazeListener == null) {
            synchronized (GazeTrackingManager.this) {
                if (gazeListener == null) {
                    gazeListener = new OnGazeTrackingListener() {
                        @Override
                        public void onGazeTrackingConfigChanged(GazeTrackingConfig gazeTrackingConfig) {
                            AppViewModel viewModel = AppContext.viewModel;
                            viewModel.irisCount.postValue(gazeTrackingConfig.getCalibratePointCount());
                            viewModel.selectedEye.postValue(gazeTrackingConfig.getTrackingType());
                            if (userGazeListener != null) {
                                userGazeListener.onGazeTrackingConfigChanged(gazeTrackingConfig);
                            }
                        }

                        @Override
                        public void onGazeTrackingSmoothLevelChanged(int newSmoothLevel) {
                            AppContext.viewModel.registerCount.postValue(newSmoothLevel);
                            if (userGazeListener != null) {
                                userGazeListener.onGazeTrackingSmoothLevelChanged(newSmoothLevel);
                            }
                        }

                        @Override
                        public void onGazeTrackingStateChanged(GazeTrackingState gazeTrackingState) {
                            AppContext.viewModel.gazeState.postValue(gazeTrackingState);
                            if (userGazeListener != null) {
                                userGazeListener.onGazeTrackingStateChanged(gazeTrackingState);
                            }
                        }
                    };
                }
            }
        }
        return gazeListener;
    }

    /**
     * Double-checked lazy singleton locked on the class; volatile ensures a fully constructed
     * instance is seen.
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
     * Binds the calibrate adapter first so events from this calibration reach the view-model
     * bridge and user callback.
     */
    public Result startCalibrate2(int pointNumber, float x, float y) {
        bindCalibrateCallback();
        return getSdk().startCalibrate(pointNumber, x, y);
    }

    public Result setCalibrateConfig2(GazeCalibrateConfig gazeCalibrateConfig) {
        Result result = getSdk().setCalibrateConfig(gazeCalibrateConfig);
        Log.d(logTag,"setCalibrationConfig code:" + result.getCode() + ",msg:" + result.getMsg());
        return result;
    }

    /**
     * The code 0 counts as success. Only then are points and labels rebuilt, so a rejected config
     * keeps the previous layout.
     */
    public Result setGazeTrackingConfig2(GazeTrackingConfig trackingConfig) {
        Result result = getSdk().setGazeTrackingConfig(trackingConfig);
        if (result.getCode() == 0) {
            buildCalibratePoints(trackingConfig.getCalibratePointCount());
        }
        Log.d(logTag, "setGazeTrackingConfig code:" + result.getCode() + ",msg:" + result.getMsg());
        return result;
    }

    /**
     * Returns success without an SDK call when the requested count equals the current one. For
     * example, if the current count is 9 and 5 is requested, it calls buildAndSetConfig(5, current
     * eye). The eye selection is kept unchanged.
     */
    public Result applyCalibrateRequest(KernelSize config) {
        AppViewModel viewModel = AppContext.viewModel;
        Integer count = viewModel.irisCount.getValue();
        if (count == null) {
            count = AppSettings.getInstance().getGazeCalibrationPointCount();
        }
        if (count == config.getValue()) {
            return Result.createSucceed();
        }
        Integer selectedEye = viewModel.selectedEye.getValue();
        if (selectedEye == null) {
            selectedEye = AppSettings.getInstance().getGazeTrackingType();
        }
        return buildAndSetConfig(config.getValue(), selectedEye);
    }

    public GazeTrackingCalibrateDataLoad loadCalibrateData2(byte[] bytes) {
        return getSdk().loadCalibrateData(bytes);
    }

    public GazeTrackingCalibrateDataLoad loadBinocularCalibrateData2(
            byte[] leftEyeCalibrateData,
            byte[] rightEyeCalibrateData) {
        return getSdk().loadBinocularCalibrateData(leftEyeCalibrateData, rightEyeCalibrateData);
    }

    /**
     * Returns null for a number outside the current layout, including when no layout exists.
     */
    public String getPointLabel(int number) {
        return pointLabels.get(number);
    }

    public void authorize(OnAuthCallback callback) {
        getSdk().authGazeTracking(callback);
    }

    /**
     * Stores the receiver, then registers the adapter, so events arrive even before
     * startCalibrate2.
     */
    public void setCalibrateCallback(OnGazeTrackingCalibrateCallback callback) {
        this.userCalibrateCallback = callback;
        bindCalibrateCallback();
    }

    public boolean isCalibratePointCompleted(float x, float y) {
        return getSdk().isGazeTrackingCalibratePointCompleted(x, y);
    }

    public Result setSmoothLevel(int smoothLevel) {
        return getSdk().setGazeTrackingSmoothLevel(smoothLevel);
    }

    /**
     * On failure, posts the SDK code and message as a Status to rightIris. On success, posts
     * Status(0, null), then applies the tracking config from view-model values (or settings when
     * unset) and the stored gaze-judge setting. vm is captured at call time, while viewModel is
     * read again when the callback fires.
     */
    public void initAuthorization() {
        final AppViewModel vm = AppContext.viewModel;
        authorize(new OnAuthCallback() {
            @Override
            public void onAuthFailed(int code, String message) {
                Log.d(logTag, "Gaze AuthFailed code:" + code + ",msg:" + message);
                vm.rightIris.postValue(new Status(code, message));
            }

            @Override
            public void onAuthSucceed() {
                Log.d(logTag, "Gaze AuthSucceed");
                vm.rightIris.postValue(new Status(0, null));
                AppViewModel viewModel = AppContext.viewModel;
                Integer selectedEye = viewModel.selectedEye.getValue();
                if (selectedEye == null) {
                    selectedEye = AppSettings.getInstance().getGazeTrackingType();
                }
                Integer count = viewModel.irisCount.getValue();
                if (count == null) {
                    count = AppSettings.getInstance().getGazeCalibrationPointCount();
                }
                buildAndSetConfig(count, selectedEye);
                updateCalibrateConfig();
            }
        });
    }

    /**
     * Compares against the view-model level, falling back to settings, and skips the SDK call when
     * the level is unchanged.
     */
    public Result updateSmoothLevel(int selectedSmoothLevel) {
        Integer level = AppContext.viewModel.registerCount.getValue();
        if (level == null) {
            level = AppSettings.getInstance().getGazeSmoothLevel();
        }
        if (level == selectedSmoothLevel) {
            return Result.createSucceed();
        }
        return setSmoothLevel(selectedSmoothLevel);
    }

    /**
     * Returns success with no SDK call when the value equals the current selectedEye. Otherwise it
     * reapplies the config with the current point count and the new value, which buildAndSetConfig
     * maps to LEFT, RIGHT or DOUBLE.
     */
    public Result updateTrackingType(int trackingType) {
        Log.d(logTag, "updateTrackingType trackingType:" + trackingType);
        AppViewModel viewModel = AppContext.viewModel;
        Integer type = viewModel.selectedEye.getValue();
        if (type == null) {
            type = AppSettings.getInstance().getGazeTrackingType();
        }
        if (type == trackingType) {
            return Result.createSucceed();
        }
        Integer count = viewModel.irisCount.getValue();
        if (count == null) {
            count = AppSettings.getInstance().getGazeCalibrationPointCount();
        }
        return buildAndSetConfig(count, trackingType);
    }

    /**
     * Sets gaze-judge level 0 on a fresh config; the result is only logged by setCalibrateConfig2.
     */
    public void disableGazeJudge() {
        GazeCalibrateConfig config = new GazeCalibrateConfig();
        config.setGazeJudgeLevel(0);
        setCalibrateConfig2(config);
        Log.d(logTag, "disableGazeJudgeTemporary");
    }

    /**
     * A stored level of 0 or below is raised to 1, so this always sends a positive level.
     */
    public void enableGazeJudge() {
        int level = AppSettings.getInstance().getGazeJudgeLevel();
        if (level <= 0) {
            level = 1;
        }
        GazeCalibrateConfig config = new GazeCalibrateConfig();
        config.setGazeJudgeLevel(level);
        setCalibrateConfig2(config);
        Log.d(logTag, "enableGazeJudgeDefault level:" + level);
    }

    public List<com.zalsario.gazetracker.vr.entity.CalibratePoint> getCalibratePoints() {
        return calibratePoints;
    }

    public GazeTrackingCalibrateData getCalibrateData() {
        return getSdk().getGazeTrackingCalibrateData();
    }

    public int getCalibrateCompletedPointCount2() {
        return getSdk().getCalibrateCompletedPointCount();
    }

    public GazeTrackingState getTrackingState() {
        return getSdk().getGazeTrackingState();
    }

    /**
     * Initializes with the stored smooth level. Only on success does it register the gaze
     * listener, apply the debug config, register the calibrate callback and publish the smooth
     * level. A failure is only logged.
     */
    public void initGazeTracking2() {
        GazeTrackingInitConfig initConfig =
                new GazeTrackingInitConfig(AppSettings.getInstance().getGazeSmoothLevel(),4);
        Result result = getSdk().initGazeTracking(initConfig);
        Log.d(logTag,  "初始化眼动追踪 code:" + result.getCode());
        if (result.isSucceed()) {
            bindGazeListener();
            applyDebugConfig();
            bindCalibrateCallback();
            AppContext.viewModel.registerCount.postValue(initConfig.getSmoothLevel());
        }
    }

    public void restartGazeTracking() {
        initGazeTracking2();
    }

    public boolean isDataPaused() {
        return getSdk().isDataOperationPaused();
    }

    public boolean isCalibrateCompleted() {
        return getSdk().isGazeTrackingCalibrateCompleted();
    }

    public Result pauseDataProcessing() {
        return getSdk().pauseDataOperation();
    }

    public void releaseTracking() {
        releaseGazeTracking2();
    }

    /**
     * Unregisters and releases the SDK first, then drops both adapters and both user receivers, so
     * later binds create new adapters.
     */
    public void destroy() {
        releaseTracking();
        calibrateCallback = null;
        userCalibrateCallback = null;
        gazeListener = null;
        userGazeListener = null;
    }

    /**
     * Clears both SDK registrations before releasing, so no further events reach the adapters.
     */
    public void releaseGazeTracking2() {
        Log.i(logTag, "xyz add releaseGazeTracking....");
        getSdk().setGazeTrackingListener(null);
        getSdk().setGazeTrackingCalibrateCallback(null);
        getSdk().releaseGazeTracking();
    }

    public Result resetCalibrate() {
        return getSdk().resetGazeTrackingCalibrate();
    }

    /**
     * When gaze judging is disabled the level sent is 0, whatever level is stored.
     */
    public void updateCalibrateConfig() {
        boolean enable = AppSettings.getInstance().isGazeJudgeEnable();
        int level = AppSettings.getInstance().getGazeJudgeLevel();
        if (!enable) {
            level = 0;
        }
        GazeCalibrateConfig config = new GazeCalibrateConfig();
        config.setGazeJudgeLevel(level);
        setCalibrateConfig2(config);
        Log.d(logTag, "updateGazeCalibrateConfig enable:" + enable + ", level:" + level);
    }

    /**
     * Does nothing while the view model has no gazeDir. Otherwise, saving calibration images and
     * exception images into that folder follows the two settings flags.
     */
    public void applyDebugConfig() {
        File file = AppContext.viewModel.gazeDir;
        if (file == null) {
            return;
        }
        GazeTrackingDebugConfig config = new GazeTrackingDebugConfig();
        config.setSaveFolder(file.getAbsolutePath());
        config.setSaveCalibrationImageEnable(AppSettings.getInstance().isSaveGazeTrackingCalibrationImage());
        config.setSaveCalibrationExceptionImageEnable(AppSettings.getInstance().isSaveGazeTrackingCalibrationExceptionImage());
        Result result = getSdk().setGazeTrackingDebugConfig(config);
        Log.d(logTag,  "更新眼动追踪Debug配置 code:" + result.getCode());
    }

}
