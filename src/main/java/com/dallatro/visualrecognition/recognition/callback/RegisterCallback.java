/*
 * Callbacks for iris registration: capture start, each new capture, the left/right pair on
 * success, timeout, and the registered iris info.
 */
package com.dallatro.visualrecognition.recognition.callback;

import com.zalsario.iris.algorithm.entity.IrisCapture;
import com.zalsario.iris.algorithm.entity.IrisRegisterIrisInfo;

/**
 * 注册过程回调
 */
public interface RegisterCallback {
    void onRegisterCaptureStart();

    /**
     * 新的图像采集到
     * @param capture 图像与特征数据
     */
    void onRegisterCapture(IrisCapture capture);

    void onRegisterCaptureSucceed(IrisCapture captureL, IrisCapture captureR);

    void onRegisterCaptureTimeout();

    void onRegisterIrisInfo(IrisRegisterIrisInfo info);
}
