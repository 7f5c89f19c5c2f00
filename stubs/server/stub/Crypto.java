package stub;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the merchant server stand-in (see MerchantServer): the server side of the app's AESUtil,
 * RSAEncrypt and CryptoUtil (AES/ECB/PKCS5Padding with the key string's UTF-8 bytes, 1024-bit
 * RSA/ECB/PKCS1Padding, Base64 without line breaks, MD5 as lower-case hex).
 */
final class Crypto {

    static final String DEFAULT_KEY = "QueueUpDefKey016";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private Crypto() {
    }

    static String aesEncrypt(String text, String key) {
        return Base64.getEncoder().encodeToString(run("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, aesKey(key), utf8(text)));
    }

    static String aesDecrypt(String base64, String key) {
        return new String(run("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, aesKey(key), Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static KeyPair rsaKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, RANDOM);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The PEM form the app's RSAEncrypt.getFullPublicKey makes. */
    static String pem(PublicKey key) {
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.getEncoder().encodeToString(key.getEncoded()) + "\n-----END PUBLIC KEY-----";
    }

    static PublicKey publicKey(String pem) {
        String pure = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replaceAll("\\s", "");
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pure)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("bad public key", e);
        }
    }

    static String rsaEncrypt(String text, Key publicKey) {
        return Base64.getEncoder().encodeToString(run("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, publicKey, utf8(text)));
    }

    static String rsaDecrypt(String base64, Key privateKey) {
        return new String(run("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, privateKey, Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(utf8(text))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A random key of 16 letters and digits, as the app's temp AES key and app key are. */
    static String randomKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return key.toString();
    }

    static String sixDigits() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static byte[] run(String transformation, int mode, Key key, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(transformation + " failed: " + e.getMessage(), e);
        }
    }

    private static Key aesKey(String key) {
        return new SecretKeySpec(utf8(key), "AES");
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
