/*
 * Bundles one iris image with its feature-extraction options: raw bytes and size, image type,
 * registration or matching mode, quality-check run mode and standard, whether to extract features,
 * an optional target quality and optional coordinates. Callers take an instance from obtain or one
 * of its overloads, which fill only the listed fields and leave the rest at reset values, then
 * hand it back with recycle. As in IrisFeature, the pool exists only after the first recycle, and
 * destroy drains and drops it.
 */
package com.zalsario.iris.algorithm.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;
import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.iris.algorithm.constants.FeatureMode;
import com.zalsario.iris.algorithm.constants.IrisAlgoImageType;
import com.zalsario.iris.algorithm.constants.IrisQaRunMode;
import com.zalsario.iris.algorithm.constants.IrisQaStandard;

/**
 * 虹膜特征输入实体类。
 * 采用对象池技术，创建实体类对象建议使用 obtain(...) 方法，使用完成后建议使用 recycle() 方法回收到对象池
 *
 */
public class IrisFeatureInput {
    /**
     * volatile for the double-checked creation in getPool. It stays null until the first
     * releaseToPool, and destroy sets it back to null.
     */
    private static volatile Pool<IrisFeatureInput> pool;

    /**
     * These initializers match what reset writes, and the constructor calls reset anyway, so
     * changing a default means changing it in reset too.
     */
    private byte[] irisArray = null;            // 默认为空
    private int imageType = 1000;
    private int mode = FeatureMode.MATCH;       // 默认 Match
    private IrisQualityInfo targetQuality = null;       // 可选参数，默认为空
    private int width = 0;
    private int height = 0;
    /**
     * Deprecated, but still read and written through getEnableQa and setEnableQa, and set back to
     * true by reset.
     */
    @Deprecated
    private boolean enableQa = true;
    private int qaRunMode = IrisQaRunMode.FAST;     // 默认为快速模式
    private int qaStandard = IrisQaStandard.PRIVATE_MATCH;  // 默认为私有标准
    private boolean enableExtractFeature = true;    // 默认为抽取虹膜图像特征
    private IrisCoord irisCoord = null; // 可选输入

    /**
     * 虹膜特征输入实体类
     */
    public IrisFeatureInput() {
        reset();
    }

    /**
     * Returns null without building the pool, so obtain allocates new objects until something has
     * been recycled.
     */
    private static IrisFeatureInput obtainFromPool() {
        if (pool == null) {
            return null;
        }

        return (IrisFeatureInput) getPool().acquire();
    }

    /**
     * The second null check inside the lock keeps two racing threads from each creating a pool.
     */
    private static Pool<IrisFeatureInput> getPool() {
        if (pool == null) {
            synchronized (IrisFeatureInput.class) {
                if (pool == null) {
                    pool = new SynchronizedPool<>(12);
                }
            }
        }

        return pool;
    }

    /**
     * 销毁对象池
     */
    public static void destroy() {
        // Drains the pool by acquiring until null and resetting each object, then drops it, so a
        // later recycle starts a new pool.
        IrisFeatureInput obj = obtainFromPool();

        while (obj != null) {
            obj.reset();
            obj = obtainFromPool();
        }

        pool = null;
    }

    /**
     * 获取一个虹膜特征输入实体类对象
     *
     * @return 虹膜特征输入实体类对象
     */
    public static IrisFeatureInput obtain() {
        // Either path gives reset state: new objects are reset in the constructor, and pooled ones
        // were reset by releaseToPool before release.
        IrisFeatureInput obj = obtainFromPool();

        return obj == null ? new IrisFeatureInput() : obj;
    }

    public boolean getEnableExtractFeature() {
        return enableExtractFeature;
    }

