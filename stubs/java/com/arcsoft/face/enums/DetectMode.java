/*
 * Stand-in for the face engine's DetectMode (com.arcsoft.face.enums, not served by any registry): the mode the
 * callers name.
 */
package com.arcsoft.face.enums;

public enum DetectMode {
    ASF_DETECT_MODE_VIDEO
}
