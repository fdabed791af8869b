/*
 * Pools the object passed as the last argument of eyedect.MMEyeDetRun: a detected flag, a box
 * (left, top, right, bottom) and an eyelid openness value for each eye, with the nR* fields and
 * the nL* fields forming the two boxes. Pool handling matches eyeinputinfo: the pool appears on
 * the first recycle, obtain falls back to new, and destroy drains and drops it.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class eyeoutputinfo {
    private static volatile Pool<eyeoutputinfo> mPools;

    public int nLeftEyeDetected;
    public int nRightEyeDetected;

    public int nRLeft;
    public int nRTop;
    public int nRRight;
    public int nRBottom;

    public int nLLeft;
    public int nLTop;
    public int nLRight;
    public int nLBottom;

    public int leftEyelidOpenDegree;
    public int rightEyelidOpenDegree;

    public eyeoutputinfo() {
        reset();
    }

    private static eyeoutputinfo acquireFromPools() {
        if (mPools == null) {
            return null;
        } else {
            return (eyeoutputinfo) getPools().acquire();
        }
    }

    private static Pool<eyeoutputinfo> getPools() {
        if (mPools == null) {
            synchronized (eyeoutputinfo.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(12);
                }
            }
        }
        return mPools;
    }

    public static eyeoutputinfo obtain() {
        eyeoutputinfo data = acquireFromPools();
        return ((data != null) ? data : new eyeoutputinfo());
    }


    private static void releaseAndPutToPools(eyeoutputinfo data) {
        if (data==null) {
            return;
        }
        data.reset();
        getPools().release(data);
    }

    public static void destroy(){
        // Each drained object is only reset, not re-pooled, so the loop ends once acquireFromPools
        // returns null.
        eyeoutputinfo info=acquireFromPools();
        while (info!=null){
            info.reset();
            info=acquireFromPools();
        }
        mPools=null;
    }

    public void reset() {
        // Detected flags go to 0 while every box coordinate and eyelid degree goes to -1, so -1 in
        // those fields marks a value not written since the last reset.
        nLeftEyeDetected = 0;
        nRightEyeDetected = 0;

        nRLeft=-1;
        nRTop=-1;
        nRRight=-1;
        nRBottom=-1;

        nLLeft=-1;
        nLTop=-1;
        nLRight=-1;
        nLBottom=-1;

        leftEyelidOpenDegree=-1;
        rightEyelidOpenDegree=-1;
    }

    public void recycle() {
        releaseAndPutToPools(this);
    }

}
