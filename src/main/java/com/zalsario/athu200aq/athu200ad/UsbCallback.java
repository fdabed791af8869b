package com.zalsario.athu200aq.athu200ad;

import android.hardware.usb.UsbDevice;

import com.zalsario.athu200aq.athu200ac;

/**
 * Receives USB device events; open has three overloads with progressively more arguments.
 */
public interface UsbCallback {
  void open(UsbDevice device);

  void open(UsbDevice device, athu200ac.athu200ag usb);

  void open(UsbDevice device, athu200ac.athu200ag usb, boolean isVisible);

  void close(UsbDevice device);

  void release(UsbDevice device);
}
