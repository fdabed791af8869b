package com.dallatro.visualrecognition.tracking;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CacheCleaner
{
    /**
     * Deletes the internal files directory itself, and also the external files directory when
     * storage is mounted.
     */
    public static void clearAllCache(Context context)
    {
        if (context.getFilesDir().getAbsolutePath() != null) {
            deleteRecursive(new File(context.getFilesDir().getAbsolutePath()));
        }
        if (Environment.getExternalStorageState().equals("mounted"))
        {
            Log.i("CleanMessageUtil", "zlm add clearAllCache..1..");
            deleteRecursive(new File(context.getExternalFilesDir("").getAbsolutePath()));
        }
    }

    // Deletes the file or directory tree, sparing any "update.apk" entries
    private static boolean deleteRecursive(File f)
    {
        // Children go first so the directory is empty by the time it is deleted. A child that
        // fails does not stop the walk, but makes the whole call return false.
        boolean ok = true;
        if ((f != null) && (f.isDirectory()))
        {
            String[] children = f.list();
            if (children != null)
            {
                int i = children.length;
                for (int j = 0; j < i; j++)
                {
                    String s = children[j];
                    if (!deleteRecursive(new File(f, s))) {
                        ok = false;
                    }
                }
            }
        }
        if (f == null) {
            return true;
        }
        // A kept entry leaves its parent non-empty, so the parent's delete returns false.
        if (f.getName().contains("update.apk")) {
            return true;
        }
        return f.delete() && ok;
    }
}
