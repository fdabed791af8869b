/*
 * Pairs an int pd with a float offset, both starting at -1 so a new or reset value is invalid.
 */
package com.zalsario.device.control.motor.bean;

public class PdValue {
   private int pd = -1;
   private float offset = -1.0F;

   public void setPd(int pd) {
      this.pd = pd;
   }

   public int getPd() {
      return this.pd;
   }

   /**
    * Valid only when pd > 0 and offset >= 0; e.g. pd 60 with offset 0.0 passes, pd 60 with the
    * default offset -1 fails. A NaN offset passes, since NaN < 0 is false.
    */
   public boolean isValid() {
      if (this.pd <= 0) {
         return false;
      } else {
         return !(this.offset < 0.0F);
      }
   }

   public void reset() {
      this.pd = -1;
      this.offset = -1.0F;
   }

   public float getOffset() {
      return this.offset;
   }

   public void setOffset(float offset) {
      this.offset = offset;
   }
}
