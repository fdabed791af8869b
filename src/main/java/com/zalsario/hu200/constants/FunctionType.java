/*
 * Names the device functions: image frames, gaze tracking and iris recognition.
 */
package com.zalsario.hu200.constants;

public enum FunctionType {
    /**
     * 图像帧功能
     */
    IMAGE,
    /**
     * 视线追踪功能
     */
    GAZE_TRACKER,
    /**
     * 虹膜识别功能
     */
    IRIS_RECOGNITION
}
