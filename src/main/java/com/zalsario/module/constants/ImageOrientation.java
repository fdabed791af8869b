/*
 * Source-only annotation holding two orientation constants; 180 degrees is coded as 2, not 180.
 */
package com.zalsario.module.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ImageOrientation {
    int DEGREES_0 = 0;
    int DEGREES_180 = 2;
}
