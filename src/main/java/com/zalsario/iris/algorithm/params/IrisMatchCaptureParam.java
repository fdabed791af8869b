/*
 * Holds the capture settings used for matching: a timeout, minimum and target quality, a feature
 * mode, four minimum scores, and a quality-assessment run mode and standard. The constructor takes
 * only the timeout and the two quality values and gives the rest fixed defaults; every field has a
 * plain getter and setter that store values unchecked.
 */
package com.zalsario.iris.algorithm.params;

public class IrisMatchCaptureParam
{
    protected long timeout;

    protected int minQuality;

    protected int targetQuality;

    protected int featureMode;
    protected int minGazeAngleScore;
    protected int minClarityScore;
    protected int minIntegrityScore;
    protected int minBrightnessScore;
    protected int qaRunMode;
    protected int qaStandard;



    /**
     * Default score floors here are gaze 30, clarity 20, integrity 30 and brightness 30, lower
     * than the registration defaults of 90, 70, 90 and 90. The standard is 1 where registration
     * uses 0.
     */
    public IrisMatchCaptureParam(long timeout,int minQuality,int targetQuality)
    {
        super();
        featureMode=1;
        minGazeAngleScore=30;
        minClarityScore=20;
        minIntegrityScore=30;
        minBrightnessScore=30;
        this.qaRunMode=1;
        this.qaStandard=1;
        this.timeout=timeout;

        // Neither quality value is range-checked or compared with the other, so minQuality 70 with
        // targetQuality 50 is stored as given.
        this.minQuality=minQuality;
        this.targetQuality=targetQuality;

    }

    public int getFeatureMode() {
        return featureMode;
    }

    public int getMinBrightnessScore() {
        return minBrightnessScore;
    }

    public int getMinClarityScore() {
        return minClarityScore;
    }

    public int getMinGazeAngleScore() {
        return minGazeAngleScore;
    }

    public int getMinIntegrityScore() {
        return minIntegrityScore;
    }

    public int getMinQuality() {
        return minQuality;
    }

    public int getQaRunMode() {
        return qaRunMode;
    }

    public int getQaStandard() {
        return qaStandard;
    }

    public int getTargetQuality() {
        return targetQuality;
    }

    /**
     * Returned in whatever unit the caller passed; the class does not convert it.
     */
    public long getTimeout() {
        return timeout;
    }

    public void setFeatureMode(int featureMode) {
        this.featureMode = featureMode;
    }

    public void setMinBrightnessScore(int minBrightnessScore) {
        this.minBrightnessScore = minBrightnessScore;
    }

    public void setMinClarityScore(int minClarityScore) {
        this.minClarityScore = minClarityScore;
    }

    public void setMinGazeAngleScore(int minGazeAngleScore) {
        this.minGazeAngleScore = minGazeAngleScore;
    }

    public void setMinIntegrityScore(int minIntegrityScore) {
        this.minIntegrityScore = minIntegrityScore;
    }

    public void setMinQuality(int minQuality) {
        this.minQuality = minQuality;
    }

    public void setQaRunMode(int qaRunMode) {
        this.qaRunMode = qaRunMode;
    }

    public void setQaStandard(int qaStandard) {
        this.qaStandard = qaStandard;
    }

    public void setTargetQuality(int targetQuality) {
        this.targetQuality = targetQuality;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
