/*
 * Lazily created singleton that reuses byte arrays keyed by exact length. obtain takes an array
 * from that length's ByteArrayQueue or allocates a new one. recycle puts an array back into the
 * queue for its length unless that same array is already queued. The queues live in one map
 * guarded by a lock. A reused array comes back with whatever contents it had when it was recycled.
 */
package com.zalsario.pools.array;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * 用于管理byte[] 对象的缓存池
 */
public class ByteArrayPools {
    private String TAG = "ByteArrayPools";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ByteArrayPools mInstance;
    /**
     * Capacity handed to each new ByteArrayQueue, which keeps two inner queues of this size, so up
     * to 20 arrays per length. A change affects only queues created after it.
     */
    protected static int MAX_SIZE = 10;
    /**
     * When true, obtain and recycle log their inputs and elapsed time from their finally blocks.
     */
    private boolean isShowLog = false;
    /**
     * 以长度为key   值为该长度byte[]的队列
     */
    private final HashMap<Integer, ByteArrayQueue> mArraysMap = new HashMap();

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * null check stops two threads from each creating one.
     */
    public static ByteArrayPools getInstance() {
        if (null == ByteArrayPools.mInstance) {
            synchronized (ByteArrayPools.class) {
                if (null == ByteArrayPools.mInstance) {
                    ByteArrayPools.mInstance = new ByteArrayPools();
                }
            }
        }
        return ByteArrayPools.mInstance;
    }

    public byte[] copy(byte[] src ){
        if (src==null){
            return null;
        }
        return copy( src,0,src.length);
    }
    /**
     * value is the start offset in src. The result has exactly length bytes. For example, an
     * 8-byte src with value 2 and length 4 gives a 4-byte array holding src[2] to src[5]. If value
     * plus length exceeds src.length, System.arraycopy throws, and the obtained array is not
     * returned to the pool.
     */
    public byte[] copy(byte[] src,int value, int length){
        if (src==null){
            return null;
        }
        byte[] dest = obtain(length);
        System.arraycopy( src, value,  dest,0,  length);
        return dest;
    }

    public byte[] obtain(int length) {
        return obtain(length,(byte)0);
    }
    public byte[] obtain(int length,byte defValue) {
        Integer arrayKey = -1;
        boolean isNewCreate = false;
        long startTime = SystemClock.elapsedRealtime();
        byte[] byteData = null;
        ByteArrayQueue queueData = null;
        try {
            queueData = getByteArrayData(length);
            // poll gives null when this length has no spare array, which leads to a new
            // allocation.
            byteData = queueData.poll();
            if (byteData == null) {
                byteData  = new byte[length];
                // The identity hash is used only in the log line.
                arrayKey = System.identityHashCode(byteData);
                isNewCreate = true;
            } else {
                arrayKey = System.identityHashCode(byteData);
            }
            return byteData;
        } finally {
            if (isShowLog) {
                Log.d(TAG , "test obtain length:" + length + ",arrayKey:" + arrayKey +
                        ",fillByte:" + defValue +
                        ",queueData:" + queueData +
                        ",isNewCreate:" + isNewCreate +
                        ",byteData:" + byteData +
                        ",duration:" + (SystemClock.elapsedRealtime() - startTime));
            }
        }
    }

    /**
     * Returns false for null, for an array already queued, or when both inner queues are full, in
     * which case the array is simply dropped. Any exception is swallowed and false is returned.
     */
    public boolean recycle(byte[] byteArray) {
        if (byteArray == null) {
            return false;
        }
        int dataLength = 0;
        int arrayKey = -1;
        boolean isRecycled = false;
        boolean isSucceed = false;
        long startTime = SystemClock.elapsedRealtime();
        ByteArrayQueue queueData = null;
        try {
            dataLength = byteArray.length;
            arrayKey = System.identityHashCode(byteArray);

            queueData = getByteArrayData(dataLength);

            // Array equality is identity, so this check stops the same array from being queued
            // twice and later handed to two callers; a different array with equal contents is
            // still accepted.
            isRecycled = queueData.contains(byteArray);
            if (isRecycled) {
                return false;
            }

            isSucceed = queueData.offer(byteArray);
            return isSucceed;
        } catch (Exception e) {
        } finally {
            if (isShowLog) {
                Log.d(TAG , "test recycle " + byteArray +
                        ",dataLength:" + dataLength +
                        ",arrayKey:" + arrayKey +
                        ",queueData:" + queueData +
                        ",isRecycled:" + isRecycled +
                        ",isSucceed:" + isSucceed +
                        ",duration:" + (SystemClock.elapsedRealtime() - startTime));
            }
        }
        return isSucceed;
    }

    private ByteArrayQueue getByteArrayData(int length) {
        // Each distinct length gets its own queue, created on first use. The lookup and the put
        // share one lock, so two threads asking for a new length share one queue.
        Integer key = length;
        synchronized (mArraysMap) {
            ByteArrayQueue queueData = mArraysMap.get(key);
            if (queueData == null) {
                queueData = new ByteArrayQueue(MAX_SIZE);
                mArraysMap.put(key, queueData);
            }
            return queueData;
        }
    }
}
