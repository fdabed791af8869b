package com.zalsario;

/**
 * 类名：mjpegDec
 * 功能：JPEG解码
 */
public class mjpegDec
{
    static
    {
        // Loaded on first use of the class. The handle from mjpegDecInit is the one mjpegDecRun
        // and mjpegDecDeinit take.
        System.loadLibrary("jniMjpgDecoder");
    }

    /**
     * mjpeg解码库初始化接口
     * @return
     */
    public static native long mjpegDecInit();

    /**
     * mjpeg解码库去初始化接口
     * @param handle
     * @return
     */
    public static native long mjpegDecDeinit(long handle);

    /**
     * mjpeg解码
     * @param handle
     * @param mjpegInfoIn
     * @param mjpegInfoOut
     * @return
     */
    public static native int mjpegDecRun(long handle, mjpegFrameInfo mjpegInfoIn, mjpegFrameInfo mjpegInfoOut);
}
