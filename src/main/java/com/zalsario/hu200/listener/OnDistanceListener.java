package com.zalsario.hu200.listener;

/**
 * 距离变化监听器
 */
public interface OnDistanceListener {
    /**
     * 当距离变化
     *
     * @param distance 距离
     */
    void onDistance(int distance);
}
