package com.zalsario.hu200.interfaces;

import com.zalsario.data.result.Result;
import com.zalsario.hu200.callback.OnAuthCallback;
import com.zalsario.hu200.config.IrisRecognitionInitConfig;
import com.zalsario.iris.algorithm.callback.OnIrisMatchCaptureCallback;
import com.zalsario.iris.algorithm.callback.OnIrisRegisterCaptureCallback;
import com.zalsario.iris.algorithm.config.IrisRegisterConfig;
import com.zalsario.iris.algorithm.entity.IrisFeature;
import com.zalsario.iris.algorithm.entity.IrisFeatureInput;
import com.zalsario.iris.algorithm.entity.IrisRegister;
import com.zalsario.iris.algorithm.entity.IrisRegisterInput;
import com.zalsario.iris.algorithm.params.IrisMatchCaptureParam;
import com.zalsario.iris.algorithm.params.IrisRegisterCaptureParam;
import com.zalsario.module.vr.fun.irisrecognition.callback.OnIrisQaCallback;

/**
 * 虹膜识别功能接口
 */
public interface IrisRecognitionFunctionI {

    /**
     * 授权
     *
     * @param callback 授权回调函数
     */
    void authIrisAlgo(OnAuthCallback callback);

    /**
     * 初始化虹膜识别算法
     *
     * @param initConfig 初始化配置
     * @return 结果
     */
    Result initIrisRecognition(IrisRecognitionInitConfig initConfig);

    /**
     * 释放虹膜识别算法
     */
    void releaseIrisRecognition();

    /**
     * 获取虹膜算法版本
     *
     * @return 虹膜算法版本
     */
    String getIrisAlgoVersion();

    /**
     * 注册图片质量好虹膜接口
     *
     * @param callback 回调
     * @return 结果
     */
    Result setOnIrisQaCallback(OnIrisQaCallback callback);

    /**
     * 开始图片质量好的虹膜检测
     *
     * @return 结果
     */
    Result startIrisQa();

    /**
     * 停止图片质量好虹膜检测
     *
     * @return 结果
     */
    Result stopIrisQa();

    /**
     * 判断算法是否已经授权
     *
     * @return 虹膜算法是否已授权
     */
    boolean isIrisAlgoAuth();

    /**
     * 开始虹膜匹配采集
     *
     * @param captureParam             虹膜匹配采集参数
     * @param needExtractFeatureNumber 需要采集特征的数量，如果为0，则不限制
     * @return 结果
     */
    Result startIrisMatchCapture(IrisMatchCaptureParam captureParam, int needExtractFeatureNumber);

    /**
     * 停止虹膜匹配采集
     *
     * @return 结果
     */
    Result stopIrisMatchCapture();

    /**
     * 开始虹膜注册采集
     *
     * @param captureParam             虹膜采集参数
     * @param needExtractFeatureNumber 需要采集特征的数量，如果为0，则不限制
     * @return 结果
     */
    Result startIrisRegisterCapture(IrisRegisterCaptureParam captureParam, int needExtractFeatureNumber);

    /**
     * 停止虹膜注册采集
     *
     * @return 结果
     */
    Result stopIrisRegisterCapture();

    /**
     * 是否进行虹膜特征提取
     *
     * @param enable 是否允许虹膜结果提取
     * @return 满足条件返回0，否则返回-1
     */
    Result setIrisMatchCaptureExtractFeatureEnable(boolean enable);

    /**
     * 注册采集帧图像回调
     *
     * @param callback 回调
     * @return 结果
     */
    Result setOnIrisRegisterCaptureCallback(OnIrisRegisterCaptureCallback callback);

    /**
     * 注册匹配采集帧图像回调
     *
     * @param callback 回调
     * @return 结果
     */
    Result setOnIrisMatchCaptureCallback(OnIrisMatchCaptureCallback callback);

