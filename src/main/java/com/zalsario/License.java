/*
 * Declares native device-identity calls; the static block loads both libraries when the class
 * initializes.
 */
package com.zalsario;

public class License {
    public static native String aiotGetDevName();

    public static native String GenDevID(DeviceInfo devinfo);

    public static native String GenCpuInfo();

    static {
        System.loadLibrary("gendevid");
        System.loadLibrary("jnigendevid");
    }
}
