/*
 * Reports calibration progress to the caller. It receives per-point completion with the point's
 * index and coordinates, per-point left and right eye data, and eye reference range updates. It
 * also gets integer error codes for abnormalities and a final Result when calibration completes.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab;

import com.zalsario.data.result.Result;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeInfo;
import com.zalsario.module.vr.fun.gazetracking.bean.EyeReferenceRange;

public interface CalibrateCallback {

    // 标定完成
    void onCalibrateCompleted(Result result);

    // 标定过程异常
    void onCalibrateAbnormality(int errorCode);

    // 每完成一个点标定回调该点坐标
    void onCalibratePointCompleted(int index, int x, int y);

    // 每个点标定过程中的一些数据值
    void onCalibrateEyeData(CalibrateEyeInfo leftEyeCalibrateEyeInfo, CalibrateEyeInfo rightEyeCalibrateEyeInfo);

    // 每个点标定过程中的一些眼睛3D数据判定范围
    void onCalibrateEyeReferenceRangeChanged(EyeReferenceRange eyeReferenceRange);
}
