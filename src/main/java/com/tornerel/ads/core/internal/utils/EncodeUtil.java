/*
 * Gzips text in one static call that keeps no state.
 */
package com.tornerel.ads.core.internal.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class EncodeUtil {

    /** The text in that charset, gzipped; null where it can't be. */
    public static byte[] gzip(String text, String charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                // The try-with-resources closes the gzip stream before toByteArray, which writes
                // the gzip trailer; an unknown charset name throws and gives null.
                gzip.write(text.getBytes(charset));
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
