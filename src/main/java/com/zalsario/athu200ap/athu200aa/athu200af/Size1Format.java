/*
 * Cuts fixed regions out of the raw byte buffers of one frame layout, stream type 1, and wraps
 * them as IR, iris or rotated colour images. matchesStreamInfo decides whether a stream's reported
 * sizes fit this layout. Each getter takes a FrameInfo and crops it with RegionCopier or the
 * private cropAndRotate. When imageType is not 1, the crop also goes through
 * BitmapEncoder.encodeBmp before it is wrapped in a pooled IrImage, IrisImage or FrameData.
 * Working buffers come from and go back to ByteArrayPools, and the only mutable fields are the
 * supported-resolution list and the resolution stored by selectResolution.
 */
package com.zalsario.athu200ap.athu200aa.athu200af;

import com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.deveye_info;
import com.zalsario.image.libyuv.YuvUtil;
import com.zalsario.module.bean.Resolution;
import com.zalsario.pools.array.ByteArrayPools;
import com.zalsario.stream_info;

import java.util.ArrayList;
import java.util.List;

/**
 * Size1格式的图像处理器
 * <p>
 * 实现{@link StreamFormat}接口，处理Size1格式的视频流（720*1560，NV21格式）：
 * <ul>
 *     <li>IrImage输出：宽度720，高度320</li>
 *     <li>IrisImage输出：宽度360，高度360</li>
 * </ul>
 * </p>
 * <p>
 * 主要职责包括：
 * <ul>
 *     <li>视频流配置检查</li>
 *     <li>IrisImage分辨率检查和处理</li>
 *     <li>视频流帧数据转换为IrImage和IrisImage</li>
 * </ul>
 * </p>
 *
 * @see StreamFormat 镜像处理器接口
 * @see IrImage IR图像对象
 * @see IrisImage IRIS图像对象
 */
public class Size1Format implements StreamFormat {

    /**
     * UVC相机分辨率（720*1040）
     */
    private final Resolution uvcResolution = new Resolution(720, 1040);
    /**
     * IrisImage分辨率（720*1560，双目合并）
     */
    private final Resolution irisRawResolution = new Resolution(720, 1560);
    /**
     * RGB图像分辨率（640*352）
     */
    private final Resolution rgbResolution = new Resolution(640, 352);
    /**
     * 单只眼虹膜分辨率（360*360）
     */
    private final Resolution irisResolution = new Resolution(360, 360);


    /**
     * 目标输出图像分辨率列表
     */
    private final List<Resolution> supportedResolutions = new ArrayList<>();
    /**
     * 当前选择的分辨率
     */
    private Resolution selectedResolution = null;

    /**
     * 构造函数
     * <p>
     * 初始化支持的分辨率列表。
     * </p>
     */
    public Size1Format() {
        // The list is filled here, so getResolutions and selectResolution see the single 720 by
        // 320 entry as soon as the object exists.
        initSupportedResolutions();
    }

    /**
     * 初始化支持的分辨率列表（720*320）
     */
    private void initSupportedResolutions() {
        // Clearing first means a repeated call still leaves exactly one entry rather than
        // duplicates.
        supportedResolutions.clear();
        // 720 by 320 matches the bg_width/bg_height check in matchesStreamInfo and the IR crop
        // made by getIrImage(frame, imageType).
        supportedResolutions.add(new Resolution(720, 320));
    }

