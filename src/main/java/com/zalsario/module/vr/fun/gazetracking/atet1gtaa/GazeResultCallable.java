package com.zalsario.module.vr.fun.gazetracking.atet1gtaa;

import com.zalsario.athu200ah.athu200aa.athu200ad.athu200aa;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.gazetracker.vr.entity.athu200ai;

import java.util.concurrent.Callable;

/**
 * Raw Callable. call() returns the athu200ai result as Object, or null when the callback threw.
 */
class GazeResultCallable implements Callable {

    final atet1gtaa tracker;
    final athu200aa callback;
    final IrImage firstImage;
    final IrImage secondImage;
    final long sequence;

    GazeResultCallable(atet1gtaa tracker, athu200aa callback, IrImage firstImage, IrImage secondImage, long sequence) {
        this.tracker = tracker;
        this.callback = callback;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.sequence = sequence;
    }

    @Override
    public Object call() {
        athu200ai result = null;
        try {
            // An exception here leaves the result null. Processing still continues into the
            // finally report.
            result = callback.athu200aa(atet1gtaa.atet1gtaa(tracker, firstImage, secondImage));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reported before returning, so the tracker sees this sequence even when processing
            // failed.
            atet1gtaa.atet1gtaa(tracker, sequence, result);
        }
        return result;
    }
}
