/*
 * Receives a single integer distance value through one void method.
 */
package com.zalsario.module.callback;

public interface OnDistanceCallback {

    void onDistance(int distance);
}
