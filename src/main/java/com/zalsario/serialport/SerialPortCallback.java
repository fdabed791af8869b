/*
 * Callbacks that SerialPortUtil invokes when a port opens, fails, starts receiving, sends,
 * receives a frame and closes.
 */
package com.zalsario.serialport;

public interface SerialPortCallback {

    /**
     * 开启数据读取线程
     */
    void onStart();

    /**
     * 串口打开成功
     */
    void onOpened();

    /**
     * 串口打开失败，错误信息
     */
    void onError(String errMsg);

    /**
     * 发送指令
     */
    void onSending();

    /**
     * 收到数据回调
     */
    void onDataReceived(byte[] bytes);

    /**
     * 串口关闭回调
     */
    void onClosed();
}
