package com.dallatro.visualrecognition.inference;

import android.content.Context;

/**
 * Holds the application context for the recognition pipeline while it runs.
 */
public class AppStorage {
    private static final AppStorage instance = new AppStorage();
    private volatile Context context;

    public static AppStorage getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void release() {
        context = null;
    }
}
