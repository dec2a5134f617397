/*
 * AES/CBC/PKCS5Padding helpers that turn a key and an IV string into ciphertext in several
 * encodings. Keys shorter than 16 bytes are zero-padded by pwdHandler, and the IV string is never
 * used as given: createIV takes the MD5 of its UTF-8 bytes. encrypt and decrypt do the cipher work
 * and return null on any failure. The wrappers add Base64, a "*enc"-prefixed hex form, plain hex,
 * or a leading type byte, and the decrypt wrappers strip the prefix or type byte before
 * deciphering.
 */
package com.misarel.gsp.android.dc.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具类
 *
 */
public class AESUtil {

    public static final String CHARACTER = "UTF-8";
    /* 加密/解密算法名称 */
    private static final String ENCRY_ALGORITHM = "AES";
    /* 加密/解密算法-工作模式-填充模式 */
    private static final String CIPHER_MODE = "AES/CBC/PKCS5Padding";
    private static final Integer IVSize = 16;
    private static final String TAG = "[AESUtil]";
    private static final String Encode = "UTF-8";
    private static final String IV_ = null;
    private static final int PWD_SIZE = 16;

    /**
     * Pads keys shorter than 16 UTF-8 bytes with zero bytes, so "abc" becomes 3 bytes plus 13
     * zeros; longer keys pass unchanged, so a length other than 16, 24 or 32 makes encrypt or
     * decrypt return null, and a null key yields null.
     */
    public static byte[] pwdHandler(String key) throws Exception {
        byte[] raw = null;
        if (key != null) {
            raw = key.getBytes(Encode);
            if (raw.length < PWD_SIZE) {
                byte[] copy = new byte[PWD_SIZE];
                System.arraycopy(raw, 0, copy, 0, raw.length);
                raw = copy;
            }
        }
        return raw;
    }

    /**
     * Same zero padding for a key already in bytes; an empty array becomes sixteen zero bytes.
     */
    public static byte[] pwdHandler(byte[] raw) throws Exception {
        if (raw != null) {
            if (raw.length < PWD_SIZE) {
                byte[] copy = new byte[PWD_SIZE];
                System.arraycopy(raw, 0, copy, 0, raw.length);
                raw = copy;
            }
        }
        return raw;
    }

    public static byte[] md5Bytes(byte[] input) {
        return md5Bytes(input, 0, input.length);
    }

    public static byte[] md5Bytes(byte[] input, int offset, int length) {
        return digest(input, offset, length, "MD5");
    }

