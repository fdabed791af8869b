package com.dallatro.visualrecognition.tracking;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes for image crops and drawing: crop widths and heights of NV21 frames are cut down to a
 * multiple of 4, which the face engine and the YUV crop need.
 */
public class AlignUtil {

    /**
     * Rounds down to a multiple of 4, so an aligned crop never reaches past the one asked for:
     * 330 gives 328, 328 stays 328.
     */
    public static int align(int size) {
        return size & ~3;
    }

    public static int alignSize(int size) {
        return align(size);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
