/*
 * Holds the settings passed to irisrec.InitRegister. Only nEnableFeatureExtract has a default (1);
 * the other fields stay zero or null until the caller sets them.
 */
package com.zalsario;

public class irisreg_init
{
    /**
     * 是否需要进行特征提取。
     * 1表示需要进行特征提取
     * 0表示不需要进行特征提取
     */
    public int nEnableFeatureExtract = 1;
    /**
     * 设置正负样本规则，这里可以调为5个正样本，5个负样本。
     */
    public int nNumOfReference;
    /**
     * 设置正负样本规则，不能低于阈值的个数。
     */
    public int nNumOfRegister;
    /**
     * 注册的时候，质量评估的阈值
     */
    public iris_qa nQualityThreshold;
    /**
     * 注册的图片是眼睛的左右信息。 1为左眼，2为右眼
     */
    public int nEyeType;
}
