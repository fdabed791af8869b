/*
 * Wraps a native eye-detection handle opened through eyedect.MMEyeDetOpen, and keeps spare
 * wrappers in a lazily created SynchronizedPool built with size 12. Callers take an instance with
 * obtain(), call open or ensureOpened to get a usable handle, and hand it back with recycle().
 * releaseAll() drains the pool, closes each pooled native handle, then drops the pool. The opened
 * flag and the handle field together decide what open, ensureOpened and close do.
 */
package com.zalsario.eyedetect.entity;

import android.util.Log;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.eyedect;

import java.util.concurrent.atomic.AtomicBoolean;

public class EyeDetectHandle {
    /**
     * 默认最大尝试数目
     */
    private final int maxOpenTries = 3;
    /**
     * Stays null until the first recycle() creates it, so any obtain() before that builds a new
     * instance.
     */
    private static volatile Pool<EyeDetectHandle> pool;
    /**
     * 句柄
     */
    private long handle = -1;
    /**
     * 打开方式
     */
    private int openMode = 1;
    private final AtomicBoolean opened = new AtomicBoolean(false);

    public EyeDetectHandle() {
    }

    private static EyeDetectHandle pollFromPool() {
        if (pool == null) {
            return null;
        }
        return (EyeDetectHandle) getPool().acquire();
    }

    public static void releaseAll() {
        EyeDetectHandle item = EyeDetectHandle.pollFromPool();
        while (item != null) {
            item.close();
            item = EyeDetectHandle.pollFromPool();
        }
        pool = null;
    }

    private static Pool<EyeDetectHandle> getPool() {
        if (pool == null) {
            synchronized (EyeDetectHandle.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<EyeDetectHandle>(12);
                }
            }
        }
        return pool;
    }

    /**
     * 获取一个对象
     */
    public static EyeDetectHandle obtain() {
        EyeDetectHandle item = EyeDetectHandle.pollFromPool();
        if (item == null) {
            item = new EyeDetectHandle();
        }
        return item;
    }

    /**
     * Values -6 through -1 count as failures: -3 is invalid, while 0, 42 and -7 are valid.
     */
    public boolean isValidHandle(long value) {
        return value < -6 || value > -1;
    }

    /**
     * Returns 0 at once when already opened, even if the mode differs. Otherwise it calls the
     * native open up to maxOpenTries (3) times and stops at the first valid handle. The finally
     * block then records the mode and sets opened from whatever value handle ends up holding.
     */
    public int open(int mode) {
        if (isOpened()) {
            return 0;
        }
        try {
            int tries = 0;
            while (tries < this.maxOpenTries) {
                long openValue = eyedect.MMEyeDetOpen(mode, new byte[0], 0, new String[0]);
                this.handle = openValue;
                if (!isValidHandle(openValue)) {
                    tries++;
                } else {
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            this.handle = -1;
            return -1;
        } finally {
            Log.d("EyeDetOpen", " openValue:" + this.handle);
            boolean isValidHandle = isValidHandle(this.handle);
            if (isValidHandle) {
                this.openMode = mode;
            }
            opened.set(isValidHandle);
        }
    }

    /**
     * Does nothing, so a recycled wrapper keeps its native handle open, and obtain() can return it
     * already opened.
     */
    public void reset() {

    }

    public long getHandle() {
        return handle;
    }

    public boolean isOpened() {
        return opened.get();
    }

    /**
     * 对象放回池中
     */
    public void recycle() {
        EyeDetectHandle.returnToPool(this);
    }

    /**
     * 将对象放回池中
     */
    private static void returnToPool(EyeDetectHandle handle) {
        if (handle == null) {
            return;
        }
        handle.reset();
        EyeDetectHandle.getPool().release(handle);
    }

    /**
     * For example, a handle opened in mode 1 and asked for mode 2 is closed first, then opened
     * again in mode 2.
     */
    public boolean ensureOpened(int mode) {
        if (isOpened() && this.openMode == mode) {
            return true;
        }
        if (isOpened()) {
            close();
        }
        int ret = open(mode);
        if (ret != 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the native close result when the handle is valid, otherwise -1. The finally block
     * clears handle and opened even if the native call throws.
     */
    public int close() {
        if (isOpened() || isValidHandle(this.handle)) {
            try {
                if (isValidHandle(this.handle)) {
                    return eyedect.MMEyeDetClose(this.handle);
                }
            } catch (Exception ignored) {
            } finally {
                this.handle = -1;
                opened.set(false);
            }
        }
        return -1;
    }
}
