package com.zalsario.athu200ad.athu200ab;

import com.zalsario.data.irimage.IrImage;

/**
 * 描述：单个红外图像接收回调
 */
public interface IrEchoImageHandler {

    /**
     * 是否需要红外图像回调
     */
    boolean isNeedIrEchoImage();

    /**
     * 接收单张红外图像
     * @param irImage irImage图片
     * @return true表示处理该图片，并释放所有图片资源
     *         false表示直接释放所有图像资源
     */
    boolean receiveIrEchoImage(IrImage irImage);

    /**
     * 是否接收红外图像
     */
    boolean isReceiveIrEchoImage();
}
