/*
 * Holds one gaze-tracking result per eye (eye info, screen point, sight line) plus status flags,
 * and recycles instances through a lazily created shared pool. Callers take an instance with
 * obtain and hand it back with recycle, which first recycles each child object and then resets and
 * pools this one. The pool is created only on the first recycle, so every obtain before that
 * allocates a new object.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class GazeTrackerVR_gazeOutput {
    public GazeTrackerVR_EyeInfo eyeInfoLeft;
    public GazeTrackerVR_EyeInfo eyeInfoRight;
    /**
     * The have* flags and isFinished are set to -1 by reset, so -1 is the value of any flag
     * nothing has written since obtain.
     */
    public int haveEyeInfoLeft;
    public int haveEyeInfoRight;
    public int haveGazeInfoLeft;
    public int haveGazeInfoRight;
    public int isFinished;
    public GazeTrackerVR_Point screenPointLeft;
    public GazeTrackerVR_Point screenPointRight;
    public GazeTrackerVR_TrackerLine sightLineLeft;
    public GazeTrackerVR_TrackerLine sightLineRight;

    public GazeTrackerVR_gazeOutput() {
        reset();
    }

    /**
     * Stays null until releaseAndPutToPools first calls getPools; volatile so the double-checked
     * creation publishes the pool to other threads.
     */
    private static volatile Pool<GazeTrackerVR_gazeOutput> mPools;

    private static GazeTrackerVR_gazeOutput acquireFromPools() {
        if (mPools == null) {
            return null;
        } else {
            return (GazeTrackerVR_gazeOutput) getPools().acquire();
        }
    }

    private static Pool<GazeTrackerVR_gazeOutput> getPools() {
        if (mPools == null) {
            synchronized (GazeTrackerVR_Bbox.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(6);
                }
            }
        }
        return mPools;
    }

    public static GazeTrackerVR_gazeOutput obtain() {
        GazeTrackerVR_gazeOutput data = acquireFromPools();
        // A null from the pool, either because no pool exists yet or because it had nothing to
        // hand out, falls back to a new instance.
        return ((data != null) ? data : new GazeTrackerVR_gazeOutput());
    }

    private static void releaseAndPutToPools(GazeTrackerVR_gazeOutput data) {
        if (data==null) {
            return;
        }
        data.reset();
        getPools().release(data);
    }

    public void recycle() {
        // Children are recycled before releaseAndPutToPools because its reset nulls these
        // references; in the other order the children would never reach their pools.
        if(eyeInfoLeft!=null){
            eyeInfoLeft.recycle();
        }
        if(eyeInfoRight!=null){
            eyeInfoRight.recycle();
        }
        if(screenPointLeft!=null){
            screenPointLeft.recycle();
        }
        if(screenPointRight!=null){
            screenPointRight.recycle();
        }
        if(sightLineLeft!=null){
            sightLineLeft.recycle();
        }
        if(sightLineRight!=null){
            sightLineRight.recycle();
        }

        releaseAndPutToPools(this);
    }

    public void reset() {
        haveEyeInfoLeft = -1;
        haveEyeInfoRight = -1;
        haveGazeInfoLeft = -1;
        haveGazeInfoRight = -1;
        eyeInfoLeft = null;
        eyeInfoRight = null;
        screenPointLeft = null;
        screenPointRight = null;
        sightLineLeft = null;
        sightLineRight = null;

        isFinished = -1;
    }
}
