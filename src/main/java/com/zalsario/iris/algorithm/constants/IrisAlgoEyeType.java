package com.zalsario.iris.algorithm.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 虹膜算法使用的眼睛类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IrisAlgoEyeType {
}
