package com.zalsario;

/**
 * JNI entry points for iris feature extraction, matching and registration. The handle-taking calls
 * use a value returned by one of the Init methods.
 */
public class irisrec
{
    /**
     * Runs once, when the class is first initialized.
     */
    static
    {
        // Libraries load in the listed order. If any is missing, UnsatisfiedLinkError is thrown
        // and no method of this class can be used.
        System.loadLibrary("Checklicense");
        System.loadLibrary("Iris_rect");
        System.loadLibrary("jni_iris_ckrect");
        System.loadLibrary("cnn_engine");
        System.loadLibrary("opencv_core");
        System.loadLibrary("opencv_imgcodecs");
        System.loadLibrary("opencv_photo");
    }

    // 初始化特征提取句柄
    public static native long InitFeatureExtract(iris_initinfo initinfo,
                                                 byte[] net_info_param,
                                                 int model_data_len,
                                                 String[] sn);

    /**
     * 初始化特征匹配句柄
     * @return
     */
    public static native long InitFeatureMatch();

    /**
     * 虹膜特征提取算法入口，输入图片，输出特征。
     * @param m_exhandle    句柄值
     * @param in            图片相关信息
     * @param out           算法检测结果
     * @return
     */
    public static native int FeatureExtract(long m_exhandle, irisinputinfo in, irisoutputinfo out);

    /**
     * 虹膜特征匹配
     * @param m_exhandle
     * @param inData1
     * @param inData2
     * @return
     */
    public static native float FeatureMatch(long m_exhandle, byte[] inData1, byte[] inData2);

    /**
     * 关闭特征提取的句柄。
     * @param m_exhandle
     * @return
     */
    public static native int ExtractClose(long m_exhandle);

    /**
     * 关闭匹配句柄
     * @param m_matchhandle
     * @return
     */
    public static native int MatchClose(long m_matchhandle);

    /**
     * 获取当前版本信息，包括APP和CNN两部分内容。
     * @param m_handle
     * @return
     */
    public static native String GetVersion(long m_handle);

    /**
     * 获取虹膜特征提取的数据长度信息
     * @param m_handle
     * @return
     */
    public static native int GetFeatureLength(long m_handle);

    /**
     * 虹膜注册初始化函数。
     * @param m_handle
     * @param initinfo
     * @return
     */
    public static native int InitRegister(long m_handle, irisreg_init initinfo);


    /**
     * 虹膜注册启动函数
     * @param m_handle
     * @param regin         注册时候需要的数据源
     * @param regout        注册完成之后返回的数据。
     * @return
     */
    public static native int IrisRegister(long m_handle, irisreg_input regin, irisreg_output regout);



}
