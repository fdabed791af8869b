/*
 * Pairs a success flag with calibration data for two eyes and reuses instances through a lazily
 * created synchronized pool of six. The pool comes into being only when an instance is first
 * released, so every obtain builds a new object until something has been recycled. Callers fill an
 * instance through obtain(success, first, second), read it, then call recycle. That call recycles
 * both eye infos, resets the fields and hands the object back for reuse.
 */
package com.zalsario.gazetracker.vr.entity;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * 两只眼睛的校准结果
 */
public class CalibrateEyeResult {
    /**
     * Volatile so the double-checked creation in getPools publishes a fully built pool to other
     * threads.
     */
    private static volatile Pool<CalibrateEyeResult> pools;
    /**
     * 校准是否成功
     */
    private boolean success = false;

    /**
     * 第一只眼睛的校准数据（内存重用，具体业务自行决定，以下同理）
     */
    private CalibrateEyeInfo firstEyeInfo;

    /**
     * 第二只眼睛的校准数据（内存重用，具体业务自行决定，以下同理）
     */
    private CalibrateEyeInfo secondEyeInfo;


    public CalibrateEyeResult() {
        reset();
    }

    /**
     * Returns null while no pool exists, so obtain falls back to construction without creating the
     * pool early.
     */
    private static CalibrateEyeResult acquireFromPools() {
        if (pools == null) {
            return null;
        } else {
            return getPools().acquire();
        }
    }

    private static Pool<CalibrateEyeResult> getPools() {
        if (pools == null) {
            synchronized (CalibrateEyeResult.class) {
                if (pools == null) {
                    pools = new SynchronizedPool<CalibrateEyeResult>(6);
                }
            }
        }
        return pools;
    }

    private static CalibrateEyeResult obtain() {
        CalibrateEyeResult instance = acquireFromPools();
        if (instance == null) {
            instance = new CalibrateEyeResult();
        }
        return instance;
    }

    public CalibrateEyeInfo getFirstEyeInfo() {
        return firstEyeInfo;
    }

    public CalibrateEyeInfo getSecondEyeInfo() {
        return secondEyeInfo;
    }

    public boolean isSuccess() {
        return success;
    }


    /**
     * 回收内存<br/>
     * * 如果一个池化对象同时有另一个对象中也使用了该生命，那么请手动{@link com.zalsario.athu200ao.Pool#release(Object)}方法，
     * * 否则就归还池中联动回收（是递归回收所以需要时间），看业务（默认回收）
     * * 注意：池化一定要配回收，否则就不叫池化
     */
    public void recycle() {
        if (firstEyeInfo != null) {
            firstEyeInfo.recycle();
        }
        if (secondEyeInfo != null) {
            secondEyeInfo.recycle();
        }
        // Runs after the eye infos are recycled, because releaseToPools resets the fields and
        // would drop the references needed above.
        releaseToPools(this);
    }

    /**
     * 重置对象内部属性值
     */
    public void reset() {
        this.success = false;
        this.firstEyeInfo = null;
        this.secondEyeInfo = null;
    }

    /**
     * 释放到池
     *
     * @param object 当前被池化对象
     */
    private static void releaseToPools(final CalibrateEyeResult object) {
        if (object == null) {
            return;
        }
        object.reset();
        getPools().release(object);
    }

    /**
     * 从池中获取并初始化校准结果
     *
     * @param success
     * @param firstEyeInfo
     * @param secondEyeInfo
     * @return
     */
    public static CalibrateEyeResult obtain(boolean success, CalibrateEyeInfo firstEyeInfo,
                                            CalibrateEyeInfo secondEyeInfo) {
        CalibrateEyeResult eyeResult = obtain();
        // The eye infos are stored as the given references, so recycling this result also recycles
        // the objects the caller passed in.
        eyeResult.success = success;
        eyeResult.firstEyeInfo = firstEyeInfo;
        eyeResult.secondEyeInfo = secondEyeInfo;
        return eyeResult;
    }
}
