/*
 * Callbacks from FileUtils deletion: onStart and onFinish bracket each file, and onDirStart and
 * onDirFinish bracket each directory with totals beneath it.
 */
package com.zalsario.athu200af.athu200ab;

import java.io.File;

public interface DeleteListener
{
    public void onStart(File file);

    public void onFinish(File file, boolean result);

    public void onDirStart(File dir);

    public void onDirFinish(File dir, boolean result, int filesCount,
                            int dirsCount);
}
