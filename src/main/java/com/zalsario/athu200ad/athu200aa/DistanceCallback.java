package com.zalsario.athu200ad.athu200aa;

/**
 * Receives target distances; the two flags report whether distances are wanted.
 */
public interface DistanceCallback {

    /**
     * 目标距离数据回调
     * @param distance 目标距离
     */
    void distanceReceive(int distance);

    /**
     * 是否需要distance回调
     */
    boolean isNeedDistance();

    /**
     * 是否接收distance回调
     */
    boolean isReceiveDistance();
}
