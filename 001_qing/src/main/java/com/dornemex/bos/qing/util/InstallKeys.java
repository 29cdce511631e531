package com.dornemex.bos.qing.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.KeyGenerator;

/**
 * This installation's own keys, Base64, kept in the key file that the setting qing.keys.file names
 * (default qing-data/keys.properties) and made at random when that file is first needed: "aes",
 * the key of stored secrets, and "rsa.public" (X.509) with "rsa.private" (PKCS#8), the pair a
 * client encrypts a sender password with.
 */
public class InstallKeys {

    private static Properties keys;

    private InstallKeys() {
    }

    public static synchronized String get(String name) {
        if (keys == null) {
            keys = load(new File(System.getProperty("qing.keys.file", "qing-data/keys.properties")));
        }
        return keys.getProperty(name);
    }

    private static Properties load(File file) {
        Properties loaded = new Properties();
        try {
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    loaded.load(in);
                } finally {
                    in.close();
                }
                return loaded;
            }
            KeyGenerator aes = KeyGenerator.getInstance("AES");
            aes.init(128);
            loaded.setProperty("aes", Base64.getEncoder().encodeToString(aes.generateKey().getEncoded()));
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(2048);
            KeyPair pair = rsa.generateKeyPair();
            loaded.setProperty("rsa.public", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
            loaded.setProperty("rsa.private", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
            file.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                loaded.store(out, "this installation's keys");
            } finally {
                out.close();
            }
            return loaded;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