    /**
     * 检查IrisImage流配置是否有效
     * <p>
     * 仅视频流类型为1时进行校验，验证规则：
     * <ul>
     *     <li>IrisImage流：宽度720，高度1560</li>
     *     <li>UVC相机：宽度720，高度1040</li>
     *     <li>IrImage：宽度720，高度320</li>
     *     <li>RGB相机：宽度352，高度640</li>
     *     <li>单只眼虹膜：宽度360，高度360</li>
     * </ul>
     * </p>
     *
     * @param stream_info 视频流信息对象，包含分辨率信息
     * @param streamType  视频流类型
     * @return true表示IrisImage流配置有效，false表示无效
     */
    @Override
    public boolean matchesStreamInfo(stream_info stream_info, int streamType) {
        // A null stream_info is reported as no match instead of throwing.
        if (stream_info == null) {
            return false;
        }
        // Only type 1 is accepted, the same value getStreamType returns.
        if (streamType != 1) {
            return false;
        }
        // Every size must match exactly, so one differing field, for example an rgb_width of 640
        // instead of 352, makes the whole check false. The RGB pair is compared as 352 wide by 640
        // tall, the orientation of the block cropAndRotate cuts before it rotates.
        return stream_info.img_width == irisRawResolution.getWidth()
                && stream_info.img_height == irisRawResolution.getHeight()
                && stream_info.uvc_width == uvcResolution.getWidth()
                && stream_info.uvc_height == uvcResolution.getHeight()
                && stream_info.bg_width == 720
                && stream_info.bg_height == 320
                && stream_info.rgb_width == 352
                && stream_info.rgb_height == 640
                && stream_info.iris_width == irisResolution.getWidth()
                && stream_info.iris_height == irisResolution.getHeight();
    }

    /**
     * 获取支持的分辨率列表
     * <p>
     * 返回该处理器支持的所有分辨率列表。
     * </p>
     *
     * @return 支持的分辨率列表，如果为空则返回null
     */
    @Override
    public List<Resolution> getResolutions() {
        // Gives null instead of an empty list; otherwise it returns a fresh copy, so changes made
        // by callers do not reach supportedResolutions.
        if (supportedResolutions.size() == 0) return null;
        return new ArrayList<>(supportedResolutions);
    }

    /**
     * Returns the same 360 by 360 instance on every call, the size convertIris crops.
     */
    @Override
    public Resolution getIrisResolution() {
        return irisResolution;
    }

    /**
     * 从视频流帧中裁剪352*640区域（起点360,320），旋转并镜像后封装为640*352的图像对象
     *
     * @param frame     视频流帧结构
     * @param imageType 图像类型（未使用）
     * @return 图像对象，转换失败时返回null
     */
    @Override
    public com.zalsario.athu200ac.athu200ab.FrameData getResult(FrameInfo frame, int imageType) {
        if (frame == null) return null;
        byte[] data = frame.getData();
        if (data == null || data.length == 0) return null;

        byte[] output = null;
        try {
            try {
                // Takes a block 352 wide and 640 tall, starting at column 360 and row 320, from a
                // 720 by 1040 NV21 frame; after the 90-degree turn the block is 640 wide by 352
                // tall.
                output = cropAndRotate(data, 720, 1040, 360, 320, 352, 640);
            } catch (Exception e) {
                // 裁剪失败时按空结果处理
            }
            // An exception in the crop leaves output null, so a failure and an empty buffer both
            // end in null.
            if (output == null || output.length == 0) return null;
            com.zalsario.athu200ac.athu200ab.FrameData result = com.zalsario.athu200ac.athu200ab.FrameData.obtain();
            // The values passed to setStatus and setSource, 640 and 352, equal the width and
            // height of the rotated block.
            result.setType(1);
            result.setData(output);
            result.setStatus(640);
            result.setSource(352);
            return result;
        } finally {
            ByteArrayPools.getInstance().recycle(output);
        }
    }

    /**
     * 设置目标输出图像分辨率
     * <p>
     * 验证目标分辨率是否在支持的分辨率列表中，如果有效则设置为当前分辨率。
     * </p>
     *
     * @param resolution 要设置的分辨率对象
     * @return true表示设置成功，false表示失败（分辨率无效）
     */
    @Override
    public boolean selectResolution(Resolution resolution) {
        // Matching compares width and height only, so any equal-sized Resolution passes, and the
        // caller's object is stored rather than the list entry.
        boolean found = false;
        for (Resolution res : supportedResolutions) {
            if (res != null &&
                    resolution.getWidth() == res.getWidth() &&
                    resolution.getHeight() == res.getHeight()) {
                found = true;
                break;
            }
        }
        if (found) {
            selectedResolution = resolution;
        }
        // On no match the earlier selection is kept and false is returned.
        return found;
    }

