/*
 * Contract for a pool that hands out stored instances and takes them back.
 */
package com.zalsario.athu200ao;

public interface Pool<T> {

    // 从对象池获取对象
    T acquire();
    // 释放对象并重用它
    boolean release(T instance);
}
