/*
 * Computes one gaze prediction for an image pair. GazeTrackingImpl.createTrackingInput turns the
 * pair into tracking input, the wrapper's getGazeInfo produces the result, and
 * notifyGazeTrackingData reports it with its sequence.
 */
package com.zalsario.module.vr.fun.gazetracking.atet1gtaa;

import com.zalsario.athu200ah.athu200aa.athu200ad.GazeTrackerWrapper;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.gazetracker.vr.entity.GazePredictResult;

import java.util.concurrent.Callable;

/**
 * Raw Callable. call() returns the GazePredictResult as Object, or null when the callback threw.
 */
class GazeResultCallable implements Callable {

    final GazeTrackingImpl tracker;
    final GazeTrackerWrapper callback;
    final IrImage firstImage;
    final IrImage secondImage;
    final long sequence;

    GazeResultCallable(GazeTrackingImpl tracker, GazeTrackerWrapper callback, IrImage firstImage, IrImage secondImage, long sequence) {
        this.tracker = tracker;
        this.callback = callback;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.sequence = sequence;
    }

    @Override
    public Object call() {
        GazePredictResult result = null;
        try {
            result = callback.getGazeInfo(GazeTrackingImpl.createTrackingInput(tracker, firstImage, secondImage));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This call sits in finally, so the sequence is reported even when getGazeInfo throws.
            // Whoever collects call's return value gets the same result, or null in that case.
            GazeTrackingImpl.notifyGazeTrackingData(tracker, sequence, result);
        }
        return result;
    }
}
