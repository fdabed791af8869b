package com.zalsario.athu200aq;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * An opened USB device: the connection whose file descriptor the camera library takes.
 */
public class UsbControlBlock {
    private final UsbDevice device;
    private UsbDeviceConnection connection;

    UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    public UsbDevice getDevice() {
        return device;
    }

    /**
     * Returns -1 once closed.
     */
    public synchronized int getFileDescriptor() {
        return connection != null ? connection.getFileDescriptor() : -1;
    }

    public synchronized void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
