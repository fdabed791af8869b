/*
 * Float 3D point pooled through a static ObjectPool under the Poolable contract. It holds no
 * nested objects, so recycleOtherObject() does nothing, and reset() puts all three coordinates at
 * -1.
 */
package com.zalsario;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

public class GazeTrackerVR_Point3d implements Poolable {
  public float f32X;
  public float f32Y;
  public float f32Z;
  /**
   * Runs reset(), so a new point also starts at -1 in each coordinate.
   */
  public GazeTrackerVR_Point3d() {
    reset();
  }
  /**
   * 对象池管理器
   */
  private static final ObjectPool<GazeTrackerVR_Point3d> objectPoolsManager =
      new ObjectPool<>(10);


  /**
   * 工厂方法：从对象池获取或新建 GazeTrackerVR_Point3d
   *
   * @return GazeTrackerVR_Point3d
   */
  public static GazeTrackerVR_Point3d obtain() {
    GazeTrackerVR_Point3d actionInfo = obtainObjectFromPools();
    if (actionInfo == null) {
      actionInfo = new GazeTrackerVR_Point3d();
    }
    return actionInfo;
  }

  /**
   * 从对象池获取对象
   */
  private static GazeTrackerVR_Point3d obtainObjectFromPools() {
    return objectPoolsManager.acquire();
  }

  /**
   * 释放对象池所有对象
   */
  public static void releaseAll() {
    // Clears the single static pool shared by every Point3d.
    objectPoolsManager.clear();
  }
  /**
   * 回收对象
   */
  public void recycle() {
    objectPoolsManager.release(this);
  }

  /**
   * 无其他对象需要回收
   */
  @Override
  public void recycleOtherObject() {
  }

  @Override
  public void reset() {
    this.f32X = -1;
    this.f32Y = -1;
    this.f32Z = -1;
  }

  //从对象池获取并赋值
  public static GazeTrackerVR_Point3d obtain(float f32X, float f32Y, float f32Z){
    // The values overwrite all three fields, so a pooled point left at (-1, -1, -1) comes back
    // fully reassigned.
    GazeTrackerVR_Point3d tPoint =  GazeTrackerVR_Point3d.obtain();
    tPoint.f32X =  f32X;
    tPoint.f32Y =  f32Y;
    tPoint.f32Z =  f32Z;
    return tPoint;
  }

  @Override
  public String toString() {
    return "Point3d{" +
        "f32X=" + f32X +
        ", f32Y=" + f32Y +
        ", f32Z=" + f32Z +
        '}';
  }

}
