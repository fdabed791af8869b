/*
 * Pools native feature-matching sessions, each held as a long handle with an atomic flag saying
 * whether it is open. getInstance() takes an instance from the shared pool when one exists, else
 * makes a new one. The native handle opens lazily on getHandle(), with up to five init attempts.
 * release() hands the instance back to the pool and closes it if the pool refuses it, and
 * releaseAll() closes each pooled instance it takes out and drops the pool.
 */
package com.zalsario.iris.algorithm.entity;

import android.util.Log;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.irisrec;

import java.util.concurrent.atomic.AtomicBoolean;

public class IrisFeatureMatch
{
    public static final String TAG = "HHIrisFeatureMatch";
    private static volatile Pool<IrisFeatureMatch> POOL;
    private final AtomicBoolean opened= new AtomicBoolean(false);
    private int retryCount=5;
    private long handle;

    @SuppressWarnings("WeakerAccess")
    public IrisFeatureMatch()
    {
        // The handle starts at 1 but the flag stays false, so isOpen() reports closed until open()
        // succeeds.
        this.handle=1L;
        reset();
    }

    private static IrisFeatureMatch acquirePooled() {
        // No pool has been created yet, so nothing can be taken from it
        if (POOL == null)
            return null;

        return getPool().acquire();
    }

    private boolean ensureOpen() {
        if (isOpen()) return true;

        return open() == 0;
    }

    @SuppressWarnings("unused")
    public static void releaseAll() {
        IrisFeatureMatch instance = acquirePooled();
        while (instance != null) {
            instance.close();
            instance = acquirePooled();
        }
        // Dropping the pool means the next release() builds a new one through getPool().
        POOL = null;
    }

    private static Pool<IrisFeatureMatch> getPool() {
        if (POOL == null) {
            synchronized (IrisFeatureMatch.class) {
                if (POOL == null) {
                    // Created lazily with double-checked locking on the volatile field, so threads
                    // racing here share one pool.
                    POOL = new SynchronizedPool<>(12);
                }
            }
        }
        return POOL;
    }

    public static IrisFeatureMatch getInstance() {
        IrisFeatureMatch instance = acquirePooled();
        return instance == null ? new IrisFeatureMatch() : instance;
    }

    private int open()
    {
        boolean opened=false;
        try
        {
            if(isOpen())
                return 0;
            for(int i=0;i<retryCount;i++){
                 handle = irisrec.InitFeatureMatch();
                Log.d(TAG,"InitFeatureMatch:"+handle);
                if(!isValidHandle(handle))
                    continue;
                opened=true;
                break;
            }
            if(!opened)
            {
                opened=isValidHandle(handle);
                if(opened)
                    return 0;
                return -1;
            }
            return 0;
        } catch (Exception e)
        {
            e.printStackTrace();
            handle = -1;
            return -1;
        }
        finally {
            // The flag follows the handle after every path, including the early return and a
            // caught exception.
            this.opened.set(isValidHandle(handle));
            Log.d(TAG,"isOpen:"+this.opened.get());
        }
    }

    public int close()
    {
        // Returns -1 without calling native code when the flag does not say open.
        if(!isOpen())return -1;
        try
        {
            if(!isValidHandle(handle))return -1;
            return irisrec.MatchClose(handle);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        } finally {
            // The handle and flag are cleared even when the native close throws or reports
            // failure.
            handle = -1;
            opened.set(false);
            
        }
    }

    public long getHandle()
    {
        // If opening fails, the returned value is not a valid handle; callers can check isOpen()
        // afterwards.
        ensureOpen();
        return handle;
    }

    public boolean isOpen()
    {
        return opened.get();
    }

    public void release()
    {
        release(this);
    }

    private static void release(IrisFeatureMatch instance) {
        if (instance == null) return;
        Pool<IrisFeatureMatch> pool = getPool();
        if (!pool.release(instance)) {
            instance.close();
        }
    }

    private boolean isValidHandle(long handle)
    {
        return handle<-6||handle> -1;
    }



    public void reset() {
    }
}
