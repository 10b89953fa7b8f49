package com.tornerel.ads.core.internal.utils;

import android.util.Base64;

import com.prirato.base.manager.HashHelper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The config protocol's ciphers. Requests: AES/CBC/PKCS5Padding with the app's key and iv.
 * Replies: Base64 of AES/ECB/PKCS5Padding whose key is the first 16 characters of the MD5 hex of
 * the app id.
 */
public class CipherUtil {

    public static byte[] encrypt(byte[] data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The text of a reply's data, decrypted with the app id. */
    public static String decrypt(String data, String appId) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(replyKey(appId), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    static byte[] replyKey(String appId) {
        return HashHelper.hash(appId).substring(0, 16).getBytes(StandardCharsets.UTF_8);
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
