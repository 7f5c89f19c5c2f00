/*
 * Generates RSA key pairs and encrypts or decrypts short strings, moving keys between bare Base64
 * and a form wrapped in BEGIN/END PUBLIC KEY lines. Keys from genKeyPair are bare Base64;
 * getFullPublicKey adds the header lines and getPurePublicKey strips them again, and encrypt and
 * decrypt take only the bare form.
 */
package com.welletra.queueup.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA 1024 with RSA/ECB/PKCS1Padding. Keys travel as Base64 DER: X.509 public, PKCS#8 private.
 */
public class RSAEncrypt {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String BEGIN = "-----BEGIN PUBLIC KEY-----";
    private static final String END = "-----END PUBLIC KEY-----";

    /**
     * @return {0: public key, 1: private key}, both Base64
     */
    public static Map<Integer, String> genKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        Map<Integer, String> keyMap = new HashMap<>();
        // NO_WRAP leaves out line breaks, and encrypt and decrypt also decode with NO_WRAP, so
        // these strings can be passed to them unchanged.
        keyMap.put(0, Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
        keyMap.put(1, Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP));
        return keyMap;
    }

    public static String getFullPublicKey(String pureKey) {
        return BEGIN + "\n" + pureKey + "\n" + END;
    }

    public static String getPurePublicKey(String fullKey) {
        // Removing all whitespace also drops the newlines getFullPublicKey inserts, so wrapping
        // and stripping round-trip to the same key.
        return fullKey.replace(BEGIN, "").replace(END, "").replaceAll("\\s", "");
    }

    public static String encrypt(String text, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))));
        // With PKCS1 padding a 1024-bit key accepts at most 128 - 11 = 117 bytes of input, so
        // longer UTF-8 text makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text, String privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP))));
        // Expects Base64 ciphertext as encrypt produces it; the decrypted bytes are read back as
        // UTF-8.
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
