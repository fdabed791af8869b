package com.zalsario.iris.algorithm.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 虹膜算法认定的图像类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IrisAlgoImageType {
}
