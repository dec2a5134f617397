/*
 * Encrypts and decrypts byte arrays with a Tink AES128_GCM AEAD whose key is generated in memory
 * and kept only in the static aead field. init registers the AEAD types and builds that primitive,
 * while encrypt and decrypt build one on first use if it is still null; ciphertext only decrypts
 * under the same primitive.
 */
package com.misarel.hei.android.utils;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;

import java.security.GeneralSecurityException;

/**
 * Tink Encrypt Util
 *
 */
public class TinkUtil {
    /**
     * Shared by all three methods; set on the first init, encrypt or decrypt, and replaced with a
     * new key each time init runs.
     */
    private static Aead aead = null;

    public static void init() {
        try {
            AeadConfig.register();
            KeysetHandle keysetHandle = KeysetHandle.generateNew(KeyTemplates.get("AES128_GCM"));
            aead = keysetHandle.getPrimitive(Aead.class);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    public static byte[] encrypt(byte[] plainText) {
        try {
            if (aead == null) {
                KeysetHandle keysetHandle = KeysetHandle.generateNew(KeyTemplates.get("AES128_GCM"));
                aead = keysetHandle.getPrimitive(Aead.class);
            }
            // Associated data is null; failures return null instead of throwing.
            return aead.encrypt(plainText, null);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(byte[] chiperText) {
        try {
            if (aead == null) {
                KeysetHandle keysetHandle = KeysetHandle.generateNew(KeyTemplates.get("AES128_GCM"));
                aead = keysetHandle.getPrimitive(Aead.class);
            }
            byte[] plainText = aead.decrypt(chiperText, null);
            // Bytes are decoded with the platform default charset.
            return new String(plainText);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
