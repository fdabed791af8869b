/*
 * Holds one public static byte array shared across the process; it is null until some code assigns
 * it and can be replaced at any time.
 */
package com.zalsario.gazetracker.vr.constant;

public class ByteConstants {

    public static byte[] bytes;
}
