/*
 * Integer box (left, top, width, height) with a lazily created synchronized pool: obtain() reuses
 * a pooled box or allocates one, and recycle() zeroes the box and returns it to the pool. The pool
 * is created only by the first recycle, so every obtain() before that allocates.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class GazeTrackerVR_Bbox {
    public int n32Left;
    public int n32Top;
    public int n32Width;
    public int n32Height;

    /**
     * 构造函数调用reset():(清零)
     */
    public GazeTrackerVR_Bbox() {
        reset();
    }

    // 对象池尚未创建时不从池中取
    private static GazeTrackerVR_Bbox acquireFromPools() {
        // Reading the field directly, not through getPools(), keeps obtain() from creating the
        // pool.
        if (mPools == null) {
            return null;
        } else {
            return (GazeTrackerVR_Bbox)getPools().acquire();
        }
    }

    /**
     * volatile lets the double-checked creation in getPools() publish a fully built pool to other
     * threads.
     */
    private static volatile Pool<GazeTrackerVR_Bbox> mPools;
    /**
     * 懒加载对象池（双重检查）
     * @return 对象池
     */
    private static Pool<GazeTrackerVR_Bbox> getPools() {
        if (mPools == null) {
            synchronized (GazeTrackerVR_Bbox.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(12);
                }
            }
        }
        return mPools;
    }

    /**
     * 工厂方法：从对象池获取或新建 GazeTrackerVR_Bbox
     *
     * @return GazeTrackerVR_Bbox
     */
    public static GazeTrackerVR_Bbox obtain() {
        GazeTrackerVR_Bbox bbox= acquireFromPools();
        if(bbox==null){
            return new GazeTrackerVR_Bbox();
        }
        return bbox;
    }

    /**
     * 清零后放回对象池
     */
    private static void releaseAndPutToPools(GazeTrackerVR_Bbox pt) {
        if(pt==null){
            return ;
        }
        // Zeroing before release means a box taken back out starts at all zeros.
        pt.reset();
        getPools().release(pt);
    }

    /**
     * 回收对象
     */
    public void recycle() {
        GazeTrackerVR_Bbox.releaseAndPutToPools(this);
    }
    //清零
    public void reset(){
        this.n32Left = 0;
        this.n32Top =0;
        this.n32Width = 0;
        this.n32Height =0;
    }


    //从对象池获取并赋值
    public static GazeTrackerVR_Bbox obtain(int n32Left, int n32Top, int n32Width, int n32Height){
        GazeTrackerVR_Bbox pt = GazeTrackerVR_Bbox.obtain();
        pt.n32Left = n32Left;
        pt.n32Top = n32Top;
        pt.n32Width = n32Width;
        pt.n32Height = n32Height;
        return pt;
    }
}
