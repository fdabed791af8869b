/*
 * Per-eye, per-point calibration data: the calibration point, the image size, the pupil center
 * found in the image and the computed bias. Every field at -1 means unset. Instances come from a
 * static pool of 10 via obtain and return via recycle. copy, copyFrom and copyFromNonNull build
 * field-by-field duplicates on pooled instances, and isDataEffect decides whether a filled
 * instance is usable.
 */
package com.zalsario.gazetracker.vr.entity;

/**
 * 类名：CalibrateCompletedPointInfo 功能：包含标定完成后单个眼睛的数据信息，包括图片的宽高，图片中瞳孔位置，标定点信息和计算出来的误差数据。
 */
public class CalibrateCompletedPointInfo implements com.zalsario.athu200ao.Poolable
{

    /**
     * 标定点x坐标
     */
    private float calibratePointX = -1;

    /**
     * 标定点y坐标
     */
    private float calibratePointY = -1;

    /**
     * 标定的图片宽度和高度
     */
    private int imageWidth = -1;
    private int imageHeight = -1;

    /**
     * 标定的瞳孔中心
     */
    private float pupilCenterX = -1;
    private float pupilCenterY = -1;

    /**
     * 标定的偏差
     */
    private float calibrateBiasX = -1;
    private float calibrateBiasY = -1;

    /**
     * 对象池管理器
     */
    private static final com.zalsario.athu200ao.ObjectPool<CalibrateCompletedPointInfo>
            objectPoolsManager = new com.zalsario.athu200ao.ObjectPool<>(10);

    /**
     * New instances start with every field at -1 via reset.
     */
    private CalibrateCompletedPointInfo()
    {
        reset();
    }

    /**
     * 将源对象的赋值给目标对象
     *
     * @param source: 源
     * @param target: 目标
     */
    public static void copy(CalibrateCompletedPointInfo source, CalibrateCompletedPointInfo target)
    {
        // Copies all eight fields. A null source or target throws NullPointerException, because
        // neither is checked.
        target.calibratePointX = source.calibratePointX;
        target.calibratePointY = source.calibratePointY;
        target.imageWidth = source.imageWidth;
        target.imageHeight = source.imageHeight;
        target.pupilCenterX = source.pupilCenterX;
        target.pupilCenterY = source.pupilCenterY;
        target.calibrateBiasX = source.calibrateBiasX;
        target.calibrateBiasY = source.calibrateBiasY;
    }

    /**
     * WARNING : 不要轻易使用这个方法，当前方法的调用方，必须明确知道自己要复制的是什么对象！！！ 复制一个对象 若对象为null，则直接返回null，不生成对象
     *
     * @param source 要复制的源对象
     * @return 和参数相同的新对象
     */
    public static CalibrateCompletedPointInfo copyFrom(CalibrateCompletedPointInfo source)
    {
        // A null source gives null, and nothing is taken from the pool.
        return source == null
                ? null
                : copyFromNonNull(source);
    }

    /**
     * WARNING : 不要轻易使用这个方法，当前方法的调用方，必须明确知道自己要复制的是什么对象！！！ 复制一个对象 若对象为null，则返回一个空对象
     *
     * @param source 要复制的源对象
     * @return 和参数相同的新对象
     */
    public static CalibrateCompletedPointInfo copyFromNonNull(CalibrateCompletedPointInfo source)
    {
        if (source == null)
        {
            // A null source still yields an object: a fresh one from obtain with nothing copied
            // into it.
            return obtain();
        }
        // The duplicate is a separate pooled instance, so the caller must recycle it independently
        // of the source.
        CalibrateCompletedPointInfo info =
                obtain();
        copy(source, info);
        return info;
    }

    /**
     * 获取一个CalibrateCompletedPointInfo实例，使用完成后需调用
     * {@link CalibrateCompletedPointInfo#recycle()}
     *
     * @return 一个CalibrateCompletedPointInfo实例
     */
    public static CalibrateCompletedPointInfo obtain()
    {
        CalibrateCompletedPointInfo tmp = obtainObjectFromPools();
        return tmp != null ? tmp : new CalibrateCompletedPointInfo();
    }

