/*
 * Null-safe equality and boxed copies of primitive arrays.
 */
package com.dallatro.androidtounity.utils;

public class ObjectUtils {

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean isEquals(Object actual, Object expected) {
        // Only actual's equals is consulted, so the answer follows actual's rules when the two
        // types disagree.
        return actual == null ? expected == null : actual.equals(expected);
    }

    /**
     * Boxes each element into a new array of equal length; a null source throws
     * NullPointerException.
     */
    public static Integer[] transformIntArray(int[] source) {
        Integer[] destin = new Integer[source.length];
        for (int i = 0; i < source.length; i++) {
            destin[i] = source[i];
        }
        return destin;
    }

    /**
     * Same as transformIntArray, for long values.
     */
    public static Long[] transformLongArray(long[] source) {
        Long[] destin = new Long[source.length];
        for (int i = 0; i < source.length; i++) {
            destin[i] = source[i];
        }
        return destin;
    }
}
