/*
 * Finds the MAC address of eth0 or wlan0 by trying Android sources in turn: the Wi-Fi service
 * (wlan0 only), the sysfs address file, and the java.net NetworkInterface list. Each reader
 * returns an upper-cased address, or an empty string when its source is absent, fails, or reports
 * 02:00:00:00:00:00, the placeholder Android gives when the real address is withheld.
 * getMacAddress and resolveMac combine these readers into the wired and Wi-Fi lookups.
 */
package com.zalsario.athu200al.athu200aa.athu200ab;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

public class MacAddressReader {
    private static int TYPE_WLAN = 1;
    private static int TYPE_ETH = 2;

    /**
     * Any type other than TYPE_WLAN selects eth0; only the first line of
     * /sys/class/net/<iface>/address is read, and a missing file, read error or null line gives
     * "".
     */
    private static String readMacFromFile(int type) {
        try {
            String path = "";
            if (type == TYPE_WLAN) {
                path = "wlan0";
            } else {
                path = "eth0";
            }

            if (TextUtils.isEmpty(path)) {
                return "";
            }
            path = "/sys/class/net/" + path + "/address";
            File file = new File(path);
            if (!file.exists()) {
                return "";
            }
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String mac = bufferedReader.readLine();
            try {
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mac == null) {
                return "";
            }

            // Placeholder value reported when the real hardware address is hidden, so it is
            // treated as unknown.
            if (mac.equals("02:00:00:00:00:00")) {
                return "";
            }
            return mac.toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Scans every interface for a case-insensitive name match and returns the first match with a
     * non-empty hardware address.
     */
    private static String readMacFromInterfaces(int type) {
        try {
            String name = "";
            if (type == TYPE_WLAN) {
                name = "wlan0";
            } else {
                name = "eth0";
            }

            if (TextUtils.isEmpty(name)) {
                return "";
            }
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }

            for (NetworkInterface intf : Collections.list(interfaces)) {
                if (!name.equalsIgnoreCase(intf.getName())) {
                    continue;
                }
                byte[] macAddress = intf.getHardwareAddress();
                if (macAddress == null || macAddress.length == 0) {
                    continue;
                }

                StringBuilder stringBuilder = new StringBuilder();
                for (byte b : macAddress) {
                    // %X prints a negative byte as its unsigned value, so each byte becomes two
                    // hex digits and a colon, e.g. {0x0A, (byte)0xFF} gives "0A:FF:" before the
                    // trailing colon is removed.
                    stringBuilder.append(String.format("%02X:", b));
                }

                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }

                String result = stringBuilder.toString();
                if (result.equals("02:00:00:00:00:00")) {
                    return "";
                }
                return result.toUpperCase(Locale.ENGLISH);
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Switches Wi-Fi on if it is off so the connection info can be read, then switches it back
     * off; any exception, such as a missing permission, gives "".
     */
    private static String readWifiMac() {
        try {
            WifiManager wifi = (WifiManager) com.zalsario.athu200ab.AppContext.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnabled = wifi.isWifiEnabled();
            if (!wifiEnabled) {
                wifi.setWifiEnabled(true);
            }
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                return "";
            }
            String wifiMac = info.getMacAddress();
            if (!wifiEnabled) {
                wifi.setWifiEnabled(false);
            }

            if (wifiMac == null) {
                return "";
            }

            if (wifiMac.equals("02:00:00:00:00:00")) {
                return "";
            }

            return wifiMac.toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Wired address: the sysfs file first, the interface list only if the file gave nothing.
     */
    public static String getMacAddress() {
        String mac = readMacFromFile(TYPE_ETH);
        if (TextUtils.isEmpty(mac)) {
            mac = readMacFromInterfaces(TYPE_ETH);
        }
        return mac;
    }

    public static String resolveMac() {
        String mac = readWifiMac();
        if (TextUtils.isEmpty(mac)) {
            String macFromFile = readMacFromFile(TYPE_WLAN);
            String macFromInterface = readMacFromInterfaces(TYPE_WLAN);
            int sdkVersion = Build.VERSION.SDK_INT;
            // On Android 9 (P) and later the file and interface values must agree, so a mismatch
            // leaves "" and two empty values also give ""; before P the file value wins and the
            // interface value is only a fallback.
            if (sdkVersion >= Build.VERSION_CODES.P) {
                if (macFromFile.equalsIgnoreCase(macFromInterface)) {
                    mac = macFromFile;
                }
            } else {
                if (TextUtils.isEmpty(macFromFile)) {
                    mac = macFromInterface;
                } else {
                    mac = macFromFile;
                }
            }
        }

        return mac;
    }
}
