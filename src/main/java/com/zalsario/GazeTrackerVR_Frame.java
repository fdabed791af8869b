/*
 * Image frame with dimensions, a byte buffer, a region-of-interest box, and location and distance
 * values, pooled with a lazily created synchronized pool. recycle() hands the ROI box back to the
 * Bbox pool before resetting and releasing the frame itself.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class GazeTrackerVR_Frame {

    public int n32Width;
    public int n32Height;
    public byte[] pData;
    public GazeTrackerVR_Bbox box_roi;
    public int n32LocationX;
    public int n32LocationY;
    public int n32Distance;



    /**
     * 构造函数调用reset():(清零)
     */
    public GazeTrackerVR_Frame() {
        reset();
    }

    // 对象池尚未创建时不从池中取
    private static GazeTrackerVR_Frame acquireFromPools() {
        if (mPools == null) {
            return null;
        } else {
            return (GazeTrackerVR_Frame)getPools().acquire();
        }
    }

    private static volatile Pool<GazeTrackerVR_Frame> mPools;
    /**
     * 懒加载对象池（双重检查）
     * @return 对象池
     */
    private static Pool<GazeTrackerVR_Frame> getPools() {
        if (mPools == null) {
            synchronized (GazeTrackerVR_Frame.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(12);
                }
            }
        }
        return mPools;
    }

    /**
     * 工厂方法：从对象池获取或新建 GazeTrackerVR_Frame
     *
     * @return GazeTrackerVR_Frame
     */
    public static GazeTrackerVR_Frame obtain() {
        GazeTrackerVR_Frame frame= acquireFromPools();
        if(frame==null){
            return new GazeTrackerVR_Frame();
        }
        return frame;
    }

    /**
     * 清零后放回对象池
     */
    private static void releaseAndPutToPools(GazeTrackerVR_Frame pt) {
        if(pt==null){
            return ;
        }
        pt.reset();
        getPools().release(pt);
    }

    /**
     * 回收对象（连同 ROI 框）
     */
    public void recycle() {
        // Done before releaseAndPutToPools because its reset() nulls box_roi, which would strand
        // the box outside its pool.
        if(this.box_roi!=null){
            this.box_roi.recycle();
        }
        GazeTrackerVR_Frame.releaseAndPutToPools(this);
    }
    //清零
    public void reset(){
        this.n32Width =0;
        this.n32Height =0;
        // The pixel buffer reference is dropped, not pooled, so the byte array stays with the
        // caller to reuse.
        this.pData =null;
        this.box_roi =null;
        // Location and distance reset to -1 while sizes reset to 0, so unset location and distance
        // differ from a real zero.
        this.n32LocationX = -1;
        this.n32LocationY = -1;
        this.n32Distance = -1;
    }
}
