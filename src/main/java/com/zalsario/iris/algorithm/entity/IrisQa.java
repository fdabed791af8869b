/*
 * Carries the quality-check result for one iris image: a pass flag, eye type, quality code, raw
 * bytes with size and type, optional feature bytes, coordinates and quality details. Instances
 * come from a shared pool through obtain or the copy helpers and go back through recycle. The
 * private constructor keeps new instances inside obtain. Copies share the byte arrays and pass
 * coordinates and quality details through their own copyFrom.
 */
package com.zalsario.iris.algorithm.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;
import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.iris.algorithm.constants.IrisAlgoImageType;

/**
 * 虹膜图像实体类
 *
 */
public class IrisQa implements Poolable {
    /**
     * Built eagerly and shared by all callers. obtain treats a null acquire as an empty pool and
     * allocates instead.
     */
    private static final ObjectPool<IrisQa> pool = new ObjectPool<>(10);

    private boolean pass = false;
    private int eyeType;
    private int quality;
    private byte[] irisData = null;
    private int imageType;
    private int width;
    private int height;

    /**
     * 图像特征
     */
    private byte[] featureData;
    private IrisCoord irisCoord = null;
    private IrisQualityInfo qualityInfo = null;

    private IrisQa() {
        reset();
    }

    private static IrisQa obtainFromPool() {
        return pool.acquire();
    }

    /**
     * Overwrites every field of out, pass included. Both objects share the same image and feature
     * arrays afterwards.
     */
    public static void copy(@NonNull IrisQa from, @NonNull IrisQa out) {
        out.pass = from.isPass();
        out.eyeType = from.getEyeType();
        out.quality = from.getQuality();
        out.irisData = from.getIrisData();
        out.width = from.getWidth();
        out.height = from.getHeight();
        out.imageType = from.getImageType();
        out.featureData = from.getFeatureData();
        out.irisCoord = IrisCoord.copyFrom(from.irisCoord);
        out.qualityInfo = IrisQualityInfo.copyFrom(from.qualityInfo);
    }

    /**
     * 浅复制
     *
     * @param src 原对象
     * @return 复制的对象
     */
    @Nullable
    public static IrisQa copyFrom(IrisQa src) {
        return src == null ? null : copyFromNonNull(src);
    }

    @NonNull
    public static IrisQa copyFromNonNull(@NonNull IrisQa src) {
        // A null src, despite @NonNull, still returns an instance with nothing copied, so callers
        // never get null here.
        if (src == null) {
            return obtain();
        }

        IrisQa qa = obtain();

        qa.pass = src.isPass();
        qa.eyeType = src.getEyeType();
        qa.quality = src.getQuality();
        qa.irisData = src.getIrisData();
        qa.width = src.getWidth();
        qa.height = src.getHeight();
        qa.imageType = src.getImageType();
        qa.featureData = src.getFeatureData();
        qa.irisCoord = IrisCoord.copyFrom(src.getIrisCoord());
        qa.qualityInfo = IrisQualityInfo.copyFrom(src.getQualityInfo());

        return qa;
    }

    /**
     * Public, so callers can take an instance directly and fill it with the setters.
     */
    public static IrisQa obtain() {
        IrisQa obj = obtainFromPool();

        if (obj == null) {
            obj = new IrisQa();
        }

        return obj;
    }

    /**
     * 销毁对象池。
     */
    public static void releaseAll() {
        // Clears the pool. Instances already handed out stay valid and may still be recycled into
        // it.
        pool.clear();
    }

    public int getEyeType() {
        return eyeType;
    }

    public byte[] getFeatureData() {
        return featureData;
    }

    public int getHeight() {
        return height;
    }

    @IrisAlgoImageType
    public int getImageType() {
        return imageType;
    }

    public IrisCoord getIrisCoord() {
        return irisCoord;
    }

    public byte[] getIrisData() {
        return irisData;
    }

    public int getQuality() {
        return quality;
    }

    public IrisQualityInfo getQualityInfo() {
        return qualityInfo;
    }

    public int getWidth() {
        return width;
    }

    public boolean isPass() {
        return pass;
    }

    /**
     * Returns the instance to the shared pool without recycling nested objects here. After this
     * call the object may be handed to another caller by obtain.
     */
    public void recycle() {
        pool.release(this);
    }

    /**
     * Recycles the owned coordinates and quality details. Nothing in this class calls it, so the
     * pool or a caller must run it before reset drops those references.
     */
    @Override
    public void recycleOtherObject() {
        if (irisCoord != null) {
            irisCoord.recycle();
        }

        if (qualityInfo != null) {
            qualityInfo.recycle();
        }
    }

    /**
     * Restores the constructor defaults, setting pass back to false and eye type to -1, without
     * recycling the nested objects.
     */
    @Override
    public void reset() {
        pass = false;
        eyeType = -1;
        quality = 0;
        irisData = null;
        width = 0;
        height = 0;
        imageType = 1000;
        featureData = null;
        irisCoord = null;
        qualityInfo = null;
    }

    public void setEyeType(int eyeType) {
        this.eyeType = eyeType;
    }

    public void setFeatureData(byte[] featureData) {
        this.featureData = featureData;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageType(@IrisAlgoImageType int imageType) {
        this.imageType = imageType;
    }

    public void setIrisCoord(IrisCoord irisCoord) {
        this.irisCoord = irisCoord;
    }

    public void setIrisData(byte[] irisData) {
        this.irisData = irisData;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setQualityInfo(IrisQualityInfo qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
