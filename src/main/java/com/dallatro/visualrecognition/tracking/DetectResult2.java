package com.dallatro.visualrecognition.tracking;

import com.dallatro.visualrecognition.nativejni.PicodetDetection;

/**
 * A face region of a frame for the logo / red-blue hat detector: crop (x, y, width, height) in frame pixels,
 * eye centres, the face's attention, and what the detector found there (resultType: -1 not evaluated, 0
 * nothing, else the height of the object found).
 */
public class DetectResult2 {
    public int x, y, width, height;
    public float leftX, leftY, rightX, rightY;
    public int attentionState;
    public int resultType = -1;
    public PicodetDetection[] detections;
}
