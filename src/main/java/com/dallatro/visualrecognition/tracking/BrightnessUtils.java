/*
 * Sets one activity window's brightness from a 0 to 255 value.
 */
package com.dallatro.visualrecognition.tracking;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness of one activity's window.
 */
public class BrightnessUtils {

    /**
     * Sets the window's brightness, 0 to 255.
     */
    public static void setScreenBrightness(int brightness, Activity activity) {
        if (activity == null) {
            return;
        }
        // Posted to the UI thread so it can be called from any thread. The value is clamped to
        // 0..255 and scaled to the window's 0 to 1 range, so 128 becomes about 0.502.
        activity.runOnUiThread(() -> {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
            activity.getWindow().setAttributes(params);
        });
    }
}
