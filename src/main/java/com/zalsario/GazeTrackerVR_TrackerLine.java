/*
 * Gaze line in camera coordinates, built from two pooled 3D points (cornea center and direction)
 * and itself pooled through a static ObjectPool. The only factory takes both points and stores the
 * references rather than copies.
 */
package com.zalsario;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

/**
 * 摄像机坐标系下的视线
 */
public class GazeTrackerVR_TrackerLine implements Poolable {

  public GazeTrackerVR_Point3d tCorneaCenter;//角膜中心
  public GazeTrackerVR_Point3d tDirection;//视线方向


  public GazeTrackerVR_TrackerLine() {
    reset();
  }



  /**
   * 对象池管理器
   */
  private static final ObjectPool<GazeTrackerVR_TrackerLine> objectPoolsManager =
      new ObjectPool<>(10);


  /**
   * 工厂方法：从对象池获取或新建 GazeTrackerVR_TrackerLine 并赋值
   *
   * @return GazeTrackerVR_TrackerLine
   */
  public static GazeTrackerVR_TrackerLine obtain(GazeTrackerVR_Point3d tCorneaCenter, GazeTrackerVR_Point3d tDirection) {
    GazeTrackerVR_TrackerLine trackerLine = obtainObjectFromPools();
    if (trackerLine == null) {
      trackerLine = new GazeTrackerVR_TrackerLine();
    }
    trackerLine.tCorneaCenter = tCorneaCenter;
    trackerLine.tDirection = tDirection;
    return trackerLine;
  }

  /**
   * 从对象池获取对象
   */
  private static GazeTrackerVR_TrackerLine obtainObjectFromPools() {
    return objectPoolsManager.acquire();
  }

  /**
   * 释放对象池所有对象
   */
  public static void releaseAll() {
    objectPoolsManager.clear();
  }
  /**
   * 回收对象
   */
  public void recycle() {
    objectPoolsManager.release(this);
  }

  /**
   * 回收其他对象（两个三维点）
   */
  @Override
  public void recycleOtherObject() {
    // Returns both points to the Point3d pool, so the line owns its points once they are set, and
    // callers must not keep using them after this runs.
    if(null != this.tCorneaCenter) this.tCorneaCenter.recycle();
    if(null != this.tDirection) this.tDirection.recycle();
  }

  /**
   * 重置属性
   */
  @Override
  public void reset() {
    // Only drops the references; recycleOtherObject() is what returns the points, so it has to run
    // first.
    tCorneaCenter = null;
    tDirection = null;
  }

}
