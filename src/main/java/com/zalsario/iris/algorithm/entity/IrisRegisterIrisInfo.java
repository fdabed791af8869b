/*
 * Holds per-eye iris info (quality, eye type, coordinates and quality scores) and pools instances
 * through a fixed ObjectPool. copy and copyFromNonNull make deep copies by passing the coordinates
 * and quality scores through their own copyFrom methods. recycle pools only this object, while
 * recycleOtherObject recycles the coordinates and quality scores it holds.
 */
package com.zalsario.iris.algorithm.entity;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;
import com.zalsario.data.iriscoord.IrisCoord;

public class IrisRegisterIrisInfo implements Poolable {
    /**
     * Created along with the class, with a size of 10; releaseAll clears it.
     */
    private static final ObjectPool<IrisRegisterIrisInfo> pool = new ObjectPool<>(10);
    private int quality;
    private int eyeType;
    private IrisCoord irisCoord = null;
    private IrisQualityInfo qualityInfo = null;

    /**
     * Private, so instances come only from obtain.
     */
    private IrisRegisterIrisInfo() {
        reset();
    }

    private static IrisRegisterIrisInfo pollPool() {
        return pool.acquire();
    }

    /**
     * Neither argument is checked for null; null coordinates or quality info in source stay null
     * in target, because both copyFrom methods pass null through.
     */
    public static void copy(IrisRegisterIrisInfo source, IrisRegisterIrisInfo target) {
        target.eyeType = source.getEyeType();
        target.quality = source.getQuality();
        target.irisCoord = IrisCoord.copyFrom(source.getIrisCoord());
        target.qualityInfo = IrisQualityInfo.copyFrom(source.getQualityInfo());
    }

    public static IrisRegisterIrisInfo copyFrom(IrisRegisterIrisInfo source) {
        if (source == null) {
            return (IrisRegisterIrisInfo) null;
        } else {
            IrisRegisterIrisInfo copy = copyFromNonNull(source);
            return copy;
        }
    }

    /**
     * Every field is overwritten, so the result keeps nothing from an earlier use of a pooled
     * instance; a null source returns the instance from obtain as it is.
     */
    public static IrisRegisterIrisInfo copyFromNonNull(IrisRegisterIrisInfo source) {
        if (source == null) {
            return obtain();
        } else {
            IrisRegisterIrisInfo copy = obtain();
            copy.eyeType = source.getEyeType();
            copy.quality = source.getQuality();
            copy.irisCoord = IrisCoord.copyFrom(source.getIrisCoord());
            copy.qualityInfo = IrisQualityInfo.copyFrom(source.getQualityInfo());
            return copy;
        }
    }

    public static IrisRegisterIrisInfo obtain() {
        IrisRegisterIrisInfo irisInfo = pollPool();
        if (irisInfo == null) {
            irisInfo = new IrisRegisterIrisInfo();
        }

        return irisInfo;
    }

    public static void releaseAll() {
        pool.clear();
    }


    public int getEyeType() {
        return this.eyeType;
    }

    public IrisCoord getIrisCoord() {
        return this.irisCoord;
    }

    public int getQuality() {
        return this.quality;
    }

    public IrisQualityInfo getQualityInfo() {
        return this.qualityInfo;
    }

    /**
     * Does not recycle irisCoord or qualityInfo; call recycleOtherObject first when this object
     * owns them.
     */
    public void recycle() {
        pool.release(this);
    }

    public void recycleOtherObject() {
        if (this.irisCoord != null) {
            this.irisCoord.recycle();
        }

        if (this.qualityInfo != null) {
            this.qualityInfo.recycle();
        }

    }

    public void reset() {
        this.quality = 0;
        this.eyeType = -1;
        this.irisCoord = (IrisCoord) null;
        this.qualityInfo = (IrisQualityInfo) null;
    }

    public void setEyeType(int eyeType) {
        this.eyeType = eyeType;
    }

    public void setIrisCoord(IrisCoord irisCoord) {
        this.irisCoord = irisCoord;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setQualityInfo(IrisQualityInfo qualityInfo) {
        this.qualityInfo = qualityInfo;
    }
}
