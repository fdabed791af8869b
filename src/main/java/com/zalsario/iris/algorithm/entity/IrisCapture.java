/*
 * Carries one captured iris image through the algorithm: raw bytes, size, image type, eye, quality
 * code, optional extracted features, coordinates and quality details. Instances come from a shared
 * pool through obtain or the copy helpers, are filled field by field, and go back through recycle.
 * The private constructor means every new instance is made in obtainFromPool. Copies share the
 * byte arrays by reference, while coordinates and quality details pass through their own copyFrom.
 */
package com.zalsario.iris.algorithm.entity;

import androidx.annotation.NonNull;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;
import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.iris.algorithm.constants.FeatureMode;
import com.zalsario.iris.algorithm.constants.IrisAlgoImageType;

/**
 * 虹膜采集实体类
 *
 */
public class IrisCapture implements Poolable {
    /**
     * Created eagerly and shared by all callers. obtainFromPool treats a null acquire as an empty
     * pool and builds a fresh instance.
     */
    private static final ObjectPool<IrisCapture> pool = new ObjectPool<>(10);

    private int eyeType;
    private int quality;
    private byte[] irisData = null;
    private int imageType;
    private int width;
    private int height;
    private int featureMode = FeatureMode.MATCH;     // 默认 Match
    private IrisCoord irisCoord = null;             // 可选参数，默认为空
    private IrisQualityInfo qualityInfo = null;     // 可选参数，默认为空

    /**
     * 虹膜特征数据
     */
    private byte[] featureData;

    /**
     * Private, so new instances only come from obtainFromPool. reset writes the same defaults a
     * pooled object is cleared to.
     */
    private IrisCapture() {
        reset();
    }

    private static IrisCapture obtainFromPool() {
        IrisCapture obj = getPool();
        return obj == null ? new IrisCapture() : obj;
    }

    private static IrisCapture getPool() {
        return pool.acquire();
    }

    /**
     * Overwrites every field of out, featureMode included. The byte arrays are assigned by
     * reference, so later writes into one object's buffers show up in the other.
     */
    public static void copy(@NonNull IrisCapture from, @NonNull IrisCapture out) {
        out.eyeType = from.getEyeType();
        out.quality = from.getQuality();
        out.irisData = from.getIrisData();
        out.width = from.getWidth();
        out.height = from.getHeight();
        out.imageType = from.getImageType();
        out.featureData = from.getFeatureData();
        out.featureMode = from.getFeatureMode();
        out.irisCoord = IrisCoord.copyFrom(from.getIrisCoord());
        out.qualityInfo = IrisQualityInfo.copyFrom(from.getQualityInfo());
    }

    /**
     * 浅复制
     *
     * @param src 源对象
     * @return 复制的对象
     */
    public static IrisCapture copyFrom(IrisCapture src) {
        return src == null ? null : copyFromNonNull(src);
    }

    public static IrisCapture copyFromNonNull(@NonNull IrisCapture src) {
        if (src == null) {
            return obtainFromPool();
        }

        IrisCapture obj = obtainFromPool();
        obj.eyeType = src.getEyeType();
        obj.quality = src.getQuality();
        obj.irisData = src.getIrisData();
        obj.width = src.getWidth();
        obj.height = src.getHeight();
        obj.imageType = src.getImageType();
        obj.featureData = src.getFeatureData();
        obj.featureMode = src.getFeatureMode();
        obj.irisCoord = IrisCoord.copyFrom(src.getIrisCoord());
        obj.qualityInfo = IrisQualityInfo.copyFrom(src.getQualityInfo());

        return obj;
    }

    /**
     * Fills a pooled instance from the arguments and takes over the passed coordinates and quality
     * details, which recycleOtherObject later recycles. featureMode is not a parameter, so call
     * setFeatureMode afterwards for registration.
     */
    public static IrisCapture obtain(int eyeType, int quality, @NonNull byte[] irisData,
                                     @IrisAlgoImageType int imageType, int width, int height,
                                     byte[] featureData, IrisCoord irisCoord, IrisQualityInfo qualityInfo) {
        IrisCapture obj = obtainFromPool();

        obj.eyeType = eyeType;
        obj.quality = quality;
        obj.irisData = irisData;
        obj.imageType = imageType;
        obj.width = width;
        obj.height = height;
        obj.featureData = featureData;
        obj.irisCoord = irisCoord;
        obj.qualityInfo = qualityInfo;


        return obj;
    }

    /**
     * Empties the shared pool. Instances already handed out stay usable and can still be recycled
     * into it, because the field itself is final.
     */
    public static void releaseAll() {
        pool.clear();
    }

    public int getEyeType() {
        return eyeType;
    }

    public byte[] getFeatureData() {
        return featureData;
    }

    @FeatureMode
    public int getFeatureMode() {
        return featureMode;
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

    /**
     * Hands this instance back to the shared pool without recycling its nested objects here. Drop
     * the reference afterwards, since a later obtain may give it to another caller.
     */
    public void recycle() {
        pool.release(this);
    }

    /**
     * Recycles the owned coordinates and quality details. Nothing in this class calls it, so the
     * pool or a caller has to run it before reset clears those references.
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
     * Clears references without recycling them. Nested objects that were not passed through
     * recycleOtherObject first are dropped instead of returned.
     */
    @Override
    public void reset() {
        eyeType = -1;
        quality = 0;
        irisData = null;
        width = 0;
        height = 0;
        imageType = 1000;
        featureData = null;
        featureMode = FeatureMode.MATCH;
        irisCoord = null;
        qualityInfo = null;
    }

    public void setEyeType(int eyeType) {
        this.eyeType = eyeType;
    }

    public void setFeatureData(byte[] featureData) {
        this.featureData = featureData;
    }

    public void setFeatureMode(@FeatureMode int featureMode) {
        this.featureMode = featureMode;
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
