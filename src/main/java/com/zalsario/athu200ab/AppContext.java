/*
 * Finds the running Application once by reflection on the framework's
 * ActivityThread.currentApplication and caches it; getContext derives the application context from
 * it and returns null when the lookup failed.
 */
package com.zalsario.athu200ab;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * 描述：获取Application对象
 */
public class AppContext {

    private static Application sInstance;

    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        if (sInstance != null) {
            return sInstance;
        }
        try {
            Class<?> mActivityThread = Class.forName("android.app.ActivityThread");

            Method mCurrentApplication = mActivityThread.getMethod("currentApplication");

            // The invoked method is static, so the receiver is null; if this throws, the cache
            // stays null and the next call tries again.
            sInstance = (Application) mCurrentApplication.invoke(null, (Object[]) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sInstance;
    }

    public static Context getContext() {
        Application app = getApplication();
        return app == null ? null : app.getApplicationContext();
    }

}
