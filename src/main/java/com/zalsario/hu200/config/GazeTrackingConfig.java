/*
 * Immutable gaze-tracking settings: the number of calibration points and the tracking type. Both
 * are fixed at construction, read through getters and not range-checked here.
 */
package com.zalsario.hu200.config;

public class GazeTrackingConfig {

    private final int calibratePointCount;
    private final int trackingType;

    /**
     * 视线追踪配置信息
     *
     * @param calibratePointCount 校准点数
     * @param trackingType        追踪类型
     */
    public GazeTrackingConfig(int calibratePointCount, int trackingType) {
        this.calibratePointCount = calibratePointCount;
        this.trackingType = trackingType;
    }

    public int getCalibratePointCount() {
        return calibratePointCount;
    }

    public int getTrackingType() {
        return trackingType;
    }
}
