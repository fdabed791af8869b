/*
 * Declares the operations a gaze tracker exposes. These are two init overloads taking different
 * config types, a release call, and license authentication reported through a ResultCallback. It
 * also covers point-by-point calibration controls and queries, calibration data returned as a
 * ByteBlock and loaded back from one or two byte arrays, and per-frame calls that take an
 * IrImagePair and return a result object.
 */
package com.zalsario.athu200ah.athu200aa.athu200ac;

import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.athu200ah.athu200aa.athu200aa.ResultCallback;
import com.zalsario.gazetracker.vr.config.GazeSettings;
import com.zalsario.gazetracker.vr.config.TrackingConfig;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.gazetracker.vr.entity.CalibratePoint;
import com.zalsario.gazetracker.vr.entity.ByteBlock;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeResult;
import com.zalsario.gazetracker.vr.entity.GazePredictResult;
import com.zalsario.gazetracker.vr.entity.ImageFramePair;
import com.zalsario.gazetracker.vr.entity.IrImagePair;
import com.zalsario.gazetracker.vr.entity.PooledInt;

public interface GazeTracker {

    int init(GazeCalibrateConfig config);

    void release();

    int init(TrackingConfig systemConfig);

    void setDebugConfig(GazeSettings debugConfig);

    /**
     * The license can be given as text or as raw bytes, and the outcome goes to the callback
     * rather than to a return value.
     */
    void authentication(String license, ResultCallback callback);

    void authentication(byte[] license, ResultCallback callback);

    boolean isParamsReady();

    int fetchCalibrateParams();

    int getTrackingType();

    ImageFramePair getTrackingInfo(IrImagePair content);

    CalibrateEyeResult getTrackingData(IrImagePair content);

    boolean isAlgorithmAuth();

    int getCurrentPointIndex();

    /**
     * getTrackingInfo, getTrackingData and getGazeInfo all take the same IrImagePair input and
     * differ only in the result type they return.
     */
    GazePredictResult getGazeInfo(IrImagePair content);

    boolean isCalibrateCompleted();

    int resetCalibrate();

    String getVersion();

    int clearCalibratePoints();

    CalibratePoint getCurrentCalibratePoint();

    CalibrateCompletedPointData getCalibrateCompletedCalibratePointData();

    int getCalibrateCompletedPointCount();

    ByteBlock getCalibrateData();

    int getCalibratePointCount();

    PooledInt loadCalibrateData(byte[] leftEyeCalibrateData);

    PooledInt loadBinocularCalibrateData(byte[] leftEyeCalibrateData, byte[] rightEyeCalibrateData);

    boolean isPointCalibrateCompleted(float x, float y);

    int startCalibrate(int calibrateMode, float x, float y);

    int setSmoothLevel(int level);
}
