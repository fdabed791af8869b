/*
 * Main-thread refresh run after the motor reports a new target. It does the same eye view,
 * presentation and info-text update as the current-value updater, but leaves the input field
 * untouched.
 */
package com.dallatro.visualrecognition.vr.activity;

import android.view.View;

import com.dallatro.visualrecognition.vr.view.EyePosCalibrationView;

class MoveToUpdater implements Runnable{
    final PdCalibrateMotorCallback callback;

    MoveToUpdater(PdCalibrateMotorCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        View view = callback.activity.getEyeView();
        EyePosCalibrationView childView = null;
        if (view instanceof EyePosCalibrationView) {
            childView = (EyePosCalibrationView) view;
        }
        if (childView != null) {
            childView.setDistanceInfo(callback.activity.pdValues);
        }
        if (callback.activity.presentation != null) {
            callback.activity.presentation.addPoint(callback.activity.pdValues);
        }
        callback.textBuilder.setLength(0);
        // A value of -1, the callback's starting state, means nothing has been reported yet, so
        // that line is left out. The newline below is added only when the target line was written
        // first.
        if (callback.targetPd >= 0) {
            callback.textBuilder.append("目标瞳距:").append(callback.targetPd / 10).append("mm");
        }
        if (callback.currentPd >= 0) {
            if (callback.textBuilder.length() > 0) {
                callback.textBuilder.append("\n");
            }
            callback.textBuilder.append("当前电机瞳距:").append(callback.currentPd / 10).append("mm");
        }
        callback.activity.binding.tvPdInfo.setText(callback.textBuilder);
    }
}
