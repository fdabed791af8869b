/*
 * Emptiness test for any CharSequence, with null counted as empty.
 */
package com.dallatro.androidtounity.utils;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
