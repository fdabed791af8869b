/*
 * Lists the permitted kernel sizes; getValue returns each one's integer width: 3, 5, 9 or 25.
 */
package com.dallatro.visualrecognition.config;

public enum  KernelSize {

    COUNT_3(3),
    COUNT_5(5),
    COUNT_9(9),
    COUNT_25(25);


    private int value;
    KernelSize(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
