/*
 * Looks up a device identifier from four sources in order of preference (the Build serial, the
 * ro.serialno and ro.boot.serialno system properties, then ANDROID_ID or the telephony device ID)
 * and returns the first non-empty one. Each source maps null, the literal "unknown" and any
 * exception to an empty string, so the chain can test every result with TextUtils.isEmpty.
 */
package com.zalsario.athu200al.athu200aa.athu200ab;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 四套方案获取设备序列号
 */
public class SerialReader {

    /**
     * Returns "" when all four sources come up empty.
     */
    public static String getSerialNumber() {
        String sn = getBuildSerial();
        if (TextUtils.isEmpty(sn)) {
            sn = getSystemSerial();
        }

        if (TextUtils.isEmpty(sn)) {
            sn = getBootSerial();
        }

        if (TextUtils.isEmpty(sn)) {
            sn = getTelephonyId();
        }

        return sn;
    }

    // getSerial
    public static String getBuildSerial() {
        try {
            String sn = "";
            // From Android 8 (O) the serial comes from the permission-gated Build.getSerial(); a
            // SecurityException is caught below and gives "".
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                sn = Build.getSerial();
            } else {
                sn = Build.SERIAL;
            }
            if (sn == null) {
                return "";
            }

            if (sn.equalsIgnoreCase("unknown")) {
                sn = "";
            }
            return sn;
        } catch (Exception e) {
        }
        return "";
    }

    // ro.serialno
    public static String getSystemSerial() {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; passing
            // c as the receiver works because the receiver is ignored for a static method.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object res = get.invoke(c, "ro.serialno");
            // A null or non-String result becomes "".
            String sn = res instanceof String ? (String) res : "";
            if (sn.equalsIgnoreCase("unknown")) {
                sn = "";
            }
            return sn;
        } catch (Exception e) {
        }
        return "";
    }

    // ro.boot.serialno
    public static String getBootSerial() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object res = get.invoke(c, "ro.boot.serialno");
            String sn = res instanceof String ? (String) res : "";
            if (sn == null) {
                return "";
            }

            if (sn.equalsIgnoreCase("unknown")) {
                sn = "";
            }
            return sn;
        } catch (Exception e) {
            // Unlike the other readers, this one logs the stack trace before returning "".
            e.printStackTrace();
        }
        return "";
    }

    // Android ID 或 DeviceId
    public static String getTelephonyId() {
        try {
            String tid = "";
            TelephonyManager tMgr = (TelephonyManager) com.zalsario.athu200ab.AppContext.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager returns "" even on O and later, where only the settings
            // lookup would be used.
            if (tMgr == null) {
                return "";
            }

            // From O the Android ID setting is read in place of the telephony device ID.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                tid = Settings.System.getString(com.zalsario.athu200ab.AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                tid = tMgr.getDeviceId();
            }
            if (tid == null) {
                return "";
            }

            if (tid.equalsIgnoreCase("unknown")) {
                tid = "";
            }

            return tid;
        } catch (Exception e) {
        }
        return "";
    }
}
