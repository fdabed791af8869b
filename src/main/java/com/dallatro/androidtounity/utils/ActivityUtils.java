/*
 * Answers whether the app's own process is at foreground importance by looking it up among the
 * processes ActivityManager lists; a null context, a null list or no matching entry each give
 * false.
 */
package com.dallatro.androidtounity.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtils {

    /**
     * True when the app's process is the one the user sees (importance foreground). A null
     * context gives false.
     */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches by the process name from ApplicationInfo, so only that process counts, and
            // the first match decides the answer.
            if (process.processName.equals(context.getApplicationInfo().processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
