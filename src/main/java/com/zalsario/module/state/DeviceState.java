/*
 * Maps device connection states to the ints 1 to 5 and back.
 */
package com.zalsario.module.state;

public enum DeviceState {
    DETACHED(0x001),
    ATTACHED(0x002),
    DISCONNECTED(0x003),
    CONNECTED(0x004),
    READY(0x005);

    int value;

    private DeviceState(int value) {
        this.value = value;
    }

    /**
     * Checks each constant in turn. Any value outside 1 to 5, such as 0 or 6, falls back to
     * DETACHED rather than returning null or throwing.
     */
    public static DeviceState getDeviceState(int value) {
        if (value == DETACHED.value) {
            return DETACHED;
        }
        if (value == ATTACHED.value) {
            return ATTACHED;
        }
        if (value == DISCONNECTED.value) {
            return DISCONNECTED;
        }
        if (value == CONNECTED.value) {
            return CONNECTED;
        }
        if (value == READY.value) {
            return READY;
        }
        return DETACHED;
    }

    public int getValue() {
        return value;
    }

}
