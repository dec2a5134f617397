package com.misarel.hei.android.utils;

import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.webview.utils.SecretUtils;

/**
 * 请求签名：the values of all parameters in key order (a null value counts as ""), then the
 * secret, MD5 as lower-case hex (SecretUtils.encryptParam). Callers sign before they add "sign".
 */
public class SignUtils {

    public static String doSign(Parameter params, String secret) {
        return SecretUtils.encryptParam(params, secret);
    }
}
