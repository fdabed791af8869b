/*
 * Turns raw 1280x720 video frames from one stream layout into IR and iris images, and tells the
 * caller whether a reported stream matches that layout. A caller first uses matchesStreamInfo to
 * check the stream info, then getResolutions and selectResolution, then calls the frame-extraction
 * methods. Each extractor copies a fixed region through RegionCopier. When the type is 1 it
 * returns the raw copied bytes; for any other type it encodes them with BitmapEncoder. Temporary
 * buffers are handed back to ByteArrayPools in finally blocks, and any exception is turned into a
 * null result.
 */
package com.zalsario.athu200ap.athu200aa.athu200af;

import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.deveye_info;
import com.zalsario.module.bean.Resolution;
import com.zalsario.pools.array.ByteArrayPools;
import com.zalsario.stream_info;

import java.util.ArrayList;
import java.util.List;

/**
 * Size4 链路格式适配器
 * <p>
 * 规格：img 1280x1080，uvc 1280x720，bg 1280x240，iris 640x480。
 */
public class Size4Format implements StreamFormat {

    private final String FORMAT_NAME = "Size4";

    private final Resolution uvcResolution = new Resolution(1280, 720);
    private final Resolution imgResolution = new Resolution(1280, 1080);
    private Resolution pendingResolution = null;
    /**
     * Returned by getIrisResolution; it is the same 640x480 size that buildIrisImage copies and
     * reports.
     */
    private final Resolution irisResolution = new Resolution(640, 480);

    /** 分辨率列表 */
    private final List<Resolution> resolutions = new ArrayList<>();
    /**
     * Set only by selectResolution, which stores the caller's object rather than the matching list
     * entry.
     */
    private Resolution selectedResolution = null;
    /**
     * Same height as the selected resolution with half its width; for 864x240 it becomes 432x240.
     */
    private Resolution selectedHalfResolution = null;

    public Size4Format() {
        resetResolutions();
    }

    /**
     * Clears the pending value and rebuilds the list so that it holds exactly one entry.
     */
    private void resetResolutions() {
        pendingResolution = null;
        resolutions.clear();

        // 864x240 is also the output size of getWideIrImage.
        resolutions.add(new Resolution(864, 240));
    }

    @Override
    public int getStreamType() {
        return 1;
    }

    @Override
    public String getName() {
        return FORMAT_NAME;
    }

    @Override
    public boolean isEnabled() {
        // This format is enabled unconditionally, so matching depends only on matchesStreamInfo.
        return true;
    }

    /**
     * A match needs packet source 1 and all five width/height pairs to be exact. For example, a
     * stream that reports rgb 1280x720 fails, because rgb must be -1x-1.
     */
    @Override
    public boolean matchesStreamInfo(stream_info streamInfo, int packetSource) {
        if (streamInfo == null) {
            return false;
        }

        // 仅匹配来源 1
        if (packetSource != 1) {
            return false;
        }

        // img: 1280x1080, uvc: 1280x720, bg: 1280x240, rgb: -1x-1, iris: 640x480
        boolean matches = streamInfo.img_width == 1280 && streamInfo.img_height == 1080
                        && streamInfo.uvc_width == 1280 && streamInfo.uvc_height == 720
                        && streamInfo.bg_width == 1280 && streamInfo.bg_height == 240
                        && streamInfo.rgb_width == -1 && streamInfo.rgb_height == -1
                        && streamInfo.iris_width == 640 && streamInfo.iris_height == 480;

        return matches;
    }

    @Override
    public List<Resolution> getResolutions() {
        // The constructor fills the list and nothing else in this class clears it without
        // refilling, so the null branch is not reached from this code.
        if (resolutions.size() == 0) {
            return null;
        }
        // Returns a copy, so callers cannot add to or remove from the internal list.
        return new ArrayList<>(resolutions);
    }

    /**
     * Compares by width and height, not by identity. If nothing matches, the previous selection
     * stays unchanged and false is returned.
     */
    @Override
    public boolean selectResolution(Resolution resolution) {
        boolean found = false;
        for (Resolution res : resolutions) {
            // A null argument throws NullPointerException here, because the non-null list entry
            // dereferences resolution.getWidth().
            if (res != null && res.getWidth() == resolution.getWidth() &&
                res.getHeight() == resolution.getHeight()) {
                found = true;
                break;
            }
        }

        if (found) {
            selectedResolution = resolution;
            selectedHalfResolution = new Resolution(resolution.getWidth() / 2, resolution.getHeight());
        }
        return found;
    }

    @Override
    public Resolution getIrisResolution() {
        return irisResolution;
    }

