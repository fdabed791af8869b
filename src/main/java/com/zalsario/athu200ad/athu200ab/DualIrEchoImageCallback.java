package com.zalsario.athu200ad.athu200ab;

import com.zalsario.data.irimage.IrImage;

/**
 * 描述：双目红外图像接收回调
 */
public interface DualIrEchoImageCallback {

    /**
     * 接收双目红外图像
     * @param leftImage 左目图片
     * @param rightImage 右目图片
     * @return false：丢弃图片
     *          true：释放左目和右目图片资源
     */
    boolean dualIrEchoImageReceive(IrImage leftImage, IrImage rightImage);

    /**
     * 是否需要双目红外图像回调
     */
    boolean isNeedDualIrEchoImage();


    /**
     * 是否接收双目红外图像
     */
    boolean isReceiveDualIrEchoImage();
}
