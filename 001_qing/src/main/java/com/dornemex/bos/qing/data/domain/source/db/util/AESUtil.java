/*
 * Encrypts or decrypts a string with AES under the installation key. Any mode other than 1
 * decrypts. A cipher or key failure is rethrown unchecked. Malformed Base64 input or null text
 * also fails unchecked.
 */
package com.dornemex.bos.qing.data.domain.source.db.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.dornemex.bos.qing.util.InstallKeys;

/**
 * AES with this installation's key (InstallKeys "aes") for stored secrets: mode 1 encrypts text
 * to Base64, mode 2 decrypts that back to the text.
 */
public class AESUtil {

    private AESUtil() {
    }

    public static String aesByString(String text, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The installation key is stored Base64-encoded. Its decoded length must be a valid
            // AES key size, or init fails.
            SecretKeySpec key = new SecretKeySpec(Base64.getDecoder().decode(InstallKeys.get("aes")), "AES");
            if (mode == 1) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
