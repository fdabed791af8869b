package com.zalsario.iris.algorithm.athu200ab;

import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.iris.algorithm.callback.AuthenticationCallback;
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

/**
 * Declares two capture flows with matching controls: match capture and register capture. Each has
 * start, pause, continue, stop, clean, a callback setter and a per-image push method.
 */
public interface IrisAlgorithm {

    /**
     * 算法初始化
     *
     * @param config 算法配置参数
     * @return 初始化结果
     */
    int init(IrisAlgorithmConfig config);

    // 算法释放
    void release();

    /**
     * 算法注册
     *
     * @param input
     * @return result
     */
    IrisRegister irisRegister(IrisRegisterInput input);

    /**
     * 图像特征提取
     *
     * @param input
     * @return result
     */
    IrisFeature getFeature(IrisFeatureInput input);

    /**
     * 特征匹配
     *
     * @param feature1
     * @param feature2
     * @return score
     */
    float matchFeature(byte[] feature1, byte[] feature2);

    /**
     * 特征匹配
     *
     * @param ucMode 特征UC模式
     * @param feature1
     * @param feature2
     * @return score
     */
    float matchFeature(long ucMode, byte[] feature1, byte[] feature2);

    /**
     * 清除虹膜注册
     *
     * @return result
     */
    int cleanIrisRegister();

    /**
     * 从虹膜图片上提取特征和质量分
     *
     * @param input
     * @return result
     */
    IrisFeature extractFeatureByBmp(byte[] input);

    /**
     * 获取算法版本号
     *
     * @return version
     */
    String getAlgorithmVersion();

    /**
     * 算法授权
     *
     * @param authenName 授权信息
     * @param callback 授权回调
     */
    void authentication(byte[] authenName, AuthenticationCallback callback);

    /**
     * 是否已经授权
     *
     * @return result
     */
    boolean isAuthorized();

    /**
     * 返回匹配UC
     *
     * @return uc
     */
    long getMatchOpenValue();

    /**
     * 选择匹配UC
     *
     * @param ucMode 特征UC模式
     * @return result
     */
    int closeMatchOpenValue(long ucMode);


    /**
     * minQualityScore is passed separately from param, so the threshold can change without
     * rebuilding the param object.
     */
    int startIrisMatchCapture(IrisMatchCaptureParam param, int minQualityScore);

    int pauseIrisMatchCapture();

    int continueIrisMatchCapture();

    int stopIrisMatchCapture();

    /**
     * These flags carry the same meaning as the arguments of
     * OnIrisMatchCaptureCallback.onMatchCaptureClean.
     */
    int cleanIrisMatchCapture(boolean isCleanImage, boolean isCleanFeature);

    int setOnIrisMatchCaptureCallback(OnIrisMatchCaptureCallback callback);

    /**
     * Only match capture has this switch. Register capture takes it from
     * IrisRegisterConfig.featureExtractEnable instead.
     */
    int setIrisMatchCaptureExtractFeatureEnable(boolean enabled);

    /**
     * Takes one IrisImage per call. The int results across this interface are codes whose values
     * this interface does not define.
     */
    int doIrisMatchCapture(IrisImage irisImage);


    int startIrisRegisterCapture(IrisRegisterCaptureParam param, int minQualityScore);

    int pauseIrisRegisterCapture();

    int continueIrisRegisterCapture();

    int stopIrisRegisterCapture();

    /**
     * These flags carry the same meaning as the arguments of
     * OnIrisRegisterCaptureCallback.onRegisterCaptureClean.
     */
    int cleanIrisRegisterCapture(boolean isCleanImage, boolean isCleanFeature);

    int setOnIrisRegisterCaptureCallback(OnIrisRegisterCaptureCallback callback);

    int doIrisRegisterCapture(IrisImage irisImage);

    /**
     * IrisRegisterConfig.isIrisRegisterConfigChanged can compare a new config against the last one
     * applied.
     */
    int setIrisRegisterConfig(IrisRegisterConfig config);
}
