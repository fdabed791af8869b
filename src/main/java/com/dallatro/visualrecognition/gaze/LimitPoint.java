/*
 * A mutable record of an indexed point with x and y coordinates, an angle, an allowed distance and
 * an allowed angle. Index, x and y default to -1 and the other three to 0. reset restores exactly
 * those defaults. onRelease does nothing.
 */
package com.dallatro.visualrecognition.gaze;

public class LimitPoint {
    private int index = -1;
    private float x = -1.0f;
    private float y = -1.0f;
    private float angle = 0.0f;
    private float allowDistance = 0.0f;
    private float allowAngle = 0.0f;

    public float getAllowAngle() {
        return this.allowAngle;
    }

    public void setAllowAngle(float angle) {
        this.allowAngle = angle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getAllowDistance() {
        return this.allowDistance;
    }

    public void setAllowDistance(float distance) {
        this.allowDistance = distance;
    }

    public float getAngle() {
        return this.angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getIndex() {
        return this.index;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return this.x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return this.y;
    }

    public void onRelease() {
    }

    /**
     * Matches the field initialisers, so a reset point holds the same values as a newly built one.
     */
    public void reset() {
        this.index = -1;
        this.x = -1;
        this.y = -1;
        this.angle = 0;
        this.allowDistance = 0;
        this.allowAngle = 0;
    }

    @Override
    public String toString() {
        return "LimitPoint{" +
                "index=" + index +
                ", x=" + x +
                ", y=" + y +
                ", angle=" + angle +
                ", allowDistance=" + allowDistance +
                ", allowAngle=" + allowAngle +
                '}';
    }
}
