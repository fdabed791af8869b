/*
 * Stand-in for the face engine's DetectFaceOrientPriority (com.arcsoft.face.enums, not served by any registry):
 * the orientation the callers name. The stand-in engine detects upright faces whatever the priority.
 */
package com.arcsoft.face.enums;

public enum DetectFaceOrientPriority {
    ASF_OP_270_ONLY
}