    /**
     * Copies a 432x240 region, passing the frame as 1280x720 with offsets 208 and 0. With type 1
     * it returns that buffer directly; any other type gets a BMP-encoded copy.
     */
    @Override
    public IrImage getIrImageCrop208(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex) {
        if (videoFrame == null) {
            return null;
        }

        byte[] frameData = videoFrame.getData();
        if (frameData == null || frameData.length == 0) {
            return null;
        }

        int img_width = 1280;
        int img_heigth = 720;
        int crop_width = 208;

        byte[] copiedData = null;
        try {
            // Exceptions from the copy are swallowed, so a failed copy ends up as a null return
            // below.
            copiedData = com.zalsario.athu200ak.RegionCopier.copyRegion(frameData, img_width, img_heigth,crop_width, 0, null, 432,240);
        } catch (Exception e) {
            // 失败时由下面的空判断返回 null
        }

        try {
            if(copiedData == null || copiedData.length == 0){
                return null;
            }

            // Type 1 skips encoding, and the IrImage gets the copied pixel buffer itself.
            if(resolutionIndex == 1) {
                IrImage irImage = IrImage.obtain();
                irImage.setImageData(copiedData);
                irImage.setImageType(resolutionIndex);
                irImage.setWidth(432);
                irImage.setHeight(240);
                return irImage;
            }

            byte[] copiedData2 = null;
            try {
                // The encoded buffer becomes a second temporary; the inner finally recycles it.
                copiedData2 = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(copiedData, 432, 240);

                if(copiedData2 == null || copiedData2.length == 0){
                    return null;
                }

                IrImage irImage = IrImage.obtain();
                irImage.setImageData(copiedData2);
                irImage.setImageType(resolutionIndex);
                irImage.setWidth(432);
                irImage.setHeight(240);
                return irImage;

            } finally {
                ByteArrayPools.getInstance().recycle(copiedData2);
            }

        } catch (Exception e) {
            return null;
        }finally {
            // Runs on every exit path, including the early null returns, so the copied buffer
            // always goes back to the pool.
            ByteArrayPools.getInstance().recycle(copiedData);
        }
    }

