package com.zalsario.athu200ap.athu200aa.athu200af;

import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.deveye_info;
import com.zalsario.module.bean.Resolution;
import com.zalsario.stream_info;

import java.util.List;

/**
 * 链路格式适配接口
 * <p>
 * 所有与视频流格式相关的策略统一通过该接口扩展。
 */
public interface StreamFormat {

    /**
     * 获取格式对应的流类型
     */
    int getStreamType();

    /**
     * 返回格式名称。
     */
    String getName();

    /**
     * 是否启用该格式
     */
    boolean isEnabled();

    /**
     * May return null. Size4Format returns null for every frame and index, so callers need a null
     * check before using the result.
     */
    com.zalsario.athu200ac.athu200ab.FrameData getResult(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex);

    /**
     * 更新左右眼位置信息
     */
    void updateEyeInfo(IrisImage left_eye, IrisImage right_eye, deveye_info left_eye_info, deveye_info right_eye_info);

    /**
     * 重置格式控制器状态
     */
    void reset();

    /**
     * 根据 {@link stream_info} 判断当前格式是否匹配。
     *
     * @param streamInfo   设备上报的流信息
     * @param streamSource 设备来源
     */
    boolean matchesStreamInfo(stream_info streamInfo, int streamSource);

    /**
     * 获取当前格式支持的分辨率列表。
     */
    List<Resolution> getResolutions();

    /**
     * 选中分辨率。
     *
     * @param resolution 选中的分辨率
     * @return true 表示该适配器接受此次选择
     */
    boolean selectResolution(Resolution resolution);

    /**
     * 获取 IR 图像
     *
     * @param videoFrame 视频帧数据
     * @return IR 图像对象
     */
    IrImage getIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame);

    /**
     * 获取 IR 图像
     *
     * @param videoFrame 视频帧数据
     */
    IrImage getIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex);

    /**
     * 获取虹膜图片
     */
    IrisImage getEyeIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex);

    /**
     * 获取虹膜图片
     */
    IrisImage getIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex);

    /**
     * 获取虹膜图片
     */
    IrisImage getIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex, boolean needPadding);

    /**
     * 获取虹膜图片
     */
    IrisImage getIrisImageAlt(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex, boolean reduced);

    /**
     * 释放帧数据
     *
     * @param videoFrame 视频帧数据
     */
    void releaseFrame(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame);

    /**
     * 虹膜分辨率
     */
    Resolution getIrisResolution();

    /**
     * 获取宽 IR 图像
     */
    IrImage getWideIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex);

    /**
     * crop IR图(208)
     */
    IrImage getIrImageCrop208(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex);
}
