package com.zalsario.hu200.interfaces;

import com.zalsario.data.result.Result;
import com.zalsario.gazetracker.vr.config.GazeCalibrateConfig;
import com.zalsario.gazetracker.vr.entity.CalibrateCompletedPointData;
import com.zalsario.hu200.bean.GazeTrackingCalibrateData;
import com.zalsario.hu200.bean.GazeTrackingCalibrateDataLoad;
import com.zalsario.hu200.callback.OnAuthCallback;
import com.zalsario.hu200.callback.OnGazeTrackingCalibrateCallback;
import com.zalsario.hu200.callback.OnGazeTrackingEyeDetectCallback;
import com.zalsario.hu200.callback.OnGazeTrackingPredictCallback;
import com.zalsario.hu200.config.GazeTrackingConfig;
import com.zalsario.hu200.config.GazeTrackingDebugConfig;
import com.zalsario.hu200.config.GazeTrackingInitConfig;
import com.zalsario.hu200.listener.OnGazeTrackingListener;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;

/**
 * 视线追踪功能接口
 */
public interface GazeTrackingFunctionI {

    /**
     * 授权
     *
     * @param callback 授权回调函数
     */
    void authGazeTracking(OnAuthCallback callback);

    /**
     * 初始化视线追踪算法
     *
     * @param initConfig 初始化配置
     * @return 结果
     */
    Result initGazeTracking(GazeTrackingInitConfig initConfig);

    /**
     * 开始视线追踪
     *
     * @return 结果
     */
    Result startGazeTracking();

    /**
     * 停止视线追踪
     *
     * @return 结果
     */
    Result stopFunctionRunning();

    /**
     * 释放视线追踪
     */
    void releaseGazeTracking();

    /**
     * 获取视线追踪版本
     *
     * @return 视线追踪版本
     */
    String getGazeTrackingVersion();

    /**
     * 设置视线追踪标定回调函数
     *
     * @param callback 视线追踪标定回调函数
     */
    void setGazeTrackingCalibrateCallback(OnGazeTrackingCalibrateCallback callback);

    /**
     * 设置视线追踪输出函数
     *
     * @param callback 视线追踪输出函数
     */
    void setGazeTrackingPredictCallback(OnGazeTrackingPredictCallback callback);

    /**
     * 设置视线追踪眼睛检测回调函数
     *
     * @param callback 视线追踪眼睛检测回调函数
     */
    void setGazeTrackingEyeDetectCallback(OnGazeTrackingEyeDetectCallback callback);

    /**
     * 获取视线追踪状态
     *
     * @return 视线追踪状态
     */
    GazeTrackingState getGazeTrackingState();

    /**
     * 设置视线追踪监听器
     *
     * @param listener 视线追踪监听器
     */
    void setGazeTrackingListener(OnGazeTrackingListener listener);

    /**
     * 设置视线追踪配置
     *
     * @param config 视线追踪配置
     * @return 结果
     */
    Result setGazeTrackingConfig(GazeTrackingConfig config);

    /**
     * 获取标定总点数
     *
     * @return 标定总点数
     */
    int getCalibratePointCount();

    /**
     * 设置追踪标定配置
     *
     * @param config 标定配置
     * @return 结果
     */
    Result setCalibrateConfig(GazeCalibrateConfig config);

    /**
     * 开始标定
     *
     * @param calibratePoint 标定点
     * @param x              x坐标[0-1920)
     * @param y              y坐标[0-1080)
     * @return 结果
     */
    Result startCalibrate(int calibratePoint, float x, float y);

    /**
     * 重置视线追踪标定信息
     *
     * @return 结果 0 表示成功，其他表示失败
     */
    Result resetGazeTrackingCalibrate();

    /**
     * 获取已完成标定点数
     *
     * @return 已完成标定点数
     */
    int getCalibrateCompletedPointCount();

    /**
     * 获取已完成标定点数据
     *
     * @return 已完成标定点数据
     */
    CalibrateCompletedPointData getCalibrateCompletedCalibratePointData();

    /**
     * 判断对应点是否已完成标定
     *
     * @param x x坐标[0-1920)
     * @param y y坐标[0-1080)
     * @return true 表示已标定， false 表示未标定
     */
    boolean isGazeTrackingCalibratePointCompleted(float x, float y);

    /**
     * 判断视线追踪是否已完成标定
     *
     * @return true 表示已标定， false 表示未标定
     */
    boolean isGazeTrackingCalibrateCompleted();

    /**
     * 获取视线追踪标定数据
     *
     * @return 视线追踪标定数据
     */
    GazeTrackingCalibrateData getGazeTrackingCalibrateData();

    /**
     * 加载双目标定数据
     *
     * @param leftEyeCalibrateData  左眼标定数据
     * @param rightEyeCalibrateData 右眼标定数据
     * @return 加载结果
     */
    GazeTrackingCalibrateDataLoad loadBinocularCalibrateData(byte[] leftEyeCalibrateData, byte[] rightEyeCalibrateData);

    /**
     * 加载标定数据
     *
     * @param calibrateData 标定数据
     * @return 加载结果
     */
    GazeTrackingCalibrateDataLoad loadCalibrateData(byte[] calibrateData);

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
     * 获取视线追踪类型
     *
     * @return 视线追踪类型
     */
    int getTrackingType();

    /**
     * 设置视线追踪调试配置
     *
     * @param debugConfig 调试配置
     * @return 设置结果
     */
    Result setGazeTrackingDebugConfig(GazeTrackingDebugConfig debugConfig);

    /**
     * 设置视线追踪平滑等级[0-100],内部会将[0-100]映射到算法支持的取值范围
     *
     * @param smoothLevel 平滑等级[0-100] ，100最平滑
     * @return 设置结果
     */
    Result setGazeTrackingSmoothLevel(int smoothLevel);
}