    /**
     * A missing algorithm becomes an unchecked InternalError rather than a checked exception, so
     * callers need no try block.
     */
    static byte[] digest(byte[] input, int offset, int length, String algorithm) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalError("not support " + algorithm);
        }
        messageDigest.update(input, offset, length);
        byte[] digestBytes = messageDigest.digest();
        return digestBytes;
    }

    /**
     * MD5 always gives 16 bytes, the AES block size, so an IV string of any length maps to a valid
     * CBC IV, and the same string always gives the same IV; a null string throws
     * NullPointerException, which encrypt and decrypt catch.
     */
    private static IvParameterSpec createIV(String password) {
        try {
            byte[] data = md5Bytes(password.getBytes(AESUtil.CHARACTER));
            return new IvParameterSpec(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     */
    public static byte[] encrypt(byte[] data, byte[] password, String ivParam) {
        byte[] rs = null;
        try {
            // Every exception in this block, including a bad key length or a null IV string, is
            // printed and leaves rs null, so callers must check for null; PKCS5 padding rounds the
            // output up to the next multiple of 16 above the input length, so 20 bytes give 32 and
            // 16 give 32.
            SecretKeySpec skeySpec = new SecretKeySpec(password, ENCRY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            // 初始话
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, createIV(ivParam));
            rs = cipher.doFinal(data);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * 解密
     */
    public static byte[] decrypt(byte[] src, byte[] password, String iv) {
        byte[] rs = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(password, ENCRY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            // A wrong key or IV string usually surfaces here or in doFinal as an exception, which
            // ends in null like every other failure.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, createIV(iv));
            rs = cipher.doFinal(src);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * 加密后Base64编码
     *
     * @param content  要加密的内容
     * @param password 加密秘钥
     * @param iv       加密随机值
     */
    public static byte[] encryptBase64(String content, String password, String iv) {
        byte[] encrptByteValue = null;
        try {
            encrptByteValue = encrypt(content.getBytes(AESUtil.CHARACTER), pwdHandler(password), iv);
            // Base64.DEFAULT wraps lines and ends with a newline; a null from encrypt makes encode
            // throw, which the catch turns into a null result.
            encrptByteValue = Base64.encode(encrptByteValue, Base64.DEFAULT);
            return encrptByteValue;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptHex(String content, String password, String iv) {

        byte[] encrptByteValue = null;
        try {
            encrptByteValue = encrypt(content.getBytes(AESUtil.CHARACTER), pwdHandler(password), iv);
            // The hex form carries the four-character "*enc" prefix that decryptHex strips again.
            String out = byte2hex(encrptByteValue);
            return out;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptHexSdkMess(byte[] data, byte[] password, String iv) {
        byte[] encrptByteValue = null;
        if (data == null) return null;
        // These checks sit outside the try, so a null password or empty IV string throws to the
        // caller while null data returns null; an empty password array is still accepted and
        // padded to zeros.
        if (password == null) throw new RuntimeException("aes encrypt password must not null or '' !");
        if (StringUtils.isNullOrEmpty(iv)) throw new RuntimeException("aes encrypt iv key must not null or '' !");

        try {
            encrptByteValue = encrypt(data, pwdHandler(password), iv);
            // Unlike encryptHex, this hex has no prefix.
            String out = byte2hexSdkMess(encrptByteValue);
            return out;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encryptHexSdkMessBytes(byte[] data, byte[] password, String iv) {
        byte[] encrptByteValue = null;
        if (data == null) return null;
        if (password == null) throw new RuntimeException("aes encrypt password must not null or '' !");
        if (StringUtils.isNullOrEmpty(iv)) throw new RuntimeException("aes encrypt iv key must not null or '' !");
        try {
            // Returns the raw ciphertext, or null when encryption failed.
            encrptByteValue = encrypt(data, pwdHandler(password), iv);
            return encrptByteValue;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptHex(String src, String password, String iv) {
        String desString = null;
        // substring(4) drops the first four characters without checking them, so input shorter
        // than four throws and ends in null.
        try {
            // 跳过 "*enc" 前缀
            byte data[] = hex2byte(src.substring(4));
            // A null from decrypt makes the String constructor throw, which also ends in null.
            byte[] desEnBytes = decrypt(data, pwdHandler(password), iv);
            desString = new String(desEnBytes, CHARACTER);
            return desString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptHex(String src, byte[] password, String iv) {
        String desString = null;
        try {
            // 跳过 "*enc" 前缀
            byte data[] = hex2byte(src.substring(4));
            // Same path as the string-key overload, but the key bytes are padded by the byte
            // overload of pwdHandler.
            byte[] desEnBytes = decrypt(data, pwdHandler(password), iv);
            desString = new String(desEnBytes, CHARACTER);
            return desString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptHexSdkMess(String hexStr, String password, String iv) {
        // Input shorter than one hex byte gives null, but a missing IV or password string throws.
        if (hexStr == null || hexStr.length() < 2) return null;
        if (StringUtils.isNullOrEmpty(iv)) throw new RuntimeException("aes decrypt iv key must not null or '' !");
        if (StringUtils.isNullOrEmpty(password))
            throw new RuntimeException("aes decrypt password must not null or '' !");

        String desString = null;
        try {
            byte data[] = hex2byte(hexStr);
            // 去掉首字节类型标记
            byte[] bytes = new byte[data.length - 1];
            // A single-byte input leaves an empty array, which decrypt cannot decipher, so the
            // result is null.
            System.arraycopy(data, 1, bytes, 0, bytes.length);
            // Here the password is a UTF-8 string padded by pwdHandler, not a Base64-decoded key
            // as in the four-argument encrypt.
            byte[] desEnBytes = decrypt(bytes, pwdHandler(password), iv);
            desString = new String(desEnBytes, CHARACTER);
            return desString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);

        String temp;
        for (int i = 0; i < b.length; ++i) {
            // Masking with 255 stops sign extension, so byte -1 gives "ff" rather than "ffffffff";
            // single digits get a leading zero, so 10 gives "0a".
            temp = Integer.toHexString(b[i] & 255);
            if (temp.length() == 1) {
                sb.append("0");
            }

            sb.append(temp);
        }

        return "*enc" + sb.toString();
    }

    public static String byte2hexSdkMess(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);

        String temp;
        for (int i = 0; i < b.length; ++i) {
            // Same lower-case two-digit encoding as byte2hex, without the prefix.
            temp = Integer.toHexString(b[i] & 255);
            if (temp.length() == 1) {
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    public static byte[] hex2byte(String hexStr) {
        // Inputs under two characters give an empty array; an odd trailing character is dropped,
        // so "abc" gives the single byte 0xab, and a non-hex pair throws NumberFormatException to
        // the caller.
        if (hexStr == null || hexStr.length() < 2) return new byte[0];
        hexStr = hexStr.toLowerCase();
        int dataLen = hexStr.length() / 2;
        byte[] data = new byte[dataLen];
        for (int i = 0; i < dataLen; ++i) {
            String tmp = hexStr.substring(i * 2, i * 2 + 2);
            Integer t = Integer.parseInt(tmp, 16);
            data[i] = (byte) (t & 255);
        }
        return data;
    }

    // 加密结果前加一个类型字节
    public static byte[] encrypt(byte[] input, String base64key, String iv, String typeByte) throws UnsupportedEncodingException {
        // The key is Base64-decoded before use, unlike the string-key methods; if encryption
        // fails, tempEnc is null and the length access throws NullPointerException to the caller.
        byte[] key = Base64.decode(base64key, Base64.DEFAULT);
        byte[] tempEnc = AESUtil.encryptHexSdkMessBytes(input, key, iv);
        byte[] bytes = new byte[tempEnc.length + 1];
        // typeByte must be a decimal number from -128 to 127, or parseByte throws; the output is
        // one byte longer than the ciphertext, so 20 input bytes give 32 ciphertext bytes and 33
        // in all.
        bytes[0] = Byte.parseByte(typeByte);
        System.arraycopy(tempEnc, 0, bytes, 1, tempEnc.length);
        return bytes;
    }


}
