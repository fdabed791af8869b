/*
 * Holds one eye-detection result: an eye count, left and right eye rectangles, and an eyelid
 * opening degree for each eye. Instances are reused through a lazily created SynchronizedPool
 * built with size 12. obtain() takes a pooled instance or makes a new one, and recycle() resets it
 * before putting it back. releaseAll() resets whatever is still pooled and drops the pool, so the
 * next recycle() builds a fresh one.
 */
package com.zalsario.eyedetect.entity;

import android.graphics.Rect;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * 眼睛检测结果
 */
public class EyeDetectResult {
    /**
     * Stays null until the first recycle(); pollFromPool checks for this so that obtain() never
     * creates the pool.
     */
    private static volatile Pool<EyeDetectResult> pool;
    /**
     * 人眼睛个数
     */
    private int eyeNum;
    /**
     * 左眼睛区域
     */
    private Rect leftEye;
    /**
     * 右眼睛区域
     */
    private Rect rightEye;

    /**
     * Both eyelid degrees are -1 after reset(), which the class uses as "not set".
     */
    public int leftEyelidOpenDegree;
    public int rightEyelidOpenDegree;

    /**
     * Calling reset() here gives a new instance the same defaults as a recycled one.
     */
    public EyeDetectResult() {
        reset();
    }

    private static EyeDetectResult pollFromPool() {
        if (pool == null) {
            return null;
        }
        return (EyeDetectResult) getPool().acquire();
    }

    /**
     * Double-checked locking on the class, backed by the volatile field, so concurrent first calls
     * build only one pool.
     */
    private static Pool<EyeDetectResult> getPool() {
        if (pool == null) {
            synchronized (EyeDetectResult.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<EyeDetectResult>(12);
                }
            }
        }
        return pool;
    }

    /**
     * Affects only the instances currently in the pool. Results that callers still hold are left
     * as they are.
     */
    public static void releaseAll() {
        EyeDetectResult item = EyeDetectResult.pollFromPool();
        while (item != null) {
            item.reset();
            item = EyeDetectResult.pollFromPool();
        }
        pool = null;
    }

    /**
     * 获取一个对象
     */
    public static EyeDetectResult obtain() {
        EyeDetectResult item = EyeDetectResult.pollFromPool();
        if (item == null) {
            item = new EyeDetectResult();
        }
        return item;
    }

    public int getEyeNum() {
        return eyeNum;
    }

    public Rect getLeftEye() {
        return leftEye;
    }

    public int getLeftEyelidOpenDegree() {
        return leftEyelidOpenDegree;
    }

    public Rect getRightEye() {
        return rightEye;
    }

    public int getRightEyelidOpenDegree() {
        return rightEyelidOpenDegree;
    }

    /**
     * 对象放回池中
     */
    public void recycle() {
        EyeDetectResult.returnToPool(this);
    }

    public void reset() {
        this.eyeNum = 0;
        this.leftEye = null;
        this.rightEye = null;
        leftEyelidOpenDegree = -1;
        rightEyelidOpenDegree = -1;
    }

    @Override
    public String toString() {
        return "EyeDetectResult{" +
                "eyeNum=" + eyeNum +
                ", leftEye=" + leftEye +
                ", rightEye=" + rightEye +
                ", leftEyelidOpenDegree=" + leftEyelidOpenDegree +
                ", rightEyelidOpenDegree=" + rightEyelidOpenDegree +
                '}';
    }

    /**
     * 设置人眼crop区域 个数
     */
    public void setEyeNum(int eyeNum) {
        this.eyeNum = eyeNum;
    }

    /**
     * 设置左眼睛区域
     */
    public void setLeftEye(Rect leftEye) {
        this.leftEye = leftEye;
    }

    /**
     * 将对象放回池中
     */
    private static void returnToPool(EyeDetectResult item) {
        if (item == null) {
            return;
        }
        item.reset();
        getPool().release(item);
    }

    public void setRightEyelidOpenDegree(int rightEyelidOpenDegree) {
        this.rightEyelidOpenDegree = rightEyelidOpenDegree;
    }

    /**
     * 快速获取对象
     *
     * @param eyeNum   人眼个数
     * @param leftEye  左眼区域
     * @param rightEye 右眼区域
     */
    public static EyeDetectResult obtain(int eyeNum, Rect leftEye, Rect rightEye) {
        EyeDetectResult item = EyeDetectResult.obtain();
        item.eyeNum = eyeNum;
        item.leftEye = leftEye;
        item.rightEye = rightEye;
        return item;
    }

    public void setLeftEyelidOpenDegree(int leftEyelidOpenDegree) {
        this.leftEyelidOpenDegree = leftEyelidOpenDegree;
    }

    /**
     * 设置右眼睛区域
     */
    public void setRightEye(Rect rightEye) {
        this.rightEye = rightEye;
    }
}
