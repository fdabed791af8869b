package com.zalsario.module.bean;

/**
 * Image width and height in pixels, without frame rate (see ResolutionFps for that).
 */
public class Resolution {

    private final int width;

    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "Resolution{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
