package com.dallatro.visualrecognition.gaze;

/**
 * One person's match scores: the combined score, the person's name and each eye's score.
 */
public class CaptureRecord {
    public float score;
    public String label;
    public float leftValue;
    public float rightValue;

    public CaptureRecord(float score, String label, float leftValue, float rightValue) {
        this.score = score;
        this.label = label;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
    }
}
