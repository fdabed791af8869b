/*
 * Contract for the iris recognition engine. It extends the CameraFunction lifecycle and receives
 * dual iris images. Besides init and authentication, it offers one-shot operations: registration
 * from input, feature extraction from BMP bytes or input, and feature matching that returns a
 * float score. It also runs three capture activities, register capture, match capture and QA, each
 * with its own callback setter and start/stop pair. Those activity methods return int status
 * codes, while init returns a Result.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ac;

import com.zalsario.athu200an.athu200aa.CameraFunction;
import com.zalsario.data.result.Result;
import com.zalsario.iris.algorithm.callback.OnIrisMatchCaptureCallback;
import com.zalsario.iris.algorithm.callback.OnIrisRegisterCaptureCallback;
import com.zalsario.iris.algorithm.config.IrisAlgorithmConfig;
import com.zalsario.iris.algorithm.config.IrisRegisterConfig;
import com.zalsario.iris.algorithm.entity.IrisFeature;
import com.zalsario.iris.algorithm.entity.IrisFeatureInput;
import com.zalsario.iris.algorithm.entity.IrisRegister;
import com.zalsario.iris.algorithm.entity.IrisRegisterInput;
import com.zalsario.iris.algorithm.params.IrisMatchCaptureParam;
import com.zalsario.iris.algorithm.params.IrisRegisterCaptureParam;
import com.zalsario.module.vr.fun.irisrecognition.callback.OnIrisQaCallback;

public interface IrisAlgorithm extends CameraFunction, com.zalsario.athu200ad.athu200ac.DualIrisImageCallback {

    Result init(IrisAlgorithmConfig config);

    boolean isAlgorithmAuth();

    String getIrisAlgoVersion();

    /**
     * The callback here is the iris library's AuthenticationCallback, not the gaze tracking
     * AuthenticationCallback interface of the same name.
     */
    void authentication(byte[] data, com.zalsario.iris.algorithm.callback.AuthenticationCallback callback);

    IrisRegister irisRegister(IrisRegisterInput irisRegisterInput);

    IrisFeature extractFeatureByBmp(byte[] bmpData);

    IrisFeature getFeature(IrisFeatureInput irisFeatureInput);

    float matchFeature(byte[] feature1, byte[] feature2);

    /**
     * This overload also takes a long of the same type that getMatchOpenValue returns and
     * closeMatchOpenValue accepts.
     */
    float matchFeature(long openValue, byte[] feat1, byte[] feat2);

    // Algorithm Attempts 可以认为是一次主动抓取的过程
    int setIrisRegisterConfig(IrisRegisterConfig irisRegisterConfig);

    int setOnIrisRegisterCaptureCallback(OnIrisRegisterCaptureCallback onIrisRegisterCaptureCallback);

    /**
     * algorithmAttemptsCount is the number of active grab attempts described above; register
     * progress goes to the callback set through setOnIrisRegisterCaptureCallback.
     */
    int startIrisRegisterCapture(IrisRegisterCaptureParam irisRegisterCaptureParam, int algorithmAttemptsCount);

    int stopIrisRegisterCapture();

    int cleanIrisRegister();

    /**
     * The two flags choose separately whether unregistered binary features and unregistered eye
     * images are cleared.
     */
    int cleanIrisRegisterCapture(boolean unregisteredBinaryFeature, boolean unregisteredEyeImage);

    int setOnIrisMatchCaptureCallback(OnIrisMatchCaptureCallback onIrisMatchCaptureCallback);

    /**
     * Match capture mirrors register capture, with its own callback setter, stop and clean
     * methods, plus a switch for feature extraction during capture.
     */
    int startIrisMatchCapture(IrisMatchCaptureParam irisMatchCaptureParam, int algorithmAttemptsCount);

    int stopIrisMatchCapture();

    int setIrisMatchCaptureExtractFeatureEnable(boolean enable);

    /**
     * The flags choose separately whether feature data and image data are cleared.
     */
    int cleanIrisMatchCapture(boolean clearFeatureData, boolean clearImageData);

    int setOnIrisQaCallback(OnIrisQaCallback onIrisQaCallback);

    int startIrisQa();

    int stopIrisQa();

    long getMatchOpenValue();

    int closeMatchOpenValue(long openValue);
}
