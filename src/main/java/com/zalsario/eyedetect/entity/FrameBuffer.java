/*
 * Carries one image frame as a width, a height and a byte array, and reuses instances through a
 * lazily created SynchronizedPool built with size 12. obtain() takes a pooled frame or makes a new
 * one, and recycle() resets it before putting it back. releaseAll() empties the pool and drops it.
 */
package com.zalsario.eyedetect.entity;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

public class FrameBuffer {
    /**
     * Stays null until the first recycle(), so obtain() builds new frames until then.
     */
    private static volatile Pool<FrameBuffer> pool;
    /**
     * 图片宽
     */
    private int width;
    /**
     * 图片高
     */
    private int height;
    /**
     * 图片数据
     */
    private byte[] data;

    public FrameBuffer() {
        reset();
    }

    private static FrameBuffer pollFromPool() {
        if (pool == null) {
            return null;
        }
        return (FrameBuffer) getPool().acquire();
    }

    private static Pool<FrameBuffer> getPool() {
        if (pool == null) {
            synchronized (FrameBuffer.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<>(12);
                }
            }
        }
        return pool;
    }

    public static void releaseAll() {
        FrameBuffer item = FrameBuffer.pollFromPool();
        while (item != null) {
            item.reset();
            item = FrameBuffer.pollFromPool();
        }
        pool = null;
    }

    /**
     * 获取一个对象
     */
    public static FrameBuffer obtain() {
        FrameBuffer item = FrameBuffer.pollFromPool();
        if (item == null) {
            item = new FrameBuffer();
        }
        return item;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 对象放回池中
     */
    public void recycle() {
        returnToPool(this);
    }

    /**
     * Drops the data reference rather than clearing the array, so a pooled frame holds no image
     * bytes.
     */
    public void reset() {
        this.width = 0;
        this.height = 0;
        this.data = null;
    }

    /**
     * 将对象放回池中
     */
    private static void returnToPool(FrameBuffer item) {
        if (item == null) {
            return;
        }
        item.reset();
        getPool().release(item);
    }

    /**
     * 快速获取对象
     *
     * @param width  图片宽
     * @param height 图片高
     * @param type   图片类型
     * @param data   图片数据
     */
    public static FrameBuffer obtain(int width, int height, int type, byte[] data) {
        FrameBuffer item = FrameBuffer.obtain();
        item.width = width;
        item.height = height;
        item.data = data;
        return item;
    }
}
