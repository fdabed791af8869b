package com.zalsario.hu200.callback;

import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.athu200ab;
import com.zalsario.gazetracker.vr.entity.athu200af;

/**
 * Re-declares onEyeDetect from athu200ab under a public interface name.
 */
public interface OnGazeTrackingEyeDetectCallback extends athu200ab {
    @Override
    void onEyeDetect(athu200af form);
}
