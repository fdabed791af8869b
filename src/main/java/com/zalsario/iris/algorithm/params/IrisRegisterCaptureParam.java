/*
 * Holds registration capture settings: timeout, minimum and target quality, reference frame count,
 * a feature-extraction switch, a minimum iris axial length, four minimum scores, and a
 * quality-assessment run mode and standard. Every constructor assigns all twelve fields. For
 * whatever it does not take as arguments it uses the defaults: timeout 6000, quality 45 and 60,
 * one reference frame, extraction off, scores 90, 70, 90 and 90, axial length -1, run mode 1 and
 * standard 0. Fields are protected so a subclass can change defaults after super(), and setters
 * store values without checks.
 */
package com.zalsario.iris.algorithm.params;

/**
 * Description: 注册参数
 */
public class IrisRegisterCaptureParam
{
    protected long timeout;
    protected int minQuality;
    protected int targetQuality;
    protected int referenceFrameCount;
    protected boolean extractFeatureEnable;
    protected int minIrisAxialLength;
    protected int minGazeAngleScore;
    protected int minClarityScore;
    protected int minIntegrityScore;
    protected int minBrightnessScore;
    protected int qaRunMode;
    protected int qaStandard;

    public IrisRegisterCaptureParam()
    {
        super();
        // The l suffix makes this a long literal; 6000 matches the default in the other
        // constructors that do not take a timeout.
        this.timeout=6000l;
        this.minQuality=45;
        this.targetQuality=60;
       
        this.referenceFrameCount=1;
        // Extraction stays off in every constructor; only setExtractFeatureEnable turns it on.
        this.extractFeatureEnable=false;
       
        this.minGazeAngleScore=90;
        this.minClarityScore=70;
        this.minIntegrityScore=90;
        this.minBrightnessScore=90;
        // No constructor takes this value, so it is -1 unless the setter changes it.
        minIrisAxialLength=-1;
        this.qaRunMode=1;
        this.qaStandard=0;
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

    public int getMinIrisAxialLength() {
        return minIrisAxialLength;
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

    public int getReferenceFrameCount()
    {
        return referenceFrameCount;
    }

    public int getTargetQuality()
    {
        return targetQuality;
    }

    public long getTimeout()
    {
        return timeout;
    }

    public boolean isExtractFeatureEnable() {
        return extractFeatureEnable;
    }

    public void setExtractFeatureEnable(boolean extractFeatureEnable) {
        this.extractFeatureEnable = extractFeatureEnable;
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

    public void setMinIrisAxialLength(int minIrisAxialLength) {
        this.minIrisAxialLength = minIrisAxialLength;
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

    public void setReferenceFrameCount(int referenceFrameCount) {
        // Stored as given; zero or a negative count is not rejected here.
        this.referenceFrameCount = referenceFrameCount;
    }

    public void setTargetQuality(int targetQuality) {
        this.targetQuality = targetQuality;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Each constructor repeats the defaults instead of calling another, so changing one default
     * means editing all five. Here new IrisRegisterCaptureParam(3) keeps every default but sets
     * three reference frames.
     */
    public IrisRegisterCaptureParam(int referenceFrameCount)
    {
        super();
        this.timeout=6000l;
        this.minQuality=45;
        this.targetQuality=60;
       
        this.extractFeatureEnable=false;
       
        this.minGazeAngleScore=90;
        this.minClarityScore=70;
        this.minIntegrityScore=90;
        this.minBrightnessScore=90;
        minIrisAxialLength=-1;
        this.qaRunMode=1;
        this.qaStandard=0;
        this.referenceFrameCount=referenceFrameCount;
    }

    /**
     * Overloads are picked by argument count: new IrisRegisterCaptureParam(5000, 2) lands here,
     * setting timeout 5000 and two reference frames.
     */
    public IrisRegisterCaptureParam(long timeout,  int referenceFrameCount)
    {
        super();
        this.minQuality=45;
        this.targetQuality=60;
        this.extractFeatureEnable=false;
        this.minGazeAngleScore=90;
        this.minClarityScore=70;
        this.minIntegrityScore=90;
        this.minBrightnessScore=90;
        minIrisAxialLength=-1;
        this.qaRunMode=1;
        this.qaStandard=0;
        this.timeout=timeout;
        this.referenceFrameCount=referenceFrameCount;
    }

    /**
     * Three int arguments map here, e.g. (40, 60, 2) gives minQuality 40, targetQuality 60 and two
     * reference frames with the 6000 timeout.
     */
    public IrisRegisterCaptureParam(int minQuality, int targetQuality, int referenceFrameCount)
    {
        super();
        this.timeout=6000l;
        this.extractFeatureEnable=false;
        this.minGazeAngleScore=90;
        this.minClarityScore=70;
        this.minIntegrityScore=90;
        this.minBrightnessScore=90;
        minIrisAxialLength=-1;
        this.qaRunMode=1;
        this.qaStandard=0;
        this.minQuality=minQuality;
        this.targetQuality=targetQuality;
        this.referenceFrameCount=referenceFrameCount;
    }

    /**
     * The subclass's four-value constructor calls this one; only the scores, axial length,
     * extraction switch and QA settings take defaults here.
     */
    public IrisRegisterCaptureParam(long timeout, int minQuality,
                                    int targetQuality, int referenceFrameCount)
    {
        super();
        this.extractFeatureEnable=false;
        this.minGazeAngleScore=90;
        this.minClarityScore=70;
        this.minIntegrityScore=90;
        this.minBrightnessScore=90;
        minIrisAxialLength=-1;
        this.qaRunMode=1;
        this.qaStandard=0;
        this.timeout=timeout;
        this.minQuality=minQuality;
        this.targetQuality=targetQuality;
        this.referenceFrameCount=referenceFrameCount;
    }
}
