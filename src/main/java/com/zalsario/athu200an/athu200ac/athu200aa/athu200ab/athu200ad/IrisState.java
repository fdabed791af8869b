/*
 * Lists the iris module states: an uninitialized state, an idle state, and one state each for QA,
 * register capture and match capture.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ad;

public enum IrisState {
    UN_INIT,
    IDLE,
    QA,
    REGISTER_CAPTURE,
    MATCH_CAPTURE
}
