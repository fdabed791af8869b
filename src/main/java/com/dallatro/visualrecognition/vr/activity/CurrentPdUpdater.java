/*
 * Runs on the main thread after the motor reports its current value. It pushes the shared
 * four-value holder to the eye view and to the presentation, puts the reported value into the
 * input field, and rebuilds the info text from the callback's target and current values.
 */
package com.dallatro.visualrecognition.vr.activity;

import android.view.View;

import com.dallatro.visualrecognition.vr.view.EyePosCalibrationView;

class CurrentPdUpdater implements Runnable{
    final PdCalibrateMotorCallback callback;
    final int pd;

    CurrentPdUpdater(PdCalibrateMotorCallback callback, int pd){
        this.callback = callback;
        this.pd = pd;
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
        // Each report replaces anything typed into the field with the reported value.
        callback.activity.binding.etPd.setText(String.valueOf(pd));

        callback.textBuilder.setLength(0);
        if (callback.targetPd >= 0) {
            // Integer division drops the last digit before the unit label, so 634 is shown as 63.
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
