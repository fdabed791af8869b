package com.zalsario.athu200aq.athu200ad;

import android.hardware.usb.UsbDevice;

import com.zalsario.athu200aq.UsbControlBlock;

/**
 * Receives USB device events; open has three overloads with progressively more arguments.
 */
public interface UsbCallback {
  /** A device of the filter is attached. */
  void open(UsbDevice device);

  /** An opened device goes away (disconnect); usb is closed after this returns. */
  void open(UsbDevice device, UsbControlBlock usb);

  /** The device is opened with permission (connect); isVisible is true for a newly opened one. */
  void open(UsbDevice device, UsbControlBlock usb, boolean isVisible);

  /** The device is detached. */
  void close(UsbDevice device);

  /** Permission for the device was refused. */
  void release(UsbDevice device);
}
