package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * 描述：这是定位的信息
 * 包括坐标信息
 * 坐标点的初始位置信息
 * 瞳孔的真实区域大小
 */
public class locate_output
{
    /**
     * 虹膜在图上的位置信息x坐标,归一化坐标
     */
    public float f32X;

    /**
     * 虹膜在图上的位置信息y坐标,归一化坐标
     */
    public float f32Y;

    /**
     * 虹膜是否存在（>0存在，=0不存在）
     */
    public int havePupil;

    /**
     * 表示原图瞳孔定位在原始图片上的分割初始点x坐标
     */
    public int n32Left;

    /**
     * 表示原图瞳孔定位在原始图片上的分割初始点y坐标
     */
    public int n32Top;

    /**
     * 表示原图瞳孔定位在原始图片上的分割区域的宽
     */
    public int n32Width;

    /**
     * 表示原图瞳孔定位在原始图片上的分割区域的长
     */
    public int n32Height;
    /**
     * 定义一个对象池
     */
    final private static int POOL_SIZE = 12;
    /**
     * Volatile for the double-checked lazy creation in getPools.
     */
    private static volatile Pool<locate_output> mPools;

    public locate_output() {
        reset();
    }

    /**
     * The check keeps destroy() and obtain() from creating a pool just to find it empty.
     */
    private static locate_output acquireFromPools() {
        if (mPools == null) {
            return null;
        }
        return getPools().acquire();
    }

    /**
     * Drains and resets every pooled instance, then drops the pool.
     */
    public static void destroy() {
        locate_output pool = acquireFromPools(); // clear the pool
        while (pool != null) {
            pool.reset();
            pool = acquireFromPools();
        }
        mPools = null;
    }

    /**
     * get the shared pool instance.
     *
     * @return the shared pool instance.
     */
    private static Pool<locate_output> getPools()
    {
        if (mPools == null) {
            synchronized (locate_output.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<locate_output>(POOL_SIZE);
                }
            }
        }
        return mPools;
    }

    /**
     * get a locate_output instance from the pool or create a new instance.
     *
     * @return the locate_output instance.
     */
    public static locate_output obtain()
    {
        // A null result means no pooled instance was available, so a new one is built.
        locate_output ret = acquireFromPools();
        if (ret == null) {
            ret = new locate_output(); // create a new item.
        }
        return ret;
    }

    /**
     * release the instance of locate_output to the pool.
     *
     * @param item The instance of locate_output to be released
     */
    private static void releaseAndPutToPools(locate_output item) {
        if (item == null)
            return;
        item.reset();

        getPools().release(item);
    }

    /**
     * recycle 重载后必须调用父类的recycle()
     */
    public void recycle()
    {
        // There are no nested objects, so recycling only resets and pools this instance.
        releaseAndPutToPools(this);
    }

    /**
     * reset 恢复为默认值
     */
    public void reset()
    {
        // Before a run, havePupil 0 reads as no pupil, and every coordinate and box field reads as
        // -1.
        f32X = -1f;
        f32Y = -1f;
        havePupil = 0;
        n32Left = -1;
        n32Top = -1;
        n32Width = -1;
        n32Height = -1;
    }

}
