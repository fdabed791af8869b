package com.zalsario;

/**
 * 类名：locate
 * 功能：定位处理,识别瞳孔位置
 */
public class locate
{
    /**
     * Runs once, on first use of locate.
     */
    static
    {
        // pupilLocate loads before its JNI wrapper. If either is missing, first use of this class
        // throws UnsatisfiedLinkError.
        System.loadLibrary("pupilLocate");
        System.loadLibrary("jni_pupilLocate");
    }

    /**
     * 瞳孔定位初始化接口
     * @param param
     * @param model_data_len
     * @param net_info_param
     * @param sn
     * @param nn
     * @return
     */
    public static native long LocatePupilLocatorOpen(String param, int model_data_len, byte[] net_info_param, int sn, String[] nn);

    /**
     * 瞳孔定位检测接口
     * @param handle
     * @param input
     * @param output
     * @return
     */
    public static native int  LocatePupilLocatorRun(long handle, locate_input input, locate_output output);

    /**
     * 瞳孔定位关闭接口
     * @param handle
     * @return
     */
    public static native int LocatePupilLocatorClose(long handle);

    /**
     * 瞳孔定位版本信息
     * @return
     */
    public static native String LocatePupilLocatorVersion();
}
