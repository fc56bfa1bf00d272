/*
 * A null-or-empty test plus helpers for UTF-8 text files. saveTextFile creates the folder before
 * writing. readTextFile treats any failure as empty text, so a caller cannot tell a missing file
 * from an empty one.
 */
package com.drarotro.gamesdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The file's text, or "" when it is missing or unreadable.
     */
    public static String readTextFile(String dir, String name) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop reads until the buffer is
            // full or the stream ends, because a single read may return fewer bytes than asked
            // for.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveTextFile(String dir, String name, String text) {
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
