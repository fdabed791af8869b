/*
 * Float 2D point with a lazily created synchronized pool; a reset point holds NaN in both
 * coordinates, which isDataEffect() reports as invalid. obtain() reuses a pooled point or
 * allocates one, and the pool is made only by the first recycle().
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class GazeTrackerVR_Point {
  public float f32X;
  public float f32Y;
  /**
   * Sets the coordinates directly and bypasses the pool.
   */
  public GazeTrackerVR_Point(float f32X, float f32Y) {
    this.f32X = f32X;
    this.f32Y = f32Y;
  }
  /**
   * 构造函数调用reset():(清零)
   */
  public GazeTrackerVR_Point() {
    reset();
  }

  // 对象池尚未创建时不从池中取
  private static GazeTrackerVR_Point acquireFromPools() {
    if (mPools == null) {
      return null;
    } else {
      return (GazeTrackerVR_Point)getPools().acquire();
    }
  }

  private static volatile Pool<GazeTrackerVR_Point> mPools;
  /**
   * 懒加载对象池（双重检查）
   * @return 对象池
   */
  private static Pool<GazeTrackerVR_Point> getPools() {
    if (mPools == null) {
      synchronized (GazeTrackerVR_Point.class) {
        if (mPools == null) {
          mPools = new SynchronizedPool<>(12);
        }
      }
    }
    return mPools;
  }

  /**
   * 工厂方法：从对象池获取或新建 GazeTrackerVR_Point
   *
   * @return GazeTrackerVR_Point
   */
  public static GazeTrackerVR_Point obtain() {
    GazeTrackerVR_Point point= acquireFromPools();
    if(point==null){
      return new GazeTrackerVR_Point();
    }
    return point;
  }

  /**
   * True only when both coordinates are finite: NaN or either infinity in f32X or f32Y gives
   * false, so a fresh or reset point returns false and (3.5, -2) returns true.
   */
  public boolean isDataEffect(){
    if(Float.isNaN(this.f32X) || this.f32X == Float.NEGATIVE_INFINITY || this.f32X == Float.POSITIVE_INFINITY) return false;
    if(this.f32Y == Float.POSITIVE_INFINITY || Float.isNaN(this.f32Y)) return false;
    return this.f32Y != Float.NEGATIVE_INFINITY && this.f32Y != Float.POSITIVE_INFINITY;
  }

  /**
   * 清零后放回对象池
   */
  private static void releaseAndPutToPools(GazeTrackerVR_Point pt) {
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
    GazeTrackerVR_Point.releaseAndPutToPools(this);
  }
  //清零
  public void reset(){
    // NaN, not 0, so an unset point is never mistaken for the origin.
    this.f32X = Float.NaN;
    this.f32Y =Float.NaN;
  }

  @Override
  public String toString() {
    return "GazeTrackerVR_Point{" +
            "f32X=" + f32X +
            ", f32Y=" + f32Y +
            '}';
  }

}
