/*
 * Manages one serial port: open creates the port and its streams and starts a polling thread, send
 * writes bytes, and close stops the thread and releases everything. The lock monitor serialises
 * open, close, send and every receive poll, so callbacks from the receive thread run while it is
 * held. The shared sleepTime drops polling to 10 ms after a send or while bytes keep arriving, and
 * returns to 50 ms once a frame is delivered.
 */
package com.zalsario.serialport;

import android.util.Log;

import com.zalsario.serialport.util.HexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class SerialPortUtil {

    private SerialPort serialPort = null;
    private FileInputStream inputStream = null;
    private FileOutputStream outputStream = null;
    private ReceiveThread receiveThread = null;
    private SerialPortCallback listener;

    /**
     * Loop condition of the receive thread; close clears it.
     */
    private boolean isOpen = false;
    //标记接收线程是否启用
    private AtomicBoolean receiveEnabled = new AtomicBoolean(false);
    //接收线程流操作休眠时间
    private AtomicLong sleepTime = new AtomicLong(50);
    /**
     * Zero-length array used only as a monitor.
     */
    private final byte[] lock = new byte[0];

    /**
     * Reopening closes the previous streams and port first, but a receive thread that is still
     * alive is reused. On any exception the passed listener gets onError with the message, and
     * false is returned.
     */
    public boolean open(String path, int br, int stopBits, int dataBits, int parity, int flowCon, int flags, SerialPortCallback listener) {
        synchronized (lock) {
            try {
                if (com.zalsario.athu200am.AiotLog.isLoggable(Log.DEBUG)) {
                    com.zalsario.athu200am.AiotLog.log(Log.DEBUG, "SerialPortUtil", "path:" + path + ",baudRate:" + br + ",stopBits:" + stopBits + ",dataBits:" + dataBits + ","
                            + "parity:" + parity + ",flowCon:" + flowCon + ",flags:" + flags);
                }
                if (serialPort != null) {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                    serialPort.close();
                }
                serialPort = new SerialPort(new File(path), br, stopBits, dataBits, parity, flowCon, flags);
                inputStream = serialPort.getInputStream();
                outputStream = serialPort.getOutputStream();
                isOpen = true;
                this.listener = listener;
                // Runs while lock is held, so the receive thread cannot poll until open returns.
                startReceive();
                if (listener != null) listener.onOpened();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onError(e.getMessage());
                return false;
            }
            return true;
        }
    }

    /**
     * Checks for a port object rather than the isOpen flag; close nulls it.
     */
    public boolean isOpened() {
        return serialPort != null;
    }

    /**
     * The thread is created only when none exists or the current one is interrupted, with a second
     * check under synchronized (this), a monitor different from lock. The method then resets
     * polling to 50 ms and calls onStart, swallowing any exception it throws.
     */
    public void startReceive() {
        if(receiveThread == null || receiveThread.isInterrupted()){
            synchronized (this) {
                if(receiveThread == null || receiveThread.isInterrupted()){
                    receiveThread = new ReceiveThread();
                    receiveThread.setName("SerialPortReceive");
                    receiveThread.start();
                }
            }
        }
        receiveEnabled.set(true);
        sleepTime.set(50);
        try {
            if (listener != null) listener.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses 1 stop bit, 8 data bits and zero for parity, flow control and flags.
     */
    public boolean open(String path, int br, SerialPortCallback listener) {
        return open(path, br, 1, 8, 0, 0, 0, listener);
    }

    /**
     * Clears isOpen before interrupting, so an interrupt caught during the thread's sleep leads to
     * a loop exit. onClosed runs in finally even if a close throws, and true is returned in every
     * case.
     */
    public boolean close() {
        synchronized (lock) {
            if (com.zalsario.athu200am.AiotLog.isLoggable(Log.DEBUG)) {
                com.zalsario.athu200am.AiotLog.log(Log.DEBUG, "SerialPortUtil", "关闭串口");
            }
            try {
                isOpen = false;
                try {
                    if (receiveThread != null) {
                        receiveThread.interrupt();
                        receiveThread = null;
                    }
                } catch (Exception e) {
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (serialPort != null) {
                    serialPort.close();
                    serialPort = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (listener != null) {
                    listener.onClosed();
                    listener = null;
                }
            }
            return true;
        }
    }

    /**
     * 发送byte 数组
     *
     * @param offset 索引偏移
     * @param len    长度
     */
    public void send(byte[] bytes, int offset, int len) {
        // Null or empty arrays and a closed port are ignored; a negative offset becomes 0 and a
        // negative len means the whole array, as send(byte[]) relies on.
        if (bytes == null || bytes.length <= 0) return;
        synchronized (lock) {
            if (outputStream == null) return;
            try {
                if (listener != null) listener.onSending();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Faster polling so a reply is picked up sooner; the receive thread restores 50 ms
                // after delivering a frame.
                sleepTime.set(10);
            }
            if (offset < 0) offset = 0;
            if (len < 0) len = bytes.length;
            String value = HexUtil.bytesToHex(bytes, offset, offset + len);
            if (com.zalsario.athu200am.AiotLog.isLoggable(Log.DEBUG)) {
                com.zalsario.athu200am.AiotLog.log(Log.DEBUG, "SerialPortUtil", "send:" + value + ",offset:" + offset + ",length:" + len);
            }
            // Write failures are only printed; the caller gets no indication.
            try {
                outputStream.write(bytes, offset, len);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void send(byte[] bytes) {
        send(bytes, 0, -1);
    }

    public void send(String hexStr) {
        // Odd-length strings get a leading zero, e.g. "ABC" sends 0x0A 0xBC.
        send(HexUtil.hexStringToBytes(hexStr));
    }


    /**
     * Polls available() and treats input as a complete frame once two consecutive polls report the
     * same non-zero count.
     */
    private class ReceiveThread extends Thread {

        @Override
        public void run() {
            super.run();
            int lastLen = 0;
            while (isOpen) {
                if (inputStream == null) return;
                try {
                    // onDataReceived runs inside this block, so a slow callback delays send and
                    // close on other threads; the monitor is reentrant, so the callback may itself
                    // call send.
                    synchronized (lock) {
                        if (receiveEnabled.get()) {
                            int len = inputStream.available();
                            // Example: polls seeing 5, then 12, then 12 bytes store lastLen 5,
                            // then 12, and on the third poll read and deliver 12 bytes and reset
                            // lastLen to 0.
                            if (len > 0) {
                                //连续两次可读长度一致时才读取，视为一帧数据接收完毕
                                if (lastLen > 0 && lastLen == len) {
                                    sleepTime.set(50);
                                    lastLen = 0;
                                    byte[] buffer = new byte[len];
                                    if (inputStream.read(buffer) > 0){
                                        if(listener != null) listener.onDataReceived(buffer);
                                    }
                                } else {
                                    // Count still changing: remember it and poll again after 10
                                    // ms.
                                    lastLen = len;
                                    sleepTime.set(10);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Sleeps outside the lock so send and close can take it between polls.
                        Thread.sleep(sleepTime.get());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
