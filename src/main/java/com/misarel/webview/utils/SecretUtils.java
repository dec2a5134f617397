/*
 * Provides MD5 hashing helpers, a symmetric scheme keyed by a passphrase, and a signature for
 * request parameters. encrypt prefixes the data with its 16-byte MD5 digest, then splits the
 * passphrase's MD5 into an 8-byte key and an 8-byte IV for DesPKCS7Encrypter. decrypt derives the
 * same key and IV, decrypts, and strips the 16-byte prefix. The Base64 variants wrap these two
 * methods. encryptParam sorts map keys through the sort helpers, concatenates the values, appends
 * a signing key and returns the MD5 hex string.
 */
package com.misarel.webview.utils;

import android.util.Base64;
import android.util.Log;

import com.misarel.webview.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SecretUtils {
    private static Logger logger = Logger.getLogger("com.misarel.gsp.android.base.crypto.SecretUtils");

    /**
     * Hashes the UTF-8 bytes of str and returns 32 lowercase hex characters; a missing MD5
     * provider is rethrown as a RuntimeException.
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            logger.e(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            logger.e(e.getMessage(), e);
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Integer.toHexString drops leading zeros, so byte 0x0A yields "a" and is padded to
            // "0a", keeping every byte at exactly two characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }

    //获得字符串的md5字节数组
    public static byte[] getMD5Byte(String str) {
        // Returns the raw 16-byte digest; encrypt and decrypt rely on that length when they split
        // it and when they size the prefix.
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {
            logger.e(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            logger.e(e.getMessage(), e);
        }
        byte[] byteArray = messageDigest.digest();
        return byteArray;
    }

    //获得字节数组的md5数值
    public static byte[] getBytesMD5Byte(byte[] bytes) {
        // Hashes the bytes exactly as given, with no charset conversion.
        byte[] byteArray;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();

            messageDigest.update(bytes);

            byteArray = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            logger.e(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        return byteArray;
    }

    /*
     * 拼接数据字节（结果未输出）
     */
    public static void outputByte(byte[] b, String tag) {
        // Values print as signed ints, so 0xFF appears as -1.
        String bs = "";
        for (int i = 0; i < b.length; i++) {
            bs += " ";
            bs += (int) b[i];
        }

    }

    /*
     *加密-返回byte 
     */
    public static byte[] encrypt(String strkey, byte[] data) {

        // Key material is the MD5 of the passphrase, and decrypt must derive it the same way.
        byte[] key = getMD5Byte(strkey);
        outputByte(key, "key");
        //数据md5
        byte[] res_Data_md5 = getMD5Byte(new String(data));
        outputByte(res_Data_md5, "res_Data_md5");
        //数据加上数据md5
        byte[] Data_L = new byte[res_Data_md5.length + data.length];

        // Layout is the 16-byte digest followed by the data, so 5 data bytes give a 21-byte
        // Data_L.
        System.arraycopy(res_Data_md5, 0, Data_L, 0, 16);
        System.arraycopy(data, 0, Data_L, 16, data.length);
        outputByte(Data_L, "Data_L");

        // The first 8 digest bytes become the key and the last 8 become the IV; decrypt splits the
        // digest in the same way.
        byte[] keyBytes = new byte[8];
        System.arraycopy(key, 0, keyBytes, 0, 8);
        byte[] ivBytes = new byte[8];
        System.arraycopy(key, 8, ivBytes, 0, 8);
        outputByte(keyBytes, "keyBytes");
        outputByte(ivBytes, "ivBytes");

        DesPKCS7Encrypter des;
        try {
            des = new DesPKCS7Encrypter(keyBytes, ivBytes);
            ByteArrayInputStream bais = new ByteArrayInputStream(Data_L);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Streams the whole of Data_L through the encrypter into baos.
            des.encrypt(bais, baos);

            outputByte(baos.toByteArray(), "des_res");
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     *加密-返回base64String
     */
    public static String encryptb64(String strkey, byte[] data) {
        byte[] b = encrypt(strkey, data);
        if (b == null)
            return null;
        else {
            // The DEFAULT flag makes Android's Base64 insert line breaks in long output.
            return Base64.encodeToString(b, android.util.Base64.DEFAULT);
        }
    }

    /*
     *解密返回byte 
     */
    public static byte[] decrypt(String strkey, byte[] data) {
        // Must match encrypt's key and IV derivation exactly, or the decrypted bytes will not line
        // up with the prefix layout.
        byte[] key = getMD5Byte(strkey);
        outputByte(key, "key");

        byte[] keyBytes = new byte[8];
        System.arraycopy(key, 0, keyBytes, 0, 8);
        byte[] ivBytes = new byte[8];
        System.arraycopy(key, 8, ivBytes, 0, 8);
        outputByte(keyBytes, "keyBytes");
        outputByte(ivBytes, "ivBytes");


        DesPKCS7Encrypter des;
        try {
            des = new DesPKCS7Encrypter(keyBytes, ivBytes);

            outputByte(data, "data");
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            des.decrypt(bais, baos);

            byte[] xdata = baos.toByteArray();

            outputByte(xdata, "xdata");

            //分离 data 和 data_md5
            byte[] res_Data_md5 = new byte[16];
            byte[] res_Data;
            // Removes the prefix written by encrypt: 21 decrypted bytes leave 5 bytes of data.
            // Fewer than 16 bytes make arraycopy throw, and the catch turns that into null.
            System.arraycopy(xdata, 0, res_Data_md5, 0, 16);
            outputByte(res_Data_md5, "res_Data_md5");
            res_Data = new byte[xdata.length - 16];
            System.arraycopy(xdata, 16, res_Data, 0, xdata.length - 16);
            outputByte(res_Data, "res_Data");

            //计算数据md5（未比对）
            byte[] data_md5 = getBytesMD5Byte(res_Data);
            outputByte(data_md5, "data_key");

            return res_Data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /*
     *解密base64数据返回String
     */
    public static String decryptb64(String strkey, byte[] data) {
        // Base64.decode runs outside decrypt's try block, so malformed input throws instead of
        // returning null. The result is decoded with the platform default charset.
        byte[] b = decrypt(strkey, Base64.decode(data, Base64.DEFAULT));
        if (b == null)
            return null;
        else {
            return new String(b);
        }
    }

    /*
     * 按键排序拼接参数值和密钥，返回md5签名
     */
    public static String encryptParam(Map params, String sign_key) {
        // Keys sort by String.compareTo, which is case-sensitive ("B" comes before "a"). Only the
        // values are joined, with no separators, so {b:"2", a:"1"} with sign_key "k" hashes "12k".
        Set<String> keysSet = sort(params);
        StringBuilder param = new StringBuilder();
        Iterator<String> iterator = keysSet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Values are cast to String, so a non-String value throws ClassCastException.
            String toAppend = (String) params.get(key);
            // A null value adds nothing but keeps its position in the sequence.
            if (params.get(key) == null) {
                toAppend = "";
            }
            param.append(toAppend);
            // Logs every key and value at info level under the tag "s".
            Log.i("s", "params：" + key + "=" + toAppend);
        }
        param.append(sign_key);
        return getMD5Str(param.toString());
    }

    /**
     * Dispatches on runtime type: a Map gives its keys, an array or Collection gives its elements,
     * and anything else, including null, gives an empty set.
     */
    public static Set<String> sort(Object object) {
        if (object instanceof Map) {
            return sortMap((Map) object);
        } else if (object instanceof String[]) {
            return sortStringArray((String[]) object);
        } else if (object instanceof Collection) {
            return sortCollection((Collection) object);
        }
        return new TreeSet<String>();
    }

    @SuppressWarnings("unchecked")
    public static Set sortCollection(Collection collection) {
        // Uses natural String order and drops duplicates, so ["b","a","b"] becomes [a, b]; a null
        // element throws in compare.
        Set keys = new TreeSet(new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        keys.addAll(collection);
        return keys;
    }

    @SuppressWarnings("unchecked")
    public static Set sortStringArray(String array[]) {
        Set keys = new TreeSet(new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // Duplicate array entries collapse into one.
        for (String key : array) {
            keys.add(key);
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    public static Set sortMap(Map map) {
        Set keys = new TreeSet(new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // Map keys must be Strings, or the comparator throws ClassCastException.
        keys.addAll(map.keySet());
        return keys;
    }
}
