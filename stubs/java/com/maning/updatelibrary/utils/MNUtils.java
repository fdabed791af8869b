/*
 * Stand-in for the update library's MNUtils (com.maning.updatelibrary, not served by any registry): only the
 * members this project calls, written from its callers.
 */
package com.maning.updatelibrary.utils;

import android.content.Context;

import java.io.File;

public class MNUtils {

    /**
     * The app's cache folder: the external one where there is one, else the internal one.
     */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
