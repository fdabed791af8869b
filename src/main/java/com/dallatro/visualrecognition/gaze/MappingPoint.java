/*
 * Holds a mapped screen point, its angle and an in-position flag, stamped with the time of each
 * update. isValid requires x and y in (0, 1] and, while expiry is on, an update less than 150 ms
 * old. reset writes -1 coordinates, so a reset point is invalid.
 */
package com.dallatro.visualrecognition.gaze;

import android.os.SystemClock;

public class MappingPoint {
    private boolean inPosition = false;
    private boolean isExpireEnable = true;
    private float angle = 0.0f;
    // 点位在显示屏中的百分比
    private float x = -1.0f;
    // 点位在显示屏中的百分比
    private float y = -1.0f;
    private long updateTime;

    private void refreshTime() {
        updateTime = SystemClock.elapsedRealtime();
    }

    public float getAngle() {
        return this.angle;
    }

    /**
     * All four values and the timestamp change in one call, so the fields come from the same
     * update.
     */
    public void update(float x, float y, float angle, boolean isInPosition) {
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.inPosition = isInPosition;
        refreshTime();
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public boolean isValid() {
        // Example: x 0.25 and y 0.8 updated 100 ms ago are valid. 200 ms later they are not,
        // though the values still read back.
        if (this.x <= 0 || this.y <= 0 || this.x > 1 || this.y > 1) return false;
        if (!isExpireEnable) return true;
        return SystemClock.elapsedRealtime() - updateTime < 150;
    }

    public boolean isInPosition() {
        return this.inPosition;
    }

    public void onRelease() {
    }

    public void reset() {
        update(-1, -1, 0, false);
    }

    @Override
    public String toString() {
        return "MappingPoint{" +
                "x=" + x +
                ", y=" + y +
                ", angle=" + angle +
                ", isInPosition=" + inPosition +
                ", isExpireEnable=" + isExpireEnable +
                ", updateTime=" + updateTime +
                '}';
    }
}
