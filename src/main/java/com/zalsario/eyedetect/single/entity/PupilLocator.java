/*
 * Wraps a locator handle opened through the locate class and reuses locators through a static pool
 * created with 12. A caller calls obtain, opens the locator with a mode and model bytes, and uses
 * getHandle. It then calls recycle to return the locator to the pool still open, or close to
 * release the handle. releaseAll drains the pool, closing each pooled locator, and drops the pool
 * so the next use builds a new one. Handles from -6 to -1 count as not open.
 */
package com.zalsario.eyedetect.single.entity;

import android.util.Log;

import com.zalsario.athu200al.athu200aa.DeviceIdentity;
import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.locate;

public class PupilLocator
{
    /**
     * Number of open attempts made before open gives up.
     */
    private final int retryCount = 5;

    /**
     * -1 marks a locator that is not open; close sets the handle back to this value.
     */
    private long handle = -1;

    public PupilLocator()
    {
    }

    /**
     * 从对象池种获取对象 若有返回对象，若无则返回null
     *
     * @return PupilLocator or null
     */
    private static PupilLocator acquireFromPools()
    {
        if (objectPoolsManager == null)
        {
            return null;
        }
        return (PupilLocator) getPools().acquire();
    }

    /**
     * 从对象池中拿取所有对象
     */
    public static void releaseAll()
    {
        // Only locators sitting in the pool are closed here; locators still held by callers keep
        // their handles.
        PupilLocator temp = acquireFromPools();
        while (temp != null)
        {
            temp.close();
            temp.recycleOtherObject();
            temp = acquireFromPools();
        }
        // Dropping the reference makes the next getPools call create a fresh pool.
        objectPoolsManager = null;
    }

    public void recycleOtherObject()
    {
    }

    /**
     * 对象池管理器
     */
    private static volatile Pool<PupilLocator> objectPoolsManager;

    /**
     * 获取当前对象池管理器，若没有，则创建。
     *
     * @return PupilLocator对象池管理器
     */
    private static Pool<PupilLocator> getPools()
    {
        if (objectPoolsManager == null)
        {
            synchronized (PupilLocator.class)
            {
                if (objectPoolsManager == null)
                {
                    objectPoolsManager = new SynchronizedPool<>(12);
                }
            }
        }
        return objectPoolsManager;
    }

    /**
     * 获取一个瞳孔定位器实例
     *
     * @return PupilLocator
     */
    public static PupilLocator obtain()
    {
        PupilLocator tmp = acquireFromPools();
        return tmp != null ? tmp : new PupilLocator();
    }

    public int close()
    {
        if (isOpen())
        {
            try
            {
                // Passes through the result of the close call. The finally block marks the handle
                // invalid even if the call throws, so isOpen is false afterwards in both cases.
                return locate.LocatePupilLocatorClose(handle);
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                handle = -1;
            }
        }
        // Reached when the locator was not open or the close call threw.
        return -1;
    }

    public long getHandle()
    {
        return handle;
    }

    public boolean isOpen()
    {
        return isValidHandle(handle);
    }

    public void recycle()
    {
        releaseToPools(this);
    }

    /**
     * 放回对象池，对象池已满时关闭定位器
     *
     * @param o 要放回的定位器
     */
    private static void releaseToPools(PupilLocator o)
    {
        if (o == null)
        {
            return;
        }
        Pool<PupilLocator> tmp = getPools();
        // When release reports false (a full pool, per its doc), the locator is closed rather than
        // left with its handle open.
        if (!tmp.release(o))
        {
            o.close();
        }
    }

    public int open(int mode, final byte[] models)
    {
        // Opening an already open locator returns 0 without reopening, so the mode and models of
        // this call are ignored.
        if (isOpen())
        {
            return 0;
        }
        if (models == null || models.length == 0)
        {
            return -1;
        }
        try
        {
            String[] version = null;
            try
            {
                // If reading the device keys fails, version stays null and the open attempts still
                // go ahead with null.
                version = DeviceIdentity.getDeviceKeys();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            Log.d("LocateOpen", "open start");
            int retry = 0;
            // Tries up to retryCount (5) times. For example, handles -3, -3 and then 7 return 0 on
            // the third attempt.
            while (retry < retryCount)
            {
                handle = locate.LocatePupilLocatorOpen("/", mode, models, models.length, version);
                if (isValidHandle(handle))
                {
                    return 0;
                }
                retry++;
            }
            Log.d("LocateOpen", "open end value:" + handle + ",count:" + retry);
            // Every attempt gave an invalid handle, and handle keeps the last invalid value.
            return -1;
        } catch (Exception e)
        {
            Log.d("LocateOpen", "open Exception:" + e.getMessage());
            e.printStackTrace();
            // Any exception leaves the locator in the not-open state.
            handle = -1L;
        } finally
        {
            Log.d("LocateOpen", "isOpen:" + isOpen());
        }
        return -1;
    }

    // 句柄值在-6到-1之间视为无效
    private boolean isValidHandle(long handle)
    {
        // -1 and -6 are invalid, while -7 and 0 are valid.
        return (handle < -6L || handle > -1L);
    }

}
