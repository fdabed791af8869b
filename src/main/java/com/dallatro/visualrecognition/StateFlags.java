/*
 * Holds three mutable bit-flag ints: none is 0, first 1, second 2.
 */
package com.dallatro.visualrecognition;

public class StateFlags {
    public static int stateFirst = 0x01;
    public static int stateSecond = 0x02;
    public static int stateNone = 0x00;
}
