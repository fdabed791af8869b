/*
 * Registration capture parameters with an added register frame count, readable but not settable
 * from outside.
 */
package com.zalsario.iris.algorithm.params;

/**
 * Description: 注册参数
 */
public class HighIrisRegisterCaptureParam extends IrisRegisterCaptureParam
{
    protected int registerFrameCount;


    /**
     * With no arguments it uses 25 register frames and overrides the parent's default of one
     * reference frame with 2.
     */
    public HighIrisRegisterCaptureParam() {
        super();
        registerFrameCount=25;
        referenceFrameCount=2;
    }

    public int getRegisterFrameCount()
    {
        return registerFrameCount;
    }

    public HighIrisRegisterCaptureParam(int referenceFrameCount, int registerFrameCount)
    {
        super(referenceFrameCount);
        this.registerFrameCount=registerFrameCount;
      
    }

    /**
     * Other parent defaults still apply, e.g. minimum quality 45 and target quality 60.
     */
    public HighIrisRegisterCaptureParam(long timeout, int referenceFrameCount, int registerFrameCount)
    {
        super(timeout, referenceFrameCount);
        this.registerFrameCount=registerFrameCount;
       
    }

    public HighIrisRegisterCaptureParam(long timeout, int minQuality,
                                     int targetQuality, int referenceFrameCount, int registerFrameCount)
    {
        super(timeout, minQuality, targetQuality, referenceFrameCount);
        this.registerFrameCount=registerFrameCount;
       
    }
}
