package com.zalsario.hu200.callback;

import com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab.CalibrateCallback;
import com.zalsario.data.result.Result;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeInfo;
import com.zalsario.module.vr.fun.gazetracking.bean.EyeReferenceRange;

/**
 * Public name for the CalibrateCallback calibration callbacks. Each method re-declares an inherited one
 * and adds no behaviour.
 */
public interface OnGazeTrackingCalibrateCallback extends CalibrateCallback {
    @Override
    void onCalibrateAbnormality(int errCode);

    @Override
    void onCalibrateCompleted(Result result);

    @Override
    void onCalibrateEyeData(CalibrateEyeInfo leftEye, CalibrateEyeInfo rightEye);

    @Override
    void onCalibrateEyeReferenceRangeChanged(EyeReferenceRange eyeReferenceRange);

    @Override
    void onCalibratePointCompleted(int point, int width, int snapStatus);
}
