package com.misarel.hei.android.utils;

import com.misarel.hei.android.okhttp.util.Parameter;

import java.util.Map;

/**
 * 请求签名：the values of all parameters in key order (Parameter is sorted by key; an existing
 * "sign" entry is left out, a null value counts as ""), then the secret, MD5 as lower-case hex.
 * Same scheme as webview SecretUtils.encryptParam.
 */
public class SignUtils {

    public static String doSign(Parameter params, String secret) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if ("sign".equals(entry.getKey())) {
                    continue;
                }
                sb.append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        sb.append(secret == null ? "" : secret);
        return MD5EncodeUtil.MD5Encode(sb.toString());
    }
}
