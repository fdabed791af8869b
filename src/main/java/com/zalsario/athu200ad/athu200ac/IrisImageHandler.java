package com.zalsario.athu200ad.athu200ac;

import com.zalsario.data.irisimage.IrisImage;

/**
 * 描述：单个虹膜图像接收回调
 */
public interface IrisImageHandler {

    /**
     * 是否需要虹膜图像回调
     */
    boolean isNeedIrisImage();

    /**
     * 接收单张虹膜图像
     * @param irImage 虹膜图片
     * @return false：丢弃
     *         true：处理该图片，并释放所有图片资源
     */
    boolean receiveIrisImage(IrisImage irImage);

    /**
     * 接收双目虹膜图像
     * @param leftImage 左目图片
     * @param rightImage 右目图片
     * @return false：丢弃
     *          true：处理该图片，并释放所有图片资源
     */
    boolean receiveDualIrisImage(IrisImage leftImage, IrisImage rightImage);

    /**
     * 是否接收虹膜图像
     */
    boolean isReceiveIrisImage();
}
