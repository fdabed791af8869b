package com.dallatro.androidtounity.utils;

import android.content.Context;

/**
 * String values in a named SharedPreferences file (for example Constants.DB_TIMERPUSH_INFO).
 */
public class SharePreferencesUtils {

    public static void putStringValue(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key is not stored.
     */
    public static String getStrValue(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }
}
