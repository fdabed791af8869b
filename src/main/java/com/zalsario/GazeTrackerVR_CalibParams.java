/*
 * Per-eye calibration parameters (sizes, arrays of eye info, bias and screen points, calibration
 * counts) handled through a shared static ObjectPool. obtain() takes an instance from the pool or
 * allocates one, and recycle() hands this instance to the pool. reset() only drops array
 * references, while recycleOtherObject() is what returns each nested EyeInfo and Point to its own
 * pool, so it must run before reset() or those elements can no longer be reached.
 */
package com.zalsario;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

public class GazeTrackerVR_CalibParams implements Poolable {


    public int leftEyeWidth;
    public int leftEyeHeight;
    public int rightEyeWidth;
    public int rightEyeHeight;
    /**
     * The six arrays hold pooled objects; recycleOtherObject() treats every non-null element as
     * belonging to this instance and recycles it.
     */
    public GazeTrackerVR_EyeInfo[] leftEyeInfo;
    public GazeTrackerVR_EyeInfo[] rightEyeInfo;
    public GazeTrackerVR_Point[] leftBias;
    public GazeTrackerVR_Point[] rightBias;
    public GazeTrackerVR_Point[] leftSceen;
    public GazeTrackerVR_Point[] rightSceen;
    public int leftNumOfCalibrate;
    public int rightNumOfCalibrate;


    public GazeTrackerVR_CalibParams() {
        reset();
    }

    /**
     * 对象池管理器
     */
    private static final ObjectPool<GazeTrackerVR_CalibParams> objectPoolsManager =
            new ObjectPool<>(10);


    /**
     * 工厂方法：从对象池获取或新建 GazeTrackerVR_CalibParams
     *
     * @return GazeTrackerVR_CalibParams
     */
    public static GazeTrackerVR_CalibParams obtain() {
        GazeTrackerVR_CalibParams landmarkInfo = obtainObjectFromPools();
        if (landmarkInfo == null) {
            landmarkInfo = new GazeTrackerVR_CalibParams();
        }
        return landmarkInfo;
    }

    /**
     * 从对象池获取对象
     */
    private static GazeTrackerVR_CalibParams obtainObjectFromPools() {
        return objectPoolsManager.acquire();
    }

    /**
     * 释放对象池所有对象
     */
    public static void releaseAll() {
        // Clears the single static pool shared by all instances.
        objectPoolsManager.clear();
    }
    /**
     * 回收对象
     */
    public void recycle() {
        objectPoolsManager.release(this);
    }

    /**
     * 回收其他对象
     */
    @Override
    public void recycleOtherObject() {
        // Null arrays and null elements are skipped; an exception from any recycle call ends the
        // remaining loops and is only printed, not rethrown.
        try {
            if(leftEyeInfo!=null){
                for (GazeTrackerVR_EyeInfo faceDetectInfo_ : leftEyeInfo) {
                    if(faceDetectInfo_!=null){
                        faceDetectInfo_.recycle();
                    }
                }
            }
            if(rightEyeInfo!=null){
                for (GazeTrackerVR_EyeInfo faceDetectInfo_ : rightEyeInfo) {
                    if(faceDetectInfo_!=null){
                        faceDetectInfo_.recycle();
                    }
                }
            }
            if (leftBias!=null){
                for (GazeTrackerVR_Point rPoint: leftBias) {
                    if(rPoint!=null){
                        rPoint.recycle();
                    }
                }
            }
            if (rightBias!=null){
                for (GazeTrackerVR_Point gPoint: rightBias) {
                    if(gPoint!=null){
                        gPoint.recycle();
                    }
                }
            }
            if (leftSceen!=null){
                for (GazeTrackerVR_Point gPoint: leftSceen) {
                    if(gPoint!=null){
                        gPoint.recycle();
                    }
                }
            }
            if (rightSceen!=null){
                for (GazeTrackerVR_Point gPoint: rightSceen) {
                    if(gPoint!=null){
                        gPoint.recycle();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置属性
     */
    @Override
    public void reset() {
        // Sizes and counts go to -1 rather than 0, so a reset instance can be told apart from one
        // holding a real zero.
        leftEyeWidth = -1;
        leftEyeHeight = -1;
        rightEyeWidth = -1;
        rightEyeHeight = -1;
        leftEyeInfo = null;
        rightEyeInfo = null;
        leftBias = null;
        rightBias = null;
        leftSceen = null;
        rightSceen = null;
        leftNumOfCalibrate =-1;
        rightNumOfCalibrate =-1;
    }

}
