package com.zalsario.athu200aq.athu200ad;

import android.hardware.usb.UsbDevice;

import com.zalsario.athu200aq.UsbControlBlock;

/**
 * Receives USB device events; open has three overloads with progressively more arguments.
 */
public interface UsbCallback {
  void open(UsbDevice device);

  void open(UsbDevice device, UsbControlBlock usb);

  void open(UsbDevice device, UsbControlBlock usb, boolean isVisible);

  void close(UsbDevice device);

  void release(UsbDevice device);
}
