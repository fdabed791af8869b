/*
 * Holds the values for IrisAlgorithm.init, fixed at construction: thread count, NPU type and UC
 * mode. Any value a constructor omits stays at npuType 1 and ucMode 0.
 */
package com.zalsario.iris.algorithm.config;

public class IrisAlgorithmConfig {
    private int threadNum;
    private int npuType = 1;
    private int ucMode = 0;

    public IrisAlgorithmConfig(int threadNum) {
        this.threadNum = threadNum;
    }

    public IrisAlgorithmConfig(int threadNum, int npuType) {
        this.threadNum = threadNum;
        this.npuType = npuType;
    }

    /**
     * ucMode comes first here, unlike the two-argument form, so (0, 4, 1) means UC mode 0, four
     * threads and NPU type 1.
     */
    public IrisAlgorithmConfig(int ucMode, int threadNum, int npuType) {
        this.threadNum = threadNum;
        this.npuType = npuType;
        this.ucMode = ucMode;
    }

    public int getNpuType() {
        return npuType;
    }

    public int getThreadNum() {
        return threadNum;
    }

    public int getUcMode() {
        return ucMode;
    }
}
