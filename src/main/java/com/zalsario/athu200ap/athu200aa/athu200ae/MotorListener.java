/*
 * Callbacks MotorController invokes after each move attempt and on heartbeat timeout.
 */
package com.zalsario.athu200ap.athu200aa.athu200ae;

public interface MotorListener {
    void onMoveSuccess();

    void onHeartBeatTimeout();

    void onMoveFailure();
}
