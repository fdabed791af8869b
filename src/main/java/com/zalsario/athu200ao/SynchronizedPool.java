/*
 * Runs each SimplePool acquire and release inside a lock on one private object. Callers on
 * different threads therefore cannot interleave updates to the shared array and its count.
 */
package com.zalsario.athu200ao;

// 对象池的同步版本
public class SynchronizedPool<T> extends SimplePool<T> {

    // 线程同步锁 lock 和一个 synchronizedAccess 标记，确保对对象池的访问是线程安全的。
    private final Object lock = new Object();
    private boolean synchronizedAccess;

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
        this.synchronizedAccess = true;
    }

    @Override
    public T acquire() {
        if (synchronizedAccess) {
            synchronized (lock) {
                return super.acquire();
            }
        }
        return super.acquire();
    }

    @Override
    public boolean release(T instance) {
        if (synchronizedAccess) {
            // The duplicate check in release runs inside the same lock, so checking and storing
            // happen as one step.
            synchronized (lock) {
                return super.release(instance);
            }
        }
        return super.release(instance);
    }

}
