package com.zalsario.athu200ae.athu200ac;

import com.zalsario.eyedetect.entity.athu200ab;

/**
 * Single-method eye detection contract; EyeDetectorProvider supplies the shared instance.
 */
public interface EyeDetector {

    athu200ab eyeDetect(com.zalsario.eyedetect.entity.athu200aa image);
}
