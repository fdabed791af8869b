package com.zalsario.athu200ad.athu200ac;

import com.zalsario.data.irisimage.IrisImage;

/**
 * 描述：双目虹膜图像接收回调
 */
public interface DualIrisImageCallback {

    /**
     * 接收双目虹膜图像
     * @param leftImage 左目图片
     * @param rightImage 右目图片
     * @return false：丢弃图片
     *          true：释放左目和右目图片资源
     */
    boolean dualIrisImageReceive(IrisImage leftImage, IrisImage rightImage);

    /**
     * 是否需要双目虹膜图像回调
     */
    boolean isNeedDualIrisImage();


    /**
     * 是否接收双目虹膜图像
     */
    boolean isReceiveDualIrisImage();
}
