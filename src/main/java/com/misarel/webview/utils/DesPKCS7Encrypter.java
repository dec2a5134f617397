/*
 * Encrypts or decrypts a stream with DES-CBC, using the key and IV fixed at construction. encrypt
 * and decrypt differ only in the cipher mode they pass to run.
 */
package com.misarel.webview.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES in CBC mode with PKCS#7 padding (for DES's 8-byte blocks the same as PKCS#5). Each call
 * reads the whole input stream and writes the whole result.
 */
public class DesPKCS7Encrypter {

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    private final javax.crypto.SecretKey key;
    private final IvParameterSpec iv;

    /**
     * DESKeySpec needs at least 8 key bytes and uses the first 8. The IV must be 8 bytes, or
     * cipher init fails.
     */
    public DesPKCS7Encrypter(byte[] keyBytes, byte[] ivBytes) throws GeneralSecurityException {
        this.key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        this.iv = new IvParameterSpec(ivBytes);
    }

    public void encrypt(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        run(Cipher.ENCRYPT_MODE, in, out);
    }

    public void decrypt(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        run(Cipher.DECRYPT_MODE, in, out);
    }

    private void run(int mode, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        // A fresh Cipher is created for each call, so no cipher state carries over between calls.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            data.write(buffer, 0, len);
        }
        // The whole input is held in memory and processed in one doFinal. On decrypt, bad padding
        // or a length that is not a multiple of 8 throws here before anything is written. out is
        // flushed but not closed.
        out.write(cipher.doFinal(data.toByteArray()));
        out.flush();
    }
}
