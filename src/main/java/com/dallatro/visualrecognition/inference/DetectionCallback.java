package com.dallatro.visualrecognition.inference;

/**
 * What the inference managers report: process hands a camera frame to the listener for face detection,
 * finish reports a detector's result (modelId 0 logo, 1 red-blue hat).
 */
public interface DetectionCallback {
    int process(int modelId, ImageBuffer buffer);

    int finish(int modelId, int result);
}
