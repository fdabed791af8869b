/*
 * Gaze-tracking initialization settings: a required smoothing level for real-time coordinates and
 * an NPU type.
 */
package com.zalsario.hu200.config;

/**
 * 凝视追踪初始化配置信息
 */
public class GazeTrackingInitConfig {
    /**
     * 实时输出坐标平滑度
     */
    private int smoothLevel;
    /**
     * This default is kept when the one-argument constructor is used. Neither value is
     * range-checked here.
     */
    private int npuType = 4;

    /**
     * @param smoothLevel 实时输出坐标平滑度
     */
    public GazeTrackingInitConfig(int smoothLevel) {
        this.smoothLevel = smoothLevel;
    }

    public GazeTrackingInitConfig(int smoothLevel, int npuType) {
        this.smoothLevel = smoothLevel;
        this.npuType = npuType;
    }

    public int getNpuType() {
        return npuType;
    }

    public int getSmoothLevel() {
        return smoothLevel;
    }
}
