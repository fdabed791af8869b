/*
 * Wraps native YUV image routines from the "yuvutil" library for format conversion (NV21, NV12,
 * I420), rotation, scaling, mirroring and crop-with-mirror. Each public static wrapper returns
 * silently when either buffer is null, otherwise forwards to a private native overload of the same
 * name, filling in the source and destination lengths from the arrays themselves. rgbToNV21 is
 * exposed directly as a native method, so it gets no null check and no length arguments.
 */
package com.zalsario.image.libyuv;

public class YuvUtil {
    static {
        // Runs once when the class is initialized, before any native method here can be called; if
        // the library cannot be loaded, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("yuvutil");
    }

    /**
     * The explicit length parameters let the native side know the real buffer sizes; the wrappers
     * always pass array.length, so callers never supply them. An I420, NV21 or NV12 frame of width
     * w and height h takes w*h*3/2 bytes, e.g. 640x480 gives 460800.
     */
    private static native void nv21ToI420(final byte[] src, final int srcLength, final int width, final int height, final byte[] dst,
                                          final int dstLength);

    private static native void i420ToNV21(final byte[] src, final int srcLength, final int width, final int height, final byte[] dst,
                                          final int dstLength);

    private static native void i420Rotate(final byte[] src, final int srcLength, final int width, final int height, final byte[] dst,
                                          final int dstLength, final int rotate);

    private static native void i420Scale(final byte[] src, final int srcLength, final int srcWidth, final int srcHeight, final byte[] dst,
                                         final int dstLength, final int dstWidth, final int dstHeight, final int mode);

    private static native void i420ToNV12(final byte[] src, final int srcLength, final int width, final int height, final byte[] dst,
                                          final int dstLength);

    private static native void nv12ToI420(final byte[] src, final int srcLength, final int width, final int height, final byte[] dst,
                                          final int dstLength);

    private static native void i420Crop(final byte[] src, final int srcLength, final int srcWidth, final int srcHeight, final byte[] dst,
                                        final int dstLength, final int cropX, final int cropY, final int cropWidth, final int cropHeight);

    private static native void i420Mirror(final byte[] src, final int srcLength, final int width, final int height, final byte[] dst, final int dstLength);

    /**
     * RGB  3位图，
     * 包含着RGB数据，每3个字节为一组数据，排列顺序为：红绿蓝，从图像的左下角开始，从左向右，从下向上排列
     *
     * @param rgb    rgb数据
     * @param width  宽
     * @param height 高
     * @param nv21   nv21数据
     */
    public static native void rgbToNV21(byte[] rgb, int width, int height, byte[] nv21);


    public static void i420Mirror(final byte[] src, final int srcWidth, final int srcHeight, final byte[] dst) {
        // A null buffer skips the call without any error, and dst keeps whatever it held before,
        // so callers cannot tell a skipped call from a completed one.
        if (null == src || null == dst) return;
        i420Mirror(src, src.length, srcWidth, srcHeight, dst, dst.length);
    }

    /**
     * 裁剪,内部只支持2的整倍数的裁剪
     *
     * @param src       原图数据
     * @param srcWidth  原图宽
     * @param srcHeight 原图高
     * @param dst       目标数据
     * @param cropRectX 裁剪矩形x
     * @param cropRectY 裁剪矩形y
     * @param cropWidth 裁剪矩形宽
     */
    public static void nv21Compress(final byte[] src, final int srcWidth, final int srcHeight, final byte[] dst, final int cropRectX, final int cropRectY,
                                    final int cropWidth, final int cropHeight, boolean mirror) {
        if (null == src || null == dst) return;
        // cropHeight and mirror are forwarded unchanged, and the natives receive the full array
        // lengths, not the crop size.
        nv21Compress(src, src.length, srcWidth, srcHeight, dst, dst.length, cropRectX, cropRectY, cropWidth, cropHeight, mirror);
    }

    /**
     * 裁剪,内部只支持2的整倍数的裁剪
     *
     * @param src       原图数据
     * @param srcWidth  原图宽
     * @param srcHeight 原图高
     * @param dst       目标数据
     * @param cropRectX 裁剪矩形x
     * @param cropRectY 裁剪矩形y
     * @param cropWidth 裁剪矩形宽
     */
    private static native void nv21Compress(final byte[] src, final int srcLength, final int srcWidth, final int srcHeight, final byte[] dst, final int dstLength,
                                            final int cropRectX, final int cropRectY, final int cropWidth, final int cropHeight, final boolean mirror);

    public static void i420Rotate(byte[] src, int width, int height, byte[] dst, int rotate) {
        if (null == src || null == dst) return;
        // The rotate value goes to the native routine as given, with no range check here.
        i420Rotate(src, src.length, width, height, dst, dst.length, rotate);
    }

    public static void i420Scale(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight, int mode) {
        if (null == src || null == dst) return;
        // dst must be sized for the target frame, e.g. 320x240 needs 320*240*3/2 = 115200 bytes,
        // whatever the source size.
        i420Scale(src, src.length, srcWidth, srcHeight, dst, dst.length, dstWidth, dstHeight, mode);
    }

    public static void nv21ToI420(final byte[] src, final int srcWidth, final int srcHeight, final byte[] dst) {
        if (null == src || null == dst) return;
        // NV21 and I420 frames of the same size have equal byte counts, so dst can be allocated
        // with src.length.
        nv21ToI420(src, src.length, srcWidth, srcHeight, dst, dst.length);
    }

    public static void i420ToNV21(final byte[] src, final int srcWidth, final int srcHeight, final byte[] dst) {
        if (null == src || null == dst) return;
        i420ToNV21(src, src.length, srcWidth, srcHeight, dst, dst.length);
    }

    public static void i420ToNV12(final byte[] src, final int srcWidth, final int srcHeight, final byte[] dst) {
        if (null == src || null == dst) return;
        // Same sizing rule as the NV21 conversions: at equal dimensions, dst can be allocated with
        // src.length.
        i420ToNV12(src, src.length, srcWidth, srcHeight, dst, dst.length);
    }

    public static void nv12ToI420(final byte[] src, final int srcWidth, final int srcHeight, final byte[] dst) {
        if (null == src || null == dst) return;
        nv12ToI420(src, src.length, srcWidth, srcHeight, dst, dst.length);
    }
}
