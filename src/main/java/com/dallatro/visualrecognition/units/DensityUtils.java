package com.dallatro.visualrecognition.units;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp, sp and pixels with the display metrics of the system, so callers need no
 * context.
 */
public class DensityUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel, e.g. 20 dp at density 1.5 gives 30.
     */
    public static int dpToPxInt(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static float pxToSp(float px) {
        return px / metrics().scaledDensity;
    }
}