    /**
     * 将视频流帧数据封装为IR图像对象
     * <p>
     * 使用帧自身的类型、宽高和数据（长度不超过实际数据长度）填充IR图像对象。
     * </p>
     *
     * @param frame 视频流帧结构，包含NV21格式的图像数据
     * @return IR图像对象，帧或数据为空时返回null
     */
    @Override
    public IrImage getIrImage(FrameInfo frame) {
        if (frame == null) return null;
        byte[] data = frame.getData();
        if (data == null || data.length <= 0) return null;

        // The frame is not cropped: its own sizes are used, the type comes from getRotation and
        // the byte count from getFrameIndex. For example, a count of 2000000 against a
        // 1123200-byte array becomes 1123200, while a smaller count is kept as it is.
        int type = frame.getRotation();
        int width = frame.getWidth();
        int height = frame.getHeight();
        int dataLength = frame.getFrameIndex();
        // 不超过实际数据长度
        dataLength = Math.min(dataLength, data.length);

        IrImage image = IrImage.obtain();
        image.setImageType(type);
        image.setImageData(data, 0, dataLength);
        image.setWidth(width);
        image.setHeight(height);

        return image;
    }

    /**
     * 从720*1040的帧中裁剪720*320的IR图像
     * <p>
     * 图像类型为1时直接使用裁剪结果，否则再经过一次转换。
     * </p>
     *
     * @param frame     视频流帧结构
     * @param imageType 图像类型
     * @return IR图像对象，转换失败时返回null
     */
    @Override
    public IrImage getIrImage(FrameInfo frame, int imageType) {
        if (frame == null) return null;
        byte[] data = frame.getData();
        if (data == null || data.length == 0) return null;

        byte[] output = null;
        try {
            try {
                // Copies the top 320 rows, starting at (0, 0), of the 720 by 1040 frame; an
                // exception here is swallowed and leads to the null return below.
                output = com.zalsario.athu200ak.RegionCopier.copyRegion(data, 720, 1040, 0, 0, null, 720, 320);
            } catch (Exception e) {
                // 裁剪失败时按空结果处理
            }
            if (output == null || output.length == 0) return null;
            // Type 1 keeps the crop as it is; any other type goes through BitmapEncoder.encodeBmp at
            // the same 720 by 320 size.
            if (imageType == 1) {
                IrImage image = IrImage.obtain();
                image.setImageData(output);
                image.setImageType(imageType);
                image.setWidth(720);
                image.setHeight(320);
                return image;
            }
            byte[] converted = null;
            try {
                // An empty result from encodeBmp returns null, and an exception thrown here
                // reaches the outer catch, which also returns null.
                converted = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(output, 720, 320);
                if (converted == null || converted.length == 0) return null;
                IrImage image = IrImage.obtain();
                image.setImageData(converted);
                image.setImageType(imageType);
                image.setWidth(720);
                image.setHeight(320);
                return image;
            } finally {
                ByteArrayPools.getInstance().recycle(converted);
            }
        } catch (Exception e) {
            return null;
        } finally {
            ByteArrayPools.getInstance().recycle(output);
        }
    }

    /**
     * 将视频流帧转换为IrisImage对象（eyeType为1）
     * <p>
     * 从720*1560的帧中以(0,680)为起点裁剪360*360的虹膜图像。
     * </p>
     *
     * @param frame      视频流帧结构，包含Size1格式的IrisImage数据
     * @param imageType  图像类型
     * @param isTagRight 未使用
     * @return IrisImage对象，转换失败时返回null
     */
    @Override
    public IrisImage getIrisImage(FrameInfo frame, int imageType, boolean isTagRight) {
        // eyeType 1 takes rows 680 to 1039 of columns 0 to 359 in the 720 by 1560 frame.
        return convertIris(frame, imageType, 1, 0, 680);
    }

