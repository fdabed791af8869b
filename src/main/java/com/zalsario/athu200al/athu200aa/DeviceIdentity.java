/*
 * Gathers hardware identifiers (CPU info, a serial-style ID, wired and Wi-Fi MAC addresses) and
 * passes them to License or Devinfo to build a device ID string or a device-info byte blob. The
 * three identifier getters share one pattern: a static cached value plus the elapsedRealtime of
 * its last read, re-read when the value is empty or older than cacheTtlMs. generateDevId and
 * getDevInfoBase64 catch exceptions and return an empty string instead.
 */
package com.zalsario.athu200al.athu200aa;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.zalsario.DeviceInfo;
import com.zalsario.Devinfo;
import com.zalsario.License;
import com.zalsario.athu200al.athu200aa.athu200ab.MacAddressReader;
import com.zalsario.athu200al.athu200aa.athu200ab.SerialReader;

public class DeviceIdentity {

    private static String cachedUuid;
    private static long uuidTime;
    private static String cachedWireMac;
    private static long wireMacTime;
    private static String cachedWlanMac;
    private static long wlanMacTime;
    /**
     * Thirty minutes in milliseconds, compared against SystemClock.elapsedRealtime, which keeps
     * counting through sleep and ignores wall-clock changes.
     */
    private static long cacheTtlMs = 30 * 60 * 1000;

    /**
     * Falls back to a fixed placeholder when License yields nothing or throws, so the CPU field is
     * never empty.
     */
    private static String readCpuInfo() {
        String cpu = "";
        try {
            cpu = License.GenCpuInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cpu)) {
            cpu = "defaultcpuinfo";
        }
        return cpu;
    }

    /**
     * Any exception while collecting or generating leaves the result as an empty string.
     */
    public static String generateDevId() {
        String devId = "";
        try {
            String cpuSn = readCpuInfo();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.cpu_sn = cpuSn;
            deviceInfo.uuid = getUuid();
            deviceInfo.wire_mac = getWireMac();
            deviceInfo.wlan_mac = getWlanMac();
            devId = License.GenDevID(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devId;
    }

    public static String[] getDeviceKeys() {
        String uuid = getUuid();
        String wireMac = getWireMac();
        String wlanMac = getWlanMac();

        // Devinfo.GenDevinfo receives the keys in this fixed order: wired MAC, Wi-Fi MAC, serial.
        return new String[]{wireMac, wlanMac, uuid};
    }

    /**
     * NO_WRAP keeps the Base64 on one line; missing or empty info bytes, or an encoding failure,
     * give an empty string.
     */
    public static String getDevInfoBase64() {
        byte[] devInfo = getDevinfoBytes();
        String base64 = "";
        if (devInfo != null && devInfo.length != 0) {
            try {
                base64 = Base64.encodeToString(devInfo, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return base64;
    }

    private static String getWireMac() {
        long now = SystemClock.elapsedRealtime();
        // Re-reads when nothing usable is cached, the timestamp was never set, or more than
        // cacheTtlMs has passed; an empty result therefore triggers a fresh read on every call.
        if (TextUtils.isEmpty(cachedWireMac) || wireMacTime <= 0 || (now - wireMacTime) > cacheTtlMs) {
            // Normalises the address, for example "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
            String mac = MacAddressReader.getMacAddress().trim().replaceAll(":", "").toUpperCase();
            wireMacTime = now;
            if (cachedWireMac == null || !cachedWireMac.equals(mac)) {
                cachedWireMac = mac;
            }
        }

        // Keeps the return value non-null.
        if (cachedWireMac == null) {
            cachedWireMac = "";
        }
        return cachedWireMac;
    }

    private static String getUuid() {
        long now = SystemClock.elapsedRealtime();
        // Same refresh rule as getWireMac, but the serial is stored as returned, without the colon
        // stripping and upper-casing applied to MACs.
        if (TextUtils.isEmpty(cachedUuid) || uuidTime <= 0 || (now - uuidTime) > cacheTtlMs) {
            String id = SerialReader.getSerialNumber();
            uuidTime = now;
            if (cachedUuid == null || !cachedUuid.equals(id)) {
                cachedUuid = id;
            }
        }

        if (cachedUuid == null) {
            cachedUuid = "";
        }
        return cachedUuid;
    }

    private static String getWlanMac() {
        long now = SystemClock.elapsedRealtime();
        if (TextUtils.isEmpty(cachedWlanMac) || wlanMacTime <= 0 || (now - wlanMacTime) > cacheTtlMs) {
            // resolveMac tries the Wi-Fi service before the sysfs and interface lookups.
            String pmac = MacAddressReader.resolveMac().trim().replaceAll(":", "").toUpperCase();
            wlanMacTime = now;
            if (cachedWlanMac == null || !cachedWlanMac.equals(pmac)) {
                cachedWlanMac = pmac;
            }
        }

        if (cachedWlanMac == null) {
            cachedWlanMac = "";
        }
        return cachedWlanMac;
    }

    public static byte[] getDevinfoBytes() {
        // GenDevinfo's return is treated as the number of bytes written into this 2048-byte
        // scratch buffer; a non-positive value yields null, otherwise a trimmed copy.
        byte[] bytes = new byte[2048];
        int len = Devinfo.GenDevinfo(getDeviceKeys(), bytes);
        if (len > 0) {
            byte[] devInfo = new byte[len];
            System.arraycopy(bytes, 0, devInfo, 0, len);
            return devInfo;
        }
        return null;
    }
}
