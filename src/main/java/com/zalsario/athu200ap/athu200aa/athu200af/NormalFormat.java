/*
 * Turns the bytes of one camera stream into grey IR images, iris crops and a YUV colour result,
 * using sizes and byte offsets fixed at construction from a stream_info. The three fill methods
 * copy part of a frame into a reused ByteBuffer and run the shared decoder on it. They keep the
 * result in mainData, eyeData or rgbData, and every getter and both eye detectors read those
 * caches. For stream type 1001 the main or two-camera images are decoded and cropped around
 * detected eye centres. Other stream types copy iris and IR planes straight out of the frame at
 * fixed offsets. Because a cache is only refilled while it is null, reset() must run between
 * frames, or the next frame is served the previous frame's pixels.
 */
package com.zalsario.athu200ap.athu200aa.athu200af;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.zalsario.data.irimage.IrImage;
import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.data.irisimage.IrisImage;
import com.zalsario.deveye_info;
import com.zalsario.image.libyuv.YuvUtil;
import com.zalsario.module.bean.Resolution;
import com.zalsario.pools.array.ByteArrayPools;
import com.zalsario.stream_info;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns frames of one stream into IR, RGB, eye and iris images. The main, eye and rgb decodes are
 * cached per frame in mainData, eyeData and rgbData until reset() releases them. The
 * resolutions are fixed from stream_info at construction, and matchesStreamInfo(stream_info, int) tells
 * whether they still apply.
 */
public class NormalFormat implements StreamFormat {

    /**
     * Chooses the two-image layout, where the eye part and the rgb part of a frame are decoded
     * separately at cropResolution and releaseFrame runs detectDualCameraEyes. When false, the
     * single main image decoded by fillMainData is used instead.
     */
    private boolean isDualCamera = false;
    /**
     * A value of 1001 selects the decode-and-crop path in getIrisImage, getIrisImageAlt,
     * getIrImage(frame, int) and both detectors. Any other value selects the fixed-offset copy
     * path that reads the frame bytes directly.
     */
    private int streamType = -1;
    private int imgWidth = -1; //图像宽度
    private int imgHeight = -1; //图像高度
    private int uvcWidth = -1; //UVC宽度
    private int uvcHeight = -1; //UVC高度
    /**
     * When both are positive, the bg size becomes the primary output size for non-1001 streams.
     * For single-camera 1001 streams it is used only when both width and height differ from the
     * img size.
     */
    private int bgWidth = -1; //图像宽度
    private int bgHeight = -1; //图像高度
    private int rgbWidth = -1;    //RGB图像宽度
    private int rgbHeight = -1;   //RGB图像高度
    /**
     * Read only for non-1001 streams. For 1001 the iris crop size comes from a fixed table keyed
     * on imgWidth instead.
     */
    private int irisWidth = -1;   //虹膜图像宽度
    private int irisHeight = -1;  //虹膜图像高度
    /**
     * dataOffset is never reassigned in this class, so getRawIrImage always reads from the first byte
     * of the frame.
     */
    private int dataOffset = 0;
    /**
     * Byte offsets into getData() where cropIrisImage copies the left and right iris planes for
     * non-1001 streams. A negative offset makes that method return null.
     */
    private int leftEyeDataPos = -1;
    private int rightEyeDataPos = -1;
    /**
     * Start of the width*height*3/2 YUV block that getResult copies out of the raw frame.
     */
    private int rgbPos = -1;
    /**
     * updateEyeInfo only checks that this is positive and does nothing otherwise. The offset
     * itself is not read anywhere else in this class.
     */
    private int eyeInfoPos = -1;

    private Resolution uvcResolution = null;
    private Resolution imgResolution = null;
    private Resolution rgbResolution = null;
    private Resolution irisResolution = null;

    /**
     * Sizes a caller may pick with selectResolution(Resolution). Only entries in this list are accepted
     * there, and an empty list means no choice is offered.
     */
    private final List<Resolution> resolutionList = new ArrayList<>();

    /**
     * Output size of getScaledIrImage for 1001 streams, and the plane size that getRawIrImage
     * reads for other streams. In single-camera mode selectResolution replaces it.
     */
    private Resolution primaryResolution = null;
    /**
     * Size of each decoded eye or rgb image. Both fill methods, the dual detector and the two
     * camera iris crops treat it as the source frame size, and the fill methods return early when
     * it is null.
     */
    private Resolution cropResolution = null;
    /**
     * Target size for getWideIrImage and getIrImageCrop208. In dual-camera mode selectResolution
     * replaces it.
     */
    private Resolution scaleResolution = null;

    /**
     * Staging buffers passed to the decoder as input. Each is reallocated only when its capacity
     * is smaller than the bytes about to be copied. reset() clears them but keeps them for reuse.
     */
    private ByteBuffer mainBuffer = null;
    private ByteBuffer eyeBuffer = null;
    private ByteBuffer rgbBuffer = null;

    /**
     * Set once eye detection has run, or was found unnecessary, for the current frame. Only
     * reset() clears it, so detection runs at most once between releases.
     */
    private AtomicBoolean checkDone = new AtomicBoolean(false);
    //对象缓存
    private byte[] mainData = null;
    /**
     * Like mainData, these hold one decoded frame each. The fill methods return early while the
     * field is non-null, so each frame is decoded at most once until reset() nulls them.
     */
    private byte[] eyeData = null;
    private byte[] rgbData = null;

    /**
     * Copies every size and offset from streamInfo, then derives the iris size, the
     * primary/crop/scale sizes and the list of selectable sizes from the stream type, the camera
     * mode and which dimensions are positive.
     */
    public NormalFormat(boolean isDualCamera, stream_info streamInfo, int streamType) {
        this.isDualCamera = isDualCamera;
        this.streamType = streamType;
        //图像尺寸
        imgWidth = streamInfo.img_width;
        imgHeight = streamInfo.img_height;
        uvcWidth = streamInfo.uvc_width;
        uvcHeight = streamInfo.uvc_height;
        bgWidth = streamInfo.bg_width;
        bgHeight = streamInfo.bg_height;
        rgbWidth = streamInfo.rgb_width;
        rgbHeight = streamInfo.rgb_height;
        irisWidth = streamInfo.iris_width;
        irisHeight = streamInfo.iris_height;

        //相关pos
        leftEyeDataPos = streamInfo.lefteye_data_pos;
        rightEyeDataPos = streamInfo.righteye_data_pos;
        rgbPos = streamInfo.rgb_pos;
        eyeInfoPos = streamInfo.eyeinfo_pos;

        uvcResolution = new Resolution(uvcWidth, uvcHeight);
        imgResolution = new Resolution(imgWidth, imgHeight);

        resolutionList.clear();
        // Left null unless both sides are positive, in which case getResult returns null.
        if (rgbWidth > 0 && rgbHeight > 0) {
            rgbResolution = new Resolution(rgbWidth, rgbHeight);
        }

        // Type 1001 streams need a positive img size. Without one, no iris size or output sizes
        // are set and the selectable list stays empty.
        if (streamType == 1001) {
            if (imgWidth > 0 && imgHeight > 0) {
                // In dual mode each decoded camera image is imgWidth by imgHeight/2, so crop,
                // scale and the only selectable size are all that half size. For example,
                // 1280x1920 gives 1280x960 and a fixed 640x480 iris crop.
                if (isDualCamera) {
                    //虹膜图像
                    irisResolution = new Resolution(640, 480);

                    //原始图像分辨率
                    primaryResolution = new Resolution(imgWidth, imgHeight);
                    //处理之后图像
                    cropResolution = new Resolution(imgWidth, imgHeight / 2);
                    //缩放之后分辨率
                    scaleResolution = new Resolution(imgWidth, imgHeight / 2);

                    // This single entry is the only size selectResolution accepts in dual mode.
                    resolutionList.add(new Resolution(imgWidth, imgHeight / 2));
                } else {
                    // Iris crop size grows with the image width. For example, 2592 gives 640x480,
                    // 2048 gives 480x360, 1920 and 1280 both give 320x240, and 640 gives 160x120.
                    if (imgWidth >= 2500) {
                        //虹膜图像
                        irisResolution = new Resolution(640, 480);
                    } else if (imgWidth >= 2000) {
                        //虹膜图像
                        irisResolution = new Resolution(480, 360);
                    } else if (imgWidth >= 1280) {
                        //虹膜图像
                        irisResolution = new Resolution(320, 240);
                    } else {
                        //虹膜图像
                        irisResolution = new Resolution(160, 120);
                    }

                    // Both dimensions must differ from the img size. For example, img 2592x1944
                    // with bg 1280x960 takes this branch, while bg 2592x1000 does not because the
                    // widths match.
                    if (bgWidth > 0 && bgHeight > 0 && (imgWidth != bgWidth && imgHeight != bgHeight)) {
                        primaryResolution = new Resolution(bgWidth, bgHeight);
                        cropResolution = new Resolution(bgWidth, bgHeight);
                        scaleResolution = new Resolution(bgWidth, bgHeight);
                        resolutionList.add(new Resolution(bgWidth, bgHeight));
                    } else {
                        // With primaryResolution null, getScaledIrImage returns null until a size is
                        // chosen through selectResolution(Resolution).
                        primaryResolution = null;
                        cropResolution = null;
                        scaleResolution = null;

                        //生成图像缩放分辨率
                        for (int i = 1; i <= 10; i++) {
                            // Tries each divisor from 1 to 10 that divides both sides exactly. For
                            // 1280x720 that is 1, 2, 4, 5, 8 and 10, giving 1280x720, 640x360,
                            // 320x180, 256x144, 160x90 and 128x72.
                            if ((imgWidth % i == 0) && (imgHeight % i == 0)) {
                                int scaleWidth = (imgWidth / i);
                                int scaleHeight = (imgHeight / i);
                                // An odd side is rounded down to the next even value, because YUV
                                // 4:2:0 data needs even sizes. For example, 1000x750 divided by 2
                                // gives 500x375, which becomes 500x374.
                                if (scaleWidth % 2 != 0) {
                                    scaleWidth--;
                                }
                                if (scaleHeight % 2 != 0) {
                                    scaleHeight--;
                                }

                                // Inserting each entry at index 0 reverses the loop order, so the
                                // list ends with the full size and starts with the smallest size.
                                resolutionList.add(0, new Resolution(scaleWidth, scaleHeight));
                            }
                        }
                    }
                }
            } else {
                //虹膜图像
                irisResolution = null;

                // All three stay null, so getScaledIrImage and the wide and crop208 getters return
                // null for this stream.
                primaryResolution = null;
                cropResolution = null;
                scaleResolution = null;
            }
        } else {
            // For streams other than 1001, cropResolution is never set, so getWideIrImage and
            // getIrImageCrop208(frame, int) always return null for them.
            if (bgWidth > 0 && bgHeight > 0) {
                // The bg size is both the primary size and the only selectable entry.
                primaryResolution = new Resolution(bgWidth, bgHeight);
                // In dual mode the scale target is half the bg width. For example, bg 2560x960
                // gives 1280x960.
                if (isDualCamera) {
                    scaleResolution = new Resolution(bgWidth / 2, bgHeight);
                }
                resolutionList.add(new Resolution(bgWidth, bgHeight));
            }

            // Without a positive iris size, irisResolution stays null, and cropIrisImage and the
            // two camera iris crops return null.
            if (irisWidth > 0 && irisHeight > 0) {
                //虹膜图像
                irisResolution = new Resolution(irisWidth, irisHeight);
            }
        }
    }

