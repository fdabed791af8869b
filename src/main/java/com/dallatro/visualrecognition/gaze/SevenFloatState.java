/*
 * Holds seven float values and the time of the most recent set on any of them. isValid needs the
 * first four values to be positive and the latest set to be under 150 ms old. When the check
 * fails, it also calls reset, so one failed check clears the state for every later read.
 */
package com.dallatro.visualrecognition.gaze;

import android.os.SystemClock;

public class SevenFloatState {
    private float firstValue;
    private float secondValue;
    private float thirdValue;
    private float fourthValue;
    private float fifthValue = 0.0f;
    private float sixthValue = 0.0f;
    private float seventhValue = 0.0f;
    /**
     * One stamp covers all seven fields, so setting any single value keeps the whole state fresh.
     */
    private long updateTime;

    private void refreshTime() {
        this.updateTime = SystemClock.elapsedRealtime();
    }

    public float getSecondValue() {
        return this.secondValue;
    }

    public void setSecondValue(float value) {
        this.secondValue = value;
        refreshTime();
    }

    public float getFirstValue() {
        return this.firstValue;
    }

    public void setFirstValue(float value) {
        this.firstValue = value;
        refreshTime();
    }

    public float getSeventhValue() {
        return this.seventhValue;
    }

    public void setSeventhValue(float value) {
        this.seventhValue = value;
        refreshTime();
    }

    public float getThirdValue() {
        return this.thirdValue;
    }

    public void setThirdValue(float value) {
        this.thirdValue = value;
        refreshTime();
    }

    public float getFourthValue() {
        return this.fourthValue;
    }

    public void setFourthValue(float value) {
        this.fourthValue = value;
        refreshTime();
    }

    public float getSixthValue() {
        return this.sixthValue;
    }

    public void setSixthValue(float value) {
        this.sixthValue = value;
        refreshTime();
    }

    public float getFifthValue() {
        return this.fifthValue;
    }

    public void setFifthValue(float value) {
        this.fifthValue = value;
        refreshTime();
    }

    public boolean isValid() {
        boolean isValid = true;
        // Only the first four values take part. The fifth to seventh may hold anything.
        if (firstValue <= 0 || secondValue <= 0 || thirdValue <= 0 || fourthValue <= 0) {
            isValid = false;
        }
        if ((SystemClock.elapsedRealtime() - updateTime) >= 150) {
            isValid = false;
        }
        // So isValid changes state: after a false result, the getters return the reset values
        // until new ones are set.
        if (!isValid) reset();
        return isValid;
    }

    /**
     * Third and fourth go to -1 and the rest to 0. All four checked values end non-positive, so a
     * reset state fails isValid until each is set above zero. The timestamp is left unchanged.
     */
    public void reset() {
        this.firstValue = 0;
        this.secondValue = 0;
        this.thirdValue = -1;
        this.fourthValue = -1;
        this.fifthValue = 0;
        this.sixthValue = 0;
        this.seventhValue = 0;
    }
}
