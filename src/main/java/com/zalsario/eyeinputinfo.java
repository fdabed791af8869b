/*
 * Pools the image input (width, height, pixel bytes) given to eyedect.MMEyeDetRun. obtain reuses a
 * pooled object when one exists; recycle resets it and returns it to a pool that is created on the
 * first recycle.
 */
package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class eyeinputinfo {
    private static volatile Pool<eyeinputinfo> mPools;
    public int width;
    public int height;
    public byte[] mdata;

    public eyeinputinfo() {
        reset();
    }

    private static eyeinputinfo acquireFromPools() {
        if (mPools == null) {
            return null;
        } else {
            return (eyeinputinfo) getPools().acquire();
        }
    }

    private static Pool<eyeinputinfo> getPools() {
        if (mPools == null) {
            synchronized (eyeinputinfo.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(12);
                }
            }
        }
        return mPools;
    }

    public static eyeinputinfo obtain() {
        eyeinputinfo data = acquireFromPools();
        return ((data != null) ? data : new eyeinputinfo());
    }

    public static eyeinputinfo obtain(int width, int height, byte[] data) {
        // Stores the caller's array itself, not a copy, so later writes to that array are seen
        // through mdata.
        eyeinputinfo eyeinputinfo = obtain();
        eyeinputinfo.width = width;
        eyeinputinfo.height = height;
        eyeinputinfo.mdata = data;
        return eyeinputinfo;
    }

    private static void releaseAndPutToPools(eyeinputinfo data) {
        if (data==null) {
            return;
        }
        data.reset();
        getPools().release(data);
    }

    public static void destroy(){
        // Drains every pooled object, then drops the pool; a later recycle creates a new one, and
        // obtain allocates until then.
        eyeinputinfo info=acquireFromPools();
        while (info!=null){
            info.reset();
            info=acquireFromPools();
        }
        mPools=null;
    }

    public void reset() {
        width = 0;
        height = 0;
        // Clearing mdata keeps pooled objects from holding on to frame buffers.
        mdata = null;
    }

    public void recycle() {
        releaseAndPutToPools(this);
    }

}
