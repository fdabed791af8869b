/*
 * Runs eye detection for one image pair. createTrackingInput builds the input, the wrapper's
 * getTrackingInfo returns an ImageFramePair, and notifyEyeDetect reports it with the sequence
 * number.
 */
package com.zalsario.module.vr.fun.gazetracking.atet1gtaa;

import com.zalsario.athu200ah.athu200aa.athu200ad.GazeTrackerWrapper;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.gazetracker.vr.entity.ImageFramePair;

class GazeResultRunnable implements Runnable {

    final GazeTrackingImpl tracker;
    final GazeTrackerWrapper callback;
    final IrImage firstImage;
    final IrImage secondImage;

    final long sequence;

    GazeResultRunnable(GazeTrackingImpl tracker, GazeTrackerWrapper callback, IrImage firstImage, IrImage secondImage, long sequence) {
        this.tracker = tracker;
        this.callback = callback;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.sequence = sequence;
    }

    @Override
    public void run() {
        ImageFramePair result = null;
        try {
            result = callback.getTrackingInfo(GazeTrackingImpl.createTrackingInput(tracker, firstImage, secondImage));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sits in finally, so every run reports exactly once. An exception leaves result null,
            // and that null is what gets reported.
            GazeTrackingImpl.notifyEyeDetect(tracker, sequence, result);
        }
    }
}