    private static CalibrateCompletedPointInfo obtainObjectFromPools()
    {
        // A null result makes obtain create a new instance.
        return objectPoolsManager.acquire();
    }

    public static void releaseAll()
    {
        // Clears the shared pool so its instances are no longer handed out.
        objectPoolsManager.clear();
    }

    public float getCalibrateBiasX()
    {
        return calibrateBiasX;
    }

    public float getCalibrateBiasY()
    {
        return calibrateBiasY;
    }

    public float getCalibratePointX()
    {
        return calibratePointX;
    }

    public float getCalibratePointY()
    {
        return calibratePointY;
    }

    public int getImageHeight()
    {
        return imageHeight;
    }

    public int getImageWidth()
    {
        return imageWidth;
    }

    public float getPupilCenterX()
    {
        return pupilCenterX;
    }

    public float getPupilCenterY()
    {
        return pupilCenterY;
    }

    public boolean isDataEffect()
    {
        // True only when all six float fields are finite (neither NaN nor infinite) and both image
        // sizes are positive. A reset instance fails, because width and height are -1, even though
        // the -1 floats pass the checks. Width 640, height 480 and finite floats pass, while a
        // single NaN bias fails.
        return !Float.isNaN(calibratePointX)
                && Float.POSITIVE_INFINITY != calibratePointX
                && Float.NEGATIVE_INFINITY != calibratePointX
                && !Float.isNaN(calibratePointY)
                && Float.POSITIVE_INFINITY != calibratePointY
                && Float.NEGATIVE_INFINITY != calibratePointY
                && imageWidth > 0
                && imageHeight > 0
                && !Float.isNaN(pupilCenterX)
                && Float.POSITIVE_INFINITY != pupilCenterX
                && Float.NEGATIVE_INFINITY != pupilCenterX
                && !Float.isNaN(pupilCenterY)
                && Float.POSITIVE_INFINITY != pupilCenterY
                && Float.NEGATIVE_INFINITY != pupilCenterY
                && !Float.isNaN(calibrateBiasX)
                && Float.POSITIVE_INFINITY != calibrateBiasX
                && Float.NEGATIVE_INFINITY != calibrateBiasX
                && !Float.isNaN(calibrateBiasY)
                && Float.POSITIVE_INFINITY != calibrateBiasY
                && Float.NEGATIVE_INFINITY != calibrateBiasY;
    }

    /**
     * 将对象放回对象池。
     */
    public void recycle()
    {
        objectPoolsManager.release(this);
    }

    @Override
    public void recycleOtherObject()
    {
    }

    /**
     * 重置所有配置项数据
     */
    @Override
    public void reset()
    {
        calibratePointX = -1;
        calibratePointY = -1;
        imageWidth = -1;
        imageHeight = -1;
        pupilCenterX = -1;
        pupilCenterY = -1;
        calibrateBiasX = -1;
        calibrateBiasY = -1;
    }

    public void setCalibrateBiasX(float calibrateBiasX)
    {
        this.calibrateBiasX = calibrateBiasX;
    }

    public void setCalibrateBiasY(float calibrateBiasY)
    {
        this.calibrateBiasY = calibrateBiasY;
    }

    public void setCalibratePointX(float calibratePointX)
    {
        this.calibratePointX = calibratePointX;
    }

    public void setCalibratePointY(float calibratePointY)
    {
        this.calibratePointY = calibratePointY;
    }

    public void setImageHeight(int imageHeight)
    {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth)
    {
        this.imageWidth = imageWidth;
    }

    public void setPupilCenterX(float pupilCenterX)
    {
        this.pupilCenterX = pupilCenterX;
    }

    public void setPupilCenterY(float pupilCenterY)
    {
        this.pupilCenterY = pupilCenterY;
    }
}
