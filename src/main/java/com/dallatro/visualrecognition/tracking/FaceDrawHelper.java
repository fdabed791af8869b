/*
 * Turns a face box from preview frame pixels into view pixels by rotating it for the display
 * orientation, scaling it to the view size, then mirroring it. It also draws the boxes of a
 * frame's faces on a FaceRectViewPaddle. All settings are fixed at construction, so a new helper
 * is needed when the preview size, the view size or the orientation changes.
 */
package com.dallatro.visualrecognition.tracking;

import android.graphics.Color;
import android.graphics.Rect;

import com.dallatro.visualrecognition.nativejni.PaddleFaceInfo;
import com.dallatro.visualrecognition.widget.FaceRectViewPaddle;

/**
 * Maps face boxes from preview frame pixels to the pixels of the view that shows them, for the camera's display
 * orientation (0, 90, 180, 270) and mirroring, and draws them.
 */
public class FaceDrawHelper {
    private final int previewWidth, previewHeight, canvasWidth, canvasHeight, displayOrientation, cameraId;
    private final boolean isMirror, mirrorHorizontal, mirrorVertical;

    public FaceDrawHelper(int previewWidth, int previewHeight, int canvasWidth, int canvasHeight, int displayOrientation,
                          int cameraId, boolean isMirror, boolean mirrorHorizontal, boolean mirrorVertical) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.displayOrientation = displayOrientation;
        this.cameraId = cameraId;
        this.isMirror = isMirror;
        this.mirrorHorizontal = mirrorHorizontal;
        this.mirrorVertical = mirrorVertical;
    }

    /**
     * Returns a new Rect and leaves the input untouched. For orientation 90 with a 640x480 preview
     * and a 480x640 view, the box (100, 50, 200, 150) becomes (330, 100, 430, 200), and both
     * scales are 1.
     */
    public Rect adjustRect(Rect rect) {
        Rect r = new Rect();
        float sx, sy;
        switch (displayOrientation) {
            case 90:
                r.set(previewHeight - rect.bottom, rect.left, previewHeight - rect.top, rect.right);
                // After a quarter turn the frame's height lies across the view, so x scales
                // against previewHeight and y against previewWidth.
                sx = (float) canvasWidth / previewHeight;
                sy = (float) canvasHeight / previewWidth;
                break;
            case 180:
                r.set(previewWidth - rect.right, previewHeight - rect.bottom, previewWidth - rect.left, previewHeight - rect.top);
                sx = (float) canvasWidth / previewWidth;
                sy = (float) canvasHeight / previewHeight;
                break;
            case 270:
                r.set(rect.top, previewWidth - rect.right, rect.bottom, previewWidth - rect.left);
                sx = (float) canvasWidth / previewHeight;
                sy = (float) canvasHeight / previewWidth;
                break;
            // Any orientation other than 90, 180 or 270 is treated as 0, with no rotation.
            default:
                r.set(rect);
                sx = (float) canvasWidth / previewWidth;
                sy = (float) canvasHeight / previewHeight;
                break;
        }
        // Casting truncates, so each edge can move by up to one pixel.
        r.set((int) (r.left * sx), (int) (r.top * sy), (int) (r.right * sx), (int) (r.bottom * sy));
        // Flips left-right when exactly one of isMirror and mirrorHorizontal is set; when both are
        // set they cancel out.
        if (isMirror != mirrorHorizontal) {
            r.set(canvasWidth - r.right, r.top, canvasWidth - r.left, r.bottom);
        }
        if (mirrorVertical) {
            r.set(r.left, canvasHeight - r.bottom, r.right, canvasHeight - r.top);
        }
        return r;
    }

    /** Shows the faces' boxes (their rect, in view pixels): green when attentive, red when not. */
    public void drawPreviewInfo(FaceRectViewPaddle view, PaddleFaceInfo[] faces) {
        // Cleared first so that boxes of faces missing from this frame vanish. faces must not be
        // null, and faces without a rect are left out.
        view.clearFaces();
        for (PaddleFaceInfo face : faces) {
            if (face.rect != null) {
                view.addFace(face.rect, face.attention == 1 ? Color.GREEN : Color.RED);
            }
        }
    }

    @Override
    public String toString() {
        return "FaceDrawHelper{preview=" + previewWidth + "x" + previewHeight + ", canvas=" + canvasWidth + "x" + canvasHeight
                + ", orientation=" + displayOrientation + ", cameraId=" + cameraId + ", mirror=" + isMirror + "}";
    }
}
