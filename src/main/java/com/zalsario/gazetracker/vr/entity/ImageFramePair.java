/*
 * Pairs two image frames and reuses pairs through an ObjectPool of capacity ten created with the
 * class. recycle only returns the pair to the pool. The two frames are recycled when
 * recycleOtherObject is called, which recycles each non-null frame through its own pool.
 */
package com.zalsario.gazetracker.vr.entity;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

/**
 * 两个图片帧信息数据实体
 */
public class ImageFramePair implements Poolable {
    private static final ObjectPool<ImageFramePair> pools = new ObjectPool<>(10);

    public void setSecond(ImageFrameInfo second) {
        this.second = second;
    }

    public void setFirst(ImageFrameInfo first) {
        this.first = first;
    }

    /** 第一张图的数据 */
    private ImageFrameInfo first;

    private ImageFrameInfo second;

    /** 从对象池中获取本类对象 如无可用的对象，则创建<br/>
     * 注意：池化一定要配回收，否则就不叫池化
     * @return
     */
    public static ImageFramePair obtain() {
        ImageFramePair ret = acquireFromPools();
        if (ret == null) {
            ret = new ImageFramePair();
        }
        return ret;
    }

    /**
     * 从池中获取
     * @return ImageFramePair
     */
    private static ImageFramePair acquireFromPools() {
        return pools.acquire();
    }

    /**
     * 给对象池回收一个数据对象<br/>
     * * 如果一个池化对象同时有另一个对象中也使用了该生命，那么请手动{@link com.zalsario.athu200ao.Pool#release(Object)}方法，
     * * 否则就归还池中联动回收（是递归回收所以需要时间），看业务（默认回收）
     * * 注意：池化一定要配回收，否则就不叫池化
     */
    public void recycle() {
        // This method does not call reset or recycleOtherObject itself, so the frame references
        // stay set here.
        pools.release(this);
    }

    @Override
    public void recycleOtherObject() {
        if (first!=null){
            first.recycle();
        }
        if (second!=null){
            second.recycle();
        }
    }

    @Override
    public void reset() {
        // Drops only the references; the frames themselves are recycled in recycleOtherObject.
        first = null;
        second = null;
    }


    /**
     * 避免内存溢出 请使用{@link #obtain()} 方法来进行调用
     */
    private ImageFramePair() {
        reset();
    }
}
