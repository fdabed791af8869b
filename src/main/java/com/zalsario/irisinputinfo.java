package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * Parameter block passed to irisrec.FeatureExtract. Instances are pooled: take one with obtain()
 * and hand it back with recycle().
 */
public class irisinputinfo
{
    /**
     * 眼睛的类型。具体的取值参考枚举变量irisTypes_e的内容。
     */
    public int eMode;
    /**
     * 虹膜图片识别之后，虹膜所在位置的信息内容。
     */
    public iris_cordinfo iris_cord;
    /**
     * 对源图片进行质量检测，调整的阈值。
     */
    public iris_qa nValidThreshold;
    /**
     * 是否是个bmp类型的图片。1 表示是bmp，0 表示不是bmp
     */
    public int use_bmp;
    /**
     * 源图片的宽度信息。
     */
    public int u32Width;
    /**
     * 源图片的高度信息。
     */
    public int u32Height;
    /**
     * 原始数据信息。
     */
    public byte[] mdata;
    /**
     * 是否需要进行特征提取。
     * nEnableFeatureExtract = 1。表示进行质量检测并进行特征提取
     */
    public int nEnableFeatureExtract;
    /**
     * 所定义的质量评价的模式方法。
     * nQaMode = 1,表示对图片整体进行目标检测和质量评估。如果不是1的话，则该图片不会进行目标检测
     */
    public int nQaMode;
    /**
     * 质量评估的级别，进入特征匹配的时候判断的标准。
     * nQaStandard = 0。表示进入特征提取的时候没有条件进行判断，如果是1则表示进入时候的质量标准应该至少需要的级别为3.
     */
    public int nQaStandard;

    /**
     * 定义一个对象池
     */
    final private static int POOL_SIZE = 12;
    /**
     * Shared by all threads and created lazily. It is volatile so the double-checked creation in
     * getPools publishes a fully built pool.
     */
    private static volatile Pool<irisinputinfo> mPools;

    public irisinputinfo() {
        // A new object gets the same defaults as a pooled one after reset, so both start alike.
        reset();
    }

    private static irisinputinfo acquireFromPools() {
        // The check avoids creating a pool only to find it empty, so destroy() and obtain() build
        // nothing.
        if (mPools == null) {
            return null;
        }
        return getPools().acquire();
    }

    public static void destroy() {
        // Drains every pooled instance, then drops the pool. The next release creates a fresh one.
        irisinputinfo pool = acquireFromPools(); // clear the pool
        while (pool != null) {
            pool.reset();
            pool = acquireFromPools();
        }
        mPools = null;
    }

    /**
     * get the shared pool instance.
     *
     * @return the shared pool instance.
     */
    private static Pool<irisinputinfo> getPools()
    {
        if (mPools == null) {
            synchronized (irisinputinfo.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<irisinputinfo>(POOL_SIZE);
                }
            }
        }
        return mPools;
    }

    /**
     * get an irisinputinfo instance from the pool or create a new instance.
     *
     * @return the irisinputinfo instance.
     */
    public static irisinputinfo obtain()
    {
        // A null result means no pooled instance was available, so a new one is built. This method
        // never returns null.
        irisinputinfo ret = acquireFromPools();
        if (ret == null) {
            ret = new irisinputinfo(); // create a new item.
        }
        return ret;
    }

    /**
     * release the instance of irisinputinfo to the pool.
     *
     * @param item The instance of irisinputinfo to be released
     */
    private static void releaseAndPutToPools(irisinputinfo item) {
        if (item == null)
            return;
        // Reset before pooling so the next obtain() does not see the previous image buffer or
        // settings.
        item.reset();

        getPools().release(item);
    }

    /**
     * recycle 重载后必须调用父类的recycle()
     */
    public void recycle()
    {
        if (iris_cord != null) {
            iris_cord.recycle();
            iris_cord = null;
        }
        if (nValidThreshold != null) {
            nValidThreshold.recycle();
            nValidThreshold = null;
        }
        // nValidThreshold goes back to its own pool before this object is reset and pooled.
        releaseAndPutToPools(this);
    }

    /**
     * reset 恢复为默认值
     */
    public void reset()
    {
        // Defaults: -1 marks eMode and use_bmp as unset. Feature extraction, whole-image QA mode
        // and QA standard start at 1.
        eMode = -1;
        nEnableFeatureExtract = 1;
        nValidThreshold = null;
        use_bmp = -1;
        u32Width = 0;
        u32Height = 0;
        mdata = null;
        nQaMode = 1;
        nQaStandard = 1;
    }

    /**
     * Fills the main fields on a pooled instance. mdata is stored by reference, not copied.
     * nQaMode and nQaStandard keep their reset default of 1. The boolean becomes 1 or 0.
     */
    public static irisinputinfo obtain(int eMode, iris_qa nValidThreshold, int use_bmp, int u32Width, int u32Height, byte[] mdata, boolean nEnableFeatureExtract) {

        irisinputinfo value = obtain();
        value.eMode = eMode;
        value.nValidThreshold = nValidThreshold;
        value.use_bmp = use_bmp;
        value.u32Width = u32Width;
        value.u32Height = u32Height;
        value.mdata = mdata;
        if (nEnableFeatureExtract)
            value.nEnableFeatureExtract = 1;
        else
            value.nEnableFeatureExtract = 0;
        return value;
    }
}
