/*
 * Outcome callback for a motor operation: success, optionally with a message, or failure.
 */
package com.zalsario.device.control.motor;

public interface MotorListener {
   void onSucceed();

   void onSucceed(String msg);

   void onFailed(String msg);
}
