/*
 * Checks whether a context holds every runtime permission in an array.
 */
package com.dallatro.visualrecognition.webview;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class UtilsActivity {

    /** Whether every one of the permissions is granted. */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted. An empty array gives true, and a null
        // array throws.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
