package com.zalsario.iris.algorithm.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 虹膜算法支持的 NPU 类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IrisAlgoNpuType {
    /**
     * 所有的 NPU 类型
     */
    int[] NPU_TYPES = {
        1, 0, 2, 4, 5, 6
    };
}