    /**
     * Shared by both iris getters: it crops a 360 by 360 block at (x, y) from a 720 by 1560 frame
     * and uses the raw crop for type 1, otherwise the encodeBmp result. Any exception, including
     * one from copyRegion, yields null.
     */
    private IrisImage convertIris(FrameInfo frame, int imageType, int eyeType, int x, int y) {
        if (frame == null) return null;
        byte[] data = frame.getData();
        if (data == null || data.length == 0) return null;
        byte[] leftData = null;
        try {
            leftData = com.zalsario.athu200ak.RegionCopier.copyRegion(data, irisRawResolution.getWidth(), irisRawResolution.getHeight(), x, y, null, irisResolution.getWidth(), irisResolution.getHeight());
            if (leftData == null || leftData.length == 0) return null;
            if (imageType == 1) {
                // 图像类型为1时直接使用裁剪结果
                IrisImage image = IrisImage.obtain();
                image.setEyeType(eyeType);
                image.setImageData(leftData);
                image.setImageType(imageType);
                image.setWidth(360);
                image.setHeight(360);
                return image;
            }
            byte[] output = null;
            try {
                output = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(leftData, irisResolution.getWidth(), irisResolution.getHeight());
                if (output == null || output.length == 0) return null;
                IrisImage image = IrisImage.obtain();
                image.setEyeType(eyeType);
                image.setImageData(output);
                image.setImageType(imageType);
                image.setWidth(360);
                image.setHeight(360);
                return image;
            } finally {
                ByteArrayPools.getInstance().recycle(output);
            }
        } catch (Exception e) {
            return null;
        } finally {
            ByteArrayPools.getInstance().recycle(leftData);
        }
    }

    /**
     * 将视频流帧转换为IrisImage对象（eyeType为0）
     * <p>
     * 从720*1560的帧中以(0,320)为起点裁剪360*360的虹膜图像。
     * </p>
     *
     * @param frame      视频流帧结构，包含Size1格式的IrisImage数据
     * @param imageType  图像类型
     * @param isTagRight 未使用
     * @return IrisImage对象，转换失败时返回null
     */
    @Override
    public IrisImage getIrisImageAlt(FrameInfo frame, int imageType, boolean isTagRight) {
        // eyeType 0 takes rows 320 to 679 of the same columns, so the two iris blocks meet at row
        // 680 without overlapping.
        return convertIris(frame, imageType, 0, 0, 320);
    }

