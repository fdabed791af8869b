/*
 * Null-tolerant static helpers for reading, writing, creating and deleting files and directories,
 * reporting problems as null or false results with printed stack traces instead of thrown
 * exceptions. Writes go through openOutputStream, which creates the file first, and reads go
 * through openInputStream and readStream, which closes the stream it is given. Deletion recurses
 * from delete through deleteDir and deleteFiles, which call each other per subdirectory,
 * optionally summing counts into caller-supplied AtomicIntegers and notifying a DeleteListener. A
 * static initializer also fills three MediaStore column-name arrays at class load, choosing
 * columns by the device's API level.
 */
package com.zalsario.athu200af;

import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalsario.athu200af.athu200ab.DeleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUtils
{
    /**
     * Column-name arrays are built once by the static initializer; each comes from its own fresh
     * list, so the media and image additions never leak into the base set.
     */
    private static String[] mediaColumns;
    private static String[] baseColumns;
    private static String[] imageColumns;

    /**
     * Runs once when the class loads; the three builders are independent of each other, so their
     * order does not change the results.
     */
    static
    {
        initBaseColumns();
        initImageColumns();
        initMediaColumns();
    }

    /**
     * Creates a missing file first so the stream opens on an existing path; a directory or a
     * failed creation yields null, and an open failure is printed and also yields null.
     */
    public static OutputStream openOutputStream(File file, boolean append)
    {
        if(!exists(file))
            createFile(file);
        if(!isFile(file))
            return null;
        OutputStream ret = null;
        try
        {
            ret = new FileOutputStream(file, append);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        return ret;
    }

    public static File toFile(String path)
    {
        if(TextUtils.isEmpty(path))
            return null;
        return new File(path);
    }

    /**
     * Returns null for a missing path, a directory or an unreadable file before any open is tried;
     * an open failure is printed and yields null.
     */
    public static InputStream openInputStream(File file)
    {
        if(!isFile(file))
            return null;
        if(!file.canRead())
            return null;
        InputStream ret = null;
        try
        {
            ret = new FileInputStream(file);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        return ret;
    }
    
    

    /**
     * Extends the base list with ORIENTATION from API level Q on, plus WIDTH and HEIGHT, giving 9
     * names below Q and 12 from Q on.
     */
    private static List<String> getMediaColumns()
    {
        List<String> ret = getBaseColumns();
        if(ret == null)
            return null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ret.add(MediaStore.MediaColumns.ORIENTATION);
        ret.add(MediaStore.MediaColumns.WIDTH);
        ret.add(MediaStore.MediaColumns.HEIGHT);
        return ret;
    }

    private static void initBaseColumns()
    {
        List<String> temp = getBaseColumns();
        if(temp == null)
            return;
        baseColumns = new String[temp.size()];
        temp.toArray(baseColumns);
    }

    /**
     * Builds a new list on each call: 7 columns below Q, including DATA, and 9 from Q on, where
     * DATA is replaced by RELATIVE_PATH, DATE_TAKEN and OWNER_PACKAGE_NAME.
     */
    private static List<String> getBaseColumns()
    {
        List<String> ret = new ArrayList<String>();
        ret.add(MediaStore.MediaColumns._ID);
        ret.add(MediaStore.MediaColumns.DISPLAY_NAME);
        ret.add(MediaStore.MediaColumns.MIME_TYPE);
        ret.add(MediaStore.MediaColumns.SIZE);
        ret.add(MediaStore.MediaColumns.DATE_ADDED);
        ret.add(MediaStore.MediaColumns.DATE_MODIFIED);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            ret.add(MediaStore.MediaColumns.DATA);
        else
        {
            ret.add(MediaStore.MediaColumns.RELATIVE_PATH);
            ret.add(MediaStore.MediaColumns.DATE_TAKEN);
            ret.add(MediaStore.MediaColumns.OWNER_PACKAGE_NAME);
        }
        return ret;
    }

    private static void initImageColumns()
    {
        List<String> temp = getImageColumns();
        if(temp == null)
            return;
        imageColumns = new String[temp.size()];
        temp.toArray(imageColumns);
    }
    /**
     * Same shape as getMediaColumns, but takes the constants from Images.ImageColumns.
     */
    private static List<String> getImageColumns()
    {
        List<String> ret = getBaseColumns();
        if(ret == null)
            return null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ret.add(MediaStore.Images.ImageColumns.ORIENTATION);
        ret.add(MediaStore.Images.ImageColumns.WIDTH);
        ret.add(MediaStore.Images.ImageColumns.HEIGHT);
        return ret;
    }

    public static boolean exists(File file)
    {
        if (file == null)
            return false;
        return file.exists();
    }
    public static boolean isFile(File file)
    {
        if (!exists(file))
            return false;
        return file.isFile();
    }

    public static boolean isDirectory(File file){
        if (!exists(file))
            return false;
        return file.isDirectory();
    }
    /**
     * openInputStream can still return null for an unreadable file, and readStream turns that into
     * a null result.
     */
    public static byte[] readBytes(File file)
    {
        if(!isFile(file))
            return null;
        return FileUtils.readStream(openInputStream(file));
    }

    private static void initMediaColumns()
    {
        List<String> temp = getMediaColumns();
        if(temp == null)
            return;
        mediaColumns = new String[temp.size()];
        temp.toArray(mediaColumns);
    }
    
    /**
     * Any existing path counts as success, even a regular file; otherwise the result is whether
     * File.mkdirs created the whole chain.
     */
    public static boolean mkdirs(File file)
    {
        if (file == null)
            return false;
        if (exists(file))
            return true;
        return file.mkdirs();
    }

    // Returns null unless all available bytes were read; the stream is always closed.
    public static byte[] readStream(InputStream stream)
    {
        if(stream == null)
            return null;
        byte[] ret = null;
        try
        {
            // available() is only an estimate of the bytes readable without blocking, and a single
            // read must fill the buffer; for example, with available 10, a read returning 10 gives
            // the buffer and a read returning 6 gives null.
            int size = stream.available();
            byte[] buf = new byte[size];
            int read = -1;
            // For an empty stream the size is 0, and a read into a zero-length buffer returns 0,
            // so an empty array comes back rather than null.
            if ((read = stream.read(buf)) == size)
                ret = buf;
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        finally
        {
            // The stream is closed on every path, including a failed read, so callers cannot reuse
            // it afterwards.
            try
            {
                stream.close();
            }
            catch(Exception error)
            {
                error.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A missing path already counts as deleted; regular files go to deleteFile and anything else
     * goes to the recursive deleteDir.
     */
    public static boolean delete(File file)
    {
        if(!exists(file))
            return true;
        if (file.isFile())
            return deleteFile(file);
        return deleteDir(file);
    }
    /**
     * 删除文件，可以删除单个文件，也可以删除文件夹
     *
     * @param sPath 被删除文件或者文件夹的路径
     */
    public static boolean delete(String sPath)
    {
        // An empty path becomes a null File, which delete treats as missing, so the result is
        // true.
        return delete(toFile(sPath));
    }

    /**
     * A null file returns false without notifying the listener; otherwise onStart and onFinish
     * bracket the plain delete, and onFinish receives its result.
     */
    public static boolean deleteFile(File sPath,DeleteListener listener)
    {
        if(sPath == null)
            return false;
        if(listener != null)
            listener.onStart(sPath);
        boolean flag = deleteFile(sPath);
        if(listener != null)
            listener.onFinish(sPath, flag);
        return flag;
    }

    /**
     * Recursive delete with no counting and no listener.
     */
    public static boolean deleteDir(File file)
    {
        return deleteDir(file, null, null, null);
    }

    /**
     * A missing file counts as deleted; a directory is refused with false rather than removed.
     */
    public static boolean deleteFile(File file)
    {
        if(!exists(file))
            return true;
        if(!isFile(file))
            return false;
        return file.delete();
    }

    /**
     * Deletes the contents first and then the directory itself, but only when every child was
     * removed; fileCount and dirCount gain the numbers of files and subdirectories removed beneath
     * dir, not counting dir itself.
     */
    public static boolean deleteDir(File dir, AtomicInteger fileCount, AtomicInteger dirCount,
                                    DeleteListener listener)
    {
        if(dir == null || !isDirectory(dir))
            return false;
        if(listener != null)
            listener.onDirStart(dir);
        // Fresh child counters keep this directory's totals separate, so onDirFinish can report
        // them and the caller's counters get them in one addition; with no listener and no caller
        // counters, counting is skipped.
        AtomicInteger childFileCount = null;
        AtomicInteger childDirCount = null;
        if(listener != null || fileCount != null || dirCount != null)
        {
            childFileCount = new AtomicInteger(0);
            childDirCount = new AtomicInteger(0);
        }

        // listFiles returns null when the directory cannot be listed, and deleteFiles treats that
        // as empty, so the directory delete is still attempted.
        boolean ret = deleteFiles(dir.listFiles(), childFileCount,
                childDirCount, listener);
        if(ret)
            ret = dir.delete();

        // Example: A holds f1, f2 and subdirectory B with f3; B's call reports 1 file and 0 dirs,
        // A's deleteFiles adds that 1 and counts B itself, so A reports 3 files and 1 dir. Totals
        // are added even when the directory delete failed.
        int deleteFileCount = childFileCount != null ? childFileCount.get() :
                0;
        int deleteDirCount = childFileCount != null ? childDirCount.get() : 0;
        if(fileCount != null)
            fileCount.set(fileCount.get() + deleteFileCount);
        if(dirCount != null)
            dirCount.set(dirCount.get() + deleteDirCount);
        if(listener != null)
            listener.onDirFinish(dir, ret, deleteFileCount, deleteDirCount);
        return ret;
    }

    /**
     * Keeps going after a failure so as much as possible is removed, and returns true only if
     * every non-null entry was deleted; a null or empty array gives true.
     */
    public static boolean deleteFiles(File[] files, AtomicInteger fileCount, AtomicInteger dirCount,
                                      DeleteListener listener)
    {
        if(files == null || files.length == 0)
            return true;
        boolean ret = true;
        for(File file : files)
        {
            if(file == null)
                continue;
            boolean flag = false;
            if(file.isDirectory())
            {
                flag = deleteDir(file, fileCount, dirCount, listener);
                // The subdirectory itself is counted here, by its parent, after its own contents
                // were counted inside deleteDir.
                if(flag && dirCount != null)
                    dirCount.incrementAndGet();
            }
            else
            {
                flag = deleteFile(file, listener);
                if(flag && fileCount != null)
                    fileCount.incrementAndGet();
            }
            if(!flag)
                ret = false;
        }
        return ret;
    }

    /**
     * Returns false for a null file or for a null or empty array, so an empty file is never
     * written; a missing parent directory is created first.
     */
    public static boolean writeBytes(File file, byte[] bytes, int start, int end, boolean append)
    {
        if(file == null || bytes == null || bytes.length == 0)
            return false;

        File dir = file.getParentFile();
        if(!exists(dir))
            mkdirs(dir);

        if(!append)
            deleteFile(file);

        OutputStream out = openOutputStream(file, append);
        if(out == null)
            return false;

        // start is clamped at 0, and end is set to the array length when it is negative or too
        // large; for example, length 10, start -3 and end 20 writes bytes 0 to 9, and end -1 means
        // through the end.
        if(start < 0)
            start = 0;

        int bytesLen = bytes.length;

        if(end < 0 || end > bytesLen)
            end = bytesLen;

        boolean ret = false;
        try
        {
            // If start is greater than end, the length is negative and write throws; the catch
            // turns that into false, and the stream is still closed.
            out.write(bytes, start, end - start);
            out.flush();
            ret = true;
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        finally
        {
            try
            {
                out.close();
            }
            catch (Exception error2)
            {
                // close failures are ignored
            }
        }
        return ret;

    }

    public static boolean writeBytes(File file, byte[] bytes, int start, int end)
    {
        return writeBytes(file, bytes, start, end, false);
    }

    /**
     * Writes the whole array, replacing any existing file.
     */
    public static boolean writeBytes(File file, byte[] bytes)
    {
        return writeBytes(file, bytes, 0, -1);
    }

    public static boolean writeBytes(String filePath, byte[] bytes, int start,
                                     int end, boolean append)
    {
        return writeBytes(toFile(filePath), bytes, start, end, append);
    }

    public static boolean writeBytes(String filePath, byte[] bytes, int start,
                                     int end)
    {
        return writeBytes(filePath, bytes, start, end, false);
    }

    public static boolean writeBytes(String filePath, byte[] bytes)
    {
        return writeBytes(filePath, bytes, 0, -1);
    }

    public static boolean writeBytes(File parentDir, String name, byte[] bytes, int start,
                                     int end, boolean append)
    {
        // A null parent or an empty name is rejected before any File is built.
        if(parentDir == null || TextUtils.isEmpty(name))
            return false;
        return writeBytes(new File(parentDir, name), bytes, start, end, append);
    }

    public static boolean writeBytes(File parentDir, String name, byte[] bytes, int start,
                                     int end)
    {
        return writeBytes(parentDir, name, bytes, start, end, false);
    }

    public static boolean writeBytes(File parentDir, String name, byte[] bytes)
    {
        return writeBytes(parentDir, name, bytes, 0, -1);
    }

    /**
     * Any existing path, file or directory, counts as success; if createNewFile throws, for
     * example because the parent directory is missing, the exception is printed and false is
     * returned.
     */
    public static boolean createFile(File file)
    {
        if (file == null)
            return false;
        try
        {
            if (exists(file))
                return true;
            return file.createNewFile();
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        return false;
    }
}
