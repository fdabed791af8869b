/*
 * Holds the NPU type for infrared echo detection. The no-argument constructor keeps the default of
 * 4.
 */
package com.zalsario.hu200.config;

/**
 * 红外回波检测初始化配置信息
 */
public class IrEchoDetectInitConfig {
    private int npuType = 4;

    public IrEchoDetectInitConfig() {
    }

    public IrEchoDetectInitConfig(int npuType) {
        this.npuType = npuType;
    }

    public int getNpuType() {
        return npuType;
    }
}
