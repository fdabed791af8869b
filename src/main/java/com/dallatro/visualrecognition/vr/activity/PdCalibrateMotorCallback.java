/*
 * Motor callback that records target, current and image values in the activity's shared four-value
 * holder. For target and current reports it also posts a main-thread updater that redraws the
 * views from those values.
 */
package com.dallatro.visualrecognition.vr.activity;

import com.zalsario.device.control.motor.OnMotorCallback;

class PdCalibrateMotorCallback implements OnMotorCallback {

    final PdCalibrateActivity activity;
    /**
     * Both start at -1, so the updaters leave out a line until its first report.
     */
    int targetPd;
    int currentPd;
    /**
     * Reused by both updaters, which clear it on each run.
     */
    StringBuilder textBuilder;

    PdCalibrateMotorCallback(PdCalibrateActivity activity) {
        this.activity = activity;
        targetPd = -1;
        currentPd = -1;
        textBuilder = new StringBuilder();
    }

    @Override
    public void onMoveTo(int pd) {
        targetPd = pd;
        activity.pdValues.setFirstValue(pd);
        activity.runOnMainThread(new MoveToUpdater(this));
    }


    @Override
    public void onCurrentPd(int pd) {
        currentPd = pd;
        activity.pdValues.setSecondValue(pd);
        activity.runOnMainThread(new CurrentPdUpdater(this, pd));
    }

    @Override
    public void onImagePd(int p1, int p2) {
        // Stored only; these values reach the views with the next target or current report.
        activity.pdValues.setThirdValue(p1);
        activity.pdValues.setFourthValue(p2);
    }

    @Override
    public void onMoveCompleted() {
    }
}
