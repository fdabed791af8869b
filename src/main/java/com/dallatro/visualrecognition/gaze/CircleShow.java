/*
 * Holds a circle's position and radius with the time of its last update. isVisible requires x and
 * y in (0, 1], a positive radius and, while expiry is on, an update less than 150 ms old. reset
 * stores -1 for all three, so a reset circle is hidden.
 */
package com.dallatro.visualrecognition.gaze;

import android.os.SystemClock;

public class CircleShow {
    private boolean isExpireEnable = true;
    private float x;
    private float y;
    private float radius;
    private long updateTime;

    private void refreshTime() {
        this.updateTime = SystemClock.elapsedRealtime();
    }

    public float getRadius() {
        return radius;
    }

    public void setExpireEnable(boolean enable) {
        isExpireEnable = enable;
    }

    public void update(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        refreshTime();
    }

    public float getPointX() {
        return x;
    }

    public float getPointY() {
        return this.y;
    }

    public boolean isVisible() {
        // Coordinates are fractions. Example: x 0.5, y 1.0 and radius 10, updated 100 ms ago, is
        // visible. x 0 or x 1.2 is not.
        if (this.x <= 0 || this.y <= 0 || this.x > 1 || this.y > 1) return false;
        if (radius <= 0) return false;
        if (!isExpireEnable) return true;
        return SystemClock.elapsedRealtime() - updateTime < 150;
    }

    public void onRelease() {
    }

    public void reset() {
        update(-1, -1, -1);
    }

    @Override
    public String toString() {
        return "CircleShow{" +
                "x=" + x +
                ", y=" + y +
                ", radius=" + radius +
                ", isExpireEnable=" + isExpireEnable +
                ", updateTime=" + updateTime +
                '}';
    }
}
