/*
 * Part of the server stand-in for the game's backend (see BackendServer): the client's cipher
 * formats, seen from the server side.
 */
package com.misarel.stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with the key and iv used as their bytes and Base64 text (as the SDK's AESCbcUtil),
 * the DC upload format ([type byte] + AES-CBC of zlib data) and the digests the protocols sign with.
 */
final class ServerCrypto {
    private ServerCrypto() {
    }

    static String encrypt(String text, byte[] key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Accepts the client's Base64 with or without line breaks. */
    static String decrypt(String cipherText, byte[] key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] raw = Base64.getMimeDecoder().decode(cipherText.trim());
        return new String(c.doFinal(raw), StandardCharsets.UTF_8);
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(utf8(s));
    }

    static String md5Hex(String s) throws Exception {
        return hex(md5(s));
    }

    static String sha256Hex(String s) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(utf8(s)));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * A DC batch: first byte the type, then AES-CBC with key = Base64-decoded key text zero-padded
     * to 16 bytes and iv = MD5(iv text), of zlib-deflated JSON.
     */
    static String decryptDcBatch(byte[] body, String base64Key, String ivText) throws Exception {
        byte[] key = Base64.getMimeDecoder().decode(base64Key);
        if (key.length < 16) {
            byte[] padded = new byte[16];
            System.arraycopy(key, 0, padded, 0, key.length);
            key = padded;
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(md5(ivText)));
        byte[] plain = c.doFinal(body, 1, body.length - 1);
        Inflater inflater = new Inflater();
        inflater.setInput(plain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
