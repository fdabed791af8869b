/*
 * Keeps up to a fixed number of instances in an array used as a stack: release pushes at index
 * size, acquire pops the last filled slot, and size counts filled slots from index 0.
 */
package com.zalsario.athu200ao;

public class SimplePool<T> implements Pool<T> {

    // 对象池中可用对象数量
    private int size;

    // 对象池数组
    private final Object[] pool;

    public SimplePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxPoolSize];
    }
    // 检查实例是否已在池子里
    private boolean isInPool(T instance) {
        // Compares by identity (==), not equals, so releasing the same object twice stores it
        // once.
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {

        if (size > 0) {
            final int sizeLastIndex = size - 1;
            final T instance = (T) pool[sizeLastIndex];
            // Clearing the slot drops the pool's reference to the object being handed out.
            pool[sizeLastIndex] = null;
            size = sizeLastIndex;
            return instance;
        }
        return null;
    }

    @Override
    public boolean release(T instance) {
        if (isInPool(instance)) {
            // An already pooled instance counts as released without being stored again.
            return true;
        }
        boolean isReleaseOK = false;
        // When the pool is full the instance is not stored and false is returned; with capacity 2
        // and 2 stored, a third is rejected.
        if (size < pool.length) {
            pool[size] = instance;
            size = size + 1;
            isReleaseOK = true;
        }
        return isReleaseOK;
    }

}
