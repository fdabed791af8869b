package com.zalsario.hu200.callback;

import android.graphics.PointF;

import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.GazeTrackingCallback;
import com.zalsario.gazetracker.vr.entity.GazeEyeInfo;

/**
 * Public name for GazeTrackingCallback. It delivers a gaze point with both eyes, or an error code.
 */
public interface OnGazeTrackingPredictCallback extends GazeTrackingCallback {
    @Override
    void onGazeTrackingAbnormality(int error);

    @Override
    void onGazeTrackingData(PointF pointF, GazeEyeInfo leftEye, GazeEyeInfo rightEye);
}
