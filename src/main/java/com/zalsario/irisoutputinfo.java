package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * Output argument of irisrec.FeatureExtract. It is pooled like irisinputinfo, so return it with
 * recycle() once the results have been read.
 */
public class irisoutputinfo
{
    /**
     * 这个里面包括了三个成员，分别是p wBrightness wClarity。
     * 如果objectSize 字段非零，则表示虹膜检测融合了目标检测。
     * 如果objectSize 字段为零，则表示虹膜检测不进行目标检测。
     */
    public iris_qa nQualityLevel;
    /**
     * 虹膜特征是否提取成功，0 表示失败，1表示成功
     */
    public int nFeatureSuccess;
    /**
     * 虹膜图片识别之后，虹膜所在位置的信息内容。
     */
    public iris_cordinfo iris_cord;
    /**
     * 虹膜特征数据。
     */
    public byte[] aIrisFeature;

    /**
     * 定义一个对象池
     */
    final private static int POOL_SIZE = 12;
    /**
     * Volatile for the double-checked lazy creation in getPools.
     */
    private static volatile Pool<irisoutputinfo> mPools;

    public irisoutputinfo() {
        reset();
    }

    private static irisoutputinfo acquireFromPools() {
        if (mPools == null) {
            return null;
        }
        return getPools().acquire();
    }

    /**
     * Empties the pool, then drops it. A later recycle() builds a new one.
     */
    public static void destroy() {
        irisoutputinfo pool = acquireFromPools(); // clear the pool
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
    private static Pool<irisoutputinfo> getPools()
    {
        if (mPools == null) {
            synchronized (irisoutputinfo.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<irisoutputinfo>(POOL_SIZE);
                }
            }
        }
        return mPools;
    }

    /**
     * get an irisoutputinfo instance from the pool or create a new instance.
     *
     * @return the irisoutputinfo instance.
     */
    public static irisoutputinfo obtain()
    {
        irisoutputinfo ret = acquireFromPools();
        if (ret == null) {
            ret = new irisoutputinfo(); // create a new item.
        }
        return ret;
    }

    /**
     * release the instance of irisoutputinfo to the pool.
     *
     * @param item The instance of irisoutputinfo to be released
     */
    private static void releaseAndPutToPools(irisoutputinfo item) {
        if (item == null)
            return;
        item.reset();

        getPools().release(item);
    }

    /**
     * recycle 重载后必须调用父类的recycle()
     */
    public void recycle()
    {
        // Nested objects go back to their own pools and their references are cleared before this
        // object is pooled.
        if (iris_cord != null) {
            iris_cord.recycle();
            iris_cord = null;
        }

        if (nQualityLevel != null) {
            nQualityLevel.recycle();
            nQualityLevel = null;
        }
        // The reset inside this call clears aIrisFeature, so copy the feature bytes before calling
        // recycle().
        releaseAndPutToPools(this);
    }

    /**
     * reset 恢复为默认值
     */
    public void reset()
    {
        nQualityLevel = null;
        // -1 is neither documented value (0 failure, 1 success), so it marks a result that has not
        // been written.
        nFeatureSuccess = -1;
        iris_cord = null;
        aIrisFeature = null;
    }
}
