/*
 * Holder for two float arrays, ErrX and ErrY, pooled the same way as the box and point types: the
 * synchronized pool is made on the first recycle, obtain() reuses or allocates, and recycle()
 * nulls both arrays before returning the holder.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class GazeTrackerVR_ErrXY {
  public float[] ErrX;
  public float[] ErrY;
  /**
   * 构造函数调用reset():(清零)
   */
  public GazeTrackerVR_ErrXY() {
    reset();
  }

  // 对象池尚未创建时不从池中取
  private static GazeTrackerVR_ErrXY acquireFromPools() {
    if (mPools == null) {
      return null;
    } else {
      return (GazeTrackerVR_ErrXY)getPools().acquire();
    }
  }

  private static volatile Pool<GazeTrackerVR_ErrXY> mPools;
  /**
   * 懒加载对象池（双重检查）
   * @return 对象池
   */
  private static Pool<GazeTrackerVR_ErrXY> getPools() {
    if (mPools == null) {
      synchronized (GazeTrackerVR_ErrXY.class) {
        if (mPools == null) {
          mPools = new SynchronizedPool<>(12);
        }
      }
    }
    return mPools;
  }

  /**
   * 工厂方法：从对象池获取或新建 GazeTrackerVR_ErrXY
   *
   * @return GazeTrackerVR_ErrXY
   */
  public static GazeTrackerVR_ErrXY obtain() {
    GazeTrackerVR_ErrXY xy= acquireFromPools();
    if(xy==null){
      return new GazeTrackerVR_ErrXY();
    }
    return xy;
  }

  /**
   * 清零后放回对象池
   */
  private static void releaseAndPutToPools(GazeTrackerVR_ErrXY pt) {
    if(pt==null){
      return ;
    }
    pt.reset();
    getPools().release(pt);
  }

  /**
   * 回收对象
   */
  public void recycle() {
    GazeTrackerVR_ErrXY.releaseAndPutToPools(this);
  }
  //清零
  public void reset(){
    // Only the references are dropped; the arrays themselves are not cleared or reused.
    this.ErrX = null;
    this.ErrY =null;
  }


  //从对象池获取并赋值
  public static GazeTrackerVR_ErrXY obtain(float[] ErrX,float[] ErrY){
    GazeTrackerVR_ErrXY pt = GazeTrackerVR_ErrXY.obtain();
    // The arrays are stored by reference, not copied, so later writes by the caller show through
    // this holder.
    pt.ErrX = ErrX;
    pt.ErrY = ErrY;
    return pt;
  }
}
