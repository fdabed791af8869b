package com.dallatro.visualrecognition.inference;

import com.dallatro.visualrecognition.tracking.DetectResult2;

/**
 * A frame (RGB) and the face regions found in it, queued for the logo / red-blue hat detector.
 */
public class DetectTask {
    public ImageBuffer image;
    public DetectResult2[] results;
    public int status;
}
