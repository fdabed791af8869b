/*
 * Run modes for iris quality checking, checked by lint through @IntDef. INVALID is 0, so an int
 * field that is never assigned reads as INVALID.
 */
package com.zalsario.iris.algorithm.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 虹膜质量检测运行模式
 *
 */
@IntDef({
    IrisQaRunMode.INVALID,
    IrisQaRunMode.FAST,
    IrisQaRunMode.NORMAL
})
@Retention(RetentionPolicy.SOURCE)
public @interface IrisQaRunMode {
    /**
     * 无效的运行模式
     */
    int INVALID = 0;

    /**
     * 快速模式。将会进行基础检测
     */
    int FAST = 1;

    /**
     * 普通模式。将会进行严格检测
     */
    int NORMAL = 2;
}
