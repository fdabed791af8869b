/*
 * Listener for a register-capture session, registered through setOnIrisRegisterCaptureCallback. It
 * is told of the session's start, progress as an index against a maximum, each frame, success with
 * the best-quality and best-feature captures, timeout, clean-up and the collected iris info.
 */
package com.zalsario.iris.algorithm.callback;

import com.zalsario.iris.algorithm.entity.IrisCapture;
import com.zalsario.iris.algorithm.entity.IrisRegisterIrisInfo;

public interface OnIrisRegisterCaptureCallback {

    void onRegisterCaptureStart();

    void onRegisterProgress(int execIndex, int maxIndex, int progressId);

    void onRegisterCapture(IrisCapture irisCapture);

    void onRegisterCaptureSucceed(IrisCapture bestQualityCapture, IrisCapture bestExtractFeatureCapture);

    void onRegisterCaptureTimeout();

    void onRegisterCaptureClean(boolean isCleanImage, boolean isCleanFeature);

    void onRegisterIrisInfo(IrisRegisterIrisInfo irisRegisterIrisInfo);
}
