/*
 * Utility checks for File objects, opens readable regular files as streams and measures stream or
 * file size. openInputStream and getStreamSize(File) return null or 0 instead of throwing, so a
 * missing, unreadable or non-regular file gives a size of 0. getStreamSize closes the stream it
 * measures unless the caller passes false.
 */
package com.zalsario.athu200am.athu200ac;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class StreamUtils {
    public static boolean exists(File file) {
        if (file == null) return false;
        return file.exists();
    }

    public static boolean isRegularFile(File file) {
        if (!exists(file)) return false;
        return file.isFile();
    }

    /**
     * Returns null for a null, missing, non-regular or unreadable file, and also when opening
     * fails; the caller must close the returned stream.
     */
    public static InputStream openInputStream(File file) {
        if (!StreamUtils.isRegularFile(file)) return null;
        if (!file.canRead()) return null;
        try {
            return new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getStreamSize(InputStream inputStream) {
        return getStreamSize(inputStream, true);
    }

    /**
     * With ifCloseStream false the caller keeps ownership and must close the stream. With true,
     * the finally block closes it even when measuring throws and 0 is returned.
     */
    public static long getStreamSize(InputStream inputStream, boolean ifCloseStream) {
        if (inputStream == null) return 0;
        long size = 0;
        try {
            // For a FileInputStream the channel gives the whole file length, so a 4096-byte file
            // reports 4096.
            if (inputStream instanceof FileInputStream) {
                size = ((FileInputStream) inputStream).getChannel().size();
            }
            // Fall back to the readable byte count when the channel size is unknown
            if (size <= 0) {
                size = inputStream.available();
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (ifCloseStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return size;
    }

    /**
     * The stream opened here is always closed by the one-argument overload; a null stream from
     * openInputStream gives 0.
     */
    public static long getStreamSize(File file) {
        try {
            InputStream inputStream = openInputStream(file);
            return getStreamSize(inputStream);
        } catch (Exception e) {
            return 0;
        }
    }
}
