/*
 * Pairs two infrared images with an index, and reuses pairs through a lazily created synchronized
 * pool of six that is made on the first release. obtain reuses a pooled pair when one is
 * available. recycle recycles both images, resets the pair and returns it, so images set here are
 * owned by the pair from then on.
 */
package com.zalsario.gazetracker.vr.entity;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.data.irimage.IrImage;

public class IrImagePair {

    /**
     * Volatile so that the double-checked creation in getPools is seen by all threads.
     */
    private static volatile Pool<IrImagePair> pools;

    /**
     *  第一个图片
     */
    public void setFirst(IrImage first) {
        this.first = first;
    }

    private IrImage first;
    /**
     *  第二个图片
     */
    private IrImage second;

    public void setSecond(IrImage second) {
        this.second = second;
    }

    public IrImage getFirst() {
        return first;
    }

    public IrImage getSecond() {
        return second;
    }

    /**
     * 索引
     */
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }


    public IrImagePair() {
        reset();
    }

    private static Pool<IrImagePair> getPools() {
        if (pools == null) {
            synchronized (IrImagePair.class) {
                if (pools == null) {
                    pools = new SynchronizedPool<IrImagePair>(6);
                }
            }
        }
        return pools;
    }

    public static IrImagePair obtain() {
        IrImagePair instance = acquireFromPools();
        if (instance == null) {
            instance = new IrImagePair();
        }
        return instance;
    }

    public void recycle() {
        if (first!=null){
            first.recycle();
        }
        if (second!=null){
            second.recycle();
        }
        // Runs after the images are recycled, since releaseToPools clears the references.
        releaseToPools(this);
    }

    public void reset() {
        this.first = null;
        this.second = null;
        // The index resets to 0, unlike the -1 markers used by the other pooled entities in this
        // package.
        this.index = 0;
    }


    private static IrImagePair acquireFromPools() {
        if (pools == null) {
            return null;
        } else {
            return getPools().acquire();
        }
    }

    private static void releaseToPools(final IrImagePair object) {
        if (object == null) {
            return;
        }
        object.reset();
        getPools().release(object);
    }
}
