package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * Input for irisrec.IrisRegister, pooled the same way as irisinputinfo: obtain() to take one,
 * recycle() to return it.
 */
public class irisreg_input
{
    /**
     * 对源图片进行质量检测，调整的阈值。
     */
    public iris_qa nValidThreshold;
    /**
     * 所定义的质量评价的模式方法。
     * ----0----对图片整体进行图片质量预评估，即根据图片整体情况评估是否适合进行虹膜定位。并对amMode输出的图片进行离焦模糊度评估
     * ----1----对整张图片进行目标检测和质量评估。如果不是1的话，则该图片不会进行目标检测
     * ----2----只对非bmp类图片进行最佳帧优选及单目质量评估。
     */
    public int nQaMode;
    /**
     * 质量评估的级别。
     * nQaStandard = 0。表示进入注册的时候没有条件进行判断，如果是1则表示进入注册时候的质量标准应该至少需要的级别为3.
     */
    public int nQaStandard;
    /**
     * 虹膜图片识别之后，虹膜所在位置的信息内容。
     */
    public iris_cordinfo iris_cord;
    /**
     * 眼睛的类型。具体的取值参考枚举变量irisTypes_e的内容。
     */
    public int eyeType;
    /**
     * 是否是個bmp類型,1 表示是bmp,0表示的不是bmp
     */
    public int use_bmp;

    public byte[] mdata;
    public int u32Width;
    public int u32Height;

    /**
     * 定义一个对象池
     */
    final private static int POOL_SIZE = 12;
    /**
     * Volatile for the double-checked lazy creation in getPools.
     */
    private static volatile Pool<irisreg_input> mPools;

    public irisreg_input() {
        reset();
    }

    private static irisreg_input acquireFromPools() {
        // The check keeps destroy() and obtain() from creating a pool just to find it empty.
        if (mPools == null) {
            return null;
        }
        return getPools().acquire();
    }

    public static void destroy() {
        // Drains and resets every pooled instance, then drops the pool.
        irisreg_input pool = acquireFromPools(); // clear the pool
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
    private static Pool<irisreg_input> getPools()
    {
        if (mPools == null) {
            synchronized (irisreg_input.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(POOL_SIZE);
                }
            }
        }
        return mPools;
    }

    /**
     * get an irisreg_input instance from the pool or create a new instance.
     *
     * @return the irisreg_input instance.
     */
    public static irisreg_input obtain()
    {
        irisreg_input ret = acquireFromPools();
        if (ret == null) {
            ret = new irisreg_input(); // create a new item.
        }
        return ret;
    }

    /**
     * release the instance of irisreg_input to the pool.
     *
     * @param item The instance of irisreg_input to be released
     */
    private static void releaseAndPutToPools(irisreg_input item) {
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
        if (iris_cord != null) {
            // Nested objects go back to their own pools and their references are cleared before
            // this object is reset and pooled.
            iris_cord.recycle();
            iris_cord = null;
        }
        if (nValidThreshold != null) {
            nValidThreshold.recycle();
            nValidThreshold = null;
        }
        releaseAndPutToPools(this);
    }

    /**
     * reset 恢复为默认值
     */
    public void reset()
    {
        nValidThreshold = null;
        // Defaults differ from irisinputinfo: eyeType and use_bmp start at 0, and nQaStandard 0
        // means no minimum quality level applies unless set.
        eyeType = 0;
        iris_cord = null;
        use_bmp = 0;
        u32Width = 0;
        u32Height = 0;
        mdata = null;
        nQaMode = 1;
        nQaStandard = 0;
    }

    /**
     * Sets only eyeType and mdata, stored by reference. u32Width and u32Height stay 0 and the
     * thresholds stay null unless set afterwards.
     */
    public static irisreg_input obtain(int eyeType, byte[] mdata) {

        irisreg_input value = obtain();
        value.eyeType = eyeType;
        value.mdata = mdata;
        return value;
    }
}
