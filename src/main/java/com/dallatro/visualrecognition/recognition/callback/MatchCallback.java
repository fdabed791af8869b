/*
 * Callbacks for one iris match run: start and end signals, each new capture or left/right pair,
 * quality results, clearing of captures per side, and the final RecognitionResult.
 */
package com.dallatro.visualrecognition.recognition.callback;

import com.zalsario.iris.algorithm.entity.IrisCapture;
import com.zalsario.iris.algorithm.entity.IrisQa;
import com.dallatro.visualrecognition.recognition.result.RecognitionResult;

public interface MatchCallback {
    /**
     * 开始认证
     */
    void onMatchStart();
    /**
     * 新的图像采集到
     * @param capture 图与特征数据
     */
    void onMatchCapture(IrisCapture capture);

    void onMatchCapturePair(IrisCapture leftCapture, IrisCapture rightCapture);

    /**
     * 认证结果
     * @param result 认证结果的数据
     */
    void onMatchResult(RecognitionResult result);

    void onMatchEnd();

    void onMatchCaptureClean(boolean left, boolean right);

    void onMatchCaptureQa(IrisQa qa);
}
