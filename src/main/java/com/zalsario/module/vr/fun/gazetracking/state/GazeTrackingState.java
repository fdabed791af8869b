package com.zalsario.module.vr.fun.gazetracking.state;

/**
 * Detecting, calibrating, tracking and load-data tracking each have a _PAUSED counterpart state.
 */
public enum GazeTrackingState {
    // 未初始化
    UN_INIT,
    // 空闲， 初始化完毕，
    IDLE,
    // 人眼检测中
    EYE_DETECTING,
    // 人眼检测暂停
    EYE_DETECTING_PAUSED,


    // 校准中
    CALIBRATING,
    // 校准暂停
    CALIBRATING_PAUSED,
    // 校准完成
    CALIBRATE_COMPLETED,

    // 校准完成-载入数据
    CALIBRATE_COMPLETED_LOAD_DATA,

    // 跟踪中
    TRACKING,
    // 跟踪 暂停
    TRACKING_PAUSED,


    // 加载数据后的跟踪
    TRACKING_LOAD_DATA,
    // 加载数据后的暂停
    TRACKING_LOAD_DATA_PAUSED,



}
