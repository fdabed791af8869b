package com.zalsario.hu200.listener;

/**
 * 摄像头连接监听
 */
public interface OnCameraConnectListener {
    /**
     * 检测到的摄像头
     *
     * @param vendorId  供应商id
     * @param productId 产品id
     */
    void onCameraAttach(int vendorId, int productId);

    /**
     * 摄像头连接
     *
     * @param vendorId  供应商id
     * @param productId 产品id
     */
    void onCameraConnected(int vendorId, int productId);

    /**
     * 摄像头准备就绪
     *
     * @param vendorId  供应商id
     * @param productId 产品id
     */
    void onCameraReady(int vendorId, int productId);

    /**
     * 摄像头断连
     *
     * @param vendorId  供应商id
     * @param productId 产品id
     */
    void onCameraDisconnect(int vendorId, int productId);

    /**
     * 摄像头移除
     *
     * @param vendorId  供应商id
     * @param productId 产品id
     */
    void onCameraDetach(int vendorId, int productId);
}
