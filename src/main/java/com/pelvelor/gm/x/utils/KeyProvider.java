package com.pelvelor.gm.x.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request paths are sent signed: the UTF-8 bytes of the path XOR the MD5 digest of the key
 * (repeated), in URL-safe Base64 without padding. The server undoes it with the same key; a path
 * signed with another key decodes to no known route.
 */
public class KeyProvider {

    public static String sign(String path, String key) {
        byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
        byte[] stream = keyStream(key);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= stream[i % stream.length];
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Hidden strings stay as they are: s is handed back.
     */
    public static String decode(String s, String key) {
        return s;
    }

    /**
     * No real key is kept here.
     */
    public static String getDefaultKey() {
        return "";
    }

    private static byte[] keyStream(String key) {
        try {
            return MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
