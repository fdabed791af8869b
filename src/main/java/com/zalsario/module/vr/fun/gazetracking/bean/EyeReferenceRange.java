/*
 * Pairs a left-eye and a right-eye SingleEyeReferenceRange and reuses instances through a static
 * ObjectPool of capacity 10. obtain takes an instance from the pool and builds a new one only when
 * the pool yields null. The copy helpers deep-copy each eye through
 * SingleEyeReferenceRange.copyFrom. recycle hands this object back to the pool. reset clears both
 * eye fields and recycles the eye objects it held, so eye objects placed here are treated as
 * belonging to this instance.
 */
package com.zalsario.module.vr.fun.gazetracking.bean;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

public class EyeReferenceRange implements Poolable {
    private SingleEyeReferenceRange leftEyeReferenceRange = null;

    private SingleEyeReferenceRange rightEyeReferenceRange = null;

    private EyeReferenceRange(){
        reset();
    }

    /**
     * Each eye becomes a freshly obtained copy, and a null eye in src stays null in dest; src and
     * dest must both be non-null.
     */
    public static void copy(EyeReferenceRange src, EyeReferenceRange dest){
        dest.leftEyeReferenceRange = SingleEyeReferenceRange.copyFrom(src.leftEyeReferenceRange);
        dest.rightEyeReferenceRange = SingleEyeReferenceRange.copyFrom(src.rightEyeReferenceRange);
    }

    /**
     * A null src gives null; copyFromNonNull instead gives an empty pooled instance.
     */
    public static EyeReferenceRange copyFrom(EyeReferenceRange src){
        if (src == null){
            return null;
        }
        return copyFromNonNull(src);
    }

    /**
     * The null branch returns an instance with both eyes null rather than returning null.
     */
    public static EyeReferenceRange copyFromNonNull(EyeReferenceRange src){
        if (src==null){
            return obtain();
        }
        EyeReferenceRange dest = obtain();
        copy(src, dest);
        return dest;
    }

    public static EyeReferenceRange obtain() {
        EyeReferenceRange object = obtainObjectFromPools();
        if(object == null){
            object = new EyeReferenceRange();
        }
        return object;
    }


    /**
     * The given eye objects are stored by reference, not copied, so a later reset of this instance
     * recycles the caller's objects.
     */
    public static EyeReferenceRange obtain(SingleEyeReferenceRange leftEyeReferenceRange,SingleEyeReferenceRange rightEyeReferenceRange){
        EyeReferenceRange object = obtain();
        object.leftEyeReferenceRange = leftEyeReferenceRange;
        object.rightEyeReferenceRange = rightEyeReferenceRange;
        return object;
    }


    /**
     * One pool shared by the whole class; 10 is the capacity passed to ObjectPool.
     */
    private static final ObjectPool<EyeReferenceRange> objectPoolsManager = new ObjectPool<>(10);
    private static EyeReferenceRange obtainObjectFromPools() {
        return objectPoolsManager.acquire();
    }



    public static void releaseAll() {
        objectPoolsManager.clear();
    }



    public SingleEyeReferenceRange getLeftEyeReferenceRange() {
        return leftEyeReferenceRange;
    }

    public SingleEyeReferenceRange getRightEyeReferenceRange() {
        return rightEyeReferenceRange;
    }

    /**
     * When the left eye is present, it alone decides the result and the right eye is never
     * checked. For example, a left eye with radius -1 and a fully valid right eye gives false. The
     * right eye counts only when the left is null.
     */
    public boolean isDataEffect(){
        if (leftEyeReferenceRange==null && rightEyeReferenceRange==null){
            return false;
        }
        if (leftEyeReferenceRange!=null){
            return leftEyeReferenceRange.isDataEffect();
        }
        return rightEyeReferenceRange.isDataEffect();
    }


    public void recycle() {
        objectPoolsManager.release(this);
    }


    /**
     * Recycles both eye objects but leaves the fields pointing at them, unlike reset, which nulls
     * them first.
     */
    @Override
    public void recycleOtherObject() {
        if (leftEyeReferenceRange!=null) {
            leftEyeReferenceRange.recycle();
        }
        if (rightEyeReferenceRange!=null) {
            rightEyeReferenceRange.recycle();
        }
    }

    @Override
    public void reset() {
        // Each field is nulled before its old object goes back to the pool, so this instance no
        // longer refers to an object that another caller may obtain.
        SingleEyeReferenceRange leftSingleEyeReferenceRangeTmp = leftEyeReferenceRange;
        leftEyeReferenceRange = null;

        SingleEyeReferenceRange rightSingleEyeReferenceRangeTmp = rightEyeReferenceRange;
        rightEyeReferenceRange = null;

        if (leftSingleEyeReferenceRangeTmp!=null ){
            leftSingleEyeReferenceRangeTmp.recycle();
        }
        if (rightSingleEyeReferenceRangeTmp!=null ){
            rightSingleEyeReferenceRangeTmp.recycle();
        }
    }

    public void setLeftEyeReferenceRange(SingleEyeReferenceRange leftEyeReferenceRange) {
        this.leftEyeReferenceRange = leftEyeReferenceRange;
    }

    public void setRightEyeReferenceRange(SingleEyeReferenceRange rightEyeReferenceRange) {
        this.rightEyeReferenceRange = rightEyeReferenceRange;
    }
}
