/*
 * Hashes text to its MD5 digest in hex form.
 */
package com.dallatro.androidtounity.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * MD5 of the text's UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String getMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and prints the signed byte as unsigned: 0x0f gives "0f",
                // -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
