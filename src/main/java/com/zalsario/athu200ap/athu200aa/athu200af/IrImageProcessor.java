/*
 * Adapts one fixed frame layout to the stream-format interface: a 720x1920 composite image, a
 * 720x1280 UVC frame, a 720x560 background area, a 352x640 color area and two 360x360 iris areas.
 * matchesStreamInfo accepts a stream only when every one of these sizes agrees and the image type
 * is 1. Callers then pass frames to the getters, and the working ones crop fixed rectangles and
 * wrap them in pooled IrImage, IrisImage or FrameData objects. The only mutable state is the
 * resolution list and the selected resolution, and the frame methods share nothing between calls.
 */
package com.zalsario.athu200ap.athu200aa.athu200af;

import com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.deveye_info;
import com.zalsario.module.bean.Resolution;
import com.zalsario.pools.array.ByteArrayPools;
import com.zalsario.stream_info;

import java.util.ArrayList;
import java.util.List;

public class IrImageProcessor implements StreamFormat {

    /**
     * These pairs repeat sizes that matchesStreamInfo compares field by field; getIrisResolution
     * hands out the iris pair.
     */
    private final Resolution uvcResolution = new Resolution(720, 1280);
    private final Resolution imageResolution = new Resolution(720, 1920);
    private final Resolution rgbResolution = new Resolution(352, 640);
    private final Resolution irisResolution = new Resolution(360, 360);

    /**
     * Holds the sizes selectResolution accepts; initResolutions fills it with one 720x560 entry,
     * the same as the background size in matchesStreamInfo.
     */
    private final List<Resolution> resolutions = new ArrayList<>();

    /**
     * Set only by selectResolution after a match, so it stays null until then.
     */
    private Resolution selectedResolution = null;

    public IrImageProcessor() {
        initResolutions();
    }

    private void initResolutions() {
        // Clearing first keeps the list at the single entry even if this runs again.
        resolutions.clear();

        resolutions.add(new Resolution(720, 560));
    }

    @Override
    public int getStreamType() {
        return 1;
    }

    @Override
    public boolean matchesStreamInfo(stream_info stream_info, int imageType) {
        if(stream_info == null)
            return false;

        // Any image type other than 1 is rejected before the sizes are checked.
        if(imageType != 1)
            return false;

        // All ten width and height fields must equal this layout's values exactly, so one
        // mismatch, even a swapped width and height, rejects the stream.
        return (stream_info.img_width == 720 && stream_info.img_height == 1920 &&
                stream_info.uvc_width == 720 && stream_info.uvc_height == 1280 &&
                stream_info.bg_width == 720 && stream_info.bg_height == 560 &&
                stream_info.rgb_width == 352 && stream_info.rgb_height == 640 &&
                stream_info.iris_width == 360 && stream_info.iris_height == 360);
    }

    @Override
    public void releaseFrame(FrameInfo IrisFrameData) {

    }

    @Override
    public void updateEyeInfo(IrisImage irisLeftImage, IrisImage irisRightImage, deveye_info deveye_info, deveye_info rgb_deveye_info) {

    }

    @Override
    public void reset() {

    }

    @Override
    public IrImage getIrImage(FrameInfo irFrameData) {
        if(irFrameData == null)
            return null;

        byte[] data = irFrameData.getData();
        if(data == null || data.length <= 0)
            return null;

        // The rotation field is passed on as the image type.
        int imgType = irFrameData.getRotation();

        int width = irFrameData.getWidth();
        int height = irFrameData.getHeight();

        int dataLen = irFrameData.getFrameIndex();
        // The frame-index value serves as the byte count, and taking the minimum keeps
        // setImageData inside the array: a value of 5000 on a 4096-byte array yields 4096 bytes.
        dataLen = Math.min(dataLen, data.length);

        // Unlike the other IR getter, this wraps the frame's bytes uncropped and keeps the frame's
        // own width and height.
        IrImage irImage = IrImage.obtain();
        irImage.setImageType(imgType);
        irImage.setImageData(data, 0, dataLen);
        irImage.setWidth(width);
        irImage.setHeight(height);

        return irImage;
    }

