/*
 * Loads native library jnidevinfo on class load and declares one static native method.
 */
package com.zalsario;

public class Devinfo {
    static {
        System.loadLibrary("jnidevinfo");
    }

    public static native int GenDevinfo(
        String[] pre_key,
        byte[] devinfo
    );
}
