/*
 * Stores four int values. The third and fourth setters also record when they were set.
 */
package com.dallatro.visualrecognition.gaze;

import android.os.SystemClock;

public class FourValueHolder {
    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private int fourthValue;
    private long thirdUpdateTime;
    private long fourthUpdateTime;

    public int getSecondValue() {
        return this.secondValue;
    }

    public void setFourthValue(int value) {
        this.fourthValue = value;
        this.fourthUpdateTime = SystemClock.elapsedRealtime();
    }

    public int getFirstValue() {
        return this.firstValue;
    }

    public void setSecondValue(int value) {
        this.secondValue = value;
    }

    /**
     * -1 marks each value as unset. The fields start at 0 until reset runs, and the timestamps are
     * left as they are.
     */
    public void reset() {
        this.firstValue = -1;
        this.secondValue = -1;
        this.thirdValue = -1;
        this.fourthValue = -1;
    }

    public void setThirdValue(int value) {
        this.thirdValue = value;
        this.thirdUpdateTime = SystemClock.elapsedRealtime();
    }

    public void setFirstValue(int value) {
        this.firstValue = value;
    }
}