    public boolean getEnableQa() {
        return enableQa;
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

    @Nullable
    public IrisCoord getIrisCoord() {
        return irisCoord;
    }

    @FeatureMode
    public int getMode() {
        return mode;
    }

    @IrisQaRunMode
    public int getQaRunMode() {
        return qaRunMode;
    }

    @IrisQaStandard
    public int getQaStandard() {
        return qaStandard;
    }

    /**
     * 返回要检测的目标质量
     *
     * @return 要检测的目标质量
     */
    @Nullable
    public IrisQualityInfo getTargetQuality() {
        return targetQuality;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 将该虹膜特征输入实体类对象的数据回收后，将其回收到对象池
     */
    public void recycle() {
        // Nested objects are recycled before releaseToPool, because its reset nulls these
        // references. After this the caller must drop the instance, since obtain may hand it out
        // again.
        if (irisCoord != null) {
            irisCoord.recycle();
        }
        if (targetQuality != null) {
            targetQuality.recycle();
        }

        releaseToPool(this);
    }

    /**
     * 重置此实体类对象中的保存的对象，变成初始化刚创建的对象状态
     */
    public void reset() {
        // Fields that an obtain overload does not take keep these values, for example run mode
        // FAST, standard PRIVATE_MATCH, mode MATCH and feature extraction on.
        irisArray = null;
        enableQa = true;
        enableExtractFeature = true;
        imageType = 1000;
        mode = FeatureMode.MATCH;
        targetQuality = null;
        width = 0;
        height = 0;
        irisCoord = null;
        qaRunMode = IrisQaRunMode.FAST;
        qaStandard = IrisQaStandard.PRIVATE_MATCH;
    }

    /**
     * 设置是否抽取虹膜图像特征
     *
     * @param enableExtractFeature 将默认为 true
     */
    public void setEnableExtractFeature(boolean enableExtractFeature) {
        this.enableExtractFeature = enableExtractFeature;
    }

    /**
     * 设置是否自动执行质量检测
     *
     * @param enableQa 将默认为 true
     */
    public void setEnableQa(boolean enableQa) {
        this.enableQa = enableQa;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageType(@IrisAlgoImageType int imageType) {
        this.imageType = imageType;
    }

    /**
     * @param irisArray 虹膜原始图像数据
     */
    public void setIrisArray(@NonNull byte[] irisArray) {
        this.irisArray = irisArray;
    }

    public void setIrisCoord(@Nullable IrisCoord irisCoord) {
        this.irisCoord = irisCoord;
    }

    public void setMode(@FeatureMode int mode) {
        this.mode = mode;
    }

    /**
     * 设置质量检测运行模式
     *
     * @param qaRunMode 质量检测运行模式。默认为 IrisQaRunMode.FAST
     * @see IrisQaRunMode#FAST
     */
    public void setQaRunMode(@IrisQaRunMode int qaRunMode) {
        this.qaRunMode = qaRunMode;
    }

    /**
     * 设置质量检测标准
     *
     * @param qaStandard 质量检测标准。默认为 IrisQaStandard.PRIVATE_MATCH
     * @see IrisQaStandard#PRIVATE_MATCH
     * @see IrisQaStandard#REFERENCE_GB_MATCH
     */
    public void setQaStandard(@IrisQaStandard int qaStandard) {
        this.qaStandard = qaStandard;
    }

    /**
     * 设置要检测的目标质量
     */
    public void setTargetQuality(@Nullable IrisQualityInfo targetQuality) {
        this.targetQuality = targetQuality;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 将虹膜特征输入实体类对象回收到对象池
     *
     * @param obj 虹膜特征输入实体类对象
     */
    private static void releaseToPool(IrisFeatureInput obj) {
        // Null is ignored. Resetting before release keeps pooled objects from holding image data
        // or nested objects.
        if (obj == null) {
            return;
        }

        obj.reset();
        getPool().release(obj);
    }

    /**
     * 从对象池中获取虹膜图像输入实体类对象，并初始化
     *
     * @param irisArray 虹膜原始图像数据
     * @param mode      特征提取模式
     * @param width     虹膜图像宽度
     * @param height    虹膜图像高度
     * @return 虹膜特征输入实体类对象
     * @see FeatureMode#REGISTER
     */
    public static IrisFeatureInput obtain(@NonNull byte[] irisArray, @IrisAlgoImageType int imageType,
                                          @FeatureMode int mode, IrisQualityInfo targetQuality, int width, int height) {
        // Assigning targetQuality only when it is non-null gives the same result as a direct
        // assignment, because the object from obtain already holds null there.
        IrisFeatureInput obj = obtain();

        obj.irisArray = irisArray;
        obj.imageType = imageType;
        obj.mode = mode;
        if (targetQuality != null) {
            obj.targetQuality = targetQuality;
        }
        obj.width = width;
        obj.height = height;

        return obj;
    }

    /**
     * 从对象池中获取虹膜图像输入实体类对象，并初始化
     *
     * @param irisArray     虹膜原始图像数据
     * @param mode          特征提取模式
     * @param targetQuality 待检测的目标虹膜精细质量类
     * @return 虹膜特征输入实体类对象
     * @see FeatureMode#REGISTER
     */
    public static IrisFeatureInput obtain(@NonNull byte[] irisArray, @IrisAlgoImageType int imageType,
                                          @FeatureMode int mode, IrisQualityInfo targetQuality) {
        // Unlike the six-argument version, width and height stay 0 here. Set them afterwards when
        // the image size matters.
        IrisFeatureInput obj = obtain();

        obj.irisArray = irisArray;
        obj.imageType = imageType;
        obj.mode = mode;
        obj.targetQuality = targetQuality;

        return obj;
    }

    /**
     * 从对象池中获取虹膜图像输入实体类对象，并初始化
     *
     * @param irisArray 虹膜原始图像数据
     * @param mode      特征提取模式
     * @return 虹膜特征输入实体类对象
     * @see FeatureMode#REGISTER
     */
    public static IrisFeatureInput obtain(@NonNull byte[] irisArray, @IrisAlgoImageType int imageType,
                                          @FeatureMode int mode) {
        // targetQuality stays null, and width and height stay 0.
        IrisFeatureInput obj = obtain();

        obj.irisArray = irisArray;
        obj.imageType = imageType;
        obj.mode = mode;

        return obj;
    }

    /**
     * 从对象池中获取虹膜图像输入实体类对象，并初始化
     *
     * @param irisArray 虹膜原始图像数据
     * @return 虹膜特征输入实体类对象
     */
    public static IrisFeatureInput obtain(@NonNull byte[] irisArray, @IrisAlgoImageType int imageType) {
        // Mode stays MATCH, so registration needs setMode or a longer overload.
        IrisFeatureInput obj = obtain();

        obj.irisArray = irisArray;
        obj.imageType = imageType;

        return obj;
    }

    /**
     * 从对象池中获取虹膜图像输入实体类对象，并初始化
     *
     * @param irisArray 虹膜原始图像数据
     * @return 虹膜特征输入实体类对象
     */
    public static IrisFeatureInput obtain(@NonNull byte[] irisArray) {
        // Only the bytes are set. Image type keeps its reset value, so set it with setImageType
        // when it matters.
        IrisFeatureInput obj = obtain();

        obj.irisArray = irisArray;

        return obj;
    }

    private static class Default {}
}
