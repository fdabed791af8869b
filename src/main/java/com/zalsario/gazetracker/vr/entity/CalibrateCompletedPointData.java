/*
 * Carries the outcome of a calibration: a return code, an error message, and per-eye lists of
 * CalibrateCompletedPointInfo in calibration point order. Instances come from a static pool of 10
 * through obtain and go back through recycle. reset and recycleOtherObject, both required by
 * Poolable, recycle every list entry into its own pool. The lists are held by reference, so once
 * reset runs, the entries that were in them must not be used by whoever built the lists.
 */
package com.zalsario.gazetracker.vr.entity;

import java.util.List;

/**
 * 类名：CalibrateCompletedPointData 功能：标定完成后的左右眼标定点数据
 */
public class CalibrateCompletedPointData implements com.zalsario.athu200ao.Poolable
{
    /**
     * 返回码
     */
    private int code = -1;

    /**
     * 错误信息 当{@link CalibrateCompletedPointData#code}不是成功时，会给出相应的标定错误信息
     */
    private String msg = null;

    /**
     * 按照标定点顺序的左眼标定点列表
     */
    private List<CalibrateCompletedPointInfo> leftEyeList = null;

    /**
     * 按照标定点顺序的右眼标定点列表
     */
    private List<CalibrateCompletedPointInfo> rightEyeList = null;

    /**
     * 对象池管理器
     */
    private static final com.zalsario.athu200ao.ObjectPool<CalibrateCompletedPointData>
            objectPoolsManager = new com.zalsario.athu200ao.ObjectPool<>(10);

    /**
     * Runs reset, so a new instance starts with code -1, no message and no lists.
     */
    private CalibrateCompletedPointData()
    {
        reset();
    }

    /**
     * 获取一个CalibrateCompletedPointData实例，使用完成后需调用
     * {@link CalibrateCompletedPointData#recycle()}
     *
     * @return 一个CalibrateCompletedPointData实例
     */
    public static CalibrateCompletedPointData obtain()
    {
        CalibrateCompletedPointData tmp = obtainObjectFromPools();
        return tmp != null ? tmp : new CalibrateCompletedPointData();
    }

    private static CalibrateCompletedPointData obtainObjectFromPools()
    {
        // A null result makes obtain create a new instance.
        return objectPoolsManager.acquire();
    }

    public static void releaseAll()
    {
        // Clears the shared pool so its instances are no longer handed out.
        objectPoolsManager.clear();
    }

    public int getCode()
    {
        return code;
    }

    public List<CalibrateCompletedPointInfo> getLeftEyeList()
    {
        return leftEyeList;
    }

    public String getMsg()
    {
        return msg;
    }

    public List<CalibrateCompletedPointInfo> getRightEyeList()
    {
        return rightEyeList;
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
        // Reads the fields into locals but, unlike reset, leaves the fields pointing at the same
        // lists.
        List<CalibrateCompletedPointInfo> leftEyeList = this.leftEyeList;
        List<CalibrateCompletedPointInfo> rightEyeList = this.rightEyeList;
        if (leftEyeList != null)
        {
            // An exception during iteration silently ends the loop for this list, so later entries
            // are not recycled; the right list is still processed.
            try
            {
                for (CalibrateCompletedPointInfo temMatchEyeInfo : leftEyeList)
                {
                    // Null entries are skipped so that a gap does not stop the remaining entries
                    // from being recycled.
                    if (temMatchEyeInfo == null)
                    {
                        continue;
                    }
                    temMatchEyeInfo.recycle();
                }
            } catch (Exception ignore)
            {
            }
        }
        if (rightEyeList != null)
        {
            try
            {
                for (CalibrateCompletedPointInfo temMatchEyeInfo : rightEyeList)
                {
                    if (temMatchEyeInfo == null)
                    {
                        continue;
                    }
                    temMatchEyeInfo.recycle();
                }
            } catch (Exception ignore)
            {
            }
        }
    }

    /**
     * 重置所有配置项数据
     */
    @Override
    public void reset()
    {
        code = -1;
        msg = null;
        // The fields are cleared before the entries are recycled, so the object stops exposing
        // recycled entries even if recycling throws partway through.
        List<CalibrateCompletedPointInfo> leftEyeList = this.leftEyeList;
        this.leftEyeList = null;
        List<CalibrateCompletedPointInfo> rightEyeList = this.rightEyeList;
        this.rightEyeList = null;
        if (leftEyeList != null)
        {
            try
            {
                for (CalibrateCompletedPointInfo temMatchEyeInfo : leftEyeList)
                {
                    if (temMatchEyeInfo == null)
                    {
                        continue;
                    }
                    temMatchEyeInfo.recycle();
                }
            } catch (Exception ignore)
            {
            }
        }
        if (rightEyeList != null)
        {
            try
            {
                for (CalibrateCompletedPointInfo temMatchEyeInfo : rightEyeList)
                {
                    if (temMatchEyeInfo == null)
                    {
                        continue;
                    }
                    temMatchEyeInfo.recycle();
                }
            } catch (Exception ignore)
            {
            }
        }
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setLeftEyeList(List<CalibrateCompletedPointInfo> leftEyeList)
    {
        // Stores the caller's list itself, not a copy.
        this.leftEyeList = leftEyeList;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public void setRightEyeList(List<CalibrateCompletedPointInfo> rightEyeList)
    {
        this.rightEyeList = rightEyeList;
    }

    /**
     * Sets code and msg in one step; both lists are left as the acquired instance holds them.
     */
    public static CalibrateCompletedPointData obtain(int code, String msg)
    {
        CalibrateCompletedPointData tmp = obtainObjectFromPools();
        tmp = tmp != null ? tmp : new CalibrateCompletedPointData();
        tmp.code = code;
        tmp.msg = msg;
        return tmp;
    }
}
