package com.zalsario.athu200ah.athu200aa.athu200ad;

import com.zalsario.athu200ah.athu200aa.athu200ac.GazeTracker;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.config.athu200ac;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.gazetracker.vr.entity.CalibratePoint;
import com.zalsario.gazetracker.vr.entity.athu200ad;
import com.zalsario.gazetracker.vr.entity.athu200af;
import com.zalsario.gazetracker.vr.entity.athu200ah;
import com.zalsario.gazetracker.vr.entity.athu200ai;

/**
 * Every method forwards its arguments to the delegate and returns the delegate's result as is.
 * There is no extra state or checking here. The constructor is private, so instances come only
 * from Builder.build().
 */
public class GazeTrackerWrapper implements GazeTracker {
    private final GazeTracker delegate;

    /**
     * The delegate is created once from the builder's systemConfig, which build() has already
     * checked is non-null. Later changes to the Builder do not affect this wrapper.
     */
    private GazeTrackerWrapper(Builder builder) {
        delegate = new com.zalsario.athu200ah.athu200aa.athu200ab.athu200ab(builder.systemConfig);
    }

    /**
     * This system config is passed to the delegate on its own. It is a different type from the
     * config the builder takes, and neither one replaces the other.
     */
    @Override
    public int init(athu200ac systemConfig) {
        return delegate.init(systemConfig);
    }

    @Override
    public int init(GazeCalibrateConfig calibrateConfig) {
        return delegate.init(calibrateConfig);
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void setDebugConfig(com.zalsario.gazetracker.vr.config.athu200aa debugConfig) {
        delegate.setDebugConfig(debugConfig);
    }

    @Override
    public void setCallback(String key, com.zalsario.athu200ah.athu200aa.athu200aa.athu200aa callback) {
        delegate.setCallback(key, callback);
    }

    @Override
    public void feedData(byte[] image, com.zalsario.athu200ah.athu200aa.athu200aa.athu200aa callback) {
        delegate.feedData(image, callback);
    }

    @Override
    public boolean isTracking() {
        return delegate.isTracking();
    }

    @Override
    public int getStatus() {
        return delegate.getStatus();
    }

    @Override
    public int getTrackingType() {
        return delegate.getTrackingType();
    }

    @Override
    public athu200af getTrackingInfo(athu200ah content) {
        return delegate.getTrackingInfo(content);
    }

    @Override
    public athu200ad getTrackingData(athu200ah content) {
        return delegate.getTrackingData(content);
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public int getErrorCode() {
        return delegate.getErrorCode();
    }

    @Override
    public athu200ai getGazeInfo(athu200ah content) {
        return delegate.getGazeInfo(content);
    }

    @Override
    public boolean isCalibrateCompleted() {
        return delegate.isCalibrateCompleted();
    }

    @Override
    public int getCalibrateState() {
        return delegate.getCalibrateState();
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }

    @Override
    public int getGazeState() {
        return delegate.getGazeState();
    }

    @Override
    public CalibratePoint getCurrentCalibratePoint() {
        return delegate.getCurrentCalibratePoint();
    }

    @Override
    public CalibrateCompletedPointData getCalibrateCompletedCalibratePointData() {
        return delegate.getCalibrateCompletedCalibratePointData();
    }

    @Override
    public int getCalibrateCompletedPointCount() {
        return delegate.getCalibrateCompletedPointCount();
    }

    @Override
    public com.zalsario.gazetracker.vr.entity.athu200ab getCalibrateData() {
        return delegate.getCalibrateData();
    }

    @Override
    public int getCalibratePointCount() {
        return delegate.getCalibratePointCount();
    }

    @Override
    public com.zalsario.gazetracker.vr.entity.athu200aa loadCalibrateData(byte[] leftEyeCalibrateData) {
        return delegate.loadCalibrateData(leftEyeCalibrateData);
    }

    @Override
    public com.zalsario.gazetracker.vr.entity.athu200aa loadBinocularCalibrateData(byte[] leftEyeCalibrateData, byte[] rightEyeCalibrateData) {
        return delegate.loadBinocularCalibrateData(leftEyeCalibrateData, rightEyeCalibrateData);
    }

    @Override
    public boolean isPointCalibrateCompleted(float x, float y) {
        return delegate.isPointCalibrateCompleted(x, y);
    }

    @Override
    public int startCalibrate(int calibrateMode, float x, float y) {
        return delegate.startCalibrate(calibrateMode, x, y);
    }

    @Override
    public int setSmoothLevel(int level) {
        return delegate.setSmoothLevel(level);
    }

    /**
     * Each build() call creates a new wrapper with its own new delegate, even when the same
     * Builder is reused.
     */
    public static class Builder {

        private com.zalsario.gazetracker.vr.config.athu200ab systemConfig;

        /**
         * Returns this so calls can be chained. Null is accepted here and rejected only when
         * build() is called.
         */
        public Builder setSystemConfig(com.zalsario.gazetracker.vr.config.athu200ab systemConfig) {
            this.systemConfig = systemConfig;
            return this;
        }

        /**
         * Validation runs before construction, so a missing config fails here and not inside the
         * delegate's constructor.
         */
        public GazeTrackerWrapper build() {
            validate();
            return new GazeTrackerWrapper(this);
        }

        /**
         * Throws NullPointerException with a message instead of letting a null reach the delegate.
         */
        private void validate() {
            if (this.systemConfig == null) {
                throw new NullPointerException("systemConfig is missing");
            }
        }

    }
}
