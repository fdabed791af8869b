/*
 * Wraps a native MJPEG decoder handle and keeps opened handles in a pool of up to 16, so they can
 * be reused without initialising again. open retries the native init, close deinitialises the
 * handle and marks it closed, and recycle either returns the object to the pool or closes it when
 * the pool refuses it.
 */
package com.zalsario.athu200aj.athu200aa.athu200ab;

import android.util.Log;

import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.mjpegDec;

/**
 *
 *
 * <p>
 * MJPEG 解码句柄
 * </p>
 */
public class MjpegHandle {


    private static volatile com.zalsario.athu200ao.Pool<MjpegHandle> pool;

    /**
     * Before the pool exists this returns null, so obtain creates a fresh handle; the pool itself
     * is only created on the first release.
     */
    private static MjpegHandle obtainFromPool() {
        if (pool == null) {
            return null;
        } else {
            return getPool().acquire();
        }
    }

    private static com.zalsario.athu200ao.Pool<MjpegHandle> getPool() {
        if (pool == null) {
           synchronized (MjpegHandle.class){
               if (pool == null) {
                   pool = new SynchronizedPool<>(16);
               }
           }
        }

        return pool;
    }

    public static MjpegHandle obtain() {
        MjpegHandle handle = obtainFromPool();
        if (handle == null) {
            handle = new MjpegHandle();
        }
        return handle;
    }

    private long handle = -1;

    public int close() {

        if (!isOpen()) {
            return -1;
        }

        try {
            mjpegDec.mjpegDecDeinit(handle);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Runs even when deinit throws, so the object is marked closed whether or not deinit
            // succeeded.
            handle = -1;
        }

        return 0;

    }

    public long getHandle() {
        return handle;
    }

    public boolean isOpen() {
        return isValidHandle(handle);
    }

    public int open() {

        if (isOpen()) {
            return 0;
        }
        try {
            close();

            // Calls the native init up to five times and stops at the first value that
            // isValidHandle accepts.
            for (int i = 0; i < 5; i++) {
                handle = mjpegDec.mjpegDecInit();
                Log.d("MjpegOpen", "openValue:" + handle);
                if (isOpen()) {
                    break;
                }
            }

            if (!isOpen()) {
                return -1;
            }

            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            handle = -1;
            return -1;
        } finally {
            Log.d("MjpegOpen", "isOpen:" + isOpen());

        }


    }

    public void recycle() {
        releaseToPool(this);

    }

    private static void releaseToPool(MjpegHandle decode) {
        if (decode == null) {
            return;
        }

        // A handle the pool accepts stays open for the next obtain; one the pool rejects is closed
        // here.
        if (getPool().release(decode)) {
            return;
        }

        decode.close();
    }

    private boolean isValidHandle(long handle) {
        // Values from -6 to -1 count as not open; for example, both 0 and -7 are treated as open.
        return handle < -6 || handle > -1;
    }
}
