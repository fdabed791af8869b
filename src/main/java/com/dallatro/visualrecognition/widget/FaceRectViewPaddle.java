/*
 * Overlay view that keeps face boxes and their colors in two parallel lists and strokes each box
 * in onDraw. Writers and onDraw share the lock on rects. Each change schedules a redraw with
 * postInvalidate, which can be called off the main thread.
 */
package com.dallatro.visualrecognition.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws face boxes over the camera preview. Faces may be set from any thread.
 */
public class FaceRectViewPaddle extends View {
    /**
     * Index i of rects pairs with index i of colors; both lists change only together, under the
     * rects lock.
     */
    private final List<Rect> rects = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint();

    public FaceRectViewPaddle(Context context) {
        this(context, null);
    }

    public FaceRectViewPaddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is in pixels. Boxes are drawn at the coordinates given, with no mapping
        // from preview space to view space.
        paint.setStrokeWidth(4);
    }

    public void clearFaces() {
        synchronized (rects) {
            rects.clear();
            colors.clear();
        }
        postInvalidate();
    }

    public void addFace(Rect rect, int color) {
        synchronized (rects) {
            // The Rect reference itself is stored, so changing it later moves the drawn box at the
            // next redraw.
            rects.add(rect);
            colors.add(color);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (rects) {
            for (int i = 0; i < rects.size(); i++) {
                paint.setColor(colors.get(i));
                canvas.drawRect(rects.get(i), paint);
            }
        }
    }
}
