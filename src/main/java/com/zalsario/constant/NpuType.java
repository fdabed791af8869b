/*
 * Source-only int codes for the NPU kind in use, including NONE and GPU; no constant uses 3.
 */
package com.zalsario.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * npu 类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NpuType {
  int RK_356X = 0;
  int NONE = 1;
  int GPU = 2;
  int RK_3588 = 4;
  int RK_3562 = 5;
  int RK_3576 = 6;
}
