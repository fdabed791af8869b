/*
 * Exposes one shared constant, the default kernel size, taken from KernelSize.COUNT_9 and so equal
 * to 9.
 */
package com.dallatro.visualrecognition.config;

public class KernelConfig {

    /**
     * 默认滤波核尺寸
     */
    public static final int defaultKernelSize = KernelSize.COUNT_9.getValue();
}
