/*
 * Carries the outcome of one registration step: quality, eye type, image size and data, extracted
 * features, coordinates, quality scores, input iris info, and finished and succeed flags. The
 * obtain overloads chain to the twelve-argument version, which takes a pooled or new instance and
 * overwrites every field. recycle first recycles the coordinate, quality and input objects the
 * register holds, then resets the register and pools it.
 */
package com.zalsario.iris.algorithm.entity;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.data.iriscoord.IrisCoord;

public class IrisRegister {
    /**
     * getPool creates this lazily with a size of 12, and destroy drops it.
     */
    private static volatile Pool<IrisRegister> pool = null;
    private int quality;
    private IrisQualityInfo qualityInfo;
    private int eyeType;
    private int width;
    private int height;
    /**
     * Arrays are stored by reference in obtain and cleared by reset.
     */
    private byte[] irisData = null;
    private int imageType;
    private byte[] featureData;
    private IrisCoord irisCoord = null;
    private boolean finished;
    private boolean succeed;

    private IrisRegisterIrisInfo inputIrisInfo = null;

    public IrisRegister() {
        reset();
    }

    /**
     * Returns null while no pool exists, so obtainInstance constructs a new register instead.
     */
    private static IrisRegister pollPool() {
        if (pool == null) {
            return null;
        }
        return (IrisRegister) getPool().acquire();
    }

    private static Pool<IrisRegister> getPool() {
        if (pool == null) {
            synchronized (IrisRegister.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<>(12);
                }
            }
        }
        return pool;
    }

    private static IrisRegister obtainInstance() {
        IrisRegister register = pollPool();
        if (register == null) {
            register = new IrisRegister();
        }
        return register;
    }

    /**
     * Resets each pooled register until the pool yields null, then drops the pool; objects a
     * register refers to are not recycled here.
     */
    public static void destroy() {
        IrisRegister register = pollPool();
        while (register != null) {
            register.reset();
            register = pollPool();
        }
        pool = null;
    }

    /**
     * Leaves irisCoord and inputIrisInfo null.
     */
    public static IrisRegister obtain(int quality, int eyeType, boolean finished, boolean succeed, int width, int height, byte[] irisData, int imageType, byte[] featureData, IrisQualityInfo qualityInfo) {
        return obtain(quality, eyeType, finished, succeed, width, height, irisData, imageType, featureData, null, qualityInfo);
    }


    public int getEyeType() {
        return this.eyeType;
    }

    public byte[] getFeatureData() {
        return this.featureData;
    }

    public int getHeight() {
        return this.height;
    }

    public int getImageType() {
        return this.imageType;
    }

    public IrisRegisterIrisInfo getInputIrisInfo() {
        return inputIrisInfo;
    }

    public IrisCoord getIrisCoord() {
        return this.irisCoord;
    }

    public byte[] getIrisData() {
        return this.irisData;
    }

    public int getQuality() {
        return this.quality;
    }

    public IrisQualityInfo getQualityInfo() {
        return this.qualityInfo;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /**
     * The register owns the coordinate, quality info and input info it holds, so they are recycled
     * with it and must not stay in use elsewhere. inputIrisInfo.recycle only pools that object;
     * its own coordinate and quality info are released by its recycleOtherObject, which is not
     * called here.
     */
    public void recycle() {
        if (this.irisCoord != null) {
            this.irisCoord.recycle();
        }

        if (this.qualityInfo != null) {
            this.qualityInfo.recycle();
        }

        if (inputIrisInfo != null) {
            inputIrisInfo.recycle();
        }

        release(this);
    }

    /**
     * eyeType -1 and imageType 1000 are the values a new or recycled register reports.
     */
    public void reset() {
        this.quality = 0;
        this.qualityInfo = (IrisQualityInfo) null;
        this.eyeType = -1;
        this.finished = false;
        this.succeed = false;
        this.width = 0;
        this.height = 0;
        this.irisData = null;
        this.imageType = 1000;
        this.featureData = null;
        this.irisCoord = (IrisCoord) null;
        this.inputIrisInfo = null;
    }


    public void setInputIrisInfo(IrisRegisterIrisInfo irisInfo) {
        this.inputIrisInfo = irisInfo;
    }


    /**
     * Leaves inputIrisInfo null.
     */
    public static IrisRegister obtain(int quality, int eyeType, boolean finished, boolean succeed, int width, int height, byte[] irisData, int imageType, byte[] featureData, IrisCoord irisCoord, IrisQualityInfo qualityInfo) {
        return obtain(quality, eyeType, finished, succeed, width, height, irisData, imageType, featureData, irisCoord, qualityInfo, null);
    }

    /**
     * Every field is assigned, so nothing from an earlier use of a pooled instance survives.
     */
    public static IrisRegister obtain(int quality, int eyeType, boolean finished, boolean succeed, int width, int height, byte[] irisData, int imageType, byte[] featureData, IrisCoord irisCoord, IrisQualityInfo qualityInfo, IrisRegisterIrisInfo inputIrisInfo) {
        IrisRegister register = obtainInstance();
        register.quality = quality;
        register.eyeType = eyeType;
        register.finished = finished;
        register.succeed = succeed;
        register.width = width;
        register.height = height;
        register.irisData = irisData;
        register.imageType = imageType;
        register.featureData = featureData;
        register.irisCoord = irisCoord;
        register.qualityInfo = qualityInfo;
        register.inputIrisInfo = inputIrisInfo;
        return register;
    }

    /**
     * Resets before pooling so a pooled register no longer refers to the objects it held.
     */
    private static void release(IrisRegister register) {
        if (register == null) {
            return;
        }
        register.reset();
        getPool().release(register);
    }

}