    /**
     * Crops a resultWidth by resultHeight block from an NV21 buffer, swapping each pair of chroma
     * bytes as it copies. It then converts to I420, turns the block 90 degrees, mirrors it,
     * converts back to NV21 and returns the pooled array, which the caller then holds. If the
     * block runs past the buffer, a copy loop throws; the exception is printed and the remaining
     * rows of that plane stay as obtained from the pool.
     */
    private byte[] cropAndRotate(byte[] data, int yuvWidth, int yuvHeight, int blockOffsetX, int blockOffsetY, int resultWidth, int resultHeight) {

        // 参数基本检查
        if (data != null && data.length != 0 && yuvWidth != 0 && yuvHeight != 0 && resultWidth != 0 && resultHeight != 0
                && resultWidth <= yuvWidth && resultHeight <= yuvHeight) {

            // 计算YUV420格式的数据大小（Y平面大小 + U、V平面大小）
            int filterWidth = resultWidth;
            int filterHeight = resultHeight;
            // For 352 by 640 this is 352*640*3/2 = 337920 bytes: 225280 of luma plus 112640 of
            // interleaved chroma.
            int filterSize = filterWidth * filterHeight * 3 / 2;
            // 从对象池获取一个数组用于存储过滤后的数据
            ByteArrayPools arrayPools = ByteArrayPools.getInstance();
            byte[] arr = arrayPools.obtain(filterSize);


            // 处理Y平面数据（亮度分量）
            // Y平面每个像素占1字节，直接按行复制裁剪区域数据
            int yuvFilterSize = filterWidth * filterHeight;
            int yuvFilterPos = 0;
            // yuv平面数据起始位置（从裁剪区域左上角开始）
            int yuvPostion = blockOffsetY * yuvWidth + blockOffsetX;
            try {
                for (int i = 0; i < filterHeight; i++) {
                    // 复制目标行到结果数组
                    System.arraycopy(data, yuvPostion, arr, yuvFilterPos, filterWidth);
                    // 移动到下一行的起始位置
                    yuvPostion += yuvWidth;
                    // 更新结果数组的写入位置
                    yuvFilterPos += filterWidth;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 计算UV平面数据的起始位置（在Y平面之后）
            yuvPostion = yuvWidth * yuvHeight + yuvWidth * blockOffsetY / 2 + blockOffsetX;
            try {
                // UV分量在NV21格式中是交错存储的（VUVUVU...）
                // 每2行Y数据对应1行UV数据
                for (int i = 0; i < filterHeight / 2; i++) {
                    // 处理每个像素点的UV值
                    for (int j = 0; j < filterWidth; j++) {
                        // 计算当前像素点的UV值在结果数组中的位置
                        int preUV = yuvFilterSize + j;
                        // 交换U和V的位置（NV21和NV12的转换）
                        if (j % 2 == 0) {
                            // Even j takes the byte after it and odd j the byte before it, so each
                            // pair (a, b) lands as (b, a); with an even filterWidth, j + 1 stays
                            // inside the row.
                            arr[preUV] = data[yuvPostion + j + 1];
                        } else {
                            arr[preUV] = data[yuvPostion + j - 1];
                        }
                    }
                    // 移动到下一行的起始位置
                    yuvPostion += yuvWidth;
                    // 更新结果数组的写入位置
                    yuvFilterSize += filterWidth;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A second buffer of the same length lets each YuvUtil step read one array and write
            // the other, so the final NV21 data ends up back in arr.
            byte[] outArray = ByteArrayPools.getInstance().obtain(arr.length);
            try {
                YuvUtil.nv21ToI420(arr, resultWidth, resultHeight, outArray);
                // After the rotation the block is resultHeight wide and resultWidth tall, which is
                // why the mirror and NV21 steps receive the sizes swapped.
                YuvUtil.i420Rotate(outArray, resultWidth, resultHeight, arr, 90);
                YuvUtil.i420Mirror(arr, resultHeight, resultWidth, outArray);
                YuvUtil.i420ToNV21(outArray, resultHeight, resultWidth, arr);
            } finally {
                ByteArrayPools.getInstance().recycle(outArray);
            }
            return arr;
        }
        // Reached when the data is empty, any size is zero, or the block is larger than the source
        // in either dimension.
        return null;
    }

    @Override
    public int getStreamType() {
        // 1 is the only stream type matchesStreamInfo accepts.
        return 1;
    }

    /**
     * This getter, getIrImageCrop208, getEyeIrisImage and getWideIrImage always return null here;
     * iris images come only from the three-argument getIrisImage and getIrisImageAlt.
     */
    @Override
    public IrisImage getIrisImage(FrameInfo frame, int imageType) {
        return null;
    }

    /**
     * releaseFrame, updateEyeInfo and reset do nothing, since no per-frame state is kept in fields
     * between calls.
     */
    @Override
    public void releaseFrame(FrameInfo frame) {
    }

    @Override
    public void updateEyeInfo(IrisImage firstImage, IrisImage secondImage, deveye_info firstInfo, deveye_info secondInfo) {
    }

    @Override
    public void reset() {
    }

    @Override
    public IrImage getIrImageCrop208(FrameInfo frame, int imageType) {
        return null;
    }

    @Override
    public IrisImage getEyeIrisImage(FrameInfo frame, int imageType) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Reports false whatever resolution has been selected.
        return false;
    }

    @Override
    public IrImage getWideIrImage(FrameInfo frame, int imageType) {
        return null;
    }

    @Override
    public String getName() {
        // A fixed name that does not change with the selected resolution.
        return "Size1";
    }
}
