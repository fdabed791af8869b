/*
 * Stand-in for the face engine's AgeInfo (com.arcsoft.face, not served by any registry).
 */
package com.arcsoft.face;

public class AgeInfo {
    private final int age;

    public AgeInfo(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }
}
