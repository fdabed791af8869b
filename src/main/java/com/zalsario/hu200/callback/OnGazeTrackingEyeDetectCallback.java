package com.zalsario.hu200.callback;

import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.EyeDetectCallback;
import com.zalsario.gazetracker.vr.entity.ImageFramePair;

/**
 * Re-declares onEyeDetect from EyeDetectCallback under a public interface name.
 */
public interface OnGazeTrackingEyeDetectCallback extends EyeDetectCallback {
    @Override
    void onEyeDetect(ImageFramePair form);
}
