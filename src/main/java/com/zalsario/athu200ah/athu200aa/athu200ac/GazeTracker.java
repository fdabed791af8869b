package com.zalsario.athu200ah.athu200aa.athu200ac;

import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.config.athu200ac;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.gazetracker.vr.entity.CalibratePoint;
import com.zalsario.gazetracker.vr.entity.athu200ab;
import com.zalsario.gazetracker.vr.entity.athu200ad;
import com.zalsario.gazetracker.vr.entity.athu200af;
import com.zalsario.gazetracker.vr.entity.athu200ah;
import com.zalsario.gazetracker.vr.entity.athu200ai;

/**
 * Implemented by GazeTrackerWrapper, which passes every call through unchanged to a single
 * delegate, so return codes and results come straight from that delegate.
 */
public interface GazeTracker {

    /**
     * There are two init overloads: one takes a calibration config and one a system config. They
     * are separate entry points.
     */
    int init(GazeCalibrateConfig config);

    void release();

    int init(athu200ac systemConfig);

    void setDebugConfig(com.zalsario.gazetracker.vr.config.athu200aa debugConfig);

    void setCallback(String key, com.zalsario.athu200ah.athu200aa.athu200aa.athu200aa callback);

    void feedData(byte[] image, com.zalsario.athu200ah.athu200aa.athu200aa.athu200aa callback);

    boolean isTracking();

    int getStatus();

    int getTrackingType();

    athu200af getTrackingInfo(athu200ah content);

    athu200ad getTrackingData(athu200ah content);

    boolean isReady();

    int getErrorCode();

    athu200ai getGazeInfo(athu200ah content);

    boolean isCalibrateCompleted();

    int getCalibrateState();

    String getVersion();

    int getGazeState();

    CalibratePoint getCurrentCalibratePoint();

    CalibrateCompletedPointData getCalibrateCompletedCalibratePointData();

    int getCalibrateCompletedPointCount();

    athu200ab getCalibrateData();

    int getCalibratePointCount();

    com.zalsario.gazetracker.vr.entity.athu200aa loadCalibrateData(byte[] leftEyeCalibrateData);

    /**
     * Takes left and right eye data separately, unlike loadCalibrateData, which takes only left
     * eye data.
     */
    com.zalsario.gazetracker.vr.entity.athu200aa loadBinocularCalibrateData(byte[] leftEyeCalibrateData, byte[] rightEyeCalibrateData);

    boolean isPointCalibrateCompleted(float x, float y);

    int startCalibrate(int calibrateMode, float x, float y);

    int setSmoothLevel(int level);
}
