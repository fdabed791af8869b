/*
 * Static conversions between hex text, byte arrays and strings, used by the serial port code to
 * send hex strings and log outgoing bytes.
 */
package com.zalsario.serialport.util;

import android.text.TextUtils;

/**
 * hex 相关工具类
 */
public class HexUtil {


    /**
     * 字符转字节
     */
    public static byte hexToByte(String hex) {
        // Parses base 16 then truncates to a byte, so "FF" yields -1; non-hex text throws
        // NumberFormatException.
        return (byte) Integer.parseInt(hex, 16);
    }


    /**
     * 十六进制字符串转binary
     *
     * @param src 16进制字符串
     */
    public static byte[] hexStringToBytes(String src) {
        int len = src.length();
        byte[] result;
        // An odd length gets a leading zero so every pair is complete: "ABC" becomes "0ABC" and
        // yields 0x0A, 0xBC.
        if (lowBit(len) == 1) {
            len = len + 1;
            result = new byte[len / 2];
            src = "0" + src;
        } else {
            result = new byte[len / 2];
        }
        int j = 0;
        for (int i = 0; i < len; i += 2) {
            result[j] = hexToByte(src.substring(i, i + 2));
            j++;
        }
        return result;
    }


    public static String hexToString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Each pair is high digit times 16 plus low digit; an odd trailing character is dropped.
        byte[] hex2byte = new byte[str.length() / 2];
        for (int i = 0; i < hex2byte.length; i++) {
            hex2byte[i] = (byte) (Integer.parseInt(str.substring(i * 2, i * 2 + 1), 16) * 16 + Integer.parseInt(str.substring(i * 2 + 1, i * 2 + 2), 16));
        }
        return new String(hex2byte);
    }


    public static String stringToHex(String str) {
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // Digits are not padded, so a newline gives "a" while 'A' gives "41".
            sBuilder.append(Integer.toHexString(str.charAt(i)));
        }
        return sBuilder.toString();

    }

    /**
     * 字节转16进制
     */
    public static String byteToHex(Byte data) {
        return String.format("%02x", data).toUpperCase();
    }


    /**
     * byte数组转换为 hex string
     */
    public static String bytesToHex(byte[] bytes) {
        // Every byte is followed by a space, the last included: {0x0A, 0xFF} gives "0A FF ".
        if (bytes == null || bytes.length == 0) return "";
        StringBuilder sBuilder = new StringBuilder();
        for (byte data : bytes) {
            sBuilder.append(byteToHex(data));
            sBuilder.append(" ");
        }
        return sBuilder.toString();
    }

    /**
     * byte数组转换为 hex string
     */
    public static String bytesToHex(byte[] bytes, int start, int end) {
        StringBuilder sBuilder = new StringBuilder();
        // end is exclusive and digits are not separated.
        for (int i = start; i < end; i++) {
            sBuilder.append(byteToHex(bytes[i]));
        }
        return sBuilder.toString();
    }


    /**
     * 获取最低位
     */
    public static int lowBit(int a) {
        return a & 1;
    }
}
