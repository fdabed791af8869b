/*
 * Integer status codes, grouped by range. Small values 1 to 8 are device and runtime errors. Codes
 * 1001 to 1005 cover function selection and resolution setup. Codes 20001 to 20011 cover
 * gaze-tracking configuration, calibration and tracking state. Codes built on ERROR_CODE_BASE mark
 * module initialization, authorization and algorithm failures for gaze tracking and iris
 * recognition.
 */
package com.zalsario.hu200.constants;

/**
 * Every member is a public static final int compile-time constant, so the codes can be used as
 * switch labels and are compared by value.
 */
public class StatusCode {
    /**
     * Zero is the only success value, and every other code defined here is nonzero.
     */
    public static final int SUCCEED = 0;

    /**
     * Offset for the based codes. For example, ERROR_GAZE_TRACKING_UNINITIALIZED is 1000000 + 2 =
     * 1000002. The based codes use the offsets 2 to 11, each exactly once, so they never collide
     * with each other or with the unbased ranges, whose largest value is 20011. This also keeps
     * ERROR_GAZE_TRACKING_UNAUTHORIZED (1000006) distinct from ERROR_AUTHORIZED_FAILED (20006).
     */
    private static final int ERROR_CODE_BASE = 1000000;

    /**
     * 查找设备失败
     */
    public static final int ERROR_DEVICE_NOT_CONNECTED = 1;
    /**
     * 运行时状态错误
     */
    public static final int ERROR_RUNTIME = 2;
    /**
     * 未初始化
     */
    public static final int ERROR_UNINITIALIZED = 3;
    /**
     * 重复初始化
     */
    public static final int ERROR_ALREADY_INITIALIZED = 4;
    /**
     * 不支持的分辨率
     */
    public static final int ERROR_UNSUPPORTED_RESOLUTION = 5;
    /**
     * 不支持的方法
     */
    public static final int ERROR_UNSUPPORTED_METHOD = 6;
    /**
     * 设备未准备好
     */
    public static final int ERROR_DEVICE_NOT_READY = 8;

    /**
     * 不支持的功能
     */
    public static final int ERROR_UNSUPPORTED_FUNCTION = 1001;
    /**
     * 未选择功能
     */
    public static final int ERROR_NO_FUNCTION_SELECTED = 1002;
    /**
     * 功能错误
     */
    public static final int ERROR_FUNCTION_ERROR = 1003;
    /**
     * 图像帧输出分辨率未设置
     */
    public static final int ERROR_RESOLUTION_NOT_SET = 1004;
    /**
     * 拉伸图像帧分辨率未设置
     */
    public static final int ERROR_RESIZE_RESOLUTION_NOT_SET = 1005;
    /**
     * 未授权
     */
    public static final int ERROR_GAZE_TRACKING_UNAUTHORIZED = ERROR_CODE_BASE + 6;
    /**
     * 未初始化模型
     */
    public static final int ERROR_GAZE_TRACKING_UNINITIALIZED = ERROR_CODE_BASE + 2;
    /**
     * 红外模组初始化失败
     */
    public static final int ERROR_IR_MODULE_INIT_FAILED = ERROR_CODE_BASE + 4;
    /**
     * 电机初始化失败
     */
    public static final int ERROR_MOTOR_INIT_FAILED = ERROR_CODE_BASE + 5;

    //=====================================视线追踪=====================================

    /**
     * 未设置视线追踪配置信息
     */
    public static final int ERROR_NOT_SET_GAZE_TRACKING_CONFIG = 20001;
    /**
     * 未完成校准
     */
    public static final int ERROR_CALIBRATION_NOT_COMPLETED = 20002;
    /**
     * 校准中
     */
    public static final int ERROR_CALIBRATING = 20003;
    /**
     * 校准已完成
     */
    public static final int ERROR_CALIBRATION_COMPLETED = 20004;
    /**
     * 视线算法计算错误
     */
    public static final int ERROR_GAZE_ALGORITHM_ERROR = 20005;
    /**
     * 授权失败
     */
    public static final int ERROR_AUTHORIZED_FAILED = 20006;
    /**
     * 不支持在视线追踪执行时设置配置信息
     */
    public static final int ERROR_NOT_SUPPORT_SET_GAZE_TRACKING_CONFIG_RUNNING = 20007;
    /**
     * 超过最大的平滑等级
     */
    public static final int ERROR_EXCEEDING_MAX_SMOOTH_LEVEL = 20008;
    /**
     * 低于最小的平滑等级
     */
    public static final int ERROR_BELOW_MIN_SMOOTH_LEVEL = 20009;
    /**
     * 追踪类型必须为双目
     */
    public static final int ERROR_TRACKING_TYPE_MUST_BE_DOUBLE = 20010;
    /**
     * 左右眼必须同时处于参考范围
     */
    public static final int ERROR_EYE_NOT_IN_REFERENCE_RANGE = 20011;

    //=====================================虹膜识别=======================================

    /**
     * 未授权
     */
    public static final int ERROR_IRIS_RECOGNITION_UNAUTHORIZED = ERROR_CODE_BASE + 7;
    /**
     * 虹膜识别错误
     */
    public static final int ERROR_IRIS_RECOGNITION = ERROR_CODE_BASE + 8;
    /**
     * 算法错误
     */
    public static final int ERROR_IRIS_ALGO_ERROR = ERROR_CODE_BASE + 9;
    /**
     * 参数错误
     */
    public static final int ERROR_IRIS_RECOGNITION_PARAMS = ERROR_CODE_BASE + 10;
    /**
     * 未采集到图像
     */
    public static final int ERROR_IRIS_RECOGNITION_NO_CAPTURE = ERROR_CODE_BASE + 11;
    /**
     * 虹膜识别未初始化
     */
    public static final int ERROR_IRIS_RECOGNITION_UNINITIALIZED = ERROR_CODE_BASE + 3;
}
