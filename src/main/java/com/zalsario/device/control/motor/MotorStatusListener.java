/*
 * Completion callback for a motor operation, with or without a message.
 */
package com.zalsario.device.control.motor;

public interface MotorStatusListener {
   void onComplete();

   void onComplete(String msg);
}
