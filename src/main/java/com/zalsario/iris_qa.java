/*
 * Holds four quality scores in pooled objects, with isEffect telling whether any score was set and
 * isReachStandard comparing them against a second iris_qa used as limits. Pooling matches the
 * other pooled holders: obtain reuses or allocates, recycle resets and pools, and destroy drains
 * the pool and drops it.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class iris_qa {

    private static volatile Pool<iris_qa> mPools;

    public int gazeAngleScore = 0;
    public int clarityScore = 0;
    public int integrityScore = 0;
    public int brightnessScore = 0;

    public iris_qa() {
        reset();
    }

    private static iris_qa acquireFromPools() {
        if (mPools == null) {
            return null;
        } else {
            return (iris_qa) getPools().acquire();
        }
    }

    private static Pool<iris_qa> getPools() {
        if (mPools == null) {
            synchronized (iris_qa.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(12);
                }
            }
        }
        return mPools;
    }

    public static iris_qa obtain() {
        iris_qa data = acquireFromPools();
        return ((data != null) ? data : new iris_qa());
    }

    private static void releaseAndPutToPools(iris_qa data) {
        if (data == null) {
            return;
        }
        data.reset();
        getPools().release(data);
    }

    public static void destroy() {
        iris_qa info = acquireFromPools();
        while (info != null) {
            info.reset();
            info = acquireFromPools();
        }
        mPools = null;
    }

    public void reset() {
        // All four scores become 0, so a reset object fails isEffect yet passes isReachStandard
        // against any standard whose scores are all non-negative.
        gazeAngleScore = 0;
        clarityScore = 0;
        integrityScore = 0;
        brightnessScore = 0;
    }

    /**
     * 判断当前质量数据是否有效
     */
    public boolean isEffect() {
        // One positive score is enough; zero and negative scores count as unset. Example: scores
        // 0, 0, 0, 5 give true, and all zeros give false.
        if (gazeAngleScore > 0) {
            return true;
        }
        if (clarityScore > 0) {
            return true;
        }
        if (integrityScore > 0) {
            return true;
        }
        if (brightnessScore > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否达标
     */
    public boolean isReachStandard(iris_qa standard) {
        // A null standard fails; otherwise each score must be at most the standard's matching
        // score, so the standard acts as upper limits. Example: standard 30, 40, 50, 60 against
        // scores 20, 40, 10, 70 fails on brightness because 70 is above 60; scores equal to the
        // limits pass.
        if (standard == null) {
            return false;
        }
        if (gazeAngleScore > standard.gazeAngleScore) {
            return false;
        }
        if (clarityScore > standard.clarityScore) {
            return false;
        }
        if (integrityScore > standard.integrityScore) {
            return false;
        }
        if (brightnessScore> standard.brightnessScore) {
            return false;
        }
        return true;

    }

    public void recycle() {
        releaseAndPutToPools(this);
    }

    @Override
    public String toString() {
        return "iris_qa{" +
                "gazeAngleScore=" + gazeAngleScore +
                ", clarityScore=" + clarityScore +
                ", integrityScore=" + integrityScore +
                ", brightnessScore=" + brightnessScore +
                '}';
    }
}
