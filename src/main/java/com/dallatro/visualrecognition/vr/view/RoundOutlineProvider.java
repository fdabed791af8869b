package com.dallatro.visualrecognition.vr.view;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline with rounded corners of the given radius, sized like the view.
 */
public class RoundOutlineProvider extends ViewOutlineProvider {
    private float radius;

    public RoundOutlineProvider(float radius) {
        super();
        this.radius = radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (view == null || outline == null) {
            return;
        }

        // The outline uses the view's full size, placed at the view's origin, whether or not the
        // view is clipped.
        Rect containerBounds = new Rect(0, 0, view.getWidth(), view.getHeight());

        outline.setRoundRect(containerBounds, radius);
    }
}
