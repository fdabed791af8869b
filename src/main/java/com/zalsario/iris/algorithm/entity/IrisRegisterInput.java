/*
 * Holds one iris image submitted for registration: its data, image type, size, eye type, optional
 * coordinates and two QA settings. obtain takes a pooled or new instance and fills the image
 * fields, and the coordinates and QA settings are set afterwards through setters. recycle recycles
 * the coordinates, then resets the input and returns it to a lazily created static pool.
 */
package com.zalsario.iris.algorithm.entity;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.data.iriscoord.IrisCoord;

public class IrisRegisterInput {
    private static volatile Pool<IrisRegisterInput> pool = null;
    private int width;
    private int height;
    /**
     * These initializers match reset, which the constructor also runs.
     */
    private int eyeType = -1;
    private byte[] irisData = null;
    private int imageType = 1000;
    private int qaRunMode = 1;
    private int qaStandard = 0;

    public int getEyeType() {
        return eyeType;
    }

    public void setEyeType(int eyeType) {
        this.eyeType = eyeType;
    }

    private IrisCoord irisCoord = null;


    public IrisRegisterInput() {
        reset();
    }

    /**
     * Returns null while no pool exists, so obtainInstance constructs a new input instead.
     */
    private static IrisRegisterInput pollPool() {
        if (pool == null) {
            return null;
        }
        return (IrisRegisterInput) getPool().acquire();
    }

    /**
     * Uses double-checked locking on the class object; the pool is created with a size of 12.
     */
    private static Pool<IrisRegisterInput> getPool() {
        if (pool == null) {
            synchronized (IrisRegisterInput.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<>(12);
                }
            }
        }
        return pool;
    }

    private static IrisRegisterInput obtainInstance() {
        IrisRegisterInput irisRegisterInput = pollPool();
        if (irisRegisterInput == null) {
            irisRegisterInput = new IrisRegisterInput();
        }
        return irisRegisterInput;
    }

    /**
     * Resets each pooled input until the pool yields null, then drops the pool.
     */
    public static void destroy() {
        IrisRegisterInput irisRegisterInput = pollPool();
        while (irisRegisterInput != null) {
            irisRegisterInput.reset();
            irisRegisterInput = pollPool();
        }
        pool = null;
    }

    public byte[] getIrisData() {
        return this.irisData;
    }

    /**
     * irisCoord and the QA settings are not touched here, so they keep the values reset gave them:
     * null, 1 and 0.
     */
    public static IrisRegisterInput obtain(byte[] irisData, int imageType, int width, int height, int eyeType) {
        IrisRegisterInput irisRegisterInput = obtainInstance();
        irisRegisterInput.irisData = irisData;
        irisRegisterInput.imageType = imageType;
        irisRegisterInput.width = width;
        irisRegisterInput.height = height;
        irisRegisterInput.eyeType = eyeType;
        return irisRegisterInput;
    }

    public int getHeight() {
        return this.height;
    }

    public int getImageType() {
        return this.imageType;
    }

    public IrisCoord getIrisCoord() {
        return this.irisCoord;
    }

    public int getWidth() {
        return this.width;
    }


    /**
     * Recycles the coordinates before release because reset clears the reference. Any exception is
     * printed and swallowed, so a failure in irisCoord.recycle means this input is not returned to
     * the pool.
     */
    public void recycle() {
        try {
            if (this.irisCoord != null) {
                this.irisCoord.recycle();
            }

            release(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The defaults are eyeType -1, imageType 1000, qaRunMode 1 and qaStandard 0.
     */
    public void reset() {
        this.irisData = null;
        this.eyeType = -1;
        this.width = 0;
        this.height = 0;
        this.imageType = 1000;
        this.irisCoord = (IrisCoord) null;
        this.qaRunMode = 1;
        this.qaStandard = 0;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setIrisCoord(IrisCoord irisCoord) {
        this.irisCoord = irisCoord;
    }

    public void setIrisData(byte[] irisData) {
        this.irisData = irisData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Resets before pooling so the pooled object no longer refers to the image array.
     */
    private static void release(IrisRegisterInput irisRegisterInput) {
        if (irisRegisterInput == null) {
            return;
        }
        irisRegisterInput.reset();
        getPool().release(irisRegisterInput);
    }

    public int getQaRunMode() {
        return qaRunMode;
    }

    public void setQaRunMode(int qaRunMode) {
        this.qaRunMode = qaRunMode;
    }

    public int getQaStandard() {
        return qaStandard;
    }

    public void setQaStandard(int qaStandard) {
        this.qaStandard = qaStandard;
    }
}
