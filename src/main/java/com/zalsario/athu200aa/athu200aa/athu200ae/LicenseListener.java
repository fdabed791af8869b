package com.zalsario.athu200aa.athu200aa.athu200ae;

/**
 * Notified on license use changes; a null license means exit.
 */
public interface LicenseListener {
    /**
     * 授权文件状态回调
     *
     * @param busy    true 表示正在使用license
     * @param license null 表示使用失败，要退出
     */
    void onLicenseChanged(boolean busy, byte[] license);
}
