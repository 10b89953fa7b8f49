/*
 * Reads and writes whole files as UTF-8 text, logging and swallowing any I/O error so callers get
 * "" or a silent no-op.
 */
package com.tornerel.ads.core.internal.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /** The file's text, or "" where it doesn't exist or can't be read. */
    public static String readString(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeString(String text, File dir, String name, boolean append) {
        // append true adds to the end of the file and false replaces it; the directory must
        // already exist, since a missing one makes the stream fail and nothing is written.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name), append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
