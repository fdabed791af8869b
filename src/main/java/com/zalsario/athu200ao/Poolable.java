package com.zalsario.athu200ao;

/**
 * Objects kept in an ObjectPool; release calls recycleOtherObject, then reset when allowed.
 */
public interface Poolable {
    /**
     * 回收时重置对象
     */
    void reset();

    /**
     * 回收时是否重置对象
     * @return default true
     */
    default boolean isResetDataWhenRecycle(){
        // Returning false keeps the object's data when it goes back into the pool.
        return true;
    }

    /**
     * 回收其它对象
     */
    void recycleOtherObject();
}
