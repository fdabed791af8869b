package com.zalsario.hu200.interfaces;

import com.zalsario.device.control.motor.OnMotorCallback;
import com.zalsario.device.control.motor.bean.ImagePd;
import com.zalsario.device.control.motor.bean.TargetMotorPd;

/**
 * 设置瞳距电机相关接口
 */
public interface PdMotorFunctionI {

    /**
     * 注册瞳距电机回调函数
     *
     * @param motorCallback 瞳距电机回调函数
     */
    void setPdMotorCallback(OnMotorCallback motorCallback);

    /**
     * 电机是否正在移动
     *
     * @return 电机是否正在移动
     */
    boolean isPdMotorMoving();

    /**
     * 电机是否已经到位
     *
     * @return 电机是否已经到位
     */
    boolean isPdMotorInPosition();

    /**
     * 重置瞳距电机
     */
    void resetPdMotor();

    /**
     * 电机移动到指定pd
     *
     * @param targetPd 目标pd
     */
    void pdMotorMoveToPd(int targetPd);

    /**
     * 获取当前电机pd
     *
     * @return 电机当前电机pd
     */
    int getPdMotorPd();

    /**
     * 根据虹膜中心点图像像素坐标获取电机移动pd<br>
     * 注意: 需要考虑是否能稳定采集虹膜，如果不能稳定采集，则需要调用{@link #isEyePdStable()}
     *
     * @param targetPd 目标pd
     * @return 目标电机pd移动信息
     */
    ImagePd getImagePd(int targetPd, float monoXYIos, float monoWidthIos);

    /**
     * 根据虹膜中心点图像像素坐标获取电机移动pd<br>
     * 注意: 需要考虑是否能稳定采集虹膜，如果不能稳定采集，则需要调用{@link #isEyePdStable()}
     *
     * @param targetPd target
     * @return 目标电机pd移动信息
     */
    TargetMotorPd getTargetMotorPd(int targetPd, float monoXYIos, float monoWidthIos);

    /**
     * 眼睛在图像中的位置对应的pd是否稳定<br>
     * 与电机中心点相距50像素，认为 pd 变化10左右，低于该值则默认眼睛没有移动
     *
     * @return true 表示眼睛pd稳定，false 表示眼睛pd不稳定
     */
    boolean isEyePdStable();

    /**
     * 判断像素对应的pd及电机对应的pd
     *
     * @param imagePd 图像对应的电机pd
     * @return 目标电机pd移动信息
     */
    TargetMotorPd getTargetMotorPd(final ImagePd imagePd);

    /**
     * 获取瞳距电机版本
     *
     * @return 瞳距电机版本
     */
    String getPdMotorVersion();

    /**
     * 开启自动控制电机
     *
     * @param isAutoControl 是否开启自动控制电机
     */
    void startPdMotorAutoControl(boolean isAutoControl);

    /**
     * 电机是否开启自动控制
     *
     * @return true: 电机开启自动控制
     */
    boolean isPdMotorAutoControl();

    /**
     * 停止自动控制电机
     */
    void stopPdMotorAutoControl();
}
