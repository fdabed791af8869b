/*
 * Holds four quality scores for an iris image and recycles instances through a lazily created
 * static pool. Instances come from obtain, obtainQa or the copy helpers, which take a pooled
 * object when one exists. They go back through recycle, which zeroes the scores before pooling.
 * isReachStandard checks one set of scores against another that serves as limits.
 */
package com.zalsario.iris.algorithm.entity;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class IrisQualityInfo {
    /**
     * Null until the first recycle creates it through getPool; destroy sets it back to null.
     */
    private static volatile Pool<IrisQualityInfo> pool = null;
    private int gazeAngleScore = 0;
    private int clarityScore = 0;
    private int integrityScore = 0;
    private int brightnessScore = 0;

    public IrisQualityInfo() {
        reset();
    }

    /**
     * Returns null when no pool exists yet, so obtain falls back to a new instance without
     * creating a pool.
     */
    private static IrisQualityInfo pollPool() {
        if (pool == null) {
            return null;
        }
        return (IrisQualityInfo) getPool().acquire();
    }

    /**
     * Uses double-checked locking on the class object; the pool is created with a size of 12.
     */
    private static Pool<IrisQualityInfo> getPool() {
        if (pool == null) {
            synchronized (IrisQualityInfo.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<>(12);
                }
            }
        }
        return pool;
    }

    /**
     * Overwrites all four scores of target; neither argument is checked for null.
     */
    public static void copy(IrisQualityInfo source, IrisQualityInfo target) {
        target.gazeAngleScore = source.gazeAngleScore;
        target.clarityScore = source.clarityScore;
        target.integrityScore = source.integrityScore;
        target.brightnessScore = source.brightnessScore;
    }

    /**
     * Passes a null source through as null, unlike copyFromNonNull.
     */
    public static IrisQualityInfo copyFrom(IrisQualityInfo source) {
        if (source == null) {
            return (IrisQualityInfo) null;
        } else {
            IrisQualityInfo copy = copyFromNonNull(source);
            return copy;
        }
    }

    /**
     * A null source yields an instance with all scores at 0, since pooled instances are reset on
     * release and new ones are reset in the constructor.
     */
    public static IrisQualityInfo copyFromNonNull(IrisQualityInfo source) {
        if (source == null) {
            return obtain();
        } else {
            IrisQualityInfo copy = obtain();
            copy.gazeAngleScore = source.gazeAngleScore;
            copy.clarityScore = source.clarityScore;
            copy.integrityScore = source.integrityScore;
            copy.brightnessScore = source.brightnessScore;
            return copy;
        }
    }

    /**
     * Drains the pool until it yields null, then drops it so the next recycle creates a new one.
     */
    public static void destroy() {
        for (IrisQualityInfo qualityInfo = pollPool(); qualityInfo != null; qualityInfo = pollPool()) {
            qualityInfo.reset();
        }
        pool = null;
    }

    /**
     * Does not reset the instance; it relies on release and the constructor having already zeroed
     * the scores.
     */
    public static IrisQualityInfo obtain() {
        IrisQualityInfo qualityInfo = pollPool();
        if (qualityInfo == null) {
            qualityInfo = new IrisQualityInfo();
        }

        return qualityInfo;
    }

    /**
     * Sets every score to 101; when this instance is used as the standard in isReachStandard, any
     * score of 101 or less passes.
     */
    public static IrisQualityInfo obtainQa() {
        IrisQualityInfo irisQualityInfo = pollPool();
        if (irisQualityInfo == null) {
            irisQualityInfo = new IrisQualityInfo();
        }

        irisQualityInfo.gazeAngleScore = 101;
        irisQualityInfo.clarityScore = 101;
        irisQualityInfo.integrityScore = 101;
        irisQualityInfo.brightnessScore = 101;
        return irisQualityInfo;
    }

    public int getBrightnessScore() {
        return this.brightnessScore;
    }

    public int getClarityScore() {
        return this.clarityScore;
    }

    public int getGazeAngleScore() {
        return this.gazeAngleScore;
    }

    public int getIntegrityScore() {
        return this.integrityScore;
    }

    /**
     * Passes only when each of the four scores is at most the matching score of standard, and a
     * null standard fails. For example, a gaze score of 90 against a standard of 101 passes that
     * check, while 102 fails.
     */
    public boolean isReachStandard(IrisQualityInfo standard) {
        if (standard == null) {
            return false;
        } else if (this.gazeAngleScore > standard.gazeAngleScore) {
            return false;
        } else if (this.clarityScore > standard.clarityScore) {
            return false;
        } else if (this.integrityScore > standard.integrityScore) {
            return false;
        } else {
            return this.brightnessScore <= standard.brightnessScore;
        }
    }


    public void recycle() {
        release(this);
    }

    public void reset() {
        this.gazeAngleScore = 0;
        this.clarityScore = 0;
        this.integrityScore = 0;
        this.brightnessScore = 0;
    }

    public void setBrightnessScore(int brightnessScore) {
        this.brightnessScore = brightnessScore;
    }

    public void setClarityScore(int clarityScore) {
        this.clarityScore = clarityScore;
    }

    public void setGazeAngleScore(int gazeAngleScore) {
        this.gazeAngleScore = gazeAngleScore;
    }

    public void setIntegrityScore(int integrityScore) {
        this.integrityScore = integrityScore;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("IrisQualityInfo{gazeAngleScore=");
        builder.append(this.gazeAngleScore);
        builder.append(", clarityScore=");
        builder.append(this.clarityScore);
        builder.append(", integrityScore=");
        builder.append(this.integrityScore);
        builder.append(", brightnessScore=");
        builder.append(this.brightnessScore);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Scores are zeroed before pooling so that obtain can hand the instance out unchanged.
     */
    private static void release(IrisQualityInfo qualityInfo) {
        if (qualityInfo != null) {
            qualityInfo.reset();
            getPool().release(qualityInfo);
        }
    }
}
