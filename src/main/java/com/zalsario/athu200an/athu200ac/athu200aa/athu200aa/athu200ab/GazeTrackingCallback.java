/*
 * Receives gaze tracking output, either an integer error code or a gaze point with detailed
 * per-eye data.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab;

import android.graphics.PointF;

import com.zalsario.gazetracker.vr.entity.GazeEyeInfo;

public interface GazeTrackingCallback {

    // 眼动算法异常
    void onGazeTrackingAbnormality(int errorCode);

    // 返回注视点坐标和每只眼睛详细信息
    void onGazeTrackingData(PointF gazePoint, GazeEyeInfo leftEye, GazeEyeInfo rightEye);
}
