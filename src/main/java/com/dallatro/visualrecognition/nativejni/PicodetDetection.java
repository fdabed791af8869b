package com.dallatro.visualrecognition.nativejni;

/**
 * One object found by {@link OpencvNative#processPicodet}: box in pixels of the image given, label index in the
 * model's label list, and probability.
 */
public class PicodetDetection {
    public int x, y, w, h;
    public int label;
    public float prob;
}
