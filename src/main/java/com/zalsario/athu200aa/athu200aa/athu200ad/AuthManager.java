package com.zalsario.athu200aa.athu200aa.athu200ad;

import com.zalsario.athu200aa.athu200aa.athu200ac.AuthCallback;
import com.zalsario.athu200aa.athu200aa.athu200ae.LicenseListener;

/**
 * 描述：授权管理类
 */
public interface AuthManager {
    /**
     * 初始化授权
     */
    void init();

    /**
     * 请求LICENSE
     * @param type 请求类型
     * @param eCallback LICENSE变更回调
     */
    void requestLicense(int type, LicenseListener eCallback);

    /**
     * 验证授权文件
     * @param filepath 授权文件路径
     * @param callback 授权结果回调
     */
    void authenticate(String filepath, AuthCallback callback);

    /**
     * 获取授权文件
     * @return 返回授权文件二进制流
     */
    byte[] getAuthData();

    /**
     * 释放授权资源
     */
    void release();
}
