/*
 * Single-method interface that accepts an int vcmCode, with the same signature as FrameInfo's
 * setter.
 */
package com.zalsario.athu200ap.athu200aa.athu200ad;

public interface VcmCodeSetter {
    void setVcmCode(int vcmCode);
}