    /**
     * Compares the stream type and all ten copied dimensions. The offset fields (eye data
     * positions, rgb_pos, eyeinfo_pos) are not compared, so a stream_info that differs only in
     * those still matches this instance.
     */
    @Override
    public boolean matchesStreamInfo(stream_info streamInfo, int streamType) {
        if (streamInfo == null) {
            return false;
        }

        // A different stream type means different branches were taken in the constructor, so equal
        // sizes alone are not enough for a match.
        if (this.streamType != streamType) {
            return false;
        }

        return streamInfo.img_width == imgWidth && streamInfo.img_height == imgHeight
                && streamInfo.uvc_width == uvcWidth && streamInfo.uvc_height == uvcHeight
                && streamInfo.bg_width == bgWidth && streamInfo.bg_height == bgHeight
                && streamInfo.rgb_width == rgbWidth && streamInfo.rgb_height == rgbHeight
                && streamInfo.iris_width == irisWidth && streamInfo.iris_height == irisHeight;
    }

    /**
     * Releases the per-frame caches so the next fill calls decode again, and clears checkDone so
     * releaseFrame may detect eyes on the next frame.
     */
    @Override
    public void reset() {
        //回收数组
        final byte[] mainDataTemp = mainData;
        final byte[] eyeDataTemp = eyeData;
        final byte[] rgbDataTemp = rgbData;

        // The fields are nulled before the arrays go back to the pool, so no field still points at
        // an array the pool may hand out again.
        mainData = null;
        checkDone.set(false);
        eyeData = null;
        rgbData = null;

        // The buffers are only cleared, not released, so the next frame can reuse their storage
        // when it fits.
        if (mainBuffer != null) {
            mainBuffer.clear();
        }

        if (eyeBuffer != null) {
            eyeBuffer.clear();
        }

        if (rgbBuffer != null) {
            rgbBuffer.clear();
        }

        //回收对象
        ByteArrayPools.getInstance().recycle(mainDataTemp);
        // The same three arrays that were copied into locals above are handed back, including any
        // that were null.
        ByteArrayPools.getInstance().recycle(eyeDataTemp);
        ByteArrayPools.getInstance().recycle(rgbDataTemp);
    }

    /**
     * Returns a new list each time, so callers cannot change resolutionList. Null stands for "no
     * choice offered", for example a non-1001 stream with no positive bg size.
     */
    @Override
    public List<Resolution> getResolutions() {
        if (resolutionList.size() == 0) {
            return null;
        } else {
            return new ArrayList<>(resolutionList);
        }
    }

    /**
     * Accepts only a size equal to a list entry, compared by width and height. scaleResolution1 is
     * dereferenced while the list is walked, so it must be non-null whenever the list has entries.
     */
    @Override
    public boolean selectResolution(Resolution scaleResolution1) {
        boolean findResolutionSuccess = false;
        // An empty list never matches, so the method returns false without touching any
        // resolution.
        for (Resolution resolution : resolutionList) {
            if (resolution != null && resolution.getWidth() == scaleResolution1.getWidth()
                    && resolution.getHeight() == scaleResolution1.getHeight()) {
                findResolutionSuccess = true;
                break;
            }
        }

        if (findResolutionSuccess) {
            // Dual mode changes the wide/crop208 target. Single mode changes primaryResolution,
            // which getScaledIrImage (1001) or getRawIrImage (other types) reads.
            if (isDualCamera) {
                scaleResolution = new Resolution(scaleResolution1.getWidth(), scaleResolution1.getHeight());
            } else {
                this.primaryResolution = new Resolution(scaleResolution1.getWidth(), scaleResolution1.getHeight());
            }
        }
        return findResolutionSuccess;
    }

