package com.zalsario.hu200.callback;

import com.zalsario.eyedetect.single.entity.DetectResult;

/**
 * 眼睛检测回调
 */
public interface OnIrEchoEyeDetectCallback {
    /**
     * 眼睛检测结果回调
     *
     * @param leftEye  左眼检测结果
     * @param rightEye 右眼检测结果
     */
    boolean onEyeDetect(DetectResult leftEye, DetectResult rightEye);
}
