/*
 * Stand-in for the face engine's FaceInfo (com.arcsoft.face, not served by any registry): a face box in frame
 * pixels and the engine's id of the face.
 */
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {
    private final Rect rect;
    private final int faceId;

    public FaceInfo(Rect rect, int faceId) {
        this.rect = rect;
        this.faceId = faceId;
    }

    public Rect getRect() {
        return rect;
    }

    public int getFaceId() {
        return faceId;
    }
}
