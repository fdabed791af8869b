/*
 * Fixed integer thresholds, angles and on/off switches for iris image quality checks in
 * registration and matching. They are plain public static final fields with no behaviour of their
 * own.
 */
package com.zalsario.iris.algorithm.constants;

/**
 * Each field is a compile-time constant, so Java copies its value into every class that reads it.
 * After changing one, recompile those readers or they keep the old value. The class holds no state
 * and is only a container, though it declares no private constructor and so can still be
 * instantiated.
 */
public class IrisConstants {

    /**
     * 最低有效虹膜半径
     */
    public static final int VALUE_1 = 6000;

    /**
     * 瞳孔异位检测的角度值
     */
    public static final int VALUE_2 = 45;

    /**
     * 匹配虹膜注册图像质量检测标准中，瞳孔异位角度的 num1 值的默认值
     */
    public static final int VALUE_3 = 60;

    /**
     * 匹配虹膜注册图像质量检测标准中，最低有效虹膜半径尺寸 value1 放大数
     */
    public static final int VALUE_4 = 25;

    /**
     * 合格的单眼有几只？
     */
    public static final int VALUE_5 = 2;

    /**
     * 【注册】瞳孔异位角度
     */
    public static final int VALUE_6 = 90;

    /**
     * 【匹配】瞳孔异位角度
     */
    public static final int VALUE_7 = 70;

    /**
     * P0 异物检测阈值
     */
    public static final int VALUE_8 = 90;

    /**
     * P2 多液滴检测阈值
     */
    public static final int VALUE_9 = 90;

    /**
     * P2 多液滴候选区域范围
     */
    public static final int VALUE_10 = 1;

    /**
     * 异常检测亮区面积大小
     */
    public static final int VALUE_11 = 1000;

    /**
     * 瞳孔点团信息：瞳孔半径阈值低于此值不合格
     */
    public static final int VALUE_12 = 35;

    /**
     * 注册虹膜图像最小瞳孔半径值
     */
    public static final int VALUE_13 = 60;

    /**
     * 注册虹膜图像质量检测异常检测：镜面反射区域阈值
     */
    public static final int VALUE_14 = 30;

    /**
     * 注册虹膜图像质量检测异常检测：灰尘区域阈值
     */
    public static final int VALUE_15 = 20;

    /**
     * 匹配虹膜图像质量检测异常检测：镜面反射区域阈值
     */
    public static final int VALUE_16 = 30;

    /**
     * 匹配虹膜图像质量检测异常检测：灰尘区域阈值
     */
    public static final int VALUE_17 = 30;

    /**
     * 【注册】瞳孔异位总开关，1表示开启，小于1则表示关闭
     */
    public static final int VALUE_18 = 1;

    /**
     * 【匹配】瞳孔异位总开关，1表示开启，小于1则表示关闭
     */
    public static final int VALUE_19 = 1;

    /**
     * 【全局】瞳孔异位总开关，1表示开启，小于1则表示关闭。默认为0
     */
    public static final int VALUE_20 = 0;
}
