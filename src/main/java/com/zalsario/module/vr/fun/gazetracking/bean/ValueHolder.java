/*
 * Mutable holder for an int and a separate long. The setValue overloads choose the field by
 * argument type, so setValue(5L) changes only longValue.
 */
package com.zalsario.module.vr.fun.gazetracking.bean;

/**
 * 值持有者
 */
public class ValueHolder {
    private int value;
    private long longValue = 0;

    public int getValue(){
        return value;
    }
    public long getLongValue(){
        return longValue;
    }


    public void setValue(int value) {
        this.value = value;
    }

    public void setValue(long value) {
        this.longValue = value;
    }
}
