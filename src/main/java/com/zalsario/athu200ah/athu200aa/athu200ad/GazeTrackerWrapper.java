/*
 * Puts the GazeTracker interface in front of a GazeTrackerImpl, built only through the nested
 * Builder. The Builder collects a ConfigItem, build checks that it was set, and then the private
 * constructor passes it to a new GazeTrackerImpl. After that, every interface method forwards its
 * arguments unchanged to that single delegate and returns its result. The wrapper adds no state,
 * checks or locking of its own, so call order, threading and return codes are whatever the
 * implementation defines.
 */
package com.zalsario.athu200ah.athu200aa.athu200ad;

import com.zalsario.athu200ah.athu200aa.athu200aa.ResultCallback;
import com.zalsario.athu200ah.athu200aa.athu200ab.GazeTrackerImpl;
import com.zalsario.athu200ah.athu200aa.athu200ac.GazeTracker;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.config.ConfigItem;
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

public class GazeTrackerWrapper implements GazeTracker {
    /**
     * Typed as the interface but always a GazeTrackerImpl created in the constructor; being final,
     * one wrapper talks to one implementation for its whole life.
     */
    private final GazeTracker delegate;

    /**
     * Private, so the only way to get an instance is Builder.build, which has already rejected a
     * null config before this runs.
     */
    private GazeTrackerWrapper(Builder builder) {
        delegate = new GazeTrackerImpl(builder.systemConfig);
    }

    /**
     * This TrackingConfig is a separate argument from the ConfigItem the delegate was built with;
     * the wrapper does not combine or compare the two.
     */
    @Override
    public int init(TrackingConfig systemConfig) {
        return delegate.init(systemConfig);
    }

    @Override
    public int init(GazeCalibrateConfig calibrateConfig) {
        return delegate.init(calibrateConfig);
    }

    /**
     * Forwards directly and keeps the delegate afterwards, so any later calls on this wrapper
     * still reach the same implementation object.
     */
    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void setDebugConfig(GazeSettings debugConfig) {
        delegate.setDebugConfig(debugConfig);
    }

    @Override
    public void authentication(String license, ResultCallback callback) {
        delegate.authentication(license, callback);
    }

    @Override
    public void authentication(byte[] license, ResultCallback callback) {
        delegate.authentication(license, callback);
    }

    @Override
    public boolean isParamsReady() {
        return delegate.isParamsReady();
    }

    @Override
    public int fetchCalibrateParams() {
        return delegate.fetchCalibrateParams();
    }

    @Override
    public int getTrackingType() {
        return delegate.getTrackingType();
    }

    @Override
    public ImageFramePair getTrackingInfo(IrImagePair content) {
        return delegate.getTrackingInfo(content);
    }

    @Override
    public CalibrateEyeResult getTrackingData(IrImagePair content) {
        return delegate.getTrackingData(content);
    }

    @Override
    public boolean isAlgorithmAuth() {
        return delegate.isAlgorithmAuth();
    }

    @Override
    public int getCurrentPointIndex() {
        return delegate.getCurrentPointIndex();
    }

    @Override
    public GazePredictResult getGazeInfo(IrImagePair content) {
        return delegate.getGazeInfo(content);
    }

    @Override
    public boolean isCalibrateCompleted() {
        return delegate.isCalibrateCompleted();
    }

    @Override
    public int resetCalibrate() {
        return delegate.resetCalibrate();
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }

    @Override
    public int clearCalibratePoints() {
        return delegate.clearCalibratePoints();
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
    public ByteBlock getCalibrateData() {
        return delegate.getCalibrateData();
    }

    @Override
    public int getCalibratePointCount() {
        return delegate.getCalibratePointCount();
    }

    @Override
    public PooledInt loadCalibrateData(byte[] leftEyeCalibrateData) {
        return delegate.loadCalibrateData(leftEyeCalibrateData);
    }

    @Override
    public PooledInt loadBinocularCalibrateData(byte[] leftEyeCalibrateData, byte[] rightEyeCalibrateData) {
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

    public static class Builder {

        private ConfigItem systemConfig;

        /**
         * Returns the same Builder for chaining; calling it again replaces the earlier value, and
         * passing null here is only caught later by build.
         */
        public Builder setSystemConfig(ConfigItem systemConfig) {
            this.systemConfig = systemConfig;
            return this;
        }

        /**
         * Each call validates and then creates a fresh wrapper with its own new GazeTrackerImpl,
         * so building twice from one Builder gives two independent trackers holding the same
         * ConfigItem reference.
         */
        public GazeTrackerWrapper build() {
            validate();
            return new GazeTrackerWrapper(this);
        }

        private void validate() {
            // Thrown explicitly so a missing config fails here with a clear message instead of
            // reaching the GazeTrackerImpl constructor as null.
            if (this.systemConfig == null) {
                throw new NullPointerException("systemConfig is missing");
            }
        }

    }
}
