/*
 * Listener for a match-capture session, registered through setOnIrisMatchCaptureCallback. It is
 * told of the session's start, each captured frame, feature extraction, success with the
 * best-quality and best-feature captures, timeout, clean-up and quality reports. Two of its hooks
 * return a boolean to the caller.
 */
package com.zalsario.iris.algorithm.callback;

import com.zalsario.iris.algorithm.entity.IrisCapture;
import com.zalsario.iris.algorithm.entity.IrisQa;

public interface OnIrisMatchCaptureCallback {
    void onMatchCaptureStart();

    boolean onMatchCapture(IrisCapture irisCapture);

    boolean onMatchCaptureExtractFeatureCheck(IrisCapture qualityCapture);

    void onMatchCaptureExtractFeatureStart(IrisCapture qualityCapture);

    void onMatchCaptureExtractFeatureCompleted(IrisCapture qualityCapture, boolean success);

    void onMatchCaptureSucceed(IrisCapture bestQualityCapture, IrisCapture bestExtractFeatureCapture);

    void onMatchCaptureTimeout();

    void onMatchCaptureClean(boolean isCleanImage, boolean isCleanFeature);

    void onMatchCaptureQa(IrisQa qa);
}
