/*
 * Single-method interface that turns a FrameBuffer into an EyeDetectResult.
 */
package com.zalsario.athu200ae.athu200ac;

import com.zalsario.eyedetect.entity.EyeDetectResult;
import com.zalsario.eyedetect.entity.FrameBuffer;

public interface EyeDetector {

    EyeDetectResult eyeDetect(FrameBuffer image);
}
