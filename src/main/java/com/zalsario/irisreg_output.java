package com.zalsario;

import com.zalsario.athu200ao.Pool;
import com.zalsario.athu200ao.SynchronizedPool;

/**
 * Output for irisrec.IrisRegister, pooled. finished and reg_success are status codes; reg_success
 * follows the listed 0 to -4 feature codes.
 */
public class irisreg_output
{
    /**
     * 这个里面包括了三个成员，分别是p wBrightness wClarity。
     * 如果objectSize 字段非零，则表示虹膜检测融合了目标检测。
     * 如果objectSize 字段为零，则表示虹膜检测不进行目标检测。
     */
    public iris_qa QualityLevel;
    /**
     * 虹膜注册的完成状态码。
     */
    public int finished;
    /**
     * 虹膜图片识别之后，虹膜所在位置的信息内容。
     */
    public iris_cordinfo iris_cord;
    /**
     * 原始图片数据信息。如果函数输入值0，这个值就要重新分配图片缓存。分配缓存的大小= iWidth*iHeight。
     * 如果函数输入值1，这个值就要重新分配图片缓存。分配缓存的大小= iWidth*iHeight*3/2
     */
    public byte[] raw_iris_data;
    /**
     * 虹膜特征数据。
     */
    public byte[] aIrisFeature;
    /**
     * 返回原始图片的大小信息，假如的iWidth*iHeight*3/2这样的大小。
     */
    public int rawdata_len;
    /**
     * 虹膜特征提取状态码。
     * AIS_IrisFeature_Error_Success (0) // 特征提取成功返回结果
     * AIS_IrisFeature_Error_NoFeature_Extract (-1) // 设置不进行特征提取
     * AIS_IrisFeature_Error_Diparts_Not_Satisfied (-2) // 虹膜区域质量不满足后续特征提取，推荐参考等级范围在3-10
     * AIS_IrisFeature_Error_Quality_Not_Satisfied (-3) // 虹膜特征提取是进行质量检测发现当前虹膜图片不满足提取条件
     * AIS_IirsFeature_Error_Fail (-4) // 虹膜特征提取失败
     */
    public int reg_success;
    /**
     * Kept separate from QualityLevel and iris_cord. recycle() also returns these to their pools
     * and clears them.
     */
    public iris_qa currentQuality;
    public iris_cordinfo currentIrisCord;

    /**
     * 定义一个对象池
     */
    final private static int POOL_SIZE = 12;
    /**
     * Volatile for the double-checked lazy creation in getPools.
     */
    private static volatile Pool<irisreg_output> mPools;

    public irisreg_output() {
        reset();
    }

    private static irisreg_output acquireFromPools() {
        if (mPools == null) {
            return null;
        }
        return getPools().acquire();
    }

    /**
     * Drains and resets every pooled instance, then drops the pool.
     */
    public static void destroy() {
        irisreg_output pool = acquireFromPools(); // clear the pool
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
    private static Pool<irisreg_output> getPools()
    {
        if (mPools == null) {
            synchronized (irisreg_output.class) {
                if (mPools == null) {
                    mPools = new SynchronizedPool<>(POOL_SIZE);
                }
            }
        }
        return mPools;
    }

    /**
     * get an irisreg_output instance from the pool or create a new instance.
     *
     * @return the irisreg_output instance.
     */
    public static irisreg_output obtain()
    {
        irisreg_output ret = acquireFromPools();
        if (ret == null) {
            ret = new irisreg_output(); // create a new item.
        }
        return ret;
    }

    /**
     * release the instance of irisreg_output to the pool.
     *
     * @param item The instance of irisreg_output to be released
     */
    private static void releaseAndPutToPools(irisreg_output item) {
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
        // Each quality and cord object goes back to its own pool before this object is pooled.
        if (iris_cord != null) {
            iris_cord.recycle();
            iris_cord = null;
        }
        if (QualityLevel != null) {
            QualityLevel.recycle();
            QualityLevel = null;
        }
        if (currentQuality != null) {
            currentQuality.recycle();
            currentQuality = null;
        }
        if (currentIrisCord != null) {
            currentIrisCord.recycle();
            currentIrisCord = null;
        }
        // The reset inside this call clears raw_iris_data and aIrisFeature, so copy them first.
        releaseAndPutToPools(this);
    }

    /**
     * reset 恢复为默认值
     */
    public void reset()
    {
        QualityLevel = null;
        // reg_success resets to 0, which is also the documented success code, so an output that
        // has not been written reads as success.
        finished = 0;
        raw_iris_data = null;
        aIrisFeature = null;
        // By the field comments, a 640x480 frame at iWidth*iHeight*3/2 gives 640*480*3/2 = 460800
        // bytes.
        rawdata_len = 0;
        reg_success = 0;
        currentQuality = null;
        currentIrisCord = null;
    }

}
