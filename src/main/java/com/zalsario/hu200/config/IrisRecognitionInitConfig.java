/*
 * Mutable iris-recognition settings: the NPU type, default 4, and the algorithm thread count,
 * default 2. The setters store values without checks.
 */
package com.zalsario.hu200.config;

/**
 * 虹膜识别初始化配置信息
 */
public class IrisRecognitionInitConfig {
    private int npuType = 4;
    private int threadNum = 2;

    public int getNpuType() {
        return npuType;
    }

    /**
     * 算法线程数量
     */
    public int getThreadNum() {
        return threadNum;
    }

    public void setNpuType(int npuType) {
        this.npuType = npuType;
    }

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }
}
