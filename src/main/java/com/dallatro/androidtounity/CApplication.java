package com.dallatro.androidtounity;

import android.app.Application;

/**
 * Application that keeps itself in mInstance once created, for code that has no context of its
 * own (NotificationService's reply confirmation).
 */
public class CApplication extends Application {
    public static CApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
