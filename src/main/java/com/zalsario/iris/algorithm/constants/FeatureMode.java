/*
 * Integer constants that choose whether feature extraction runs for registration or for matching,
 * and lint uses @IntDef to flag any other int.
 */
package com.zalsario.iris.algorithm.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 特征提取模式
 *
 */
@IntDef({
    FeatureMode.REGISTER,
    FeatureMode.MATCH
})
@Retention(RetentionPolicy.SOURCE)
public @interface FeatureMode {
    /**
     * 注册
     */
    int REGISTER = 0;

    /**
     * 匹配
     */
    int MATCH = 1;
}
