/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, exchanging ciphertext as
 * Base64 text. The one-argument encrypt uses the built-in key. Keys are taken as their UTF-8
 * bytes, so they must encode to 16, 24 or 32 bytes; any other length makes init throw, and the
 * method returns null.
 */
package com.welletra.queueup.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the UTF-8 bytes of a 16-character key; Base64 (NO_WRAP) ciphertext.
 * Failures are printed and give null.
 */
public class AESUtil {
    /**
     * 16 ASCII characters, which gives a 128-bit key.
     */
    private static final String DEFAULT_KEY = "QueueUpDefKey016";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String getDefaultKey() {
        return DEFAULT_KEY;
    }

    public static String encrypt(String text) {
        return encrypt(text, DEFAULT_KEY);
    }

    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // NO_WRAP keeps the Base64 on one line with no line breaks, and decrypt expects the
            // same flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // Invalid Base64, or decoded bytes whose length is not a multiple of 16, makes the
            // decoder or doFinal throw, and the method returns null.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
