/*
 * Describes a detected target by a point, a bounding rect and the frame size it came from. Every
 * setter refreshes one shared timestamp. isValid checks the frame size, that a point or rect is
 * present, and freshness within 150 ms, and resets all fields when any check fails.
 */
package com.dallatro.visualrecognition.gaze;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

public class TargetState {
    /**
     * Final and changed in place. Each setter updates one coordinate, so the point and rect start
     * at -1 meaning unset.
     */
    private final PointF point = new PointF(-1.0f, -1.0f);
    private final RectF rect = new RectF(-1.0f, -1.0f, -1.0f, -1.0f);
    private float frameWidth;
    private float frameHeight;
    private long updateTime;

    private void refreshTime() {
        this.updateTime = SystemClock.elapsedRealtime();
    }

    public float getBottom() {
        return this.rect.bottom;
    }

    public void setBottom(float bottom) {
        this.rect.bottom = bottom;
        refreshTime();
    }

    public float getCenterX() {
        return this.rect.centerX();
    }

    public void setLeft(float left) {
        this.rect.left = left;
        refreshTime();
    }

    public float getCenterY() {
        return this.rect.centerY();
    }

    public void setRight(float right) {
        this.rect.right = right;
        refreshTime();
    }

    public float getLeft() {
        return this.rect.left;
    }

    public void setTop(float top) {
        this.rect.top = top;
        refreshTime();
    }

    public float getRight() {
        return this.rect.right;
    }

    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
        refreshTime();
    }

    public float getTop() {
        return this.rect.top;
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
        refreshTime();
    }

    public float getFrameHeight() {
        return this.frameHeight;
    }

    public void setPointX(float pointX) {
        this.point.x = pointX;
        refreshTime();
    }

    public float getFrameWidth() {
        return this.frameWidth;
    }

    public void setPointY(float pointY) {
        this.point.y = pointY;
        refreshTime();
    }

    public float getPointX() {
        return this.point.x;
    }

    public float getPointY() {
        return this.point.y;
    }

    public boolean isValid() {
        boolean isValid = true;
        if (frameWidth <= 0 || frameHeight <= 0) {
            isValid = false;
        } else if ((point.x <= 0 || point.y <= 0) && (rect.width() == 0 || rect.height() < 0)) {
            isValid = false;
        }
        if ((SystemClock.elapsedRealtime() - updateTime) >= 150) {
            isValid = false;
        }
        if (!isValid) reset();
        return isValid;
    }

    /**
     * RectF.isEmpty is true when left >= right or top >= bottom, which covers both the initial -1
     * rect and the zeros left by reset.
     */
    public boolean hasRect() {
        return !this.rect.isEmpty();
    }

    /**
     * Zero coordinates count as present here, while isValid needs them above zero.
     */
    public boolean hasPoint() {
        return point.x >= 0 && point.y >= 0;
    }

    /**
     * Zero frame sizes keep the state invalid until both sizes are set again. The timestamp is not
     * touched.
     */
    public void reset() {
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.point.set(-1.0f, -1.0f);
        this.rect.setEmpty();
    }
}
