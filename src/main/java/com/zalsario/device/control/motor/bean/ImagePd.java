/*
 * A mutable holder for one image-based pd measurement: eye positions, image width, current, target
 * and difference values, a judge value and an in-scope flag. Every numeric field starts at -1 and
 * isInScope at false, so -1 marks a value that was never set. Setters store exactly what they are
 * given and nothing is derived here. In particular, diffImagePd and isInScope are not computed
 * from the other fields, so a caller that changes current or target must set them itself.
 */
package com.zalsario.device.control.motor.bean;

public class ImagePd {
   /**
    * Unlike the other measurements, the width is stored as an int.
    */
   private int eyeImageWidth = -1;
   private float leftEyeX = -1.0F;
   private float rightEyeX = -1.0F;
   private float currentImagePd = -1.0F;
   private float targetImagePd = -1.0F;
   private float diffImagePd = -1.0F;
   private float judgeImagePdValue = -1.0F;
   private boolean isInScope = false;

   public float getCurrentImagePd() {
      return this.currentImagePd;
   }

   public float getDiffImagePd() {
      return this.diffImagePd;
   }

   public int getEyeImageWidth() {
      return this.eyeImageWidth;
   }

   public float getJudgeImagePdValue() {
      return this.judgeImagePdValue;
   }

   public float getLeftEyeX() {
      return this.leftEyeX;
   }

   public float getRightEyeX() {
      return this.rightEyeX;
   }

   public float getTargetImagePd() {
      return this.targetImagePd;
   }

   public boolean isInScope() {
      return this.isInScope;
   }

   public void setCurrentImagePd(float currentPd) {
      this.currentImagePd = currentPd;
   }

   public void setDiffImagePd(float diffImagePd) {
      this.diffImagePd = diffImagePd;
   }

   public void setEyeImageWidth(int imageWidth) {
      this.eyeImageWidth = imageWidth;
   }

   public void setInScope(boolean isInScope) {
      this.isInScope = isInScope;
   }

   public void setJudgeImagePdValue(float pdValue) {
      this.judgeImagePdValue = pdValue;
   }

   public void setLeftEyeX(float leftEyeX) {
      this.leftEyeX = leftEyeX;
   }

   public void setRightEyeX(float rightEyeX) {
      this.rightEyeX = rightEyeX;
   }

   public void setTargetImagePd(float targetPd) {
      this.targetImagePd = targetPd;
   }

   @Override
   public String toString() {
      // Prints all eight fields, including -1 for any field that was never set.
      return "ImagePd{eyeImageWidth="
         + this.eyeImageWidth
         + ", leftEyeX="
         + this.leftEyeX
         + ", rightEyeX="
         + this.rightEyeX
         + ", currentImagePd="
         + this.currentImagePd
         + ", targetImagePd="
         + this.targetImagePd
         + ", diffImagePd="
         + this.diffImagePd
         + ", judgeImagePdValue="
         + this.judgeImagePdValue
         + ", isInScope="
         + this.isInScope
         + '}';
   }
}
