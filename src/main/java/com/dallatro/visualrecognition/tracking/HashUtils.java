package com.dallatro.visualrecognition.tracking;

import com.dallatro.androidtounity.utils.MD5Util;

public class HashUtils {

    /**
     * @return the MD5 of the text as 32 lower-case hex digits
     */
    public static String hash(String text) {
        return MD5Util.getMD5String(text);
    }
}
