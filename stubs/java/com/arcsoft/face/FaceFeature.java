/*
 * Stand-in for the face engine's FaceFeature (com.arcsoft.face, not served by any registry): only named as a
 * callback parameter type; the stand-in engine extracts no features.
 */
package com.arcsoft.face;

public class FaceFeature {
}
