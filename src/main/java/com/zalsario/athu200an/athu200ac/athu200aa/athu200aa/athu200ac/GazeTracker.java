/*
 * Contract for the gaze tracking engine. On top of the CameraFunction lifecycle, it acts as a
 * receiver for distance, dual IR echo image and dual iris image callbacks. It adds init with a
 * ConfigItem and point-by-point calibration. Calibration data can be read back or loaded as one
 * blob or per eye. It also covers gaze tracking with a smoothing level, and authentication.
 * Progress, results and state changes reach callers through listeners registered with the
 * set...Callback and setGazeTrackingStateListener methods.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ac;

import com.zalsario.athu200ad.athu200aa.DistanceCallback;
import com.zalsario.athu200ad.athu200ab.DualIrEchoImageCallback;
import com.zalsario.athu200ad.athu200ac.DualIrisImageCallback;
import com.zalsario.athu200an.athu200aa.CameraFunction;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.AuthenticationCallback;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.CalibrateCallback;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.EyeDetectCallback;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.GazeTrackingCallback;
import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ad.GazeTrackingStateListener;
import com.zalsario.data.result.Result;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.config.ConfigItem;
import com.zalsario.gazetracker.vr.config.GazeSettings;
import com.zalsario.gazetracker.vr.config.TrackingConfig;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.module.vr.fun.gazetracking.bean.CalibrationResult;
import com.zalsario.module.vr.fun.gazetracking.bean.StatusResult;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;

public interface GazeTracker extends CameraFunction, DistanceCallback,
        DualIrEchoImageCallback, DualIrisImageCallback {

    // 初始化
    Result init(ConfigItem config);

    // 算法版本号
    String getAlgorithmVersion();

    // 算法是否授权可以使用
    boolean isAlgorithmAuth();

    // 设置校准配置
    Result setCalibrateConfig(GazeCalibrateConfig gazeCalibrateConfig);

    /**
     * index identifies the calibration point and targetX/targetY its target position.
     * isPointCalibrateCompleted queries a point by the same coordinates.
     */
    Result startCalibrate(int index, float targetX, float targetY);

    boolean isPointCalibrateCompleted(float targetX, float targetY);

    void setCalibrateCallback(CalibrateCallback calibrateCallback);

    boolean isCalibrateCompleted();

    /**
     * getCalibrateCompletedPointCount counts finished points and getCalibratePointCount gives the
     * total, so they can be compared to measure progress.
     */
    int getCalibrateCompletedPointCount();

    CalibrateCompletedPointData getCalibrateCompletedCalibratePointData();

    CalibrationResult getCalibrateData();

    int getCalibratePointCount();

    Result resetCalibrate();

    /**
     * One blob covers both eyes here, while loadBinocularCalibrateData takes separate left and
     * right blobs; both report through StatusResult rather than Result.
     */
    StatusResult loadCalibrateData(byte[] calibrateData);

    StatusResult loadBinocularCalibrateData(byte[] leftCalibrateData, byte[] rightCalibrateData);

    // 设置视线追踪配置
    Result setGazeTrackingConfig(TrackingConfig gazeTrackingConfig);

    Result startGazeTracking();

    /**
     * This is the setter for the GazeTrackingCallback that receives gaze points; the interface has
     * no method named setGazeTrackingCallback.
     */
    void setPredictCallback(GazeTrackingCallback gazeTrackingCallback);

    GazeTrackingState getGazeTrackingState();

    Result setSmoothLevel(int level);

    void setEyeDetectCallback(EyeDetectCallback eyeDetectCallback);

    void setGazeTrackingStateListener(GazeTrackingStateListener gazeTrackingStateListener);

    int getTrackingType();

    /**
     * Returns nothing; the outcome arrives through AuthenticationCallback.onResult as a code and
     * description.
     */
    void authentication(byte[] calibrateData, AuthenticationCallback callback);

    Result setEyeReferenceRangeLimitEnable(boolean enable);

    Result setDebugConfig(GazeSettings debugConfig);
}
