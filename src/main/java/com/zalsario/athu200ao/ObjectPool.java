/*
 * Wraps a SynchronizedPool for Poolable objects and prepares each object before it goes back.
 * release first lets the object recycle what it holds, then resets it if it asks for that, and
 * only then stores it in the locked pool. acquire hands stored objects out again.
 */
package com.zalsario.athu200ao;

public class ObjectPool<T extends Poolable> {
    private final SynchronizedPool<T> pool;
    public ObjectPool(int maxPooledInstances){
        pool = new SynchronizedPool<>(maxPooledInstances);
    }

    public void release(T entity){
        if (entity == null){
            return;
        }
        entity.recycleOtherObject();
        if (entity.isResetDataWhenRecycle()){
            entity.reset();
        }
        pool.release(entity);
    }

    public void clear() {
        try {
            // The loop keeps acquiring until the pool returns null, which empties it; the drained
            // objects are simply dropped.
            while (acquire() != null){

            }
        }catch (Exception ignored){
        }
    }

    public T acquire(){
        return pool.acquire();
    }
}
