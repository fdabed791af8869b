package com.dallatro.visualrecognition.nativejni;

import android.graphics.Rect;

/**
 * One face found by {@link OpencvNative#process}: box and eye centres in frame pixels, and attention
 * (1 attentive, 0 distracted). rect is left for the caller, which stores the box in view coordinates there.
 */
public class PaddleFaceInfo {
    public float x, y, width, height;
    public float leftX, leftY, rightX, rightY;
    public int attention;
    public Rect rect;
}
