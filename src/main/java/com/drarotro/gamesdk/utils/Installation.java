/*
 * Gives each app installation a random UUID string that persists across launches, stored in a file
 * named INSTALLATION in the app's private files directory.
 */
package com.drarotro.gamesdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 唯一标识
 */
public class Installation {
    /**
     * Caches the ID for the process, so after the first successful call the file is no longer
     * read.
     */
    private static String sID = null;

    /**
     * 读取文件内容
     *
     * @param file 文件
     */
    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Bytes are decoded with the platform default charset; UUID text is plain ASCII.
        return new String(bytes);
    }

    /**
     * 写入随机唯一id
     */
    private static void writeRandomUuid(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(UUID.randomUUID().toString().getBytes());
        out.close();
    }

    /**
     * synchronized so concurrent first calls can't each write a different UUID. Any I/O failure is
     * rethrown unchecked with sID still null, so the next call tries again.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    writeRandomUuid(installation);
                }
                sID = readFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
