/*
 * Source-retained annotation listing log levels as ints, from NONE at 0 up to All at 5, each one
 * step above the last.
 */
package com.zalsario.module.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LogLevel {
    int NONE = 0x00;
    int ERROR = 0x01;
    int WARING = 0x02;
    int INFO = 0x03;
    int DEBUG = 0x04;
    int All = 0x05;
}
