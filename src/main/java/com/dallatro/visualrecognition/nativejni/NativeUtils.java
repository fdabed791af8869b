/*
 * Recursively copies a folder of the app's assets to a folder on disk, file by file through an 8
 * KB buffer, and stops at the first failure.
 */
package com.dallatro.visualrecognition.nativejni;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeUtils {

    /**
     * Copies the asset folder assetDir (and its sub folders) to the folder destPath, creating it; false when the
     * asset folder is empty or missing, or a copy fails.
     */
    public static boolean copyDirectoryFromAssets(Context context, String assetDir, String destPath) {
        try {
            AssetManager assets = context.getAssets();
            // AssetManager.list gives the entries of an asset folder and an empty array for a
            // plain file. The loop below uses the same test to tell sub folders from files.
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                return false;
            }
            // The mkdirs result is not checked. An existing folder is fine, and a folder that
            // can't be made shows up as a failed open below, which is caught as an exception.
            new File(destPath).mkdirs();
            for (String name : names) {
                String child = assetDir + "/" + name;
                String[] sub = assets.list(child);
                if (sub != null && sub.length > 0) {
                    // A failure in a sub folder stops the whole copy; files already copied stay on
                    // disk.
                    if (!copyDirectoryFromAssets(context, child, destPath + "/" + name)) {
                        return false;
                    }
                    continue;
                }
                try (InputStream in = assets.open(child); OutputStream out = new FileOutputStream(new File(destPath, name))) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("NativeUtils", "copyDirectoryFromAssets " + assetDir, e);
            return false;
        }
    }
}
