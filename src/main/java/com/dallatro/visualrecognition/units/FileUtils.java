/*
 * File helpers that accept null and report failure as false or null instead of throwing.
 * writeBytes creates the parent directories, deletes the target unless appending, opens a stream,
 * then writes, flushes and closes it.
 */
package com.dallatro.visualrecognition.units;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileUtils {
	public static File toFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		return new File(filePath);
	}

	/**
	 * Creates the file if it is absent. Returns null when the path is not a regular file, for
	 * example a directory or a file that could not be created, or when opening the stream throws.
	 */
	public static OutputStream openOutput(File saveFile, boolean append) {
		if (!exists(saveFile)) {
			createFileIfAbsent(saveFile);
		}
		if (!isRegularFile(saveFile)) {
			return null;
		}
		try {
			return new FileOutputStream(saveFile, append);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean createFileIfAbsent(File file) {
		if (file == null) {
			return false;
		}
		try {
			if (exists(file)) {
				return true;
			}
			return file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean writeBytes(File saveFile, byte[] data, boolean append) {
		if (data == null || data.length == 0) {
			return false;
		}
		// The parent directories must exist first, because createNewFile fails without them.
		File parentDir = saveFile.getParentFile();
		if (!exists(parentDir)) {
			mkdirsIfAbsent(parentDir);
		}
		if (!append) {
			// deleteFile refuses directories, so a directory target then fails in openOutput and
			// the write returns false.
			deleteFile(saveFile);
		}
		OutputStream oos = openOutput(saveFile, append);
		if (oos == null) {
			return false;
		}
		boolean success = false;
		try {
			oos.write(data);
			oos.flush();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Errors from close are ignored, so success reflects only the write and the flush.
			try {
				oos.close();
			} catch (Exception e) {
			}
		}
		return success;
	}

	public static boolean writeBytes(String saveDirPath, String fileName, byte[] data) {
		return writeBytes(saveDirPath, fileName, data, false);
	}

	public static boolean writeBytes(String saveDirPath, String fileName, byte[] data, boolean append) {
		if (TextUtils.isEmpty(saveDirPath)) {
			return false;
		}
		// Adds a separator only when one is missing: "/data/x" plus "a.bin" gives "/data/x/a.bin".
		saveDirPath = saveDirPath.endsWith(File.separator) ? saveDirPath : saveDirPath + File.separator;
		String path = saveDirPath + fileName;
		return writeBytes(toFile(path), data, append);
	}

	public static boolean mkdirsIfAbsent(File saveDir) {
		if (saveDir == null) {
			return false;
		}
		if (exists(saveDir)) {
			return true;
		}
		return saveDir.mkdirs();
	}

	/**
	 * A file that does not exist counts as already deleted. A directory returns false without
	 * being touched.
	 */
	public static boolean deleteFile(File file) {
		if (!exists(file)) {
			return true;
		}
		if (!isRegularFile(file)) {
			return false;
		}
		return file.delete();
	}

	public static boolean exists(File file) {
		if (file == null) {
			return false;
		}
		return file.exists();
	}

	public static boolean isRegularFile(File file) {
		if (!exists(file)) {
			return false;
		}
		return file.isFile();
	}
}
