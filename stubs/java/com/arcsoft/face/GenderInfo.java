/*
 * Stand-in for the face engine's GenderInfo (com.arcsoft.face, not served by any registry). The stand-in engine
 * does not tell gender: every face is UNKNOWN.
 */
package com.arcsoft.face;

public class GenderInfo {
    public static final int UNKNOWN = -1;
    private final int gender;

    public GenderInfo(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }
}
