/*
 * Wraps a native iris feature-extraction handle from irisrec and keeps idle wrappers in a lazily
 * created static pool so that opened handles can be reused. A caller gets an instance from obtain,
 * which reuses a pooled one only when its mode, thread count, CNN type and license all match, and
 * then calls open to create the handle and read the feature length. recycle returns the instance
 * to the pool with its handle still open, and closes it only if the pool refuses it. destroy
 * drains the pool and closes every handle it gets back.
 */
package com.zalsario.iris.algorithm.entity;

import android.util.Log;

import com.zalsario.athu200al.athu200aa.DeviceIdentity;
import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.iris_initinfo;
import com.zalsario.irisrec;

public class IrisFeatureExtractor {
    public static final String TAG = "HHIrisFeatureExtract";

    /**
     * getPool creates this on first use and destroy sets it back to null; it is volatile so the
     * double-checked locking in getPool sees a fully built pool.
     */
    private static volatile Pool<IrisFeatureExtractor> pool = null;
    /**
     * Number of InitFeatureExtract attempts open makes before giving up.
     */
    private int maxRetries = 5;
    /**
     * -1 means no native handle; isValidHandle decides which values count as open.
     */
    private long handle = -1;
    private int featureLength = 0;
    private int ucMode = 0;
    private int threadNum = 1;
    private int cnnType = 1;
    private byte[] license;

    /**
     * reset runs first so every field starts from its default before the four settings are stored;
     * the handle is not opened here.
     */
    private IrisFeatureExtractor(int ucMode, int threadNum, int cnnType, byte[] license) {
        reset();
        this.ucMode = ucMode;
        this.threadNum = threadNum;
        this.cnnType = cnnType;
        this.license = license;
    }

    /**
     * Returns null without creating a pool when none exists, so destroy and obtain do not allocate
     * one just to find it empty.
     */
    private static IrisFeatureExtractor pollPooled() {
        if (pool == null) {
            return null;
        }
        return (IrisFeatureExtractor) getPool().acquire();
    }

