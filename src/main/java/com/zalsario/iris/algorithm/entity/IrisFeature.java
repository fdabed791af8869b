/*
 * Holds the result of feature extraction for one iris image: the raw image with its size and type,
 * extracted feature bytes, a quality return code, quality details and optional coordinates. The
 * pool is created lazily on the first release, so until something is recycled, obtain simply
 * allocates. recycle frees the nested objects, resets the instance and returns it to the pool;
 * destroy drains the pool and drops it. The constructor is public, so instances made with new can
 * be recycled too.
 */
package com.zalsario.iris.algorithm.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.iris.algorithm.constants.IrisAlgoImageType;

/**
 * 虹膜特征实体类。
 * 采用对象池技术，创建实体类对象建议使用 obtain(...) 方法，使用完成后建议使用 recycle() 方法回收到对象池
 *
 */
public class IrisFeature {
    /**
     * volatile so the double-checked creation in getPool publishes a fully built pool to other
     * threads. Null means no pool yet, or one removed by destroy.
     */
    private static volatile Pool<IrisFeature> pool;

    private byte[] irisArray = null;
    private int imageType;
    private int width;
    private int height;
    private byte[] featureArray = null;     // 默认为空
    private int quality = 0;
    private IrisQualityInfo qualityInfo = null;
    private IrisCoord irisCoord = null;     // 可选参数，可能为空

    /**
     * 虹膜特征实体类
     */
    public IrisFeature() {
        reset();
    }

    /**
     * Reads the pool without creating it. While pool is null this returns null and obtain
     * allocates a new object.
     */
    private static IrisFeature obtainFromPool() {
        if (pool == null) {
            return null;
        }

        return (IrisFeature) getPool().acquire();
    }

    /**
     * Double-checked locking on the class. The second null test inside the lock stops two threads
     * that both saw null from each creating a pool.
     */
    private static Pool<IrisFeature> getPool() {
        if (pool == null) {
            synchronized (IrisFeature.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<>(12);
                }
            }
        }

        return pool;
    }

    /**
     * Overwrites out with from's values. Both objects then share the same image and feature
     * arrays, while coordinates and quality details go through their own copyFrom.
     */
    public static void copy(@NonNull IrisFeature from, @NonNull IrisFeature out) {
        out.irisArray = from.irisArray;
        out.imageType = from.imageType;
        out.width = from.width;
        out.height = from.height;
        out.featureArray = from.featureArray;
        out.quality = from.quality;
        out.irisCoord = IrisCoord.copyFrom(from.getIrisCoord());
        out.qualityInfo = IrisQualityInfo.copyFrom(from.qualityInfo);
    }

    /**
     * 销毁对象池。
     */
    public static void destroy() {
        // Acquires objects until the pool yields null, resetting each one, then drops the pool.
        // The next recycle builds a fresh pool.
        IrisFeature obj = obtainFromPool();

        while (obj != null) {
            obj.reset();
            obj = obtainFromPool();
        }

        pool = null;
    }

    /**
     * 获取一个虹膜特征对象
     *
     * @return 虹膜特征对象实例
     */
    public static IrisFeature obtain() {
        IrisFeature me = obtainFromPool();

        if (me == null) {
            me = new IrisFeature();
        }

        return me;
    }

    /**
     * 将虹膜特征实体类对象回收到对象池
     *
     * @param obj 虹膜特征实体类对象
     */
    private static void releaseToPool(IrisFeature obj) {
        // Null is ignored. Resetting before release means pooled objects never keep image data or
        // nested objects, so obtain hands them out in their initial state.
        if (obj == null) {
            return;
        }

        obj.reset();
        getPool().release(obj);
    }

    public byte[] getFeatureArray() {
        return featureArray;
    }

    public int getHeight() {
        return height;
    }

    @IrisAlgoImageType
    public int getImageType() {
        return imageType;
    }

    public byte[] getIrisArray() {
        return irisArray;
    }

    /**
     * 获取定位算法的各曲线类
     *
     * @return 各曲线类
     */
    @Nullable
    public IrisCoord getIrisCoord() {
        return irisCoord;
    }

    /**
     * 获取质量检测的返回码
     *
     * @return 质量检测的返回码
     */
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
     * 将该虹膜特征实体类对象的数据回收后，将其回收到对象池
     */
    public void recycle() {
        // Nested objects are recycled before releaseToPool runs, because its reset nulls the
        // references these calls need.
        if (irisCoord != null) {
            irisCoord.recycle();
        }

        if (qualityInfo != null) {
            qualityInfo.recycle();
        }

        releaseToPool(this);
    }

    /**
     * 重置此实体类对象中的保存的对象，变成初始化刚创建的对象状态
     */
    public void reset() {
        irisArray = null;
        imageType = 1000;
        width = 0;
        height = 0;
        featureArray = null;
        quality = 0;
        irisCoord = null;
        qualityInfo = null;
    }

    /**
     * 从对象池中获取虹膜特征实体类对象，并初始化
     *
     * @param irisArray 虹膜图像原始数据
     * @param quality   质量检测返回码
     * @return 虹膜特征实体类对象
     */
    public static IrisFeature obtain(@NonNull byte[] irisArray, @IrisAlgoImageType int imageType,
                                     int width, int height, int quality, IrisQualityInfo qualityInfo) {
        // Passes a null feature array down to the seven-argument overload, which in turn passes
        // null coordinates to the full one.
        return obtain(irisArray, imageType, width, height, null, quality, qualityInfo);
    }

    /**
     * 从对象池中获取虹膜特征实体类对象，并初始化
     *
     * @param irisArray    虹膜图像原始数据
     * @param featureArray 特征数据
     * @param quality      质量检测返回码
     * @return 虹膜特征实体类对象
     */
    public static IrisFeature obtain(@NonNull byte[] irisArray, @IrisAlgoImageType int imageType,
                                     int width, int height, byte[] featureArray, int quality, IrisQualityInfo qualityInfo) {
        return obtain(irisArray, imageType, width, height, featureArray, quality, null, qualityInfo);
    }

    /**
     * 从对象池中获取虹膜特征实体类对象，并初始化
     *
     * @param qualityInfo 质量检测结果类实例
     * @return 虹膜特征实体类对象
     */
    public static IrisFeature obtain(@NonNull byte[] irisArray, @IrisAlgoImageType int imageType,
                                     int width, int height, byte[] featureArray, int quality, IrisCoord irisCoord, IrisQualityInfo qualityInfo) {
        // obtain yields an object in reset state, because objects enter the pool only after
        // releaseToPool resets them. Every field is then overwritten, and the passed coordinates
        // and quality details are recycled along with this object by recycle.
        IrisFeature obj = obtain();

        obj.irisArray = irisArray;
        obj.imageType = imageType;
        obj.width = width;
        obj.height = height;
        obj.featureArray = featureArray;
        obj.quality = quality;
        obj.qualityInfo = qualityInfo;
        obj.irisCoord = irisCoord;

        return obj;
    }
}
