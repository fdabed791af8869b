/*
 * Receives pd updates, the target and current pd from an image, a requested move, and move
 * completion.
 */
package com.zalsario.device.control.motor;

public interface OnMotorCallback {
   void onCurrentPd(int currentPd);

   void onImagePd(int targetPd, int currentPd);

   void onMoveCompleted();

   void onMoveTo(int pd);
}
