/*
 * Holds fitted pupil and iris ellipses (centers, minor and major radii, angles) in pooled objects,
 * and isEffect decides whether a fit is usable. Instances come from obtain and return through
 * recycle, which resets them into a pool created on the first recycle; destroy empties that pool
 * and drops it.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class iris_cordinfo {

    private static volatile Pool<iris_cordinfo> mPools;

    public int CenterXPupil;
    public int CenterYPupil;
    public int RadiusPupilMinor;
    public int RadiusPupilMajor;
    public int CenterXIris;
    public int CenterYIris;
    public int RadiusIrisMinor;
    public int RadiusIrisMajor;
    public int pupilAngle;
    public int IrisAngle;

    public iris_cordinfo() {
        reset();
    }

    private static iris_cordinfo acquireFromPools() {
        if (mPools == null) {
            return null;
        } else {
            return (iris_cordinfo) getPools().acquire();
        }
    }

    private static Pool<iris_cordinfo> getPools() {
        if (mPools == null) {
            synchronized (iris_cordinfo.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(12);
                }
            }
        }
        return mPools;
    }

    public static iris_cordinfo obtain() {
        iris_cordinfo data = acquireFromPools();
        return ((data != null) ? data : new iris_cordinfo());
    }

    private static void releaseAndPutToPools(iris_cordinfo data) {
        if (data==null) {
            return;
        }
        data.reset();
        getPools().release(data);
    }

    public static void destroy(){
        // The loop ends once acquireFromPools returns null; drained objects are reset and left for
        // the garbage collector.
        iris_cordinfo info=acquireFromPools();
        while (info!=null){
            info.reset();
            info=acquireFromPools();
        }
        mPools=null;
    }

    public void reset() {
        // Every field goes to 0, so a freshly obtained or reset object always fails isEffect.
        CenterXPupil=0;
        CenterYPupil=0;
        RadiusPupilMajor=0;
        RadiusPupilMinor=0;

        CenterXIris=0;
        CenterYIris=0;
        RadiusIrisMajor=0;
        RadiusIrisMinor=0;
        pupilAngle=0;
        IrisAngle=0;
    }

    /**
     * 判断虹膜参数是否有效
     */
    public boolean isEffect(){
        // Needs all four center values and all four radii strictly positive and both angles
        // non-negative. Example: pupil (100,90) radii 12 and 14 angle 0 with iris (101,91) radii
        // 40 and 42 angle 5 passes; the same with CenterXIris 0 fails, while an angle of 0 still
        // passes.
        if (CenterXPupil > 0 && CenterYPupil > 0 && RadiusPupilMajor > 0 && RadiusPupilMinor > 0 && pupilAngle >= 0 &&
                CenterXIris > 0 && CenterYIris > 0 && RadiusIrisMajor > 0 && RadiusIrisMinor > 0 && IrisAngle >= 0) {
            return true;
        }
        return false;
    }

    public void recycle() {
        releaseAndPutToPools(this);
    }

    @Override
    public String toString() {
        return "iris_cordinfo{" +
                "CenterXPupil=" + CenterXPupil +
                ", CenterYPupil=" + CenterYPupil +
                ", RadiusPupilMinor=" + RadiusPupilMinor +
                ", RadiusPupilMajor=" + RadiusPupilMajor +
                ", CenterXIris=" + CenterXIris +
                ", CenterYIris=" + CenterYIris +
                ", RadiusIrisMinor=" + RadiusIrisMinor +
                ", RadiusIrisMajor=" + RadiusIrisMajor +
                ", pupilAngle=" + pupilAngle +
                ", IrisAngle=" + IrisAngle +
                '}';
    }
}
