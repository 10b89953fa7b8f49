/*
 * Hashes text or bytes with MD5 and writes each digest byte as two lowercase hex digits, so every
 * result is 32 characters long.
 */
package com.prirato.base.manager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 as lowercase hex.
 */
public class HashHelper {

    public static String hash(String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure inside the try yields an empty string instead of an exception.
            return "";
        }
    }
}
