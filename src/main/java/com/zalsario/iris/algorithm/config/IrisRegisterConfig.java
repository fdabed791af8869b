/*
 * Mutable registration settings handed to IrisAlgorithm.setIrisRegisterConfig: two frame counts, a
 * target quality, a feature-extraction switch, and minimum gaze-angle, clarity, integrity and
 * brightness scores. These are the same four sub-scores that IrisCaptureState.computeQualityScore
 * weighs. Every quality threshold defaults to 60 and extraction defaults to on, and the minimums
 * can only be changed through setters. isIrisRegisterConfigChanged lets a holder of an earlier
 * config tell whether a new one differs in any field.
 */
package com.zalsario.iris.algorithm.config;

public class IrisRegisterConfig {
    /**
     * The two frame counts have no default and are set by every constructor.
     */
    private int registerFrameCount;
    private int registerReferenceFrameCount;
    private int targetQuality = 60;
    private boolean featureExtractEnable = true;

    private int minGazeAngleScore = 60;
    private int minClarityScore = 60;
    private int minIntegrityScore = 60;
    private int minBrightnessScore = 60;

    /**
     * Leaves targetQuality at 60, extraction on and all four minimums at 60.
     */
    public IrisRegisterConfig(int registerFrameCount, int registerReferenceFrameCount) {
        this.registerFrameCount = registerFrameCount;
        this.registerReferenceFrameCount = registerReferenceFrameCount;
    }

    public IrisRegisterConfig(int registerFrameCount, int registerReferenceFrameCount, int targetQuality) {
        this.registerFrameCount = registerFrameCount;
        this.registerReferenceFrameCount = registerReferenceFrameCount;
        this.targetQuality = targetQuality;
    }

    /**
     * This is the only constructor that can turn feature extraction off; the minimum scores still
     * need setters afterwards.
     */
    public IrisRegisterConfig(int registerFrameCount, int registerReferenceFrameCount, int targetQuality, boolean featureExtractEnable) {
        this.registerFrameCount = registerFrameCount;
        this.registerReferenceFrameCount = registerReferenceFrameCount;
        this.targetQuality = targetQuality;
        this.featureExtractEnable = featureExtractEnable;
    }

    public int getRegisterFrameCount() {
        return registerFrameCount;
    }

    public int getRegisterReferenceFrameCount() {
        return registerReferenceFrameCount;
    }

    public int getTargetQuality() {
        return targetQuality;
    }

    public boolean isFeatureExtractEnable() {
        return featureExtractEnable;
    }

    public void setRegisterFrameCount(int registerFrameCount) {
        this.registerFrameCount = registerFrameCount;
    }

    public void setRegisterReferenceFrameCount(int registerReferenceFrameCount) {
        this.registerReferenceFrameCount = registerReferenceFrameCount;
    }

    public void setTargetQuality(int targetQuality) {
        this.targetQuality = targetQuality;
    }

    public void setFeatureExtractEnable(boolean featureExtractEnable) {
        this.featureExtractEnable = featureExtractEnable;
    }

    public int getMinGazeAngleScore() {
        return minGazeAngleScore;
    }

    public void setMinGazeAngleScore(int minGazeAngleScore) {
        this.minGazeAngleScore = minGazeAngleScore;
    }

    public int getMinClarityScore() {
        return minClarityScore;
    }

    public void setMinClarityScore(int minClarityScore) {
        this.minClarityScore = minClarityScore;
    }

    public int getMinIntegrityScore() {
        return minIntegrityScore;
    }

    public void setMinIntegrityScore(int minIntegrityScore) {
        this.minIntegrityScore = minIntegrityScore;
    }

    public int getMinBrightnessScore() {
        return minBrightnessScore;
    }

    public void setMinBrightnessScore(int minBrightnessScore) {
        this.minBrightnessScore = minBrightnessScore;
    }

    /**
     * Treats null as changed and returns true at the first of the eight fields that differs,
     * reading the other config's private fields directly because both are the same class. For
     * example, two configs equal except for minClarityScore 60 versus 70 give true.
     */
    public boolean isIrisRegisterConfigChanged(IrisRegisterConfig other) {
        if (other == null) return true;
        if (this.registerFrameCount != other.registerFrameCount) return true;
        if (this.registerReferenceFrameCount != other.registerReferenceFrameCount) return true;
        if (this.targetQuality != other.targetQuality) return true;
        if (this.featureExtractEnable != other.featureExtractEnable) return true;
        if (this.minGazeAngleScore != other.minGazeAngleScore) return true;
        if (this.minClarityScore != other.minClarityScore) return true;
        if (this.minIntegrityScore != other.minIntegrityScore) return true;
        // The last comparison is returned as is, so false comes back only when all eight fields
        // match.
        return this.minBrightnessScore != other.minBrightnessScore;
    }
}
