/*
 * Runs one calibration step for an image pair. If the tracker is still CALIBRATING, the pair
 * becomes tracking input and goes to the wrapper's getTrackingData. The result is passed to
 * GazeTrackingImpl.notifyCalibrateData with this task's sequence and code. That call sits in
 * finally, so it fires on every run, with a null result when calibration has ended or the wrapper
 * throws.
 */
package com.zalsario.module.vr.fun.gazetracking.atet1gtaa;

import com.zalsario.athu200ah.athu200aa.athu200ad.GazeTrackerWrapper;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.gazetracker.vr.entity.CalibrateEyeResult;
import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;

class GazeCalibrationRunnable implements Runnable {

    final GazeTrackingImpl tracker;
    final GazeTrackerWrapper callback;
    final IrImage firstImage;
    final IrImage secondImage;

    final long sequence;

    final int code;

    GazeCalibrationRunnable(GazeTrackingImpl tracker, IrImage firstImage, IrImage secondImage, GazeTrackerWrapper callback, long sequence, int code) {
        this.tracker = tracker;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.callback = callback;
        this.sequence = sequence;
        this.code = code;
    }

    @Override
    public void run() {
        CalibrateEyeResult result = null;
        try {
            // Calibration is no longer running: drop the images and report an empty result
            if (tracker.getGazeTrackingState() != GazeTrackingState.CALIBRATING) {
                // Only this early-exit path recycles the images. On the calibrating path they are
                // passed to createTrackingInput and are not recycled in this class.
                if (firstImage != null) {
                    firstImage.recycle();
                }
                if (secondImage != null) {
                    secondImage.recycle();
                }
                return;
            }
            result = callback.getTrackingData(GazeTrackingImpl.createTrackingInput(tracker, firstImage, secondImage));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GazeTrackingImpl.notifyCalibrateData(tracker, sequence, code, result);
        }
    }
}
