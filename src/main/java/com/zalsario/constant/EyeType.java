/*
 * Source-only annotation holding int codes for an eye: left 0, right 1, unknown -1.
 */
package com.zalsario.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EyeType {

  public static final int UNKNOWN = -1;
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
}