    @Override
    public IrImage getIrImage(FrameInfo irFrameData, int imageType) {
        if(irFrameData == null)
            return null;

        byte[] data = irFrameData.getData();
        if(data == null || data.length == 0)
            return null;

        byte[] tmpData = null;
        try {
            // crop
            int x = 0;
            int y = 0;
            // Takes the top 560 rows of a 720x1280 frame, the same 720x560 size that
            // initResolutions lists.
            int width = 720;
            int height = 560;

            tmpData = com.zalsario.athu200ak.RegionCopier.copyRegion(
                    data, 720, 1280, x, y, null, width, height);
            if (tmpData == null || tmpData.length == 0)
                return null;

            IrImage irImage;
            // Type 1 returns the raw cropped bytes; any other value is BMP-encoded with the same
            // width and height.
            if (imageType == 1) {
                irImage = IrImage.obtain();
                irImage.setImageData(tmpData);
                irImage.setImageType(imageType);
                irImage.setWidth(width);
                irImage.setHeight(height);
                return irImage;
            }

            // other image types are converted before wrapping
            byte[] convertedData = null;
            try {
                convertedData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(tmpData, width, height);
                if (convertedData == null || convertedData.length == 0)
                    return null;

                irImage = IrImage.obtain();
                irImage.setImageData(convertedData);
                irImage.setImageType(imageType);
                irImage.setWidth(width);
                irImage.setHeight(height);
                return irImage;
            } finally {
                ByteArrayPools.getInstance().recycle(convertedData);
            }
        } catch (Exception e) {
            // Any exception from cropping or encoding becomes a null result instead of
            // propagating.
            return null;
        } finally {
            ByteArrayPools.getInstance().recycle(tmpData);
        }
    }

    @Override
    public IrImage getIrImageCrop208(FrameInfo irFrameData, int imageType) {
        return null;
    }

    @Override
    public IrisImage getEyeIrisImage(FrameInfo irFrameData, int imageType) {
        return null;
    }

    @Override
    public IrImage getWideIrImage(FrameInfo irFrameData, int imageType) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public List<Resolution> getResolutions() {
        // Returns null rather than an empty list; otherwise a new list, so callers cannot change
        // the internal one.
        if(resolutions.size() == 0)
            return null;

        return new ArrayList<>(resolutions);
    }

    @Override
    public String getName() {
        return "Size2";
    }

    @Override
    public Resolution getIrisResolution() {
        return irisResolution;
    }

    @Override
    public boolean selectResolution(Resolution resolution) {
        // Matching compares width and height values, not identity, and a match stores the caller's
        // object rather than the list entry; a false result leaves any earlier selection in place.
        boolean inRange = false;
        for(Resolution r: resolutions) {
            if(r == null)
                continue;

            if(r.getWidth() == resolution.getWidth() && r.getHeight() == resolution.getHeight()) {
                inRange = true;
                break;
            }
        }

        if(inRange) {
            selectedResolution = resolution;
        }

        return inRange;
    }

    @Override
    public com.zalsario.athu200ac.athu200ab.FrameData getResult(FrameInfo irFrameData, int imageType) {
        if (irFrameData == null)
            return null;

        byte[] imageData = irFrameData.getData();
        if (imageData == null || imageData.length == 0)
            return null;

        byte[] tmpData = null;
        try {
            // crop
            int src_width = 720;
            int src_height = 1280;
            // The 352x640 window starts at column 360, row 560 of the 720x1280 frame, spanning
            // columns 360 to 711 and rows 560 to 1199.
            int x = 360;
            int y = 560;
            int res_width = 352;
            int res_height = 640;

            try {
                tmpData = cropNv21(imageData, src_width, src_height, x, y, res_width, res_height);
            } catch (Exception e) {
                // a failed crop leaves no data and yields null below
            }
            if (tmpData == null || tmpData.length == 0)
                return null;

            // The 352-column width and 640-row height go to the two setters in that order.
            com.zalsario.athu200ac.athu200ab.FrameData rgbImage = com.zalsario.athu200ac.athu200ab.FrameData.obtain();
            rgbImage.setType(1);
            rgbImage.setData(tmpData);
            rgbImage.setStatus(res_width);
            rgbImage.setSource(res_height);

            return rgbImage;
        } finally {
            ByteArrayPools.getInstance().recycle(tmpData);
        }
    }

