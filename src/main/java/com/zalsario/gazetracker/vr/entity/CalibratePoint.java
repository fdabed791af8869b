package com.zalsario.gazetracker.vr.entity;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

/**
 * 校准点类
 */
public class CalibratePoint implements Poolable {
    /**
     * Single pool shared by every point. obtain() allocates a new point when the pool call yields
     * nothing.
     */
    private final static ObjectPool<CalibratePoint> objectPoolsManager = new ObjectPool<CalibratePoint>(10);

    /**
     * 对象索引
     */
    private int index = -1;
    /**
     * 对象的X坐标
     */
    private float x = -1;
    /**
     * 对象的Y坐标
     */
    private float y = -1;

    /**
     * 建议使用所提供的所有获取(如{@link #obtain()}或{@link #copyFrom(CalibratePoint)})使用
     * 对象池来避免过度分配
     */
    private CalibratePoint() {
        // New points start with index -1 and x, y -1, which isDataEffect rejects.
        reset();
    }

    /**
     * 深拷贝 拷贝相关值 到指定的对象中<br/>
     * 注意：拷贝相关值 到指定的对象中前 需要除非是池化对象
     * @param from 被拷贝来源
     * @param to 指定的对象
     */
    public static void copy(CalibratePoint from, CalibratePoint to) {
        // Both arguments must be non-null, since there is no null check here.
        to.setIndex(from.getIndex());
        to.setX(from.getX());
        to.setY(from.getY());
    }

    /**
     * 从另一个校准点拷贝相应的属性值到新的校准点对象中<br/>
     * 注意：拷贝相关值 到指定的对象中前 需要除非是池化对象
     *
     * @param from 被拷贝来源
     * @return from为空时 ,返回为空
     */
    public static CalibratePoint copyFrom(CalibratePoint from) {
        // A null source gives null here, unlike copyFromNonNull.
        if (from == null) {
            return null;
        }
        return copyFromNonNull(from);
    }

    /**
     * 从另一个校准点拷贝相应的属性值到新的校准点对象中<br/>
     * 注意：拷贝相关值 到指定的对象中前 需要除非是池化对象
     *
     * @param from 被拷贝来源
     * @return 返回一个校准点对象
     */
    public static CalibratePoint copyFromNonNull(CalibratePoint from) {
        // A null source still yields a point from obtain(), with nothing copied into it.
        if (from == null) {
            return CalibratePoint.obtain();
        }
        final CalibratePoint ret = CalibratePoint.obtain();
        copy(from, ret);
        return ret;
    }

    /**
     * 从对象池中获取一个校准点对象 如无可用的对象，则创建<br/>
     * 注意：池化一定要配回收，否则就不叫池化
     *
     * @return 返回一个校准点对象
     */
    public static CalibratePoint obtain() {
        CalibratePoint instance = obtainObjectFromPools();
        if (null == instance) {
            instance = new CalibratePoint();
        }
        return instance;
    }

    /**
     * 从对象池中获取
     * @return 校准点对象
     */
    private static CalibratePoint obtainObjectFromPools() {
        return objectPoolsManager.acquire();
    }

    /**
     * 释放池的所有校准点对象
     */
    public static void releaseAll() {
        objectPoolsManager.clear();
    }

    /**
     * 获取目前对应坐标点对象
     *
     * @return 范围从1开始 结束：-1
     */
    public int getIndex() {
        return index;
    }

    /**
     * 获取该位置坐标点的X坐标
     *
     * @return 默认为-1
     */
    public float getX() {
        return x;
    }

    /**
     * 获取该位置坐标点的Y坐标
     *
     * @return 默认为-1
     */
    public float getY() {
        return y;
    }

    /**
     * 直接引用校准数据是否有效 如若无效，则不参与计算
     *
     * @return 有效 ：true  无效：false
     */
    public boolean isDataEffect() {
        // All three values must be strictly positive, so the -1 defaults fail and so does a
        // coordinate of 0. For example, (1, 0, 5) is rejected.
        return index > 0 && x > 0 && y > 0;
    }

    /**
     * 给对象池回收一个校准点对象<br/>
     * * 如果一个池化对象同时有另一个对象中也使用了该生命，那么请手动{@link com.zalsario.athu200ao.Pool#release(Object)}方法，
     * * 否则就归还池中联动回收（是递归回收所以需要时间），看业务（默认回收）
     * * 注意：池化一定要配回收，否则就不叫池化
     */
    public void recycle() {

        // The caller must not keep using this point after handing it back.
        objectPoolsManager.release(this);
    }

    /**
     * There are no nested pooled objects to hand back, so this stays empty.
     */
    @Override
    public void recycleOtherObject() {

    }

    /**
     * 重置对象属性值到初始状态
     */
    @Override
    public void reset() {
        index = -1;
        x = -1;
        y = -1;
    }


    /**
     * 对象索引
     *
     * @param index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 对象的x坐标
     *
     * @param x
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * 对象的Y坐标
     *
     * @param y
     */
    public void setY(float y) {
        this.y = y;
    }


    @Override
    public String toString() {
        return "CalibratePoint{" +
                "index=" + index +
                ", x=" + x +
                ", y=" + y +
                '}';
    }

    /**
     * 从给定的值初始化新创建的校准点对象实例
     *
     * @param index 校准点索引
     * @param x     校准点 的X坐标
     * @param y     校准点 的Y坐标
     */
    public static CalibratePoint obtain(int index, float x, float y) {

        // All three fields are overwritten, so values left on a reused instance do not carry over.
        final CalibratePoint ret = CalibratePoint.obtain();
        ret.setIndex(index);
        ret.setX(x);
        ret.setY(y);
        return ret;
    }
}
