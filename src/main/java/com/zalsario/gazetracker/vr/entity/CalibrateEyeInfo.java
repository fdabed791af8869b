/*
 * Input for calibration from one image: the infrared image plus the pupil center, width, height
 * and angle. Two lazily built static pools, each created with 8, reuse both CalibrateEyeInfo
 * objects and the PointF objects that hold pupil centers. The object owns its image and its center
 * point. recycle returns the point to the point pool and recycles the image, then resets the
 * object and returns it to its own pool.
 */
package com.zalsario.gazetracker.vr.entity;

import android.graphics.PointF;

import com.zalsario.data.irimage.IrImage;

/**
 * 类名：CalibrateEyeInfo 功能：包含标定算法要用到的单个图片的数据
 */
public class CalibrateEyeInfo
{

    /**
     * 标定用的图片
     */
    private IrImage irImage;

    /**
     * 瞳孔中心位置
     */
    private PointF pupilCenter = null;

    /**
     * 瞳孔宽度
     */
    private float pupilWidth = 0.0f;

    /**
     * 瞳孔高度
     */
    private float pupilHeight = 0.0f;

    /**
     * 瞳孔角度
     */
    private float pupilAngle = 0.0f;

    /**
     * 对象池管理器
     */
    private static volatile com.zalsario.athu200ao.Pool<CalibrateEyeInfo>
            mPools = null;

    /**
     * 坐标点对象池
     */
    private static volatile com.zalsario.athu200ao.Pool<PointF>
            mPointPools = null;

    private CalibrateEyeInfo()
    {
        // Starts with no image, no pupil center, and zero sizes and angle.
        reset();
    }

    /**
     * 从对象池种获取对象 若有返回对象，若无则返回null
     *
     * @return CalibrateEyeInfo or null
     */
    private static CalibrateEyeInfo acquireFromPools()
    {
        // Returns null instead of creating the pool, so each pool is first built on a release and
        // obtain makes new objects until then.
        if (mPools == null)
        {
            return null;
        }
        return (CalibrateEyeInfo) getPools().acquire();
    }

    private static PointF acquirePointFromPools()
    {
        if (mPointPools == null)
        {
            return null;
        }
        return (PointF) getPointPools().acquire();
    }

    private static com.zalsario.athu200ao.Pool<PointF> getPointPools()
    {
        if (mPointPools == null)
        {
            // Double-checked locking on a class monitor; the volatile field publishes the pool
            // only once it is built.
            synchronized (GazeEyeInfo.class)
            {
                if (mPointPools == null)
                {
                    mPointPools = new com.zalsario.athu200ao.SynchronizedPool<>(8);
                }
            }
        }
        return mPointPools;
    }

    /**
     * 获取当前对象池管理器，若没有，则创建。
     *
     * @return CalibrateEyeInfoPoolsManager
     */
    private static com.zalsario.athu200ao.Pool<CalibrateEyeInfo> getPools()
    {
        if (mPools == null)
        {
            synchronized (CalibrateEyeInfo.class)
            {
                if (mPools == null)
                {
                    mPools = new com.zalsario.athu200ao.SynchronizedPool<>(8);
                }
            }
        }
        return mPools;
    }

    /**
     * 获取一个CalibrateEyeInfo实例，使用完成后需调用 {@link CalibrateEyeInfo#recycle()}
     *
     * @return 一个CalibrateEyeInfo实例
     */
    public static CalibrateEyeInfo obtain()
    {
        CalibrateEyeInfo tmp = acquireFromPools();
        return tmp != null ? tmp : new CalibrateEyeInfo();
    }

    private static PointF obtainPoint()
    {
        PointF tmp = acquirePointFromPools();
        return tmp != null ? tmp : new PointF();
    }

    private static void releaseAndPutPointToPools(PointF point)
    {
        if (point == null)
        {
            return;
        }
        // The point is set to (-1, -1) before pooling, so a reused point does not carry an old
        // center.
        point.set(-1,-1);
        getPointPools().release(point);
    }

    private static void releaseAndPutToPools(CalibrateEyeInfo info)
    {
        if (info == null)
        {
            return;
        }
        // Reset happens before release, so obtain can hand out pooled objects without resetting
        // them.
        info.reset();
        getPools().release(info);
    }

    public IrImage getIrImage()
    {
        return irImage;
    }

    public float getPupilAngle()
    {
        return pupilAngle;
    }

    public PointF getPupilCenter()
    {
        // Returns the pooled point itself. After recycle, another object may reuse it, so callers
        // should copy the values rather than keep the reference.
        return pupilCenter;
    }

    public float getPupilHeight()
    {
        return pupilHeight;
    }

    public float getPupilWidth()
    {
        return pupilWidth;
    }

    /**
     * 回收瞳孔中心点和图片，并将对象放回对象池。
     */
    public void recycle()
    {
        // The point and image are handled first, because releaseAndPutToPools resets the fields
        // and would drop these references.
        if (pupilCenter != null)
        {
            releaseAndPutPointToPools(pupilCenter);
        }
        if (irImage != null)
        {
            irImage.recycle();
        }
        releaseAndPutToPools(this);
    }

    /**
     * 重置所有配置项数据
     */
    public void reset()
    {
        irImage = null;
        // Only drops the reference; the point goes back to its pool only through recycle.
        pupilCenter = null;
        pupilWidth = 0.0f;
        pupilHeight = 0.0f;
        pupilAngle = 0.0f;
    }

    public void setIrImage(IrImage irImage)
    {
        this.irImage = irImage;
    }

    public void setPupilAngle(float angle)
    {
        pupilAngle = angle;
    }

    public void setPupilCenter(float x, float y)
    {
        // Each call takes a point from the point pool, or a new one if none is pooled, and stores
        // it in the field.
        PointF point = obtainPoint();
        point.set(x,y);
        this.pupilCenter = point;
    }

    public void setPupilHeight(float height)
    {
        pupilHeight = height;
    }

    public void setPupilWidth(float width)
    {
        pupilWidth = width;
    }
}
