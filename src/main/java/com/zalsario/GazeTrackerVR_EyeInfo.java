/*
 * Pupil description for one eye: a center point plus width, height and angle, with a lazily
 * created synchronized pool. recycle() returns the nested center point to the Point pool and then
 * this object to its own pool. The pool exists only after the first recycle, so obtain() allocates
 * until then.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class GazeTrackerVR_EyeInfo {
    public GazeTrackerVR_Point tPupilCenter;
    public float f32PupilWidth;
    public float f32PupilHeight;
    public float f32PupilAngle;



    /**
     * 构造函数调用reset():(清零)
     */
    public GazeTrackerVR_EyeInfo() {
        f32PupilWidth =0;
        f32PupilHeight = 0;
        f32PupilAngle = 0;
        reset();
    }

    // 对象池尚未创建时不从池中取
    private static GazeTrackerVR_EyeInfo acquireFromPools() {
        if (mPools == null) {
            return null;
        } else {
            return (GazeTrackerVR_EyeInfo)getPools().acquire();
        }
    }

    private static volatile Pool<GazeTrackerVR_EyeInfo> mPools;
    /**
     * 懒加载对象池（双重检查）
     * @return 对象池
     */
    private static Pool<GazeTrackerVR_EyeInfo> getPools() {
        if (mPools == null) {
            synchronized (GazeTrackerVR_EyeInfo.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(12);
                }
            }
        }
        return mPools;
    }

    /**
     * 工厂方法：从对象池获取或新建 GazeTrackerVR_EyeInfo
     *
     * @return GazeTrackerVR_EyeInfo
     */
    public static GazeTrackerVR_EyeInfo obtain() {
        GazeTrackerVR_EyeInfo info= acquireFromPools();
        if(info==null){
            return new GazeTrackerVR_EyeInfo();
        }
        return info;
    }

    /**
     * 清零后放回对象池
     */
    private static void releaseAndPutToPools(GazeTrackerVR_EyeInfo pt) {
        if(pt==null){
            return ;
        }
        pt.reset();
        getPools().release(pt);
    }

    /**
     * 回收对象（连同瞳孔中心点）
     */
    public void recycle() {
        // The center must be recycled before releaseAndPutToPools, because reset() there sets
        // tPupilCenter to null and the point would otherwise never reach its pool.
        if(this.tPupilCenter!=null){
            this.tPupilCenter.recycle();
        }
        GazeTrackerVR_EyeInfo.releaseAndPutToPools(this);
    }
    //清零
    public void reset(){
        // Nulls the center without recycling it; recycle() is the path that returns the point.
        this.tPupilCenter =null;
        this.f32PupilWidth =0;
        this.f32PupilHeight = 0;
        this.f32PupilAngle = 0;
    }

}
