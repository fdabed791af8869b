package com.dallatro.visualrecognition.nativejni;

import android.content.Context;

import com.maning.updatelibrary.utils.MNUtils;

import java.nio.ByteBuffer;

/**
 * The face / attention and picodet (logo, red-blue hat) algorithms of libopencv_native. Images are passed in
 * direct buffers: NV21 frames (w*h*3/2 bytes) and RGB images (3 bytes per pixel, rows top to bottom).
 */
public class OpencvNative {
    static {
        System.loadLibrary("opencv_native");
    }

    /** NV21 frame in a byte array to RGB in rgb. */
    public static native void getRgbDataForYUVEx(byte[] nv21, ByteBuffer rgb, int width, int height);

    /** NV21 frame in a direct buffer to RGB in rgb. */
    public static native void getRgbDataForYUV(ByteBuffer nv21, ByteBuffer rgb, int width, int height);

    /** Copies the cropW x cropH area at (cropX, cropY) of the RGB image src to dst; parts outside src are black. */
    public static native void clipImgForRGB(ByteBuffer src, ByteBuffer dst, int width, int height,
                                            int cropX, int cropY, int cropW, int cropH);

    /** Loads the face detection and face keypoint models from their folders; 0 on success. */
    public static native int init(Context context, String faceModelDir, String keypointsModelDir);

    /** Nonzero once init has loaded the face models, 0 before and after release. */
    public static native long getCtx();

    /** Finds the faces in an RGB image; null when there is none or the models are not loaded. */
    public static native PaddleFaceInfo[] process(ByteBuffer rgb, int width, int height, String savePath);

    public static native void release();

    /** The left-right angle (degrees) of the last face found. */
    public static native float getLeftRightAngle();

    /** The screen distance of the last face found, from its height and the face distance ratio. */
    public static native float getScreenDistance();

    public static native void setScreenDistance(float distance);

    /** Whether a logo is in view (1) or not (0). */
    public static native void setLogoHeight(int logo);

    /** The left-right and up-down angles (degrees) beyond which a face counts as distracted. */
    public static native void setDistracted(float leftRight, float upDown);

    public static native void setFaceDistanceRatio(float ratio);

    /** Loads the picodet model of the folder modelDir with the labels of labelFile; 0 on success. */
    public static native int initPicodet(Context context, String modelDir, String labelFile);

    /** Finds the model's objects in an RGB image, most likely first; null when there is none. */
    public static native PicodetDetection[] processPicodet(ByteBuffer rgb, int width, int height, String savePath);

    public static native void releasePicodet();

    /** Copies the picodet model folders (logo and red-blue hat) from the assets to the cache folder. */
    public static void initPicodetFiles(Context context) {
        String[] models = {"models/picodet_s_320_coco_for_cpu_logo", "models/picodet_s_320_coco_for_cpu_glass"};
        for (String model : models) {
            NativeUtils.copyDirectoryFromAssets(context, model, MNUtils.getCachePath(context) + "/" + model);
        }
    }
}
