/*
 * Acts as a single shared helper that holds an app id, secret, game user id and a parameter map,
 * and launches EntryActivity for the host app. Callers must call init before build_param or
 * gethelpUrl, because both read secret and mutate the shared params map by writing a "sig" entry.
 * getFaqRepayCount builds a signed query URL and hands it to sendUrl, which posts it and counts
 * "reporter" markers in the reply. showCustomerDiaLog reads the static ACTIVITY, so the host must
 * assign it first.
 */
package com.misarel.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.webview.utils.SecretUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GspProxy {
    /**
     * Read without a null check by showCustomerDiaLog.
     */
    public static Activity ACTIVITY;
    private static final GspProxy instance = new GspProxy();
    static final String TAG = GspProxy.class.getName();
    public String gameUserId;
    public String helpUrl;
    public String secret;
    public String appid;
    /**
     * init replaces this default map with the caller's own map, so later signing writes "sig"
     * straight into that caller-owned map.
     */
    public Map<String, String> params = new HashMap<String, String>();

    public static GspProxy getInstance() {
        Log.i(TAG, "Get Instance-----");
        return instance;
    }

    public void setExtraParams(Map<String, Object> params) {
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity,
                EntryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Stores references as given; a null params makes build_param and gethelpUrl throw on their
     * first map access.
     */
    public void init(String appid, String secret, String gameUserId, Map<String, String> params) {
        this.appid = appid;
        this.secret = secret;
        this.gameUserId = gameUserId;
        this.params = params;
    }

    public void showCustomerDiaLog() {
        final Activity activity = GspProxy.ACTIVITY;
        Log.i(TAG, "showCustomerDiaLog Enter.");
        // The launch is posted to the UI thread and runs only when HEJiraParams reports a
        // non-empty uid.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GspCustomerSupportAgent showJiraFeedbackMainActivity.");
                String uid = HEJiraParams.getInstace().getUid();
                if (uid != null && !uid.equals("")) {
                    Intent intent = new Intent(activity,
                            EntryActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns the number of replies, one for each "reporter" in the answer, or 0 when the request
     * fails.
     */
    public int getFaqRepayCount(String uid, String pingTime, String gspHost) {

        String mt = GspMetaInfo.getInstance().getAndroidId();
        // The sign is an MD5 of app id 1002, a fixed salt, the Android id, uid and pingTime
        // concatenated in that order. The same values go into the query unencoded, so the server
        // must see identical strings.
        String faqRepayUrl = gspHost
                + "?app=" + 1002
                + "&udid=" + mt
                + "&uid=" + uid
                + "&updateAfter=" + pingTime
                + "&sign=" + SecretUtils.getMD5Str("" + 1002
                + "YOUR_SIGN_SALT"
                + mt
                + "" + uid
                + pingTime);
        return sendUrl(faqRepayUrl);

    }
    /**
     * Sends a POST with no body, so all data travels in the URL query. Any failure, non-200 status
     * or reply without the marker yields 0.
     */
    public int sendUrl(String url) {
        // A fresh client is made per call; the finally block shuts its connection manager down on
        // every path.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // The decoded URL is only used in the failure log messages.
            url = URLDecoder.decode(url, "UTF-8");
            if (response.getStatusLine().getStatusCode() == 200) {
                try {
                    String responseData = EntityUtils.toString(response.getEntity());
                    if (responseData.indexOf("reporter") == -1) {
                        return 0;
                    }
                    // The count is one less than the number of pieces, e.g. "areporterbreporterc"
                    // gives 3 pieces and returns 2. String.split drops trailing empty pieces, so
                    // "areporter" gives ["a"] and returns 0.
                    String[] repyCountArr = responseData.split("reporter");
                        int faqCount = repyCountArr.length - 1;
                    return faqCount;
                } catch (Exception e) {
                    Log.i(TAG, "post请求提交失败:" + url, e);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "post请求提交失败:" + url, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return 0;
    }

    /**
     * Missing keys become "" so the signature string in gethelpUrl never contains "null".
     */
    private String getParamValue(String key) {
        String value = params.get(key);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Joins entries as key=value with the separator only between them, so an empty map yields "".
     * Order follows the map's iteration order.
     */
    private String implode(String separator, Map<String, String> map) {
        StringBuilder str = new StringBuilder();
        boolean flag = true;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (flag) {
                flag = false;
            } else {
                str.append(separator);
            }

            str.append(entry.getKey() + "=" + entry.getValue());
        }
        return str.toString();
    }

    public String build_param() {
        // The old signature is dropped first so it is not fed into the new one.
        params.remove("sig");
        String fc_sign = SecretUtils.encryptParam(params, secret);
        // The fresh sig is then encoded and emitted along with the other parameters.
        params.put("sig", fc_sign);
        Log.i(TAG, "fc_sign: " + fc_sign);
        Map<String, String> map = new HashMap<String, String>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (params.get(key) == null) {
                value = "";
            }
            // Form-encodes each value, e.g. a space becomes "+"; null values were first turned
            // into "".
            String value2 = URLEncoder.encode(value);
            map.put(key, value2);
            System.out.println("key: " + key + " value: " + value);
        }

        return implode("&", map);
    }

    /**
     * Concatenates appid, a fixed list of parameter values, the literal "client", gameUserId and
     * finally secret, with no separators. It stores the MD5 of that string as params["sig"] and
     * returns the helpUrl field.
     */
    public String gethelpUrl() {
        String sig = appid + getParamValue("ct") + getParamValue("ext")
                + getParamValue("gold") + getParamValue("lang")
                + getParamValue("level") + getParamValue("lt") + getParamValue("mac")
                + getParamValue("model") + getParamValue("name") + getParamValue("network")
                + getParamValue("os") + getParamValue("osver") + getParamValue("pf")
                + getParamValue("pt") + getParamValue("roleavatar") + getParamValue("roleid")
                + getParamValue("rolesid") + getParamValue("silver")
                + "client" + getParamValue("ts") + getParamValue("udid") + gameUserId + getParamValue("uver")
                + getParamValue("ver") + getParamValue("vip") + secret;
        sig = SecretUtils.getMD5Str(sig);
        params.put("sig", sig);

        return helpUrl;
    }

    public void setGameUserId(String gameUserId) {

    }
}
