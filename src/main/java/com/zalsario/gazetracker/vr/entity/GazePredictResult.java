/*
 * Holds one gaze prediction, made of a point and left and right eye info, and reuses instances
 * through a shared static pool. Callers get an instance from obtain, which takes a pooled object
 * or makes a new one. They hand it back with recycle, which recycles both eye objects, empties all
 * three fields and returns this instance to the pool. The pool is built lazily, and only on the
 * first release. Until some result has been recycled, every obtain allocates.
 */
package com.zalsario.gazetracker.vr.entity;

import android.graphics.PointF;

public class GazePredictResult {
    private PointF mPoint = null;
    private GazeEyeInfo mLeftEye;
    private GazeEyeInfo mRightEye;

    public GazePredictResult() {
        clear();
    }

    /**
     * The result takes over both eye objects, because a later recycle recycles them as well.
     * Callers should therefore not recycle those eyes themselves.
     */
    public static GazePredictResult obtain(PointF point, GazeEyeInfo leftEye, GazeEyeInfo rightEye) {
        GazePredictResult result = obtain();
        result.setPoint(point);
        result.setLeftEye(leftEye);
        result.setRightEye(rightEye);
        return result;
    }

    public void setPoint(PointF point) {
        mPoint = point;
    }

    public GazeEyeInfo getLeftEye() {
        return mLeftEye;
    }

    public PointF getPoint() {
        return mPoint;
    }

    public GazeEyeInfo getRightEye() {
        return mRightEye;
    }

    /**
     * After this call, neither this object nor its eyes may be used. The point is only dropped,
     * not recycled.
     */
    public void recycle() {
        GazeEyeInfo leftEye = mLeftEye;
        if (leftEye != null) {
            leftEye.recycle();
        }

        GazeEyeInfo rightEye = mRightEye;
        if (rightEye != null) {
            rightEye.recycle();
        }

        releaseToPool(this);
    }

    public void clear() {
        mPoint = null;
        mLeftEye = null;
        mRightEye = null;
    }

    public void setLeftEye(GazeEyeInfo leftEye) {
        mLeftEye = leftEye;
    }

    public void setRightEye(GazeEyeInfo rightEye) {
        mRightEye = rightEye;
    }

    private static volatile com.zalsario.athu200ao.Pool<GazePredictResult> sPool = null;

    private static com.zalsario.athu200ao.Pool<GazePredictResult> getPool() {
        if (sPool == null) {
            synchronized (GazePredictResult.class) {
                if (sPool == null) {
                    sPool = new com.zalsario.athu200ao.SynchronizedPool<GazePredictResult>(6);
                }
            }
        }
        return sPool;
    }

    public static GazePredictResult obtain() {
        GazePredictResult obj = acquireFromPool();
        if (obj == null) {
            obj = new GazePredictResult();
        }
        return obj;
    }

    private static GazePredictResult acquireFromPool() {
        if (sPool == null) {
            return null;
        }
        return getPool().acquire();
    }

    private static void releaseToPool(GazePredictResult obj) {
        if (obj == null) {
            return;
        }
        obj.clear();
        getPool().release(obj);
    }
}
