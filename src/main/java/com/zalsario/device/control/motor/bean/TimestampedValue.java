package com.zalsario.device.control.motor.bean;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds an int together with the time it was last set, taken from SystemClock.elapsedRealtime
 * (milliseconds since boot).
 */
public class TimestampedValue {
   private AtomicInteger value = new AtomicInteger(-1);
   /**
    * Both start at -1, so a timestamp of -1 means setValue has never been called.
    */
   private AtomicLong timestamp = new AtomicLong(-1L);

   public void setValue(int val) {
      this.value.set(val);
      this.timestamp.set(SystemClock.elapsedRealtime());
   }

   public long getTimestamp() {
      return this.timestamp.get();
   }

   public int getValue() {
      return this.value.get();
   }
}
