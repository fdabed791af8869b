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

        Rect globalBounds = new Rect();
        view.getGlobalVisibleRect(globalBounds);
        // Only the size of the visible rectangle is used, placed at the view's origin, so a partly
        // clipped view gets a smaller outline.
        Rect containerBounds = new Rect(0, 0, globalBounds.right - globalBounds.left - 0, globalBounds.bottom - globalBounds.top - 0);

        outline.setRoundRect(containerBounds, radius);
    }
}
