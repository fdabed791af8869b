/*
 * Stand-in for the face engine's LivenessInfo (com.arcsoft.face, not served by any registry): only named as a
 * callback parameter type; the stand-in engine checks no liveness.
 */
package com.arcsoft.face;

public class LivenessInfo {
}