    /**
     * Copies a crop_width by crop_height window out of an NV21 frame, where a full luma plane of
     * src_width*src_height bytes is followed by one interleaved chroma plane at half vertical
     * resolution; the output holds the cropped luma followed by the cropped chroma.
     */
    private byte[] cropNv21(byte[] imageData, int src_width, int src_height, int x, int y, int crop_width, int crop_height) {
        if(imageData == null || imageData.length == 0 || src_width == 0 || src_height == 0 || crop_width == 0 || crop_height == 0)
            return null;

        // Only the window size is compared with the source; offsets are handled by the exception
        // catches in the copy loops.
        if(crop_width > src_width || crop_height > src_height)
            return null;

        int crop_len = crop_width * crop_height;

        // For a 352x640 window, crop_len is 225280 and the requested buffer is 337920 bytes.
        byte[] nv21 = ByteArrayPools.getInstance().obtain(crop_len * 3 / 2);
        int rowOffset = y * src_width;
        int dstIndex = 0;
        // With y=560 and a 720-byte row, rowOffset is 403200, so the luma copy starts at byte
        // 403560 for x=360.
        int byteIndex = rowOffset + x;

        // luma rows
        for (int i = 0; i < crop_height; i++) {
            try {
                System.arraycopy(imageData, byteIndex, nv21, dstIndex, crop_width);
            }catch (Exception e){
                e.printStackTrace();
                // A failed row copy stops the luma loop, leaving the later rows unwritten.
                break;
            }
            byteIndex += src_width;
            dstIndex += crop_width;
        }

        // interleaved chroma rows, swapping the two bytes of each pair
        int dstIndex2 = crop_len;
        try {
            // Chroma starts after the full luma plane, and halving rowOffset selects chroma row
            // y/2 because each chroma row is also src_width bytes: here 921600 + 201600 + 360 =
            // 1123560. An even x keeps the byte pairs aligned.
            byteIndex = src_width * src_height + rowOffset / 2 + x;
            for (int i = 0; i < crop_height / 2; i++) {
                for (int j = 0; j < crop_width; j++) {
                    // Even output positions take the next source byte and odd positions the
                    // previous one, so each pair comes out reversed: source bytes A,B become B,A.
                    if ((j % 2) == 0) {
                        nv21[dstIndex2 + j] = imageData[byteIndex + j + 1];
                    } else {
                        nv21[dstIndex2 + j] = imageData[byteIndex + j - 1];
                    }
                }
                byteIndex += src_width;
                dstIndex2 += crop_width;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nv21;
    }

    @Override
    public IrisImage getIrisImage(FrameInfo irFrameData, int imageType) {
        return null;
    }

    @Override
    public IrisImage getIrisImageAlt(FrameInfo irFrameData, int imageType, boolean isRight) {
        // This window covers rows 560 to 919 and is tagged eye type 0.
        return cropIrisImage(irFrameData, imageType, 0, 0, 560);
    }

    @Override
    public IrisImage getIrisImage(FrameInfo irFrameData, int imageType, boolean isRight) {
        // This window starts at row 920, directly below the other one, covers rows 920 to 1279,
        // and is tagged eye type 1.
        return cropIrisImage(irFrameData, imageType, 1, 0, 920);
    }

    /**
     * Shared by both iris getters: crops a 360x360 square from the left edge of the 720x1920
     * composite at the given start row and copies eyeType onto the result.
     */
    private IrisImage cropIrisImage(FrameInfo irFrameData, int imageType, int eyeType, int startWidth, int startHeight) {
        if(irFrameData == null)
            return null;

        byte[] imageData = irFrameData.getData();
        if(imageData == null || imageData.length == 0)
            return null;

        byte[] tmpData = null;
        try {
            // crop
            int x = startWidth;
            int y = startHeight;
            int width = 360;
            int height = 360;

            tmpData = com.zalsario.athu200ak.RegionCopier.copyRegion(
                    imageData, 720, 1920, x, y, null, width, height);
            if (tmpData == null || tmpData.length == 0)
                return null;

            IrisImage irisImage;
            // As in the IR getter, type 1 keeps the raw crop and other types are BMP-encoded.
            if (imageType == 1) {
                irisImage = IrisImage.obtain();
                irisImage.setEyeType(eyeType);
                irisImage.setImageData(tmpData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(width);
                irisImage.setHeight(height);
                return irisImage;
            }

            // other image types are converted before wrapping
            byte[] convertedData = null;
            try {
                convertedData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(tmpData, width, height);
                if (convertedData == null || convertedData.length == 0)
                    return null;

                irisImage = IrisImage.obtain();
                irisImage.setEyeType(eyeType);
                irisImage.setImageData(convertedData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(width);
                irisImage.setHeight(height);
                return irisImage;
            } finally {
                ByteArrayPools.getInstance().recycle(convertedData);
            }
        } catch (Exception e) {
            // Exceptions give a null result, the same as a failed crop or encode.
            return null;
        } finally {
            ByteArrayPools.getInstance().recycle(tmpData);
        }
    }
}
