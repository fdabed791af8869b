/*
 * Stand-in for the face engine's Face3DAngle (com.arcsoft.face, not served by any registry): yaw and pitch in
 * degrees.
 */
package com.arcsoft.face;

public class Face3DAngle {
    private final float yaw;
    private final float pitch;

    public Face3DAngle(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
