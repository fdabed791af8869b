/*
 * Holds one detection result: the infrared image that was analysed, a pupil center and an eye
 * rectangle. A value of -1 in every coordinate means nothing was detected. Instances are reused
 * through a lazily created static pool: obtain takes a pooled object or makes a new one, and the
 * setters fill it. recycle then recycles the image, resets the fields and hands the object back to
 * the pool.
 */
package com.zalsario.eyedetect.single.entity;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.data.irimage.IrImage;

/**
 *
 * 算法检测结果信息，包含算法检测的图片信息和算法识别出来的数据
 */
public class DetectResult
{
    /**
     * 检测的图片
     */
    private IrImage irImage = null;

    /**
     * Starts and resets at (-1, -1). isHasPupil reports a pupil only once both coordinates are
     * zero or more, so setting just one coordinate still leaves the result without a pupil.
     */
    private final PointF pupilCenter = new PointF(-1, -1);

    /**
     * 检测到的眼睛矩形框位置 (左、上、右、下)
     */
    private final RectF eyeRect = new RectF(-1,-1,-1,-1);


    /**
     * 对象池管理器
     */
    private static volatile Pool<DetectResult> objectPoolsManager;

    public DetectResult()
    {
        // Puts a new object into the same "nothing detected" state that pooled objects are in when
        // they are released.
        reset();
    }

    /**
     * 从对象池种获取对象 若有返回对象，若无则返回null
     *
     * @return DetectResult or null
     */
    private static DetectResult acquireFromPools()
    {
        // Returns null rather than building the pool, so the pool first comes into existence on a
        // release and obtain creates new objects until then.
        if (objectPoolsManager == null)
        {
            return null;
        }
        return (DetectResult) getPools().acquire();
    }

    /**
     * 获取当前对象池管理器，若没有，则创建。
     *
     * @return DetectResult对象池管理器
     */
    private static Pool<DetectResult> getPools()
    {
        // Double-checked locking; the volatile field lets other threads see the pool only once it
        // is fully built.
        if (objectPoolsManager == null)
        {
            synchronized (DetectResult.class)
            {
                if (objectPoolsManager == null)
                {
                    objectPoolsManager = new SynchronizedPool<>(6);
                }
            }
        }
        return objectPoolsManager;
    }

    /**
     * 获取一个DetectResult对象
     *
     * @return DetectResult
     */
    public static DetectResult obtain()
    {
        DetectResult tmp = acquireFromPools();
        return tmp != null ? tmp : new DetectResult();
    }

    public float getEyeBottom()
    {
        return eyeRect.bottom;
    }

    public float getEyeCenterX()
    {
        // RectF.centerX is (left + right) / 2, so left 10 and right 50 give 30; in the reset state
        // it gives -1.
        return eyeRect.centerX();
    }

    public float getEyeCenterY()
    {
        return eyeRect.centerY();
    }

    public float getEyeLeft()
    {
        return eyeRect.left;
    }

    public float getEyeRight()
    {
        return eyeRect.right;
    }

    public float getEyeTop()
    {
        return eyeRect.top;
    }

    public IrImage getIrImage()
    {
        return irImage;
    }

    public float getPupilCenterX()
    {
        return pupilCenter.x;
    }

    public float getPupilCenterY()
    {
        return pupilCenter.y;
    }

    public boolean isHasEyeRect()
    {
        // RectF.isEmpty is true when left >= right or top >= bottom. The reset rectangle
        // (-1,-1,-1,-1) therefore counts as absent, and so does one with left 10 and right 50
        // whose top and bottom are still -1.
        return !eyeRect.isEmpty();
    }

    public boolean isHasPupil()
    {
        return pupilCenter.x >= 0 && pupilCenter.y >= 0;
    }

    /**
     * 回收图片并将对象放回对象池
     */
    public void recycle()
    {
        // The result owns the image it was given, so recycling the result also recycles the image;
        // callers must use neither afterwards.
        if (irImage != null)
        {
            irImage.recycle();
        }
        releaseToPools(this);
    }

    /**
     * 重置所有成员变量
     */
    public void reset()
    {
        irImage = null;
        pupilCenter.set(-1,-1);
        eyeRect.set(-1,-1,-1,-1);
    }

    public void setEyeBottom(float eyeBottom)
    {
        eyeRect.bottom = eyeBottom;
    }

    public void setEyeLeft(float eyeLeft)
    {
        eyeRect.left = eyeLeft;
    }

    public void setEyeRight(float eyeRight)
    {
        eyeRect.right = eyeRight;
    }

    public void setEyeTop(float eyeTop)
    {
        eyeRect.top = eyeTop;
    }

    public void setIrImage(IrImage irImage)
    {
        this.irImage = irImage;
    }

    public void setPupilCenterX(float pupilCenterX)
    {
        this.pupilCenter.x = pupilCenterX;
    }

    public void setPupilCenterY(float pupilCenterY)
    {
        this.pupilCenter.y = pupilCenterY;
    }

    /**
     * 将使用后的DetectResult放入对象池
     *
     * @param eyeImageResult DetectResult
     */
    private static void releaseToPools(DetectResult eyeImageResult)
    {
        if (eyeImageResult == null)
        {
            return;
        }
        // Reset happens before release, so obtain can hand out a pooled object without resetting
        // it again.
        eyeImageResult.reset();
        Pool<DetectResult> tmp = getPools();
        tmp.release(eyeImageResult);
    }
}
