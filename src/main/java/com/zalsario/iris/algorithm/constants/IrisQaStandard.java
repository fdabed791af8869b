/*
 * Four quality-check standards: a private one and one modelled on a national standard, each with a
 * registration and a matching variant, numbered 0 to 3.
 */
package com.zalsario.iris.algorithm.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 虹膜质量检测标准
 *
 */
@IntDef({
    // Only these four values pass the @IntDef check. Since flag is not set, they are single
    // choices and must not be combined as bits.
    IrisQaStandard.PRIVATE_REGISTER,
    IrisQaStandard.PRIVATE_MATCH,
    IrisQaStandard.REFERENCE_GB_REGISTER,
    IrisQaStandard.REFERENCE_GB_MATCH
})
@Retention(RetentionPolicy.SOURCE)
public @interface IrisQaStandard {
    /**
     * 私有标准的注册质量检测标准
     */
    int PRIVATE_REGISTER = 0;

    /**
     * 私有标准的匹配质量检测标准
     */
    int PRIVATE_MATCH = 1;

    /**
     * 参考国标的注册质量检测标准
     */
    int REFERENCE_GB_REGISTER = 2;

    /**
     * 参考国标的匹配质量检测标准
     */
    int REFERENCE_GB_MATCH = 3;
}
