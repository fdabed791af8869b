/*
 * Lists four merge modes, each carrying an integer code from 0 to 3 that getValue returns.
 */
package com.dallatro.visualrecognition.config;

public enum MergeMode {
    LEFT(0),
    RIGHT(1),
    DOUBLE(2),
    MERGE(3);

    private int value;

    MergeMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
