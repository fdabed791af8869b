/*
 * Keeps two face-tracking settings, the preferred face orientation and the tracked-face count, in
 * the private SharedPreferences file "ArcFaceDemo", which the getters and setters share through
 * the keys ftOrientPriority and trackedFaceCount.
 */
package com.dallatro.visualrecognition.tracking;

import android.content.Context;

import com.arcsoft.face.enums.DetectFaceOrientPriority;

public class FaceSettings
{
    public static DetectFaceOrientPriority getOrientPriority(Context context)
    {
        if (context == null) {
            return DetectFaceOrientPriority.ASF_OP_270_ONLY;
        }
        // The orientation is stored by enum name, so a stored string that is not a
        // DetectFaceOrientPriority constant makes valueOf throw; a missing value or null context
        // gives ASF_OP_270_ONLY.
        return DetectFaceOrientPriority.valueOf(context.getSharedPreferences("ArcFaceDemo", 0).getString("ftOrientPriority", DetectFaceOrientPriority.ASF_OP_270_ONLY.name()));
    }

    public static boolean setTrackedFaceCount(Context context, int trackedFaceCount)
    {
        if (context == null) {
            return false;
        }
        // commit writes synchronously and returns whether the write succeeded; a null context
        // returns false and writes nothing.
        return context.getSharedPreferences("ArcFaceDemo", 0).edit().putInt("trackedFaceCount", trackedFaceCount).commit();
    }

    public static boolean setOrientPriority(Context context, DetectFaceOrientPriority orientPriority)
    {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("ArcFaceDemo", 0).edit().putString("ftOrientPriority", orientPriority.name()).commit();
    }

    public static int getTrackedFaceCount(Context context)
    {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("ArcFaceDemo", 0).getInt("trackedFaceCount", 0);
    }
}
