/*
 * Carries one calibration step's outcome: a completed flag, a point index and x, y coordinates,
 * which are false or -1 when reset. Instances come from an ObjectPool of capacity ten created with
 * the class. obtain takes one from the pool or constructs a new one, and recycle returns it. The
 * four-argument obtain writes every field, so an instance built that way carries nothing over from
 * earlier use.
 */
package com.zalsario.gazetracker.vr.entity;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

/** 每一次校准结果 实体类
 */
public class CalibratePointResult implements Poolable {
    private final static ObjectPool<CalibratePointResult> pools = new ObjectPool<>(10);
    /**
     * 是否已经完成校准
     */
    private boolean completed = false;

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
     * Private so instances are made only through obtain; the constructor starts from the reset
     * values.
     */
    private CalibratePointResult() {
        reset();
    }

    /**
     * 从给定的值初始化新创建的校准结果实例
     * @param completed 是否完成
     * @param index 校准点索引
     * @param x 校准点 的X坐标
     * @param y 校准点 的Y坐标
     */
    public static CalibratePointResult obtain(boolean completed, int index, float x, float y) {
        // For example obtain(true, 3, 120f, 80f) yields completed true, index 3, x 120 and y 80,
        // whether the object was new or reused.
        final CalibratePointResult ret = CalibratePointResult.obtain();
        ret.setCompleted(completed);
        ret.setIndex(index);
        ret.setX(x);
        ret.setY(y);
        return ret;
    }

    /**
     * 从对象池中获取（无则自动创建）
     *
     * @return
     */
    public static CalibratePointResult obtain() {
        CalibratePointResult ret = obtainFromPools();
        // A null from the pool means none is available, so a new instance is built with reset
        // values.
        if (ret == null) {
            ret = new CalibratePointResult();
        }
        return ret;
    }

    /**
     * 从池中获取
     *
     * @return
     */
    private static CalibratePointResult obtainFromPools() {
        return pools.acquire();
    }

    /**
     * 语义化：获取目前对应坐标点对象
     *
     * @return 范围从1开始 结束：-1
     */
    public int getIndex() {
        return index;
    }

    /**
     * 语义化：获取该位置坐标点的X坐标
     *
     * @return 默认为-1
     */
    public float getX() {
        return x;
    }

    /**
     * 语义化：获取该位置坐标点的Y坐标
     *
     * @return 默认为-1
     */
    public float getY() {
        return y;
    }

    /**
     * 当前校准的状态（已完成还是未完成）
     *
     * @return
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * 给对象池回收一个数据对象<br/>
     * * 如果一个池化对象同时有另一个对象中也使用了该生命，那么请手动{@link com.zalsario.athu200ao.Pool#release(Object)}方法，
     * * 否则就归还池中联动回收（是递归回收所以需要时间），看业务（默认回收）
     * * 注意：池化一定要配回收，否则就不叫池化
     */
    public void recycle() {
        // Only hands this object to the pool; this method does not reset the fields itself.
        pools.release(this);
    }

    @Override
    public void recycleOtherObject() {
        //CalibratePointResult 并没有其他对象可回池
    }

    /**
     * 重置对象属性值到初始状态
     */
    @Override
    public void reset() {
        // -1 marks the index and coordinates as unset.
        completed = false;
        index = -1;
        x = -1;
        y = -1;
    }

    @Override
    public String toString() {
        return "CalibratePointResult{" +
                "isCompleted=" + completed +
                ", index=" + index +
                ", x=" + x +
                ", y=" + y +
                '}';
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

}