    /**
     * Keeps pulling pooled extractors until the pool yields null, closing and resetting each one,
     * then drops the pool so the next release builds a new one.
     */
    public static void destroy() {
        IrisFeatureExtractor irisFeatureExtractor = pollPooled();
        while (irisFeatureExtractor != null) {
            try {
                irisFeatureExtractor.close();
                irisFeatureExtractor.reset();
                irisFeatureExtractor = pollPooled();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pool = null;
    }


    /**
     * Returns the ExtractClose result, or -1 when there was no valid handle or the call threw. The
     * finally block resets the instance whatever the outcome, which also clears the mode, thread
     * count, CNN type and license, so a later open on the same instance finds no license and
     * returns -1.
     */
    public int close() {
        if (isValidHandle(this.handle)) {
            try {
                if (isValidHandle(this.handle)) {
                    int ret = irisrec.ExtractClose(this.handle);
                    return ret;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } finally {
                this.reset();
            }

        }
        return -1;
    }

    public int getFeatureLength() {
        return this.featureLength;
    }

    public long getHandle() {
        return this.handle;
    }

    public boolean isOpen() {
        return isValidHandle(this.handle);
    }

    /**
     * Returns 0 when the handle is already open or is created here, and -1 otherwise. A null or
     * empty license skips initialization and falls through to -1; an exception sets the handle to
     * -1 before returning -1.
     */
    public int open() {
        try {
            if (!isValidHandle(this.handle)) {
                iris_initinfo initInfo = new iris_initinfo();
                initInfo.ucMode = this.ucMode;
                initInfo.cnn_type = this.cnnType;
                initInfo.thread_num = this.threadNum;
                initInfo.so_path = "/";
                if (this.license != null && this.license.length != 0) {
                    int i = 0;

                    // Makes up to maxRetries attempts and sleeps 30 ms before each retry; with the
                    // default of 5 the waits add up to at most 120 ms.
                    while (i < this.maxRetries) {
                        if (i > 0) {
                            Thread.sleep(30);
                        }

                        String[] ipAddress = DeviceIdentity.getDeviceKeys();
                        // 获取操作句柄
                        this.handle = irisrec.InitFeatureExtract(initInfo, this.license, this.license.length, ipAddress);
                        Log.d("HHIrisFeatureExtract", "InitFeatureExtract:" + this.handle + ",license:" + this.license + ",cnnType:" + this.cnnType + ",ucMode:" + this.ucMode);
                        if (isValidHandle(this.handle)) {
                            this.featureLength = irisrec.GetFeatureLength(this.handle);
                            // For example, a reported length of 512 becomes 528; zero or a
                            // negative value is kept as it is.
                            if (this.featureLength > 0) {
                                // a positive reported length is extended by 16 bytes
                                this.featureLength += 16;
                            }
                            Log.d("HHIrisFeatureExtract", "GetFeatureLength:" + this.featureLength);
                            break;
                        }
                        ++i;
                    }

                    // Every attempt failed, so the license is dropped; this instance can no longer
                    // open, and a new one must come from obtain.
                    if (!isValidHandle(this.handle)) {
                        this.license = null;
                        return -1;
                    }

                    return 0;
                }

            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.handle = -1L;
            return -1;
        } finally {
            Log.d("HHIrisFeatureExtract", "isOpen:" + this.isOpen() + ",value:" + this.getHandle());
        }

        return -1;
    }

    /**
     * Puts the instance back into the pool without closing its handle, so a later obtain with the
     * same settings gets an extractor that is already open.
     */
    public void recycle() {
        release(this);
    }

    public void reset() {
        this.handle = -1L;
        this.featureLength = 0;
        this.ucMode = 0;
        this.threadNum = 1;
        this.cnnType = 1;
        this.license = null;
    }

    /**
     * Values from -6 through -1 count as invalid and all others as valid; for example, -1 after
     * reset reads as closed, while 0 or -7 read as open.
     */
    private boolean isValidHandle(long handle) {
        return handle < -6L || handle > -1L;
    }

    private static void release(IrisFeatureExtractor irisFeatureExtractor) {
        if (irisFeatureExtractor == null) {
            return;
        }
        // When the pool does not accept the instance, its handle is closed so it is not left open
        // with no owner.
        if (!getPool().release(irisFeatureExtractor)) {
            irisFeatureExtractor.close();
        }
    }

    /**
     * Settings must match field by field. Licenses match when they are the same array, including
     * both null, or when they have equal length and identical bytes; a null license against a
     * non-null one never matches.
     */
    private static boolean matches(int ucMode, int threadNum, int cnnType, byte[] license, int otherUcMode, int otherThreadNum, int otherCnnType, byte[] otherLicense) {
        if (ucMode != otherUcMode) {
            return false;
        } else if (threadNum != otherThreadNum) {
            return false;
        } else if (cnnType != otherCnnType) {
            return false;
        } else if (license != otherLicense) {
            if (license != null && otherLicense != null) {
                if (license.length != otherLicense.length) {
                    return false;
                } else {
                    int length = license.length;

                    for (int i = 0; i < length; ++i) {
                        if (license[i] != otherLicense[i]) {
                            return false;
                        }
                    }

                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static IrisFeatureExtractor obtain(int ucMode, int threadNum, int cnnType, byte[] license) {
        IrisFeatureExtractor irisFeatureExtractor = pollPooled();
        // A pooled extractor with different settings is closed and discarded instead of being
        // returned to the pool.
        if (irisFeatureExtractor != null && !matches(ucMode, threadNum, cnnType, license, irisFeatureExtractor.ucMode, irisFeatureExtractor.threadNum, irisFeatureExtractor.cnnType, irisFeatureExtractor.license)) {
            irisFeatureExtractor.close();
            irisFeatureExtractor = null;
        }

        if (irisFeatureExtractor == null) {
            // The new instance is not opened; the caller still has to call open.
            irisFeatureExtractor = new IrisFeatureExtractor(ucMode, threadNum, cnnType, license);
        }

        return irisFeatureExtractor;
    }

    /**
     * Uses double-checked locking on the class object; the pool is created with a size of 16.
     */
    private static Pool<IrisFeatureExtractor> getPool() {
        if (pool == null) {
            synchronized (IrisFeatureExtractor.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<>(16);
                }
            }
        }
        return pool;
    }
}
