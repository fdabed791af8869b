package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * 描述：这是原始的原始数据信息。
 */
public class locate_input
{
    /**
     * 待检测的原始图片的宽度信息。
     */
    public int width;
    /**
     * 待检测的原始图片的高度信息。
     */
    public int height;
    /**
     * 原始图像数据信息的字节流形式。
     */
    public byte[] mdata;
    /**
     * 定义一个对象池
     */
    final private static int POOL_SIZE = 12;
    /**
     * Volatile for the double-checked lazy creation in getPools.
     */
    private static volatile Pool<locate_input> mPools;

    public locate_input() {
        reset();
    }

    private static locate_input acquireFromPools() {
        // The check keeps destroy() and obtain() from creating a pool just to find it empty.
        if (mPools == null) {
            return null;
        }
        return getPools().acquire();
    }

    /**
     * Drains and resets every pooled instance, then drops the pool.
     */
    public static void destroy() {
        locate_input pool = acquireFromPools(); // clear the pool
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
    private static Pool<locate_input> getPools()
    {
        if (mPools == null) {
            synchronized (locate_input.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(POOL_SIZE);
                }
            }
        }
        return mPools;
    }

    /**
     * get a locate_input instance from the pool or create a new instance.
     *
     * @return the locate_input instance.
     */
    public static locate_input obtain()
    {
        // A null result means no pooled instance was available, so a new one is built. This method
        // never returns null.
        locate_input ret = acquireFromPools();
        if (ret == null) {
            ret = new locate_input(); // create a new item.
        }
        return ret;
    }

    /**
     * release the instance of locate_input to the pool.
     *
     * @param item The instance of locate_input to be released
     */
    private static void releaseAndPutToPools(locate_input item) {
        if (item == null)
            return;
        // Reset before pooling so the next user does not see the previous frame buffer.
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
        width = 0;
        height = 0;
        mdata = null;
    }

    /**
     * The caller's array is shared, not copied. width and height should describe that same buffer.
     */
    public static locate_input obtain(int width, int height, byte[] mdata) {

        locate_input value = obtain();
        value.width = width;
        value.height = height;
        value.mdata = mdata;
        return value;
    }

}
