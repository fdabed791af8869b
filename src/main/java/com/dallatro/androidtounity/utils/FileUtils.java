/*
 * Reads and writes whole files as UTF-8 text; an IOException is printed and turned into a null or
 * false result instead of being thrown.
 */
package com.dallatro.androidtounity.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Sized from the length at opening, so bytes appended later are not read.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // read can return fewer bytes than asked, so it loops; a file that shrank ends early
            // and only the n bytes read are decoded.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the file with the text (UTF-8), creating its folders. Returns false on failure.
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // mkdirs' result is ignored; a folder that can't be made makes the open throw, giving
        // false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
