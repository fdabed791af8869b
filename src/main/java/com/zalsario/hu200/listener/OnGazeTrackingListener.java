package com.zalsario.hu200.listener;

import com.zalsario.hu200.config.GazeTrackingConfig;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;

/**
 * 视线追踪监听器
 */
public interface OnGazeTrackingListener {

    /**
     * 视线追踪状态变化回调<br>
     * 注意：视线追踪执行停止函数后，该函数才有回调
     *
     * @param state 视线追踪状态
     */
    void onGazeTrackingStateChanged(GazeTrackingState state);

    /**
     * 视线追踪配置发生变化
     *
     * @param config 视线追踪配置
     */
    void onGazeTrackingConfigChanged(GazeTrackingConfig config);

    /**
     * 视线追踪平滑水平变化
     *
     * @param level 平滑水平
     */
    void onGazeTrackingSmoothLevelChanged(int level);
}
