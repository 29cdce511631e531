/*
 * Provides two static helpers for RSA with PKCS#1 v1.5 padding in ECB mode. One encrypts UTF-8
 * text under a Base64 X.509 public key and returns Base64 ciphertext. The other reverses this with
 * a Base64 PKCS#8 private key. Each call builds a fresh Cipher, and any GeneralSecurityException
 * is rethrown unchecked as IllegalStateException.
 */
package com.dornemex.bos.qing.publish.target.email.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA of sender passwords: the client encrypts with the public key and the server decrypts with
 * the private one; keys and ciphertext are Base64.
 */
public class RSAUtils {

    /**
     * Static helpers only; the class is not meant to be instantiated.
     */
    private RSAUtils() {
    }

    public static String encryptByPublicKey(String text, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            // With PKCS#1 padding a single doFinal caps the plaintext at key size minus 11 bytes,
            // for a 2048-bit key 245 bytes of UTF-8; longer text fails.
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptByPrivateKey(String encrypted, String privateKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
