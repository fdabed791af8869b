package com.zalsario.iris.algorithm.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 虹膜算法支持的眼睛采集类型
 *
 */
@IntDef(flag = true, value = {
    IrisCaptureType.LEFT,
    IrisCaptureType.RIGHT,
    IrisCaptureType.DOUBLE,
    IrisCaptureType.AT_LEAST_ONE,
})
@Retention(RetentionPolicy.SOURCE)
public @interface IrisCaptureType {
    /**
     * 单左眼采集
     */
    int LEFT = 1 << 0;

    /**
     * 单右眼采集
     */
    int RIGHT = 1 << 1;

    /**
     * 双眼采集
     */
    int DOUBLE = 3;

    /**
     * 单双眼均可采集
     */
    int AT_LEAST_ONE = 4;
}
