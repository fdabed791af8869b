/*
 * Compares Build.VERSION.SDK_INT with fixed version codes so callers can branch on Marshmallow or
 * Lollipop features; isSupported returns true without checking anything.
 */
package com.zalsario.athu200aq.athu200ae;

import android.os.Build;

public final class VersionUtils {

  /**
   * 判断API是否大于或等于指定版本
   */
  private static final boolean isSdkAtLeast(final int sdkVersion) {
    return Build.VERSION.SDK_INT >= sdkVersion;
  }

  public static boolean isMarshmallowOrLater() {
    return isSdkAtLeast(Build.VERSION_CODES.M);
  }

  public static boolean isLollipopOrLater() {
    return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
  }

  public static boolean isSupported() {
    return true;
  }
}
