package com.zalsario.hu200.interfaces;

import com.zalsario.data.result.Result;
import com.zalsario.hu200.callback.OnInitCallback;
import com.zalsario.hu200.callback.OnIrEchoEyeDetectCallback;
import com.zalsario.hu200.config.InitConfig;
import com.zalsario.hu200.config.IrEchoDetectInitConfig;
import com.zalsario.hu200.constants.FunctionType;
import com.zalsario.hu200.listener.OnCameraConnectListener;
import com.zalsario.hu200.listener.OnDistanceListener;
import com.zalsario.module.bean.DeviceInfo;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.callback.OnDualIrEchoCallback;
import com.zalsario.module.callback.OnDualIrisCallback;
import com.zalsario.module.callback.OnUpdateFirmwareCallback;
import com.zalsario.module.state.DeviceState;

/**
 * HU200硬件操作指令
 */
public interface HU200Interface {
    /**
     * 初始化
     *
     * @param initConfig 初始化配置
     */
    void init(InitConfig initConfig);

    /**
     * 初始化
     *
     * @param initConfig       初始化配置
     * @param initCallbackFunc 初始化回调函数
     */
    void init(InitConfig initConfig, OnInitCallback initCallbackFunc);

    /**
     * 释放资源
     */
    void release();

    /**
     * 打开摄像头
     *
     * @return 结果 0表示成功，其他表示失败
     */
    Result openCamera();

    /**
     * 关闭摄像头
     */
    void closeCamera();

    /**
     * 是否已经开启摄像头数据流
     *
     * @return 是否已经开启摄像头数据流
     */
    boolean isStreamStarted();

    /**
     * 监听距离，距离单位mm
     *
     * @param onDistanceListener 距离监听器
     */
    void setOnDistanceListener(OnDistanceListener onDistanceListener);

    /** =============================== 设备相关 ================================*/

    /**
     * 获取当前连接的ir模组
     * <br> 注意: 需要在已初始化且ir模组连接成功之后才可正常获取到相关值
     *
     * @return HU200设备
     */
    DeviceInfo getConnectedIrModule();

    /**
     * ir模组是否已经连接
     *
     * @return 是否已经连接
     */
    boolean isIrModuleConnected();

    /**
     * ir模组是否已经准备就绪
     *
     * @return 是否已经准备就绪
     */
    boolean isIrModuleReady();

    /**
     * 获取ir模组状态
     *
     * @return ir模组状态
     */
    DeviceState getIrModuleState();

    /**
     * 获取虹膜宽高 该宽高为 SDK 内部转换后的数据，即 PNG 图片的宽高
     *
     * @return 虹膜宽高
     */
    Resolution getIrisResolution();

    /**
     * 获取ir回波宽高
     *
     * @return ir回波宽高
     */
    Resolution getIrEchoResolution();

    /**
     * 获取ir模组固件版本
     *
     * @return ir模组固件版本
     */
    String getIrModuleFirmwareVersion();

    /**
     * 获取ir模组驱动版本
     *
     * @return ir模组dll版本
     */
    String getIrModuleDllVersion();

    /**
     * 修改ir模组功能
     *
     * @param functionType 硬件功能类型
     * @return 结果 0表示成功，其他表示失败
     */
    Result changeFunction(FunctionType functionType);

    /**
     * 停止ir模组正在运行的功能
     *
     * @return 结果
     */
    Result stopFunctionRunning();

    /**
     * 设置是否输出眼睛检测
     *
     * @param isIrEchoEyeDetectEnable 是否启动回波图像眼睛检测
     */
    void setIrEchoEyeDetectEnable(boolean isIrEchoEyeDetectEnable);

    /**
     * 初始化回波图像眼睛检测配置
     */
    Result initIrEchoEyeDetectConfig(IrEchoDetectInitConfig irEchoDetectInitConfig);

    /**
     * 设置回波眼睛检测监听器
     */
    void setOnIrEchoEyeDetectCallback(OnIrEchoEyeDetectCallback irEchoEyeDetectCallback);

    /** =============================== 虹膜识别设备相关 ================================*/

    /**
     * 获取虹膜识别功能
     *
     * @return 虹膜识别功能
     */
    IrisRecognitionFunctionI getIrisRecognitionFunction();

    /** =============================== vr设备相关 ================================*/

    /**
     * 获取视线追踪功能
     *
     * @return 视线追踪功能
     */
    GazeTrackingFunctionI getGazeTrackingFunction();

    /** =============================== hu200设备相关 ================================*/

    /**
     * 获取瞳距电机功能
     *
     * @return 瞳距电机功能
     */
    PdMotorFunctionI getPdMotorFunction();

    /**
     * 设置日志打印等级
     *
     * @param mLogLevel 日志等级
     */
    void setLogLevel(int mLogLevel);

    /**
     * 设置摄像头连接监听器
     *
     * @param cameraConnectListener 摄像头连接监听
     */
    void setOnCameraConnectListener(OnCameraConnectListener cameraConnectListener);

    /**
     * 设置虹膜回调
     *
     * @param irisCallback 虹膜回调
     */
    void setOnIrEyeCallback(OnDualIrisCallback irisCallback);

    /**
     * 设置回波回调
     *
     * @param irEchoCallback 回波回调
     */
    void setOnIrEchoCallback(OnDualIrEchoCallback irEchoCallback);

    /**
     * 更新ir模组固件
     *
     * @param firmwarePath  固件路径
     * @param updateMusCall 更新固件响应回调
     */
    void updateIrModuleFirmware(String firmwarePath, OnUpdateFirmwareCallback updateMusCall);

    /**
     * 设置设备过滤器xml资源id
     *
     * @param filterXmlId 设备过滤器xml资源id
     */
    void setDeviceFilterXmlId(int filterXmlId);

    /**
     * 更新ir模组固件
     *
     * @param firmwarePath 固件路径
     * @return 结果 <br>
     * 0 表示成功 <br>
     * 1 表示正在更新中 <br>
     * -1 表示ir模组未连接<br>
     * -2 表示固件文件不存在 <br>
     * -3 表示固件文件已损坏 <br>
     * -4 表示ir无法进入boot更新状态 <br>
     * -5 表示boot文件发送失败 <br>
     * -6 表示固件发送失败 <br>
     * -7 表示更新成功，但启动失败
     */
    int updateIrModuleFirmwareSync(String firmwarePath);

    /**
     * 继续数据操作<br>
     * 设备启动时，将继续采集图像数据，继续分析数据
     *
     * @return 结果
     */
    Result continueDataOperation();

    /**
     * 暂停数据操作<br>
     * 设备启动时，将停止采集图像数据，停止分析数据
     *
     * @return 结果
     */
    Result pauseDataOperation();

    /**
     * 是否暂停了数据操作<br>
     * 设备启动时，将停止采集图像数据，停止分析数据
     *
     * @return 是否暂停了数据操作
     */
    boolean isDataOperationPaused();
}
