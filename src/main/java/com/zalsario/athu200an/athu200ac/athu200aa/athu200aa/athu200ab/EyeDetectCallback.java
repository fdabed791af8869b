/*
 * Receives eye detection output as one ImageFramePair per call.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab;

import com.zalsario.gazetracker.vr.entity.ImageFramePair;

public interface EyeDetectCallback {

    void onEyeDetect(ImageFramePair eyeInfo);
}
