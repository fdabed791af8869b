package com.zalsario.athu200aa.athu200aa.athu200ac;

/**
 * 描述：授权回调
 */
public interface AuthCallback {

    /**
     * 授权成功
     * @param results 授权数据
     */
    void onAuthSucceed(byte[] results);

    /**
     * 授权失败
     * @param errCode 错误码
     * @param errInfo 错误信息
     */
    void onAuthFailed(int errCode, String errInfo);
}
