package com.dallatro.visualrecognition.inference;

/**
 * A YUV frame and the area to crop from it, queued for AiServerManager's worker.
 */
public class FrameTask {
    public ImageBuffer buffer;
    public int cropX, cropY, cropWidth, cropHeight;
    public int flags;
}
