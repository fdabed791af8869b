/*
 * Mutable holder for one string and two boolean flags, which start as null, false and false. Each
 * setter replaces one value with no checks or side effects.
 */
package com.zalsario.gazetracker.vr.config;

public class GazeSettings {

    public String getText() {
        return text;
    }

    public void setFlagOne(boolean mFlagOne) {
        this.mFlagOne = mFlagOne;
    }

    public boolean isFlagOne() {
        return mFlagOne;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFlagTwo() {
        return mFlagTwo;
    }

    public void setFlagTwo(boolean mFlagTwo) {
        this.mFlagTwo = mFlagTwo;
    }

    /**
     * 字符串数据
     */
    private String text = null;

    /**
     * 标识数据1
     */
    private boolean mFlagOne = false;

    /**
     * 标识数据2
     */
    private boolean mFlagTwo = false;
}
