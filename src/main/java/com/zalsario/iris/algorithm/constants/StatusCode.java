package com.zalsario.iris.algorithm.constants;

/**
 * 状态码
 *
 */
public class StatusCode {
    /**
     * 成功
     */
    public static final int SUCCEED = 0;

    /**
     * 失败
     */
    public static final int ERROR_FAILED = -1;

    /**
     * 参数错误
     */
    public static final int ERROR_PARAMS = 1;

    /**
     * 未初始化
     */
    public static final int ERROR_UNINITIALIZED = 2;

    /**
     * 未经授权
     */
    public static final int ERROR_UNAUTHORIZED = 3;

    /**
     * 没有可用虹膜图像
     */
    public static final int ERROR_NO_CAPTURE = 4;

    /**
     * 认证失败
     */
    public static final int ERROR_AUTHENTICATION_FAILED = 5;

    /**
     * 其它认证问题
     */
    public static final int ERROR_AUTHENTICATION_UNKNOWN = 6;
}
