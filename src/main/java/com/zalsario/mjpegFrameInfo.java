/*
 * Carries one MJPEG frame's bytes, byte count and decoded width and height for
 * mjpegDec.mjpegDecRun, which takes one instance as input and another as output. Instances are
 * reused through a shared ObjectPool constructed with 5: obtain takes a pooled object or builds a
 * new one, recycle hands it back, and releaseAll clears the pool.
 */
package com.zalsario;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

/**
 * 描述：mjpeg解码数据信息
 */

public class mjpegFrameInfo implements Poolable
{
    /**
     * mjpeg数据
     */
    public byte[] mdata;

    /**
     * mjpeg数据大小
     */
    public int u32size;

    /**
     * mjpeg解码后bmp图像宽度
     */
    public int u32Width;

    /**
     * mjpeg解码后bmp图像高度
     */
    public int u32Height;

    private final static ObjectPool<mjpegFrameInfo> objectPoolsManager = new ObjectPool<>(5);

    public mjpegFrameInfo() {
        reset();
    }

    public static mjpegFrameInfo obtain()
    {
        // When the pool returns null, a new instance is built, and its constructor has already run
        // reset.
        mjpegFrameInfo ret = obtainObjectFromPools();
        if (ret == null) {
            ret = new mjpegFrameInfo(); // create a new item.
        }
        return ret;
    }

    private static mjpegFrameInfo obtainObjectFromPools() {
        return objectPoolsManager.acquire();
    }

    public static void releaseAll() {
        objectPoolsManager.clear();
    }

    /**
     * recycle 如果需要重载，重载后必须调用父类的recycle()
     */
    public void recycle()
    {
        // The object goes back to the pool as it is, because reset is not called here.
        objectPoolsManager.release(this);
    }

    /**
     * reset 如果需要重载，重载后必须调用父类的reset()
     */
    public void reset()
    {
        u32size = 0;
        u32Width = -1;
        u32Height = -1;
        mdata = null;
    }

    /**
     * recycleOtherObject 可以不重载，默认无动作
     */
    public void recycleOtherObject() {
    }
}
