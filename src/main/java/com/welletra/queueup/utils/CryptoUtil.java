/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package com.welletra.queueup.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {
    /**
     * MD5 of the UTF-8 bytes as 32 hex characters.
     */
    public static String Md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking turns a negative byte such as -1 into 255, printed ff; %02x pads, so 10
            // becomes 0a and every byte gives two characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
