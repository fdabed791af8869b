/*
 * Process-wide singleton holding the mutable state of an iris capture run: a mode, a step, a frame
 * count, a byte buffer, and active and ready flags. It also folds four quality sub-scores into one
 * score. getInstance creates it lazily with double-checked locking, and clearInstance resets it
 * and drops it so the next getInstance starts fresh.
 */
package com.zalsario.iris.algorithm.config;

import com.zalsario.iris.algorithm.entity.IrisQualityInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class IrisCaptureState {
    private static volatile IrisCaptureState instance;

    /**
     * No setter exists and reset leaves this alone, so it stays true for the life of an instance.
     */
    private boolean extractFeature = true;
    private int mode = 2;
    private int step = 1;
    private int captureCount = 0;

    private byte[] data;

    /**
     * Only active and ready are AtomicBoolean, so a set on one thread is seen by a get on another
     * without a lock.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final AtomicBoolean ready = new AtomicBoolean(true);

    private IrisCaptureState() {}

    public static IrisCaptureState getInstance() {
        if (instance == null) {
            synchronized (IrisCaptureState.class) {
                if (instance == null) {
                    instance = new IrisCaptureState();
                }
            }
        }
        return instance;
    }

    /**
     * Resetting first means a caller still holding the old reference sees cleared state rather
     * than stale data.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * Restores the constructor defaults for count, mode, step and data and clears active, but
     * keeps ready and extractFeature as they are.
     */
    public void reset() {
        active.set(false);
        captureCount = 0;
        mode = 2;
        step = 1;
        data = null;
    }

    public byte[] getData() {
        return data;
    }

    public int getStep() {
        return step;
    }

    public int getMode() {
        return mode;
    }

    public int getCaptureCount() {
        return captureCount;
    }

    public boolean isActive() {
        return active.get();
    }

    public boolean isExtractFeature() {
        return extractFeature;
    }

    public boolean isReady() {
        return ready.get();
    }

    public void setReady(boolean ready) {
        this.ready.set(ready);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setActive(boolean active) {
        this.active.set(active);
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    // Weighted quality score capped at 100; 0 when any sub-score is missing
    public int computeQualityScore(IrisQualityInfo qualityInfo) {
        if (qualityInfo == null) return 0;

        int gazeAngleScore = qualityInfo.getGazeAngleScore();
        int clarityScore = qualityInfo.getClarityScore();
        int integrityScore = qualityInfo.getIntegrityScore();
        int brightnessScore = qualityInfo.getBrightnessScore();

        // Non-positive values count as missing, so clarity 95 with brightness 0 still scores 0.
        if (gazeAngleScore <= 0 || clarityScore <= 0 || integrityScore <= 0 || brightnessScore <= 0)
            return 0;

        // The weights are 7.5% gaze, 7.5% brightness, 15% integrity and 70% clarity, which sum to
        // one. The int cast truncates, so a weighted sum of 72.9 yields 72.
        return Math.min((int) (gazeAngleScore * 0.075f + brightnessScore * 0.075f + integrityScore * 0.15f + clarityScore * 0.7f ), 100);
    }

    public void setCaptureCount(int captureCount) {
        this.captureCount = captureCount;
    }
}