    /**
     * Wraps a frame's eye image and its eye boxes into an IrImage of type 1. The bytes either come
     * as they are from the frame or are decoded through fillMainData.
     */
    @Override
    public IrImage getIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame) {
        if (frame == null) {
            return null;
        }

        // getRotation() carries the frame's stream type here. The value 1 means getData() already
        // holds the eye image and is used as it is.
        final int frameStreamType = frame.getRotation();
        final int frameWidth = frame.getWidth();
        final int frameHeight = frame.getHeight();
        // getFrameIndex() is used as the number of valid bytes in getData(), and it becomes the
        // image length on the direct path.
        int frameDataLen = frame.getFrameIndex();

        byte[] frameData = null; //人眼数据

        if (frameStreamType == 1) {
            //帧数据
            frameData = frame.getData();
        } else {
            //单目人眼摄像头
            if (!isDualCamera) {
                // Only single-camera mode decodes here. In dual mode frameData stays null for
                // other types, and the method returns null.
                fillMainData(frame);
                frameData = mainData;
                // mainData holds only the Y plane (copyData(0, w*h) in fillMainData), so the
                // length becomes imgWidth*imgHeight. For example, 1280x960 gives 1228800.
                frameDataLen = frameData == null ? 0 : frameData.length;
            }
        }

        // Covers both a missing decode and an empty direct buffer.
        if (frameData == null || frameData.length <= 0) {
            return null;
        }

        // Each box is built only when the frame reports that eye as present and the info is
        // non-null. Otherwise the IrImage gets null for that eye.
        deveye_info leftEyeDetectInfo = frame.getEyeInfo();
        deveye_info rightEyeDetectInfo = frame.getOtherEyeInfo();
        //左眼信息
        com.zalsario.athu200ac.athu200aa.BoundingBox leftEyeInfo = null;

        if (frame.hasEyeInfo() && leftEyeDetectInfo != null) {
            // The box is taken from a pool. setIndex carries the eyelid opening degree rather than
            // a position.
            leftEyeInfo = com.zalsario.athu200ac.athu200aa.BoundingBox.obtain();
            leftEyeInfo.set(leftEyeDetectInfo.eye_left,
                    leftEyeDetectInfo.eye_top,
                    leftEyeDetectInfo.eye_right,
                    leftEyeDetectInfo.eye_bottom);
            leftEyeInfo.setIndex(leftEyeDetectInfo.nEyelidOpenDegree);
        }

        //右眼信息
        com.zalsario.athu200ac.athu200aa.BoundingBox rightEyeInfo = null;

        if (frame.hasOtherEyeInfo() && rightEyeDetectInfo != null) {
            rightEyeInfo = com.zalsario.athu200ac.athu200aa.BoundingBox.obtain();
            rightEyeInfo.set(rightEyeDetectInfo.eye_left,
                    rightEyeDetectInfo.eye_top,
                    rightEyeDetectInfo.eye_right,
                    rightEyeDetectInfo.eye_bottom);
            rightEyeInfo.setIndex(rightEyeDetectInfo.nEyelidOpenDegree);
        }

        // Width and height come from the frame, not from the stream sizes, so they describe the
        // frame as received.
        final IrImage irImage = IrImage.obtain();
        irImage.setImageType(1);
        irImage.setImageData(frameData, 0, frameDataLen);
        irImage.setWidth(frameWidth);
        irImage.setHeight(frameHeight);
        //左眼信息
        irImage.setLeftEyeInfo(leftEyeInfo);
        //右眼信息
        irImage.setRightEyeInfo(rightEyeInfo);

        return irImage;
    }

    /**
     * Returns the decoded rgb (second) camera image at scaleResolution. It is scaled only when the
     * size differs from cropResolution, and encoded to BMP when imageType is not 1.
     */
    @Override
    public IrImage getWideIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType) {
        if (scaleResolution == null || cropResolution == null) {
            return null;
        }
        //填充RGB数据
        fillRgbData(frame);

        // rgbData belongs to this object until reset(). It must not be recycled here unless it
        // was replaced by a scaled copy.
        byte[] resultData = rgbData;
        // Set only once resultData points at a scaled pool array, so the finally block below never
        // recycles the cached rgbData.
        boolean recycleData = false;
        if (resultData == null || resultData.length == 0) {
            return null;
        }

        final int from_width = cropResolution.getWidth();
        final int from_height = cropResolution.getHeight();

        final int to_width = scaleResolution.getWidth();
        final int to_height = scaleResolution.getHeight();

        // Byte count of an NV21/I420 frame: a full Y plane plus quarter-size U and V. For example,
        // 1280x960 gives 1843200.
        final int from_dataLen = (int) (from_width * from_height * 3.0f / 2);
        final int to_dataLen = (int) (to_width * to_height * 3.0f / 2);

        // With equal sizes the cached bytes are used without conversion.
        boolean requiredScale = !(from_width == to_width && from_height == to_height);

        // Fast path that skips both scaling and encoding. The cached array itself is placed in the
        // image, and the sizes reported are the target sizes.
        if (!requiredScale && imageType == 1) {
            //不需要缩放，且是原始图像
            final IrImage irImage = IrImage.obtain();
            irImage.setImageData(resultData);
            irImage.setImageType(imageType);
            irImage.setWidth(to_width);
            irImage.setHeight(to_height);
            return irImage;
        }

        // i420Scale works on planar I420, so the data goes NV21 to I420, is scaled, and then goes
        // back to NV21. The two intermediate pool arrays are recycled whatever the outcome.
        if (requiredScale) {
            //缩放图像
            final byte[] nv21Data = resultData;
            // Cleared first, so that if any conversion throws, resultData stays null and the check
            // below returns null.
            resultData = null;
            byte[] fromYuvData = null;
            byte[] toYuvData = null;
            try {
                fromYuvData = ByteArrayPools.getInstance().obtain(from_dataLen);
                YuvUtil.nv21ToI420(nv21Data, from_width, from_height, fromYuvData);

                toYuvData = ByteArrayPools.getInstance().obtain(to_dataLen);
                YuvUtil.i420Scale(fromYuvData, from_width, from_height, toYuvData, to_width, to_height, 0);

                resultData = ByteArrayPools.getInstance().obtain(to_dataLen);
                YuvUtil.i420ToNV21(toYuvData, to_width, to_height, resultData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //回收
                ByteArrayPools.getInstance().recycle(fromYuvData);
                ByteArrayPools.getInstance().recycle(toYuvData);
            }
            // Set even when the conversion failed. The null check that follows returns before the
            // try block, so nothing is recycled in that case.
            recycleData = true;
        }

        if (resultData == null || resultData.length == 0) {
            return null;
        }

        // Type 1 returns the raw NV21 bytes. Any other type is encoded by BitmapEncoder.encodeBmp
        // at the target size.
        try {
            if (imageType == 1) {
                final IrImage irImage = IrImage.obtain();
                //原始图像
                irImage.setImageData(resultData);
                irImage.setImageType(imageType);
                irImage.setWidth(to_width);
                irImage.setHeight(to_height);
                return irImage;
            }

            byte[] imageData = null;
            try {
                //按图像类型转换数据
                imageData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(resultData, to_width, to_height);
                // An empty or missing encoding yields null. The finally blocks still run, so the
                // pool arrays are recycled.
                if (imageData == null || imageData.length == 0) {
                    return null;
                }

                final IrImage irImage = IrImage.obtain();
                irImage.setImageData(imageData);
                irImage.setImageType(imageType);
                irImage.setWidth(to_width);
                irImage.setHeight(to_height);

                return irImage;
            } catch (Exception e) {
                return null;
            } finally {
                ByteArrayPools.getInstance().recycle(imageData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recycleData) {
                //回收缩放后的数据
                ByteArrayPools.getInstance().recycle(resultData);
            }
        }
        return null;
    }

    /**
     * Same steps as getWideIrImage, but reads the eye (first) camera image decoded by fillEyeData.
     */
    @Override
    public IrImage getIrImageCrop208(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType) {
        if (scaleResolution == null || cropResolution == null) {
            return null;
        }

        //填充左眼数据
        fillEyeData(frame);

        // eyeData is the cached first-camera image from fillEyeData, and like rgbData it is left
        // to reset() to recycle.
        byte[] resultData = eyeData;

        boolean recycleData = false;
        if (resultData == null || resultData.length == 0) {
            return null;
        }

        final int from_width = cropResolution.getWidth();
        final int from_height = cropResolution.getHeight();

        final int to_width = scaleResolution.getWidth();
        final int to_height = scaleResolution.getHeight();

        final int from_dataLen = (int) (from_width * from_height * 3.0f / 2);
        final int to_dataLen = (int) (to_width * to_height * 3.0f / 2);

        boolean requiredScale = !(from_width == to_width && from_height == to_height);

        // Same fast path as in getWideIrImage: no scale is needed and type 1 is wanted, so the
        // cached eye array goes out directly.
        if (!requiredScale && imageType == 1) {
            //不需要缩放，且是原始图像
            final IrImage irImage = IrImage.obtain();
            irImage.setImageData(resultData);
            irImage.setImageType(imageType);
            irImage.setWidth(to_width);
            irImage.setHeight(to_height);
            return irImage;
        }

        if (requiredScale) {
            //缩放图像
            final byte[] nv21Data = resultData;
            resultData = null;
            byte[] fromYuvData = null;
            byte[] toYuvData = null;
            try {
                fromYuvData = ByteArrayPools.getInstance().obtain(from_dataLen);
                YuvUtil.nv21ToI420(nv21Data, from_width, from_height, fromYuvData);

                toYuvData = ByteArrayPools.getInstance().obtain(to_dataLen);
                YuvUtil.i420Scale(fromYuvData, from_width, from_height, toYuvData, to_width, to_height, 0);

                resultData = ByteArrayPools.getInstance().obtain(to_dataLen);
                YuvUtil.i420ToNV21(toYuvData, to_width, to_height, resultData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //回收
                ByteArrayPools.getInstance().recycle(fromYuvData);
                ByteArrayPools.getInstance().recycle(toYuvData);
            }
            recycleData = true;
        }

        if (resultData == null || resultData.length == 0) {
            return null;
        }

        try {
            if (imageType == 1) {
                final IrImage irImage = IrImage.obtain();
                //原始图像
                irImage.setImageData(resultData);
                irImage.setImageType(imageType);
                irImage.setWidth(to_width);
                irImage.setHeight(to_height);
                return irImage;
            }

            byte[] imageData = null;
            try {
                //按图像类型转换数据
                imageData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(resultData, to_width, to_height);
                if (imageData == null || imageData.length == 0) {
                    return null;
                }

                final IrImage irImage = IrImage.obtain();
                irImage.setImageData(imageData);
                irImage.setImageType(imageType);
                irImage.setWidth(to_width);
                irImage.setHeight(to_height);

                return irImage;
            } catch (Exception e) {
                return null;
            } finally {
                ByteArrayPools.getInstance().recycle(imageData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recycleData) {
                //回收缩放后的数据
                ByteArrayPools.getInstance().recycle(resultData);
            }
        }
        return null;
    }

    /**
     * Copies a YUV420 block from the raw frame at rgbPos and swaps each pair of bytes in its
     * interleaved chroma plane, which turns UV order into VU order. The result is wrapped in a
     * FrameData whose status and source fields carry width and height.
     */
    @Override
    public com.zalsario.athu200ac.athu200ab.FrameData getResult(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType) {
        // Set only when the stream_info had a positive rgb width and height.
        if (rgbResolution == null) {
            return null;
        }

        if (frame == null) {
            return null;
        }

        final byte[] frameData = frame.getData();
        if (frameData == null || frameData.length == 0) {
            return null;
        }

        final int from_width = rgbResolution.getWidth();
        final int from_height = rgbResolution.getHeight();

        byte[] yuvData = null;

        try {
            //UV分量的开始位置
            int dataStartIndex = from_width * from_height;
            // Y plane plus interleaved chroma: for 640x480, 307200 + 153600 = 460800 bytes. If the
            // frame is shorter than rgbPos plus this length, arraycopy throws and the outer catch
            // returns null.
            yuvData = ByteArrayPools.getInstance().obtain(from_width * from_height * 3 / 2);
            //复制YUV数据
            System.arraycopy(frameData, rgbPos, yuvData, 0, yuvData.length);

            //交换UV分量顺序
            try {
                byte tmp;
                // Walks height/2 chroma rows of width bytes and swaps every byte pair. For 640x480
                // that is 240 rows with 320 swaps each.
                for (int i = 0; i < (from_height / 2); i++) {
                    for (int j = 0; j < from_width; j += 2) {
                        tmp = yuvData[dataStartIndex + j];
                        yuvData[dataStartIndex + j] = yuvData[dataStartIndex + j + 1];
                        yuvData[dataStartIndex + j + 1] = tmp;
                    }
                    // The chroma rows are width bytes apart because each row holds width/2
                    // interleaved pairs.
                    dataStartIndex += from_width;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (yuvData.length == 0) {
                return null;
            }

            final com.zalsario.athu200ac.athu200ab.FrameData rgbImage = com.zalsario.athu200ac.athu200ab.FrameData.obtain();
            rgbImage.setType(1);
            rgbImage.setData(yuvData);
            // setStatus and setSource receive the width and the height, so readers of this
            // FrameData must take the size from those two fields.
            rgbImage.setStatus(from_width);
            rgbImage.setSource(from_height);
            return rgbImage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            //回收
            ByteArrayPools.getInstance().recycle(yuvData);
        }
    }

    /**
     * Right-eye iris image. For 1001 it is cropped from the decoded main image with eye type 1,
     * and for other streams it is copied from rightEyeDataPos.
     */
    @Override
    public IrisImage getIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType, boolean reversal) {
        if (streamType == 1001) {
            return buildIrisImage(frame, imageType, 1, reversal);
        } else {
            return cropIrisImage(frame, imageType, 1, rightEyeDataPos);
        }
    }

    /**
     * Left-eye counterpart of getIrisImage: eye type 0, with leftEyeDataPos for non-1001 streams.
     */
    @Override
    public IrisImage getIrisImageAlt(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType, boolean reversal) {
        if (streamType == 1001) {
            return buildIrisImage(frame, imageType, 0, reversal);
        } else {
            return cropIrisImage(frame, imageType, 0, leftEyeDataPos);
        }
    }

    /**
     * 1001 streams decode and optionally scale the main image. Other streams read the plane
     * straight from the frame bytes.
     */
    @Override
    public IrImage getIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType) {
        if (streamType == 1001) {
            return getScaledIrImage(frame, imageType);
        } else {
            return getRawIrImage(frame, imageType);
        }
    }

    /**
     * Runs eye detection and stores any result on the frame through setEyeInfo/setOtherEyeInfo,
     * which the later iris getters read. Both detectors do nothing unless the stream and the frame
     * type are 1001.
     */
    @Override
    public void releaseFrame(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame) {
        if (isDualCamera) {
            detectDualCameraEyes(frame);
        } else {
            detectSingleCameraEyes(frame);
        }
    }

    /**
     * Fills or creates the IrisCoord of each given image from its detection info. Each eye is
     * skipped unless its image and info are non-null and isDataEffect() holds.
     */
    @Override
    public void updateEyeInfo(IrisImage leftEyeImage, IrisImage rightEyeImage, deveye_info leftEyeDetectInfo, deveye_info rightEyeDetectInfo) {
        // A non-positive eyeInfoPos disables this method for the whole stream, whatever images are
        // passed in.
        if (eyeInfoPos <= 0) {
            return;
        }

        if (leftEyeImage == null && rightEyeImage == null) {
            return;
        }

        IrisCoord irisCoord;
        // An image without an IrisCoord gets a pooled one attached, so afterwards the image owns
        // it.
        if (leftEyeImage != null && leftEyeDetectInfo != null && leftEyeDetectInfo.isDataEffect()) {
            irisCoord = leftEyeImage.getIrisCoord();
            if (irisCoord == null) {
                irisCoord = IrisCoord.obtain();
                leftEyeImage.setIrisCoord(irisCoord);
            }

            irisCoord.setOriginWidth(leftEyeDetectInfo.original_width);
            irisCoord.setOriginHeight(leftEyeDetectInfo.original_height);
            // The eye centre is the midpoint of the detected box, rounded down by integer
            // division. For example, left 100 and right 181 give 140.
            irisCoord.setOriginEyeCenterX((leftEyeDetectInfo.eye_left + leftEyeDetectInfo.eye_right) / 2);
            irisCoord.setOriginEyeCenterY((leftEyeDetectInfo.eye_top + leftEyeDetectInfo.eye_bottom) / 2);

            irisCoord.setPupilCenterX(leftEyeDetectInfo.nPupilCenterX);
            irisCoord.setPupilCenterY(leftEyeDetectInfo.nPupilCenterY);
            // Pupil and iris are stored as circles: the single radius goes into both axes, and the
            // angle is 0.
            irisCoord.setPupilMinorAxis(leftEyeDetectInfo.nPupilRadius);
            irisCoord.setPupilMajorAxis(leftEyeDetectInfo.nPupilRadius);
            irisCoord.setPupilAngle(0);

            irisCoord.setIrisCenterX(leftEyeDetectInfo.nIrisCenterX);
            irisCoord.setIrisCenterY(leftEyeDetectInfo.nIrisCenterY);
            irisCoord.setIrisMinorAxis(leftEyeDetectInfo.nIrisRadius);
            irisCoord.setIrisMajorAxis(leftEyeDetectInfo.nIrisRadius);
            irisCoord.setIrisAngle(0);

            irisCoord.setEyelidOpenDegree(leftEyeDetectInfo.nEyelidOpenDegree);
        }

        // The right eye is handled on its own, so one eye may be updated while the other is
        // skipped.
        if (rightEyeImage != null && rightEyeDetectInfo != null && rightEyeDetectInfo.isDataEffect()) {
            irisCoord = rightEyeImage.getIrisCoord();
            if (irisCoord == null) {
                irisCoord = IrisCoord.obtain();
                rightEyeImage.setIrisCoord(irisCoord);
            }

            irisCoord.setOriginWidth(rightEyeDetectInfo.original_width);
            irisCoord.setOriginHeight(rightEyeDetectInfo.original_height);
            irisCoord.setOriginEyeCenterX((rightEyeDetectInfo.eye_left + rightEyeDetectInfo.eye_right) / 2);
            irisCoord.setOriginEyeCenterY((rightEyeDetectInfo.eye_top + rightEyeDetectInfo.eye_bottom) / 2);

            irisCoord.setPupilCenterX(rightEyeDetectInfo.nPupilCenterX);
            irisCoord.setPupilCenterY(rightEyeDetectInfo.nPupilCenterY);
            irisCoord.setPupilMinorAxis(rightEyeDetectInfo.nPupilRadius);
            irisCoord.setPupilMajorAxis(rightEyeDetectInfo.nPupilRadius);
            irisCoord.setPupilAngle(0);

            irisCoord.setIrisCenterX(rightEyeDetectInfo.nIrisCenterX);
            irisCoord.setIrisCenterY(rightEyeDetectInfo.nIrisCenterY);
            irisCoord.setIrisMinorAxis(rightEyeDetectInfo.nIrisRadius);
            irisCoord.setIrisMajorAxis(rightEyeDetectInfo.nIrisRadius);
            irisCoord.setIrisAngle(0);

            irisCoord.setEyelidOpenDegree(rightEyeDetectInfo.nEyelidOpenDegree);
        }
    }

    /**
     * 1001类型流的主图像，按需要的分辨率缩放
     */
    public IrImage getScaledIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType) {
        // Needs primaryResolution, which in single mode without a distinct bg size exists only
        // after selectResolution(Resolution) picks a size.
        if (primaryResolution == null) {
            return null;
        }
        if (frame == null) {
            return null;
        }

        // The source is always the full img size, because mainData is decoded at imgWidth x
        // imgHeight.
        final int from_width = imgWidth;
        final int from_height = imgHeight;

        //获取要求的尺寸
        final int to_width = primaryResolution.getWidth();
        final int to_height = primaryResolution.getHeight();

        // For example, img 2592x1944 with primary 1280x960 needs scaling, while a primary equal to
        // the img size does not.
        final boolean requiredScale = !(from_width == to_width && from_height == to_height);

        // Decodes only if mainData is still null for this frame.
        fillMainData(frame);
        byte[] resultData = mainData;
        boolean recycleData = false;
        if (resultData == null || resultData.length == 0) {
            return null;
        }

        // Unscaled type 1 returns the cached Y plane array without any copy or encoding.
        if (!requiredScale && imageType == 1) {
            //不需要缩放，且是原始图像
            final IrImage irImage = IrImage.obtain();
            irImage.setImageData(resultData);
            irImage.setImageType(imageType);
            irImage.setWidth(to_width);
            irImage.setHeight(to_height);
            return irImage;
        }

        if (requiredScale) {
            //缩放图像
            final int planeYLen = to_width * to_height;
            // For 1280x960 the Y plane is 1228800 bytes and the full buffer is 1843200 bytes.
            final int dataLen = (int) (planeYLen * 3.0f / 2);
            byte[] yuvData = null;
            try {
                yuvData = ByteArrayPools.getInstance().obtain(dataLen);
                // Scales from the decoded main image into a pool buffer large enough for a full
                // I420 frame at the target size.
                YuvUtil.i420Scale(mainData, from_width, from_height, yuvData, to_width, to_height, 0);
                //UV分量填充为128
                Arrays.fill(yuvData, planeYLen, dataLen - 1, (byte) 128);

                // Only the Y plane is kept, so a scaled result has the same Y-only layout as the
                // unscaled mainData. recycleData makes sure this copy goes back to the pool.
                resultData = ByteArrayPools.getInstance().copy(yuvData, 0, planeYLen);
                recycleData = true;
            } catch (Exception e) {
                e.printStackTrace();

                recycleData = false;
                resultData = null;
            } finally {
                //回收
                ByteArrayPools.getInstance().recycle(yuvData);
            }
        }

        if (resultData == null || resultData.length == 0) {
            return null;
        }

        try {
            if (imageType == 1) {
                final IrImage irImage = IrImage.obtain();
                //原始图像
                irImage.setImageData(resultData);
                irImage.setImageType(imageType);
                irImage.setWidth(to_width);
                irImage.setHeight(to_height);
                return irImage;
            }

            byte[] imageData = null;
            try {
                //按图像类型转换数据
                imageData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(resultData, to_width, to_height);

                if (imageData == null || imageData.length == 0) {
                    return null;
                }

                final IrImage irImage = IrImage.obtain();
                irImage.setImageData(imageData);
                irImage.setImageType(imageType);
                irImage.setWidth(to_width);
                irImage.setHeight(to_height);

                return irImage;
            } catch (Exception e) {
                return null;
            } finally {
                ByteArrayPools.getInstance().recycle(imageData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recycleData) {
                //回收缩放后的数据
                ByteArrayPools.getInstance().recycle(resultData);
            }
        }

        return null;
    }

    /**
     * 从帧数据的偏移位置直接取出的图像
     */
    public IrImage getRawIrImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType) {
        // The plane size comes from primaryResolution, which is null for non-1001 streams without
        // a positive bg size. In that case this method returns null.
        if (primaryResolution == null) {
            return null;
        }

        if (frame == null) {
            return null;
        }

        final byte[] frameData = frame.getData();
        if (frameData == null || frameData.length == 0) {
            return null;
        }

        // The Y plane is read as width*height bytes starting at dataOffset. For example, 1280x960
        // reads 1228800 bytes.
        final int from_width = primaryResolution.getWidth();
        final int from_height = primaryResolution.getHeight();

        //数据的开始位置
        final int dataStartIndex = dataOffset;
        final int dataLen = from_width * from_height;

        //原始图像直接输出
        if (imageType == 1) {
            // Type 1 passes the frame array with an offset and length, so no pool array is used on
            // this path.
            final IrImage irImage = IrImage.obtain();
            irImage.setImageData(frameData, dataStartIndex, dataLen);
            irImage.setImageType(imageType);
            irImage.setWidth(from_width);
            irImage.setHeight(from_height);
            return irImage;
        }

        byte[] tempData = null;
        byte[] recordData = null;

        try {
            try {
                //从偏移位置开始复制数据
                tempData = ByteArrayPools.getInstance().obtain(dataLen);
                System.arraycopy(frameData, dataStartIndex, tempData, 0, dataLen);
            } catch (Exception e) {
                //复制失败时继续使用已获取的数组
            }

            // This check is reached when the pool returned nothing, because a failed arraycopy
            // leaves tempData as it was obtained.
            if (tempData == null || tempData.length == 0) {
                return null;
            }

            //按图像类型转换数据
            recordData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(tempData, from_width, from_height);

            // Encoding to BMP is the only conversion offered for types other than 1.
            if (recordData == null || recordData.length == 0) {
                return null;
            }

            final IrImage irImage = IrImage.obtain();
            irImage.setImageData(recordData);
            irImage.setImageType(imageType);
            irImage.setWidth(from_width);
            irImage.setHeight(from_height);
            return irImage;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //回收数据
            ByteArrayPools.getInstance().recycle(tempData);
            ByteArrayPools.getInstance().recycle(recordData);
        }

        return null;
    }

    @Override
    public Resolution getIrisResolution() {
        return irisResolution;
    }

    /**
     * 根据左眼人眼检测结果，从左眼数据中截取虹膜图像
     */
    @Override
    public IrisImage getEyeIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType) {
        // Crops an iris-size window from the first camera image. It centres on the detected iris
        // or pupil when a left-eye detection exists, and on the image centre otherwise.
        if (irisResolution == null) {
            return null;
        }

        if (frame == null) {
            return null;
        }

        // cropResolution is the size of the decoded eye image. The window is placed in that
        // coordinate space.
        final int cameraWidth = cropResolution.getWidth();
        final int cameraHeight = cropResolution.getHeight();

        // Default centre. For 1280x960 it is (640, 480).
        int eyeCenterX = cameraWidth / 2;
        int eyeCenterY = cameraHeight / 2;

        // isMirrored() is set by the detectors whenever they found a left eye rectangle. Together
        // with a non-null getEyeInfo() it enables the detected centre.
        boolean checkEyeResult = frame.isMirrored();
        //人眼检测结果
        deveye_info detectInfo = frame.getEyeInfo();

        IrisCoord irisCoord = null;

        if (checkEyeResult && detectInfo != null) {
            //优先使用虹膜中心点，无效时使用瞳孔中心点
            eyeCenterX = detectInfo.nIrisCenterX;
            eyeCenterY = detectInfo.nIrisCenterY;
            // Either coordinate being non-positive rejects the iris centre. The detectors in this
            // class fill only the iris centre, so the pupil fallback depends on where the frame's
            // info came from.
            if (eyeCenterX <= 0 || eyeCenterY <= 0) {
                eyeCenterX = detectInfo.nPupilCenterX;
                eyeCenterY = detectInfo.nPupilCenterY;
            }

            // The coordinate records the source size and the centre used. It is recycled on every
            // null return below, and on success the returned image takes it over.
            irisCoord = IrisCoord.obtain();
            irisCoord.setOriginWidth(cameraWidth);
            irisCoord.setOriginHeight(cameraHeight);
            irisCoord.setOriginEyeCenterX(eyeCenterX);
            irisCoord.setOriginEyeCenterY(eyeCenterY);
        }

        //填充左眼数据
        fillEyeData(frame);

        final byte[] eyeImage = eyeData;
        // Decoding failed or there was no usable frame data, so the coordinate obtained above is
        // released before returning.
        if (eyeImage == null || eyeImage.length == 0) {
            if (irisCoord != null) {
                irisCoord.recycle();
            }
            return null;
        }

        // The window size is the iris size picked in the constructor, for example 320x240 for a
        // 1280-wide img.
        final int to_width = irisResolution.getWidth();
        final int to_height = irisResolution.getHeight();

        //截取虹膜区域
        final byte[] tempData = com.zalsario.athu200ap.athu200aa.athu200ag.CenterCrop.crop(eyeImage, cameraWidth, cameraHeight,
                eyeCenterX, eyeCenterY, to_width, to_height, false, null);

        // No iris image can be built without crop bytes, so the coordinate obtained above is
        // released.
        if (tempData == null || tempData.length == 0) {
            if (irisCoord != null) {
                irisCoord.recycle();
            }
            return null;
        }

        // Type 1 keeps the cropped bytes as they are. Any other type goes through
        // BitmapEncoder.encodeBmp.
        if (imageType == 1) {
            try {
                final IrisImage irisImage = IrisImage.obtain();
                irisImage.setEyeType(0);
                irisImage.setImageData(tempData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(to_width);
                irisImage.setHeight(to_height);
                irisImage.setIrisCoord(irisCoord);
                return irisImage;
            } finally {
                ByteArrayPools.getInstance().recycle(tempData);
            }
        }

        byte[] imageData = null;
        try {
            //按图像类型转换数据
            imageData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(tempData, to_width, to_height);
            if (imageData == null || imageData.length == 0) {
                if (irisCoord != null) {
                    irisCoord.recycle();
                }
                return null;
            }

            final IrisImage irisImage = IrisImage.obtain();
            irisImage.setEyeType(0);
            irisImage.setImageData(imageData);
            irisImage.setImageType(imageType);
            irisImage.setWidth(to_width);
            irisImage.setHeight(to_height);
            irisImage.setIrisCoord(irisCoord);
            return irisImage;
        } catch (Exception e) {
            return null;
        } finally {
            ByteArrayPools.getInstance().recycle(imageData);
            ByteArrayPools.getInstance().recycle(tempData);
        }
    }

    /**
     * 根据右眼人眼检测结果，从RGB数据中截取虹膜图像
     */
    @Override
    public IrisImage getIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType) {
        // Right-eye version of getEyeIrisImage: it takes the detection from isFlipped/getOtherEyeInfo and
        // crops from the rgb (second) camera image, with eye type 1.
        if (irisResolution == null) {
            return null;
        }

        if (frame == null) {
            return null;
        }

        // Uses the same crop-size coordinate space as getEyeIrisImage, because rgbData is also
        // decoded at cropResolution.
        final int cameraWidth = cropResolution.getWidth();
        final int cameraHeight = cropResolution.getHeight();

        int eyeCenterX = cameraWidth / 2;
        int eyeCenterY = cameraHeight / 2;

        // isFlipped() is the flag the detectors set when a rectangle was found in the second
        // camera image or for the right eye.
        boolean checkEyeResult = frame.isFlipped();
        //人眼检测结果
        deveye_info detectInfo = frame.getOtherEyeInfo();

        IrisCoord irisCoord = null;

        if (checkEyeResult && detectInfo != null) {
            //优先使用虹膜中心点，无效时使用瞳孔中心点
            eyeCenterX = detectInfo.nIrisCenterX;
            eyeCenterY = detectInfo.nIrisCenterY;
            if (eyeCenterX <= 0 || eyeCenterY <= 0) {
                eyeCenterX = detectInfo.nPupilCenterX;
                eyeCenterY = detectInfo.nPupilCenterY;
            }

            irisCoord = IrisCoord.obtain();
            irisCoord.setOriginWidth(cameraWidth);
            irisCoord.setOriginHeight(cameraHeight);
            irisCoord.setOriginEyeCenterX(eyeCenterX);
            irisCoord.setOriginEyeCenterY(eyeCenterY);
        }

        //填充RGB数据
        fillRgbData(frame);

        final byte[] eyeImage = rgbData;
        if (eyeImage == null || eyeImage.length == 0) {
            if (irisCoord != null) {
                irisCoord.recycle();
            }
            return null;
        }

        final int to_width = irisResolution.getWidth();
        final int to_height = irisResolution.getHeight();

        //截取虹膜区域
        final byte[] tempData = com.zalsario.athu200ap.athu200aa.athu200ag.CenterCrop.crop(eyeImage, cameraWidth, cameraHeight,
                eyeCenterX, eyeCenterY, to_width, to_height, false, null);

        if (tempData == null || tempData.length == 0) {
            if (irisCoord != null) {
                irisCoord.recycle();
            }
            return null;
        }

        if (imageType == 1) {
            try {
                final IrisImage irisImage = IrisImage.obtain();
                irisImage.setEyeType(1);
                irisImage.setImageData(tempData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(to_width);
                irisImage.setHeight(to_height);
                irisImage.setIrisCoord(irisCoord);
                return irisImage;
            } finally {
                ByteArrayPools.getInstance().recycle(tempData);
            }
        }

        byte[] imageData = null;
        try {
            //按图像类型转换数据
            imageData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(tempData, to_width, to_height);
            if (imageData == null || imageData.length == 0) {
                if (irisCoord != null) {
                    irisCoord.recycle();
                }
                return null;
            }

            final IrisImage irisImage = IrisImage.obtain();
            irisImage.setEyeType(1);
            irisImage.setImageData(imageData);
            irisImage.setImageType(imageType);
            irisImage.setWidth(to_width);
            irisImage.setHeight(to_height);
            irisImage.setIrisCoord(irisCoord);
            return irisImage;
        } catch (Exception e) {
            return null;
        } finally {
            ByteArrayPools.getInstance().recycle(imageData);
            ByteArrayPools.getInstance().recycle(tempData);
        }
    }

    /**
     * 从帧数据的指定位置复制虹膜图像
     */
    private IrisImage cropIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType, int eyeType, int dataStartIndex) {
        // Copies iris-size bytes from a fixed offset of the raw frame, with no decoding, detection
        // or cropping.
        if (irisResolution == null) {
            return null;
        }

        if (frame == null) {
            return null;
        }

        //图像数据
        final byte[] frameData = frame.getData();
        if (frameData == null || frameData.length == 0) {
            return null;
        }

        // A negative offset means the stream_info gave no position for this eye.
        if (dataStartIndex < 0) {
            return null;
        }

        final int to_width = irisResolution.getWidth();
        final int to_height = irisResolution.getHeight();

        // One byte per pixel. For example, a 640x480 iris copies 307200 bytes starting at the
        // offset.
        final int dataLen = to_width * to_height;

        byte[] yuvData = null;

        try {
            try {
                //从偏移位置开始复制数据
                yuvData = ByteArrayPools.getInstance().obtain(dataLen);
                //复制虹膜数据
                System.arraycopy(frameData, dataStartIndex, yuvData, 0, dataLen);
            } catch (Exception e) {
                //复制失败时继续使用已获取的数组
            }

            if (yuvData == null || yuvData.length == 0) {
                return null;
            }

            // Type 1 hands out the copied pool array. Any other type encodes it to BMP first.
            if (imageType == 1) {
                final IrisImage irisImage = IrisImage.obtain();
                irisImage.setEyeType(eyeType);
                irisImage.setImageData(yuvData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(to_width);
                irisImage.setHeight(to_height);
                return irisImage;
            }

            byte[] imageData = null;
            try {
                //按图像类型转换数据
                imageData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(yuvData, to_width, to_height);
                if (imageData == null || imageData.length == 0) {
                    return null;
                }

                final IrisImage irisImage = IrisImage.obtain();
                irisImage.setEyeType(eyeType);
                irisImage.setImageData(imageData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(to_width);
                irisImage.setHeight(to_height);
                return irisImage;
            } catch (Exception e) {
                return null;
            } finally {
                ByteArrayPools.getInstance().recycle(imageData);
            }
        } finally {
            ByteArrayPools.getInstance().recycle(yuvData);
        }
    }

    //按人眼检测的虹膜中心点从主图像截取虹膜图像
    private IrisImage buildIrisImage(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame, int imageType, int eyeType, boolean reversal) {
        // Crops around the detected iris centre of the main image. Unlike getEyeIrisImage, there is no
        // centre fallback, and no detection means null.
        if (frame == null) {
            return null;
        }

        boolean checkEyeResult = false;
        //人眼检测结果
        deveye_info detectInfo = null;

        // Eye type 0 reads the frame's left-eye info and 1 reads the other-eye info. Any other
        // value leaves checkEyeResult false, so the method returns null.
        if (eyeType == 0) {
            checkEyeResult = frame.hasEyeInfo();
            detectInfo = frame.getEyeInfo();
        } else if (eyeType == 1) {
            checkEyeResult = frame.hasOtherEyeInfo();
            detectInfo = frame.getOtherEyeInfo();
        }

        int eyeCenterX = 0;
        int eyeCenterY = 0;

        if (checkEyeResult && detectInfo != null) {
            //使用iris_center_x与iris_center_y
            eyeCenterX = detectInfo.nIrisCenterX;
            eyeCenterY = detectInfo.nIrisCenterY;
        } else {
            return null;
        }

        // Only the iris centre is used here, without the pupil fallback that getEyeIrisImage has.
        if (eyeCenterX <= 0 || eyeCenterY <= 0) {
            return null;
        }

        // Decoding happens before the iris size is checked, so a missing irisResolution still
        // fills mainData for later callers.
        fillMainData(frame);
        if (mainData == null || mainData.length == 0) {
            return null;
        }

        // The frame's own size, not imgWidth/imgHeight, tells CenterCrop how to read mainData.
        final int origin_width = frame.getWidth();
        final int origin_height = frame.getHeight();

        if (irisResolution == null) {
            return null;
        }

        final int to_width = irisResolution.getWidth();
        final int to_height = irisResolution.getHeight();

        final byte[] tempData = com.zalsario.athu200ap.athu200aa.athu200ag.CenterCrop.crop(mainData, origin_width, origin_height,
                eyeCenterX, eyeCenterY, to_width, to_height, reversal, null);

        // reversal is passed on to CenterCrop only on this path. The other crop calls in this
        // class pass false.
        if (tempData == null || tempData.length == 0) {
            return null;
        }

        if (imageType == 1) {
            try {
                final IrisImage irisImage = IrisImage.obtain();
                irisImage.setEyeType(eyeType);
                irisImage.setImageData(tempData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(to_width);
                irisImage.setHeight(to_height);
                return irisImage;
            } finally {
                ByteArrayPools.getInstance().recycle(tempData);
            }
        } else {
            byte[] imageData = null;
            try {
                //原始数据
                final byte[] srcImageData = tempData;
                //按图像类型转换数据
                imageData = com.zalsario.athu200ak.BitmapEncoder.encodeBmp(srcImageData, to_width, to_height);
                if (imageData == null || imageData.length == 0) {
                    return null;
                }

                final IrisImage irisImage = IrisImage.obtain();
                irisImage.setEyeType(eyeType);
                irisImage.setImageData(imageData);
                irisImage.setImageType(imageType);
                irisImage.setWidth(to_width);
                irisImage.setHeight(to_height);
                return irisImage;
            } catch (Exception e) {
                return null;
            } finally {
                ByteArrayPools.getInstance().recycle(imageData);
                ByteArrayPools.getInstance().recycle(tempData);
            }
        }
    }

    @Override
    public int getStreamType() {
        return streamType;
    }

    /**
     * Always false, so the isEnabled() check in detectDualCameraEyes never stops detection.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return "Normal";
    }

    /**
     * 检测单目IR相机人眼
     */
    protected void detectSingleCameraEyes(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame) {
        //仅处理1001类型的流
        if (streamType != 1001) {
            return;
        }

        // getRotation() must also report 1001, so frames of other types in a 1001 stream are never
        // run through detection.
        if (frame.getRotation() != 1001) {
            return;
        }

        //已经检测过左眼或者右眼
        deveye_info leftEyeInfo = frame.getEyeInfo();
        deveye_info rightEyeInfo = frame.getOtherEyeInfo();

        // Detection already present on the frame counts as done, so this frame is never run
        // through the detector again.
        if (leftEyeInfo != null || rightEyeInfo != null) {
            checkDone.set(true);
            return;
        }

        // checkDone is only cleared by reset(). Without a reset between frames, later frames skip
        // detection.
        if (checkDone.get()) {
            return;
        }

        final int cameraWidth = imgWidth;
        final int cameraHeight = imgHeight;

        // The label lets the data and result checks jump straight to the finally block, which sets
        // checkDone whether or not detection produced anything.
        detectEye_exception:
        try {
            //填充数组
            fillMainData(frame);

            if (mainData == null || mainData.length <= 0) {
                //数据错误
                break detectEye_exception;
            }

            // Detection runs on the decoded Y plane at the full img size. detectEyes shrinks it
            // first when it is larger than 320x240.
            com.zalsario.eyedetect.entity.EyeDetectResult detectResult = detectEyes(cameraWidth, cameraHeight, mainData);

            if (detectResult == null) {
                break detectEye_exception;
            }

            try {
                Rect leftEyeRect = detectResult.getLeftEye();
                Rect rightEyeRect = detectResult.getRightEye();

                // The box centre uses Android Rect's integer midpoint. For example, left 100 and
                // right 160 give 130, and that value is stored as the iris centre.
                if (leftEyeRect != null) {
                    final int leftEyeCenterX = leftEyeRect.centerX();
                    final int leftEyeCenterY = leftEyeRect.centerY();
                    if (leftEyeCenterX > 0 && leftEyeCenterY > 0) {
                        final deveye_info ideveye_info = new deveye_info();
                        ideveye_info.have_eye = 1;
                        ideveye_info.original_width = cameraWidth;
                        ideveye_info.original_height = cameraHeight;
                        ideveye_info.eye_left = leftEyeRect.left;
                        ideveye_info.eye_top = leftEyeRect.top;
                        ideveye_info.eye_right = leftEyeRect.right;
                        ideveye_info.eye_bottom = leftEyeRect.bottom;
                        //瞳孔、虹膜中心点坐标
                        ideveye_info.nIrisCenterX = leftEyeCenterX;
                        ideveye_info.nIrisCenterY = leftEyeCenterY;
                        ideveye_info.nEyelidOpenDegree = detectResult.getLeftEyelidOpenDegree();

                        frame.setEyeInfo(ideveye_info);
                    }

                    // The flag is set whenever a rectangle exists, even if its centre was
                    // rejected. getEyeIrisImage still needs getEyeInfo() to be non-null before it
                    // uses the detection.
                    frame.setMirrored(true);
                }

                // The right rectangle becomes the frame's other-eye info and sets the flipped flag
                // that getIrisImage(frame, int) checks.
                if (rightEyeRect != null) {
                    final int leftEyeCenterX = rightEyeRect.centerX();
                    final int leftEyeCenterY = rightEyeRect.centerY();
                    if (leftEyeCenterX > 0 && leftEyeCenterY > 0) {
                        final deveye_info ideveye_info = new deveye_info();
                        ideveye_info.have_eye = 1;
                        ideveye_info.original_width = cameraWidth;
                        ideveye_info.original_height = cameraHeight;
                        ideveye_info.eye_left = rightEyeRect.left;
                        ideveye_info.eye_top = rightEyeRect.top;
                        ideveye_info.eye_right = rightEyeRect.right;
                        ideveye_info.eye_bottom = rightEyeRect.bottom;
                        //瞳孔、虹膜中心点坐标
                        ideveye_info.nIrisCenterX = leftEyeCenterX;
                        ideveye_info.nIrisCenterY = leftEyeCenterY;
                        ideveye_info.nEyelidOpenDegree = detectResult.getRightEyelidOpenDegree();

                        frame.setOtherEyeInfo(ideveye_info);
                    }

                    frame.setFlipped(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                detectResult.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Marks detection done even after an exception, so a failing frame is not retried
            // before reset().
            checkDone.set(true);
        }
    }

    /**
     * 检测双目IR相机人眼
     */
    protected void detectDualCameraEyes(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame) {
        //仅处理1001类型的流
        if (streamType != 1001) {
            return;
        }

        if (frame.getRotation() != 1001) {
            return;
        }

        if (isEnabled()) {
            return;
        }

        //已经检测过左眼或者右眼
        deveye_info leftEyeInfo = frame.getEyeInfo();
        deveye_info rightEyeInfo = frame.getOtherEyeInfo();

        // Same rule as the single-camera detector: existing info means this frame has already been
        // handled.
        if (leftEyeInfo != null || rightEyeInfo != null) {
            checkDone.set(true);
            return;
        }

        if (checkDone.get()) {
            return;
        }

        // Both camera images are decoded and detected at the crop size, so nothing can run until
        // the constructor has set it.
        if (cropResolution == null) {
            return;
        }

        // Each camera image is cropWidth by cropHeight. For example, img 1280x1920 gives two
        // 1280x960 images.
        final int cameraWidth = cropResolution.getWidth();
        final int cameraHeight = cropResolution.getHeight();

        try {
            //检测左眼
            try {
                //左眼图像
                fillEyeData(frame);

                byte[] leftEyeImage = eyeData;
                final long startCheckTime = SystemClock.elapsedRealtime();
                if (leftEyeImage != null && leftEyeImage.length > 0) {
                    final com.zalsario.eyedetect.entity.EyeDetectResult detectResult = detectEyes(cameraWidth, cameraHeight, leftEyeImage);
                    // Returning here still runs the outer finally, so checkDone is set and the
                    // second camera image is never decoded for this frame.
                    if (detectResult == null) {
                        //左眼相机无检测结果时不再检测右眼
                        return;
                    }

                    try {
                        final Rect leftEyeRect = detectResult.getLeftEye();
                        final Rect rightEyeRect = detectResult.getRightEye();
                        final long durationTime = SystemClock.elapsedRealtime() - startCheckTime;

                        // Logs both rectangles and the time since startCheckTime, which also
                        // includes the detectEyes call.
                        Log.d("xxx", "ImageSize checkDualIrCameraEyeInfo leftCameraDetectResult leftRect:"
                                + leftEyeRect + ",rightRect:" + rightEyeRect + ",durationTime:" + durationTime);

                        if (leftEyeRect != null) {
                            final int leftEyeCenterX = leftEyeRect.centerX();
                            final int leftEyeCenterY = leftEyeRect.centerY();
                            if (leftEyeCenterX > 0 && leftEyeCenterY > 0) {
                                final deveye_info ideveye_info = new deveye_info();
                                ideveye_info.have_eye = 1;
                                ideveye_info.original_width = cameraWidth;
                                ideveye_info.original_height = cameraHeight;
                                ideveye_info.eye_left = leftEyeRect.left;
                                ideveye_info.eye_top = leftEyeRect.top;
                                ideveye_info.eye_right = leftEyeRect.right;
                                ideveye_info.eye_bottom = leftEyeRect.bottom;
                                //瞳孔、虹膜中心点坐标
                                ideveye_info.nIrisCenterX = leftEyeCenterX;
                                ideveye_info.nIrisCenterY = leftEyeCenterY;
                                ideveye_info.nEyelidOpenDegree = detectResult.getLeftEyelidOpenDegree();

                                frame.setEyeInfo(ideveye_info);
                            }

                            frame.setMirrored(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        detectResult.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //右眼图像
            fillRgbData(frame);

            //检测右眼
            detectRightEye_exception:
            try {
                byte[] rightEyeImage = rgbData;
                final long startCheckTime = SystemClock.elapsedRealtime();
                if (rightEyeImage != null && rightEyeImage.length > 0) {
                    final com.zalsario.eyedetect.entity.EyeDetectResult detectResult = detectEyes(cameraWidth, cameraHeight, rightEyeImage);
                    if (detectResult == null) {
                        break detectRightEye_exception;
                    }

                    try {
                        final Rect leftEyeRect = detectResult.getLeftEye();
                        final Rect rightEyeRect = detectResult.getRightEye();
                        final long durationTime = SystemClock.elapsedRealtime() - startCheckTime;

                        Log.d("xxx", "ImageSize checkDualIrCameraEyeInfo rightCameraDetectResult leftRect:"
                                + leftEyeRect + ",rightRect:" + rightEyeRect + ",durationTime:" + durationTime);

                        Rect eyeRect = null;
                        int eyelidOpenDegree = 0;

                        // In the second camera image, when both eyes are found, the right one is
                        // taken as the other eye.
                        if (leftEyeRect != null && rightEyeRect != null) {
                            //双眼睁开
                            eyeRect = rightEyeRect;
                            eyelidOpenDegree = detectResult.getRightEyelidOpenDegree();
                        } else {
                            // Otherwise the left rectangle is used, with its eyelid degree. That
                            // covers a single detected eye; if both are null, nothing is stored.
                            eyeRect = leftEyeRect;
                            eyelidOpenDegree = detectResult.getLeftEyelidOpenDegree();
                        }

                        if (eyeRect != null) {
                            final int rightEyeCenterX = eyeRect.centerX();
                            final int rightEyeCenterY = eyeRect.centerY();
                            if (rightEyeCenterX > 0 && rightEyeCenterY > 0) {
                                final deveye_info ideveye_info = new deveye_info();
                                ideveye_info.have_eye = 1;
                                ideveye_info.original_width = cameraWidth;
                                ideveye_info.original_height = cameraHeight;
                                ideveye_info.eye_left = eyeRect.left;
                                ideveye_info.eye_top = eyeRect.top;
                                ideveye_info.eye_right = eyeRect.right;
                                ideveye_info.eye_bottom = eyeRect.bottom;
                                //瞳孔、虹膜中心点坐标
                                ideveye_info.nIrisCenterX = rightEyeCenterX;
                                ideveye_info.nIrisCenterY = rightEyeCenterY;
                                ideveye_info.nEyelidOpenDegree = eyelidOpenDegree;

                                frame.setOtherEyeInfo(ideveye_info);
                            }

                            // Set whenever a rectangle was chosen, even if its centre was
                            // rejected.
                            frame.setFlipped(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        detectResult.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Marks the frame as handled on every path out of the try, including the early return
            // after a missing left result.
            checkDone.set(true);
        }
    }

    /**
     * Runs eye detection on NV21 data. Inputs larger than 320x240 are shrunk first, and the
     * rectangles are mapped back to the input size. Returns null for bad input or on failure.
     * Callers call recycle() on the result.
     */
    protected com.zalsario.eyedetect.entity.EyeDetectResult detectEyes(int width, int height, byte[] data) {
        // Invalid sizes or empty data give null before any pool array is taken.
        if (width <= 0
                || height <= 0
                || data == null
                || data.length <= 0) {
            return null;
        }

        //检测人眼区域，超过320x240时先缩小再检测
        if (width <= 320 && height <= 240) {
            // Small enough images go to the detector unchanged, and its result is returned
            // directly for the caller to recycle.
            com.zalsario.eyedetect.entity.EyeDetectResult detectResult = null;
            try {
                final int debugTag = 0;
                final com.zalsario.eyedetect.entity.FrameBuffer detectArg = com.zalsario.eyedetect.entity.FrameBuffer.obtain(width, height, debugTag, data);

                detectResult = com.zalsario.athu200ae.EyeDetectorProvider.getInstance().eyeDetect(detectArg);

                return detectResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            com.zalsario.eyedetect.entity.EyeDetectResult detectResult = null;
            com.zalsario.eyedetect.entity.EyeDetectResult endResult = null;
            byte[] scaleNv21Data = null;
            byte[] nv21Data = data;
            try {
                // The scale factor is the smaller of the two ratios to 320x240, so one side lands
                // on its limit. For example, 1280x720 gives min(4, 3) = 3 and a 426x240 detection
                // image.
                final float sx = width;
                final float sy = height;
                final float dx = 320;
                final float dy = 240;

                //实际缩放因子
                final float scale = Math.min(sx / dx, sy / dy);
                final int scaleWidth = (int) (sx / scale);
                final int scaleHeight = (int) (sy / scale);

                final int from_width = width;
                final int from_height = height;

                // An odd size is rounded up to even for the 4:2:0 conversions. For example, a
                // width of 427 would become 428.
                final int to_width = scaleWidth % 2 != 0 ? scaleWidth + 1 : scaleWidth;
                final int to_height = scaleHeight % 2 != 0 ? scaleHeight + 1 : scaleHeight;

                final int from_dataLen = (int) (from_width * from_height * 3.0f / 2);
                final int to_dataLen = (int) (to_width * to_height * 3.0f / 2);

                byte[] originYuvData = null;
                byte[] scaleYuvData = null;
                try {
                    originYuvData = ByteArrayPools.getInstance().obtain(from_dataLen);
                    YuvUtil.nv21ToI420(nv21Data, from_width, from_height, originYuvData);

                    scaleYuvData = ByteArrayPools.getInstance().obtain(to_dataLen);
                    YuvUtil.i420Scale(originYuvData, from_width, from_height, scaleYuvData, to_width, to_height, 0);

                    scaleNv21Data = ByteArrayPools.getInstance().obtain(to_dataLen);
                    YuvUtil.i420ToNV21(scaleYuvData, to_width, to_height, scaleNv21Data);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //回收
                    ByteArrayPools.getInstance().recycle(originYuvData);
                    ByteArrayPools.getInstance().recycle(scaleYuvData);
                }

                try {
                    final int debugTag = 0;
                    final com.zalsario.eyedetect.entity.FrameBuffer detectArg = com.zalsario.eyedetect.entity.FrameBuffer.obtain(to_width, to_height, debugTag, scaleNv21Data);

                    detectResult = com.zalsario.athu200ae.EyeDetectorProvider.getInstance().eyeDetect(detectArg);

                    if (detectResult != null) {
                        // The detector's own result is recycled in finally, so eye count, eyelid
                        // degrees and the scaled-back rectangles are copied into a new object that
                        // the caller owns.
                        endResult = new com.zalsario.eyedetect.entity.EyeDetectResult();
                        endResult.setEyeNum(detectResult.getEyeNum());
                        endResult.setLeftEyelidOpenDegree(detectResult.getLeftEyelidOpenDegree());
                        endResult.setRightEyelidOpenDegree(detectResult.getRightEyelidOpenDegree());

                        final Rect detectLeftEyeRect = detectResult.getLeftEye();
                        final Rect detectRightEyeRect = detectResult.getRightEye();

                        //还原人眼区域
                        if (detectLeftEyeRect != null) {
                            final Rect leftEyeRect = new Rect();
                            // Coordinates are multiplied back by the scale factor and truncated.
                            // For example, left 100 at scale 3 becomes 300 in the input image.
                            leftEyeRect.left = (int) (detectLeftEyeRect.left * scale);
                            leftEyeRect.top = (int) (detectLeftEyeRect.top * scale);
                            leftEyeRect.right = (int) (detectLeftEyeRect.right * scale);
                            leftEyeRect.bottom = (int) (detectLeftEyeRect.bottom * scale);
                            endResult.setLeftEye(leftEyeRect);
                        }

                        //还原人眼区域
                        if (detectRightEyeRect != null) {
                            final Rect rightEyeRect = new Rect();
                            rightEyeRect.left = (int) (detectRightEyeRect.left * scale);
                            rightEyeRect.top = (int) (detectRightEyeRect.top * scale);
                            rightEyeRect.right = (int) (detectRightEyeRect.right * scale);
                            rightEyeRect.bottom = (int) (detectRightEyeRect.bottom * scale);
                            endResult.setRightEye(rightEyeRect);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //回收操作
                ByteArrayPools.getInstance().recycle(scaleNv21Data);
                // Only the detector's result and the scaled NV21 array are released here.
                // endResult is returned to the caller.
                if (detectResult != null) {
                    detectResult.recycle();
                }
            }
            return endResult;
        }
        // Reached only when the direct detection path threw.
        return null;
    }

    /**
     * 填充RGB数据
     */
    private void fillRgbData(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame) {
        // Decodes the second part of the frame, from getVcmCode() up to getFrameIndex(), into
        // rgbData at cropResolution. It does nothing if rgbData is already set for this frame.
        if (frame == null) {
            return;
        }

        if (cropResolution == null) {
            return;
        }

        // getVcmCode() is used as the byte offset where the second image starts. A negative value
        // means the frame has no such split.
        final int rgbDataLen = frame.getVcmCode();
        if (rgbDataLen < 0) {
            return;
        }

        byte[] nv12Data = frame.getData();
        final int dataLen = frame.getFrameIndex();

        if (nv12Data == null || nv12Data.length == 0) {
            return;
        }

        if (dataLen <= 0) {
            return;
        }

        final int from_width = cropResolution.getWidth();
        final int from_height = cropResolution.getHeight();

        // The cache check comes after validation, so a frame with bad data never reaches the
        // cached array.
        if (rgbData != null) {
            return;
        }

        // For example, with getFrameIndex() at 3686400 and a split at 1843200, this copies 1843200
        // bytes.
        final int copy_rgbDataLen = dataLen - rgbDataLen;
        final int buf_len = from_width * from_height * 2;

        //复制数据至rgbBuffer
        if (rgbBuffer == null || rgbBuffer.capacity() < copy_rgbDataLen) {
            // A new buffer is sized to twice the crop pixel count. For example, 1280x960 gives
            // 2457600 bytes.
            rgbBuffer = ByteBuffer.allocate(buf_len);
        }

        // Clearing resets position and limit, so put writes from index 0 and the decoder sees only
        // this frame's bytes.
        rgbBuffer.clear();
        rgbBuffer.put(nv12Data, rgbDataLen, copy_rgbDataLen);

        //解码RGB数据
        final com.zalsario.athu200aj.athu200aa.athu200ab.FrameInput nv12FrameImage = com.zalsario.athu200aj.athu200aa.athu200ab.FrameInput.obtain();
        nv12FrameImage.setWidth(from_width);
        nv12FrameImage.setHeight(from_height);
        nv12FrameImage.setBuffer(rgbBuffer);

        com.zalsario.athu200aj.athu200aa.athu200ab.DecodeResult rgbFrameImage = null;
        try {
            // The decoded array is kept only when the decoder reports success. Otherwise rgbData
            // stays null and the next call tries again.
            rgbFrameImage = com.zalsario.athu200aj.athu200aa.DecoderHolder.getDecoder().resolve(nv12FrameImage);

            if (rgbFrameImage != null && rgbFrameImage.isSuccess()) {
                //已经处于解码完成状态，可以直接取出数据
                rgbData = rgbFrameImage.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //回收帧数据
            if (rgbFrameImage != null) {
                rgbFrameImage.recycle();
            }
        }
    }

    /**
     * 填充左眼数据
     */
    private void fillEyeData(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame) {
        if (frame == null) {
            return;
        }

        if (cropResolution == null) {
            return;
        }

        // Same split offset as fillRgbData, but here the bytes before it form the first camera
        // image, which is decoded into eyeData.
        final int rgbDataLen = frame.getVcmCode();
        if (rgbDataLen < 0) {
            return;
        }

        byte[] nv12Data = frame.getData();
        final int dataLen = frame.getFrameIndex();

        if (nv12Data == null || nv12Data.length == 0) {
            return;
        }

        if (dataLen <= 0) {
            return;
        }

        final int from_width = cropResolution.getWidth();
        final int from_height = cropResolution.getHeight();

        if (eyeData != null) {
            return;
        }

        // Copies indices 0 through the split offset inclusive. For example, a split of 1843199
        // gives 1843200 bytes.
        final int copy_rgbDataLen = rgbDataLen + 1;
        final int buf_len = from_width * from_height * 2;

        //复制数据至eyeBuffer
        if (eyeBuffer == null || eyeBuffer.capacity() < copy_rgbDataLen) {
            eyeBuffer = ByteBuffer.allocate(buf_len);
        }

        eyeBuffer.clear();
        eyeBuffer.put(nv12Data, 0, copy_rgbDataLen);

        //解码左眼数据
        final com.zalsario.athu200aj.athu200aa.athu200ab.FrameInput nv12FrameImage = com.zalsario.athu200aj.athu200aa.athu200ab.FrameInput.obtain();
        nv12FrameImage.setWidth(from_width);
        nv12FrameImage.setHeight(from_height);
        nv12FrameImage.setBuffer(eyeBuffer);

        com.zalsario.athu200aj.athu200aa.athu200ab.DecodeResult rgbFrameImage = null;
        try {
            rgbFrameImage = com.zalsario.athu200aj.athu200aa.DecoderHolder.getDecoder().resolve(nv12FrameImage);
            if (rgbFrameImage != null && rgbFrameImage.isSuccess()) {
                //已经处于解码完成状态，可以直接取出数据
                eyeData = rgbFrameImage.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //回收帧数据
            if (rgbFrameImage != null) {
                rgbFrameImage.recycle();
            }
        }
    }

    /**
     * 填充数组
     */
    private void fillMainData(com.zalsario.athu200ap.athu200aa.athu200aa.FrameInfo frame) {
        if (frame == null) {
            return;
        }

        // Decodes the first getFrameIndex() bytes of the frame at the full img size and keeps only
        // the Y plane in mainData.
        byte[] nv12Data = frame.getData();
        final int dataLen = frame.getFrameIndex();

        if (nv12Data == null || nv12Data.length == 0) {
            return;
        }

        if (dataLen <= 0) {
            return;
        }

        //解码主图像
        final int from_width = imgWidth;
        final int from_height = imgHeight;

        // The cache check comes after validation, so the early decode calls in the getters and
        // detectors cost nothing once mainData is filled.
        if (mainData != null) {
            return;
        }

        // The Y plane is width*height bytes. For example, 1280x960 keeps 1228800 of the decoded
        // bytes.
        final int copy_dataLen = from_width * from_height;
        final int buf_len = from_width * from_height * 2;

        //复制数据
        if (mainBuffer == null || mainBuffer.capacity() < dataLen) {
            // The buffer is sized to twice the img pixel count when the frame's byte count does
            // not fit the existing capacity.
            mainBuffer = ByteBuffer.allocate(buf_len);
        }

        mainBuffer.clear();
        mainBuffer.put(nv12Data, 0, dataLen);

        final com.zalsario.athu200aj.athu200aa.athu200ab.FrameInput nv12FrameImage = com.zalsario.athu200aj.athu200aa.athu200ab.FrameInput.obtain();
        nv12FrameImage.setWidth(from_width);
        nv12FrameImage.setHeight(from_height);
        nv12FrameImage.setBuffer(mainBuffer);

        com.zalsario.athu200aj.athu200aa.athu200ab.DecodeResult frameImage = null;
        try {
            frameImage = com.zalsario.athu200aj.athu200aa.DecoderHolder.getDecoder().resolve(nv12FrameImage);
            if (frameImage != null && frameImage.isSuccess()) { //解析成功，只取Y分量
                // copyData takes a new array of the Y plane, so the decoder result can be recycled
                // right after in finally.
                mainData = frameImage.copyData(0, copy_dataLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (frameImage != null) {
                frameImage.recycle();
            }
        }
    }
}
