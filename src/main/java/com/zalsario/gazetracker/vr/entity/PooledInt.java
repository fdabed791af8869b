/*
 * Wraps a single int so it can be handed out from a synchronized pool of six, created lazily with
 * double-checked locking. obtain takes an instance from the pool when the pool exists, otherwise
 * constructs one, and always sets the given value before returning it.
 */
package com.zalsario.gazetracker.vr.entity;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * 只存一个数值的池化对象
 */
public class PooledInt {

    private static volatile Pool<PooledInt> pools;
    private int value;

    /**
     * 初始化默认值
     */
    public PooledInt() {
        reset();
    }

    /**
     * 从内存池中取出对象
     *
     * @return
     */
    private static PooledInt obtainFromPools() {
        if (pools == null) {
            return null;
        } else {
            return getPools().acquire();
        }
    }

    private static Pool<PooledInt> getPools() {
        if (pools == null) {
            synchronized (PooledInt.class) {
                if (pools == null) {
                    pools = new SynchronizedPool<PooledInt>(6);
                }
            }
        }
        return pools;
    }

    public int getValue() {
        return value;
    }

    /**
     * 重置原始值为0
     */
    public void reset() {
        // 0 is the value that a new or reset instance holds.
        this.value = 0;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * 获取对象
     *
     * @return
     */
    public static PooledInt obtain(int value) {
        PooledInt instance = obtainFromPools();
        if (instance == null) {
            instance = new PooledInt();
        }
        // Set after acquisition so that a reused instance never returns its old value.
        instance.setValue(value);
        return instance;
    }
}
