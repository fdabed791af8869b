/*
 * Pooled rectangle (left, top, right, bottom) plus an index, where -1 in every field marks an
 * empty box. Boxes come from obtain, which takes one from a shared pool or builds a new one, and
 * go back through recycle into that same pool; copy, copyFrom and copyFields move all five fields
 * from one box to another.
 */
package com.zalsario.athu200ac.athu200aa;

import com.zalsario.athu200ao.ObjectPool;

public class BoundingBox implements com.zalsario.athu200ao.Poolable {

    private float left;
    private float top;
    private float right;
    private float bottom;
    private int index;

    private static final ObjectPool<BoundingBox> POOL = new ObjectPool<>(10);

    private BoundingBox() {
        left = -1.0F;
        top = -1.0F;
        right = -1.0F;
        bottom = -1.0F;
        index = -1;
        reset();
    }

    /**
     * A null source gives null here, whereas copyFrom gives a fresh box for a null source.
     */
    public static BoundingBox copy(BoundingBox o) {
        if (o == null) {
            return null;
        }
        return copyFrom(o);
    }

    public static BoundingBox copyFrom(BoundingBox o) {
        if (o == null) {
            // A null source still yields a box, with nothing copied into it.
            return BoundingBox.obtain();
        }
        BoundingBox copyBox = BoundingBox.obtain();
        copyBox.setLeft(o.getLeft());
        copyBox.setTop(o.getTop());
        copyBox.setRight(o.getRight());
        copyBox.setBottom(o.getBottom());
        copyBox.setIndex(o.getIndex());
        return copyBox;
    }

    public static BoundingBox obtain() {
        final BoundingBox instance = obtainFromPool();
        // When the pool hands back null, a new box is constructed instead.
        return instance == null ? new BoundingBox() : instance;
    }

    private static BoundingBox obtainFromPool() {
        return POOL.acquire();
    }

    public float getRight() {
        return this.right;
    }

    public float getTop() {
        return this.top;
    }

    public int getIndex() {
        return this.index;
    }

    public void recycle() {
        POOL.release(this);
    }

    @Override
    public void recycleOtherObject() {

    }

    /**
     * Restores the same -1 sentinels the constructor sets.
     */
    @Override
    public void reset() {
        this.left = -1.0F;
        this.top = -1.0F;
        this.right = -1.0F;
        this.bottom = -1.0F;
        this.index = -1;
    }

    /**
     * Writes into an existing box instead of obtaining one; a null argument on either side throws
     * NullPointerException.
     */
    public static void copyFields(BoundingBox inData, BoundingBox outData) {
        outData.setLeft(inData.getLeft());
        outData.setRight(inData.getRight());
        outData.setTop(inData.getTop());
        outData.setBottom(inData.getBottom());
        outData.setIndex(inData.getIndex());
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return this.bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /**
     * Leaves index untouched, so a reused box set this way keeps its earlier index.
     */
    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return this.left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
