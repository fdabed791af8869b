/*
 * Per-call input for the native tracker: left and right frames plus two int levels, pooled with a
 * lazily created synchronized pool constructed with 6. recycle() recycles both frames, which in
 * turn recycle their ROI boxes, before resetting and releasing this object.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class GazeTrackerVR_gazeInput {
    public GazeTrackerVR_Frame leftFrame;
    public GazeTrackerVR_Frame rightFrame;
    public int u32SmoothLevel;
    /**
     * The initializer's 1 is overwritten by reset() in the constructor, so new and recycled
     * instances both start at 0.
     */
    public int gazeJudgeInCalibLevel =1;



    /**
     * 构造函数调用reset():(清零)
     */
    public GazeTrackerVR_gazeInput() {
        reset();
    }

    // 对象池尚未创建时不从池中取
    private static GazeTrackerVR_gazeInput acquireFromPools() {
        // Reads the field directly so obtain() never creates the pool.
        if (mPools == null) {
            return null;
        } else {
            return (GazeTrackerVR_gazeInput)getPools().acquire();
        }
    }

    private static volatile Pool<GazeTrackerVR_gazeInput> mPools;
    /**
     * 懒加载对象池（双重检查），容量 6
     * @return 对象池
     */
    private static Pool<GazeTrackerVR_gazeInput> getPools() {
        if (mPools == null) {
            synchronized (GazeTrackerVR_gazeInput.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(6);
                }
            }
        }
        return mPools;
    }

    /**
     * 工厂方法：从对象池获取或新建 GazeTrackerVR_gazeInput
     *
     * @return GazeTrackerVR_gazeInput
     */
    public static GazeTrackerVR_gazeInput obtain() {
        GazeTrackerVR_gazeInput input= acquireFromPools();
        if(input==null){
            return new GazeTrackerVR_gazeInput();
        }
        return input;
    }

    /**
     * 清零后放回对象池
     */
    private static void releaseAndPutToPools(GazeTrackerVR_gazeInput pt) {
        if(pt==null){
            return ;
        }
        pt.reset();
        getPools().release(pt);
    }

    /**
     * 回收对象（连同左右帧）
     */
    public void recycle() {
        // Frames are recycled before releaseAndPutToPools because its reset() nulls both frame
        // fields.
        if(leftFrame!=null){
            this.leftFrame.recycle();
        }
        if(rightFrame!=null){
            this.rightFrame.recycle();
        }
        GazeTrackerVR_gazeInput.releaseAndPutToPools(this);
    }
    //清零
    public void reset(){

        leftFrame = null;
        rightFrame = null;
        u32SmoothLevel = 0;
        gazeJudgeInCalibLevel = 0;
    }
}
