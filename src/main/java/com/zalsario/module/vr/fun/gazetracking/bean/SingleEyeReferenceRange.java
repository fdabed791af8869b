/*
 * Holds one eye's circle (centre x, y and radius) measured in an image of the given width and
 * height, and uses -1 in every field to mean unset. Instances come from a class-wide ObjectPool of
 * capacity 10 through obtain and go back to it through recycle. reset restores all five fields to
 * -1. copy and the copyFrom helpers move all five values into a freshly obtained instance.
 */
package com.zalsario.module.vr.fun.gazetracking.bean;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

/**
 * 单只眼参考范围  源数据
 */
public class SingleEyeReferenceRange implements Poolable {
    /**
     * -1 is the unset marker, and isDataEffect rejects it.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;

    private float x = -1;
    private float y = -1;
    private float radius = -1;



    private SingleEyeReferenceRange(){
        reset();
    }

    /**
     * Copies all five primitive fields; src and dest must both be non-null.
     */
    public static void copy(SingleEyeReferenceRange src, SingleEyeReferenceRange dest){
        dest.imageWidth = src.imageWidth;
        dest.imageHeight = src.imageHeight;
        dest.x = src.x;
        dest.y = src.y;
        dest.radius = src.radius;
    }

    /**
     * A null src gives null; copyFromNonNull instead gives an instance with every field at -1.
     */
    public static SingleEyeReferenceRange copyFrom(SingleEyeReferenceRange src){
        if (src == null){
            return null;
        }
        return copyFromNonNull(src);
    }

    public static SingleEyeReferenceRange copyFromNonNull(SingleEyeReferenceRange src){
        if (src==null){
            return obtain();
        }
        // A pooled object may still hold old values, so copy overwrites every field.
        SingleEyeReferenceRange dest = obtain();
        copy(src, dest);
        return dest;
    }

    public static SingleEyeReferenceRange obtain() {
        SingleEyeReferenceRange object = obtainObjectFromPools();
        if(object == null){
            object = new SingleEyeReferenceRange();
        }
        return object;
    }

    /**
     * Every field is overwritten after obtain, so no value left over from an object's earlier use
     * survives.
     */
    public static SingleEyeReferenceRange obtain(int imageWidth,int imageHeight,float x,float y,float radius){
        SingleEyeReferenceRange object = obtain();
        object.imageWidth = imageWidth;
        object.imageHeight = imageHeight;
        object.x = x;
        object.y = y;
        object.radius = radius;
        return object;
    }


    /**
     * A pool separate from EyeReferenceRange's pool, also with capacity 10 passed to ObjectPool.
     */
    private static final ObjectPool<SingleEyeReferenceRange> objectPoolsManager = new ObjectPool<>(10);
    private static SingleEyeReferenceRange obtainObjectFromPools() {
        return objectPoolsManager.acquire();
    }



    public static void releaseAll() {
        objectPoolsManager.clear();
    }





    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public float getRadius() {
        return radius;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * All five values must be strictly greater than 0, so zero fails too. For example, imageWidth
     * 640, imageHeight 480, x 0, y 120 and radius 30 gives false because x is 0.
     */
    public boolean isDataEffect(){
        return imageWidth>0 && imageHeight>0 && x>0 && y>0 && radius>0;
    }


    /**
     * Restores the same -1 values as the field initializers, so a reused object reads as unset
     * until fields are assigned.
     */
    @Override
    public void reset() {
        imageWidth = -1;
        imageHeight = -1;

        x = -1;
        y = -1;
        radius = -1;
    }

    public void recycle() {
        objectPoolsManager.release(this);
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "SingleEyeReferenceRange{" +
                "imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", x=" + x +
                ", y=" + y +
                ", radius=" + radius +
                '}';
    }

    /**
     * The fields are only primitives, so there is nothing further to recycle.
     */
    @Override
    public void recycleOtherObject() {

    }


}