    /**
     * Same flow as getIrImageCrop208, except the copied and reported size is 864x240, which
     * matches the single listed resolution.
     */
    @Override
    public IrImage getWideIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex) {
        if (videoFrame == null) {
            return null;
        }

        byte[] frameData = videoFrame.getData();
        if (frameData == null || frameData.length == 0) {
            return null;
        }

        int img_width = 1280;
        int img_heigth = 720;
        int crop_width = 208;

        byte[] copiedData = null;
        try {
            copiedData = com.zalsario.athu200ak.RegionCopier.copyRegion(frameData, img_width, img_heigth,crop_width, 0, null, 864,240);
        } catch (Exception e) {
            // 失败时由下面的空判断返回 null
        }

        try {
            if(copiedData == null || copiedData.length == 0){
                return null;
            }

            if(resolutionIndex == 1) {
                IrImage irImage = IrImage.obtain();
                irImage.setImageData(copiedData);
                irImage.setImageType(resolutionIndex);
                irImage.setWidth(864);
                irImage.setHeight(240);
                return irImage;
            }

            byte[] copiedData2 = null;
            try {
                copiedData2 = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(copiedData, 864, 240);

                if(copiedData2 == null || copiedData2.length == 0){
                    return null;
                }

                IrImage irImage = IrImage.obtain();
                irImage.setImageData(copiedData2);
                irImage.setImageType(resolutionIndex);
                irImage.setWidth(864);
                irImage.setHeight(240);
                return irImage;

            } finally {
                ByteArrayPools.getInstance().recycle(copiedData2);
            }

        } catch (Exception e) {
            return null;
        }finally {
            ByteArrayPools.getInstance().recycle(copiedData);
        }
    }

    /**
     * Copies no region. It wraps the frame's own bytes with the frame's width and height, and uses
     * getRotation as the image type.
     */
    @Override
    public IrImage getIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame) {
        if (videoFrame == null) {
            return null;
        }

        byte[] rawData = videoFrame.getData();
        if (rawData == null || rawData.length == 0) {
            return null;
        }

        int resolutionIndex = videoFrame.getRotation();
        int width = videoFrame.getWidth();
        int height = videoFrame.getHeight();
        // Caps the length at the array size. For example, getFrameIndex 500000 with a 400000-byte
        // array stores 400000 bytes.
        int realLength = Math.min(videoFrame.getFrameIndex(), rawData.length);

        IrImage irImage = IrImage.obtain();
        irImage.setImageType(resolutionIndex);
        irImage.setImageData(rawData, 0, realLength);
        irImage.setWidth(width);
        irImage.setHeight(height);
        return irImage;
    }

    /**
     * Same as getIrImageCrop208 but passes offset 640 instead of 208. An encoding exception here
     * is caught by the inner handler.
     */
    @Override
    public IrImage getIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int type) {
        if (videoFrame == null) {
            return null;
        }

        byte[] rawData = videoFrame.getData();
        if (rawData == null || rawData.length == 0) {
            return null;
        }

        byte[] copiedData = null;
        try {
            // Passes 640 and 0 as the offsets with a 432x240 output size.
            copiedData = com.zalsario.athu200ak.RegionCopier.copyRegion(rawData, 1280, 720, 640, 0, null, 432, 240);
        } catch (Exception e) {
            // 失败时由下面的空判断返回 null
        }

        try {

            if (copiedData == null || copiedData.length == 0) {
                return null;
            }

            if (type == 1) {
                IrImage irImage = IrImage.obtain();
                irImage.setImageData(copiedData);
                irImage.setImageType(type);
                irImage.setWidth(432);
                irImage.setHeight(240);
                return irImage;
            }

            byte[] _croppedData = null;
            try {
                _croppedData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(copiedData, 432, 240);
                if (_croppedData == null || _croppedData.length == 0) {
                    return null;
                }

                IrImage irImage = IrImage.obtain();
                irImage.setImageData(_croppedData);
                irImage.setImageType(type);
                irImage.setWidth(432);
                irImage.setHeight(240);
                return irImage;

            } catch (Exception e) {
                return null;
            } finally {
                ByteArrayPools.getInstance().recycle(_croppedData);
            }

        } catch (Exception e) {
            return null;
        } finally {
            ByteArrayPools.getInstance().recycle(copiedData);
        }
    }

    /**
     * Uses eye type 1 and offsets 640 and 240. With a 640x480 region these stay inside the
     * 1280x720 frame: 640+640=1280 and 240+480=720.
     */
    @Override
    public IrisImage getIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int type) {
        return buildIrisImage(videoFrame, 1, type, 640,240);
    }

    /**
     * Uses eye type 0 and offsets 0 and 240, the left-hand counterpart of getIrisImage.
     */
    @Override
    public IrisImage getEyeIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int type) {
        return buildIrisImage( videoFrame, 0, type, 0,240);
    }

    /**
     * Shared iris builder for both eye methods. The copy happens inside the outer try, so
     * exceptions from RegionCopier, BitmapEncoder or IrisImage.obtain all produce null. Both
     * temporaries are recycled in finally blocks.
     */
    private IrisImage buildIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int eyeType, int imageType, int _x, int _y) {
        if (videoFrame == null) {
            return null;
        }

        byte[] rawData = videoFrame.getData();
        if (rawData == null || rawData.length == 0) {
            return null;
        }

        byte[] copiedData = null;
        try {
            copiedData = com.zalsario.athu200ak.RegionCopier.copyRegion(rawData, 1280, 720, _x, _y, null, 640, 480);

            if (copiedData == null || copiedData.length == 0) {
                return null;
            }

            // Type 1 returns the raw 640x480 copy; any other type returns its BMP encoding with
            // the same reported size.
            if (imageType == 1) {
                IrisImage irisImage = IrisImage.obtain();
                irisImage.setEyeType(eyeType);
                irisImage.setImageData(copiedData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(640);
                irisImage.setHeight(480);
                return irisImage;
            }

            byte[] _croppedData = null;
            try {
                _croppedData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(copiedData, 640, 480);
                if (_croppedData == null || _croppedData.length == 0) {
                    return null;
                }

                IrisImage irisImage = IrisImage.obtain();
                irisImage.setEyeType(eyeType);
                irisImage.setImageData(_croppedData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(640);
                irisImage.setHeight(480);
                return irisImage;

            } catch (Exception e) {
                return null;
            } finally {
                ByteArrayPools.getInstance().recycle(_croppedData);
            }

        } catch (Exception e) {
            return null;
        } finally {
            ByteArrayPools.getInstance().recycle(copiedData);
        }
    }

    /**
     * Always returns null, whatever the padding flag.
     */
    @Override
    public IrisImage getIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int type, boolean shouldAddPadding4Rows) {
        return null;
    }

    /**
     * Always returns null, whatever the alternate flag.
     */
    @Override
    public IrisImage getIrisImageAlt(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int type, boolean isAlt) {
        return null;
    }

    /**
     * Does nothing, so callers keep responsibility for the frame passed in.
     */
    @Override
    public void releaseFrame(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame) {
    }

    /**
     * Always returns null; this format builds no FrameData.
     */
    @Override
    public com.zalsario.athu200ac.athu200ab.FrameData getResult(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo videoFrame, int resolutionIndex) {
        return null;
    }

    /**
     * Does nothing with the eye images or the eye info.
     */
    @Override
    public void updateEyeInfo(IrisImage left, IrisImage right, deveye_info left_eye, deveye_info right_eye) {
    }

    /**
     * Does nothing. It does not call resetResolutions, so the list and the current selection
     * survive a reset.
     */
    @Override
    public void reset() {
    }
}
