/*
 * Groups a target motor pd, the current motor pd and the ImagePd measurement behind them. The ints
 * start at -1 and imagePd at null until set.
 */
package com.zalsario.device.control.motor.bean;

public class TargetMotorPd {
   private int targetMotorPd = -1;
   private int currentMotorPd = -1;
   private ImagePd imagePd = null;

   public int getCurrentMotorPd() {
      return this.currentMotorPd;
   }

   public ImagePd getImagePd() {
      return this.imagePd;
   }

   public int getTargetMotorPd() {
      return this.targetMotorPd;
   }

   public void setCurrentMotorPd(int currentMotorPd) {
      this.currentMotorPd = currentMotorPd;
   }

   /**
    * Stores the given reference itself, so later changes to that ImagePd show up here.
    */
   public void setImagePd(ImagePd imagePd) {
      this.imagePd = imagePd;
   }

   public void setTargetMotorPd(int targetMotorPd) {
      this.targetMotorPd = targetMotorPd;
   }

   @Override
   public String toString() {
      // Prints imagePd through its own toString, or as "null" when it was never set.
      return "TargetMotorPd{targetMotorPd="
         + this.targetMotorPd
         + ", currentMotorPd="
         + this.currentMotorPd
         + ", imagePd="
         + this.imagePd
         + '}';
   }
}
