/*
 * A pooled status object holding an int code and a message, where code 0 means success and -1 is
 * both the reset value and the default failure code. Every factory method takes an instance from
 * the shared pool (or builds a new one) through obtain, then sets code and msg. recycle hands the
 * instance back to the pool, and reset puts the fields back to code -1 and null msg.
 */
package com.zalsario.data.result;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;

public class Result implements Poolable {
   /**
    * One pool is shared by every Result in the process, and clearObjectPools empties it.
    */
   private static final ObjectPool<Result> objectPoolsManager = new ObjectPool<>(10);
   private int code;
   private String msg;

   private Result() {
      this.reset();
   }

   public static void clearObjectPools() {
      objectPoolsManager.clear();
   }

   public static void copy(Result source, Result destination) {
      destination.setCode(source.getCode());
      destination.setMsg(source.getMsg());
   }

   public static Result copyFrom(Result need2copy) {
      // A null source gives null here, while copyFromNonNull turns null into a fresh reset
      // instance with code -1.
      return need2copy == null ? null : copyFromNonNull(need2copy);
   }

   public static Result copyFromNonNull(Result need2copy) {
      if (need2copy == null) {
         return obtain();
      } else {
         Result objects = obtain();
         objects.setCode(need2copy.getCode());
         objects.setMsg(need2copy.getMsg());
         return objects;
      }
   }

   public static Result createFailed(int code, String msg) {
      Result result = obtain();
      result.setCode(code);
      result.setMsg(msg);
      return result;
   }

   public static Result createSucceed() {
      return createSucceed(null);
   }

   public static Result obtain() {
      Result cameraStatusSetting = obtainObjectFromPools();
      // A null from the pool is treated as empty, so a new instance is built instead; new
      // instances start reset through the constructor.
      return cameraStatusSetting == null ? new Result() : cameraStatusSetting;
   }

   private static Result obtainObjectFromPools() {
      return objectPoolsManager.acquire();
   }

   public int getCode() {
      return this.code;
   }

   public String getMsg() {
      return this.msg;
   }

   public boolean isSucceed() {
      // Only code 0 counts as success, so a reset or default-failed Result (code -1) reports
      // false.
      return this.code == 0;
   }

   public void recycle() {
      objectPoolsManager.release(this);
   }

   @Override
   public void recycleOtherObject() {
   }

   @Override
   public void reset() {
      this.code = -1;
      this.msg = null;
   }

   public void setCode(int code) {
      this.code = code;
   }

   public void setMsg(String msg) {
      this.msg = msg;
   }

   @Override
   public String toString() {
      return "Result{code=" + this.code + ", msg='" + this.msg + '\'' + '}';
   }

   public static Result createSucceed(String msg) {
      Result result = obtain();
      result.setCode(0);
      result.setMsg(msg);
      return result;
   }

   public static Result createFailed(String msg) {
      return createFailed(-1, msg);
   }

   public static Result obtain(int code, String msg) {
      Result result = obtain();
      result.setCode(code);
      result.setMsg(msg);
      return result;
   }

   public static Result createFailed(int code) {
      return createFailed(code, null);
   }
}