    /**
     * 设置注册参数
     *
     * @param irisRegisterConfig 注册参数
     * @return 返回0，表示正常调用，小于0参数错误
     */
    Result setIrisRegisterConfig(IrisRegisterConfig irisRegisterConfig);

    /**
     * 清空特征数据库
     *
     * @return 返回0，表示正常调用
     */
    Result cleanIrisRegister();

    /**
     * 清空注册采集器
     *
     * @param needResetFrame   是否清空注册采集图像帧(图像帧太大，最好保留)
     * @param needResetFeature 是否清空注册采集特征
     * @return 返回0，表示正常调用
     */
    Result cleanIrisRegisterCapture(boolean needResetFrame, boolean needResetFeature);

    /**
     * 清空匹配采集器
     *
     * @param needResetFrame   是否清空匹配采集图像帧(图像帧太大，最好保留)
     * @param needResetFeature 是否清空匹配采集特征
     * @return 返回0，表示正常调用
     */
    Result cleanIrisMatchCapture(boolean needResetFrame, boolean needResetFeature);

    /**
     * 获取特征
     *
     * @param inputData 特征输入参数
     * @return 获取到的特征， null表示失败
     */
    IrisFeature getFeature(IrisFeatureInput inputData);

    /**
     * 注册虹膜
     *
     * @param inputData 注册参数
     * @return 注册结果， null表示失败
     */
    IrisRegister irisRegister(IrisRegisterInput inputData);

    /**
     * 提取bmp图片的特征
     *
     * @param bmpData bmp图片数据
     * @return 特征数据 虹膜特征FMC
     */
    IrisFeature extractFeatureByBmp(byte[] bmpData);

    /**
     * 开启虹膜匹配到的打闭眼控制算法
     *
     * @return 虹膜匹配参数值
     */
    long getMatchOpenValue();

    /**
     * 关闭虹膜匹配的打闭眼控制算法
     *
     * @param matchOpenValue 虹膜匹配参数值
     * @return 0，操作成功，否则失败
     */
    Result closeMatchOpenValue(long matchOpenValue);

    /**
     * 虹膜特征对比，无控制参数
     *
     * @param featureA 虹膜特征A
     * @param featureB 虹膜特征B
     * @return 比对结果，值[0到1]，数值越小，相似度越高
     */
    float matchFeature(byte[] featureA, byte[] featureB);

    /**
     * 虹膜特征对比，虹膜注册、匹配采集时要保持一致
     *
     * @param matchOpenValue 虹膜匹配参数值
     * @param featureA       虹膜特征A
     * @param featureB       虹膜特征B
     * @return 比对结果，值[0到1]，数值越小，相似度越高
     */
    float matchFeatureNoNullOriginResult(long matchOpenValue, byte[] featureA, byte[] featureB);

    /**
     * 虹膜特征对比，虹膜注册、匹配采集时要保持一致
     *
     * @param matchOpenValue 虹膜匹配参数
     * @param featureA       虹膜特征A
     * @param featureB       虹膜特征B
     * @return 比对结果，值[0到1]，数值越小，相似度越高
     */
    float matchFeature(long matchOpenValue, byte[] featureA, byte[] featureB);

    /** =============================== 设备启动 ================================*/

    /**
     * 暂停数据操作<br>
     * 设备启动时，将停止采集图像数据，停止分析数据
     *
     * @return 结果
     */
    Result pauseDataOperation();

    /**
     * 继续数据操作<br>
     * 设备启动时，将继续采集图像数据，继续分析数据
     *
     * @return 结果
     */
    Result continueDataOperation();

    /**
     * 是否暂停了数据操作<br>
     * 设备启动时，将停止采集图像数据，停止分析数据
     *
     * @return 是否暂停了数据操作
     */
    boolean isDataOperationPaused();

    /**
     * 停止虹膜识别正在运行的功能
     *
     * @return 结果
     */
    Result stopFunctionRunning();
}
