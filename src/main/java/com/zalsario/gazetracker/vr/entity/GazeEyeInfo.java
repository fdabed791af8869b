/*
 * Holds one eye's tracking data: an infrared image, a predicted point, the pupil center, and the
 * pupil's width, height and angle. Two lazily created synchronized pools of eight serve the whole
 * class, one for GazeEyeInfo objects and one for the PointF values they hold. Each pool is created
 * on the first release into it, so until then obtain and obtainPoint construct new objects. The
 * point setters draw a PointF from the point pool, and recycle returns the image, both points and
 * the object itself. Values read through the getters must therefore not be kept after recycle.
 */
package com.zalsario.gazetracker.vr.entity;

import android.graphics.PointF;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.data.irimage.IrImage;

public class GazeEyeInfo {

    /**
     * Shared point pool, volatile for the double-checked creation in getPointPools.
     */
    private static volatile Pool<PointF> mPointPools;
    private static volatile Pool<GazeEyeInfo> mPools;
    /**
     * 图片（持有，setIrImage方法来设置，回收的时候将重置）
     */
    private IrImage irImage = null;
    private PointF originPredictPoint = null;
    private PointF pupilCenter = null;
    private float pupilWidth = 0.0f;
    private float pupilHeight = 0.0f;
    private float pupilAngle = 0.0f;

    /**
     * Private, so obtain is the only way to get an instance.
     */
    private GazeEyeInfo() {
        reset();
    }


    private static GazeEyeInfo acquireFromPools() {
        if (mPools == null) {
            return null;
        } else {
            return getPools().acquire();
        }
    }

    private static PointF acquirePointFromPools() {
        if (mPointPools == null) {
            return null;
        } else {
            return getPointPools().acquire();
        }
    }

    private static Pool<PointF> getPointPools() {
        if (mPointPools == null) {
            synchronized (GazeEyeInfo.class) {
                if (mPointPools == null) {
                    mPointPools = new SynchronizedPool<PointF>(8);
                }
            }
        }
        return mPointPools;
    }

    private static Pool<GazeEyeInfo> getPools() {
        if (mPools == null) {
            synchronized (GazeEyeInfo.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<GazeEyeInfo>(8);
                }
            }
        }
        return mPools;
    }

    public static GazeEyeInfo obtain() {
        GazeEyeInfo instance = acquireFromPools();
        if (instance == null) {
            instance = new GazeEyeInfo();
        }
        return instance;
    }


    /**
     * Public, yet points go back to the pool only when a GazeEyeInfo holding them as its predict
     * point or pupil center is recycled.
     */
    public static PointF obtainPoint() {
        PointF instance = acquirePointFromPools();
        if (instance == null) {
            instance = new PointF();
        }
        return instance;
    }

    private static void releaseAndPutPointToPools(PointF point) {
        if (point == null) {
            return;
        }
        // -1, -1 marks a released point as unset before it can be handed out again.
        point.x = -1;
        point.y = -1;
        getPointPools().release((point));
    }

    private static void releaseAndPutToPools(final GazeEyeInfo object) {
        if (object == null) {
            return;
        }
        object.reset();
        getPools().release(object);
    }

    public IrImage getIrImage() {
        return irImage;
    }

    public PointF getOriginPredictPoint() {
        return originPredictPoint;
    }

    public float getPupilAngle() {
        return pupilAngle;
    }

    public PointF getPupilCenter() {
        return pupilCenter;
    }

    public float getPupilHeight() {
        return pupilHeight;
    }

    public float getPupilWidth() {
        return pupilWidth;
    }

    public void recycle() {
        if (irImage != null) {
            // The image is recycled too, so a caller that set it must not use it after this call.
            irImage.recycle();
        }
        if (originPredictPoint != null) {
            releaseAndPutPointToPools(originPredictPoint);
        }
        if (pupilCenter != null) {
            releaseAndPutPointToPools(pupilCenter);
        }
        // Runs last because releaseAndPutToPools resets the fields, which would drop the image and
        // point references used above.
        releaseAndPutToPools(this);
    }


    public void reset() {
        irImage = null;
        originPredictPoint = null;
        pupilCenter = null;
        pupilWidth = 0.0f;
        pupilHeight = 0.0f;
        pupilAngle = 0.0f;
    }

    public void setIrImage(IrImage irImage) {
        this.irImage = irImage;
    }


    public void setPredictPoint(float x, float y) {
        // Each call takes a new point; for example setPredictPoint(0.4f, 0.6f) stores a pooled
        // PointF holding 0.4, 0.6.
        PointF point = obtainPoint();
        point.x = x;
        point.y = y;
        this.originPredictPoint = point;
    }

    public void setPupilAngle(float pupilAngle) {
        this.pupilAngle = pupilAngle;
    }

    public void setPupilCenter(float x, float y) {
        PointF point = obtainPoint();
        point.x = x;
        point.y = y;
        this.pupilCenter = point;
    }

    public void setPupilHeight(float pupilHeight) {
        this.pupilHeight = pupilHeight;
    }

    public void setPupilWidth(float pupilWidth) {
        this.pupilWidth = pupilWidth;
    }
}
