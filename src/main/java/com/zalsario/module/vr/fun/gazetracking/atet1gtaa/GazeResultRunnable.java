package com.zalsario.module.vr.fun.gazetracking.atet1gtaa;

import com.zalsario.athu200ah.athu200aa.athu200ad.athu200aa;
import com.zalsario.data.irimage.IrImage;
import com.zalsario.gazetracker.vr.entity.athu200af;

class GazeResultRunnable implements Runnable {

    final atet1gtaa tracker;
    final athu200aa callback;
    final IrImage firstImage;
    final IrImage secondImage;

    final long sequence;

    GazeResultRunnable(atet1gtaa tracker, athu200aa callback, IrImage firstImage, IrImage secondImage, long sequence) {
        this.tracker = tracker;
        this.callback = callback;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.sequence = sequence;
    }

    @Override
    public void run() {
        // Stays null when the callback throws. The finally block then reports null for this
        // sequence.
        athu200af result = null;
        try {
            result = callback.athu200ac(atet1gtaa.atet1gtaa(tracker, firstImage, secondImage));
        } catch (Exception e) {
            // The exception is printed and swallowed, so run() never throws.
            e.printStackTrace();
        } finally {
            // Runs whether or not processing failed, so every sequence is reported exactly once.
            atet1gtaa.atet1gtaa(tracker, sequence, result);
        }
    }
}
