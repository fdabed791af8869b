/*
 * Callback that receives an iris image together with its quality-analysis code and quality
 * details.
 */
package com.zalsario.module.vr.fun.irisrecognition.callback;

import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.iris.algorithm.entity.IrisQualityInfo;

/**
 * 用于分析画质得到结果后回调的接口
 */
public interface OnIrisQaCallback {
    void irisQa(IrisImage irisImage, int qaCode, IrisQualityInfo irisQualityInfo);
}
