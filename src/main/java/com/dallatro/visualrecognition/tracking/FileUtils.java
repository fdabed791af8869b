package com.dallatro.visualrecognition.tracking;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Whole-file text reads and writes, and deletion.
 */
public class FileUtils {

    /**
     * @return true if the path is an existing file and was deleted
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    /**
     * @return the file's text, or null if it can't be read
     */
    public static String readText(String filePath) {
        try {
            return new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the file's content, making its folders first. Failures are ignored.
     */
    public static void writeText(String filePath, String text) {
        File file = new File(filePath);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
