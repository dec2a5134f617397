/*
 * Uploads one batch of queued events. It takes a bounded batch from a DataQueue, parses each entry
 * as a JSON object and can fill in session and device fields, then deflates and AES-encrypts the
 * JSON array and POSTs it. The URL host may be swapped for an HttpDns answer; the original host is
 * then sent as the Host header, and certificates are checked against the DC server node's host.
 * Only a 204 or 510 reply removes the batch from the queue; any other status throws, so the batch
 * stays queued for a later attempt. A separate Inflater helper decompresses zlib data.
 */
package com.misarel.gsp.android.dc.helper;

import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.utils.AESUtil;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.gsp.android.httpdns.IHttpDns;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataHelper {
    private static final int TIMEOUT = 5000;
    private static final String TAG = "[DataHelper]";

    /**
     * Throws on an empty url and returns quietly on an empty queue. JSON, network and encryption
     * errors propagate, and in each of these cases the queue is left unchanged. dataList keeps
     * queue order, so its last element carries the highest index in the batch.
     */
    public static void respFromPostDeflate(String urlString, DataQueue queue, boolean needBackfill) throws Exception {
        if (TextUtils.isEmpty(urlString)) {
            throw new IOException("Request url is null");
        }

        //封装请求体
        List<DataQueue.Entry> dataList = queue.getSendData();
        if (dataList.size() <= 0) {
            HeLog.d(TAG + "本地数据为空");
            return;
        }
        JSONArray array = new JSONArray();
        for (DataQueue.Entry entry : dataList) {
            JSONObject jsonObject = new JSONObject(entry.data);
            // Backfill happens only when the stored dcsession_id equals the current session UUID;
            // otherwise the event is still sent, just without the added fields.
            if (needBackfill) {
                //进行session的校验
                String sessionId = GspMetaInfo.getInstance().getSessionUuid();
                String localDataSessionId = jsonObject.optString("dcsession_id");
                if (!TextUtils.isEmpty(sessionId) && sessionId.equals(localDataSessionId)) {
                    HeLog.d(TAG + "填充事件ID为： " + jsonObject.optString("event_id"));
                    backfillData(jsonObject);
                } else {
                    HeLog.e(TAG + "事件填充出现异常，sessionId： " + sessionId);
                }
            }
            array.put(jsonObject);
        }
        if (array.length() == 0) {
            HeLog.d(TAG + "Local date null");
            return;
        }

        // HTTP 请求
        URL url = new URL(urlString);
        // The original host is read before any HttpDns rewrite so it can still be sent in the Host
        // header.
        String host = url.getHost();
        URL httpDnsUrl = getHttpDnsUrl(urlString, host);
        if (httpDnsUrl != null) {
            url = httpDnsUrl;
        }

        HttpURLConnection connection;
        // Only the HTTPS branch sets the Host header and the DC node verifier; plain HTTP
        // connections keep the connection's defaults.
        if (url.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            connection = https;
            https.setRequestProperty("Host", host);
            https.setHostnameVerifier(DC_NODE_HOST_VERIFIER);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-type", "application/octet-stream");
        connection.setRequestProperty("gz", "on");
        connection.setRequestProperty("enc", "on");

        StringBuilder builder = new StringBuilder();
        builder.append("Reuqest Url: ").append(url.toString()).append("\n");
        builder.append("Request Body: ").append(array.toString());
        HeLog.d(TAG + "DcHttpRequestLog: " + builder);

        try {
        connection.connect();
        OutputStream out = connection.getOutputStream();
        // The body is the JSON array text, deflated with a zlib wrapper and then encrypted, in
        // that order.
        byte[] compressData = deflate(array.toString());
        byte[] enData = AESUtil.encrypt(compressData, "YOUR_AES_KEY", "sdk_all", "0");

        DataOutputStream printout = new DataOutputStream(out);
        printout.write(enData);
        printout.flush();
        printout.close();

        // Blocks until the server answers or the 5000 ms read timeout expires.
        int responseCode = connection.getResponseCode();
        HeLog.d(TAG + "DcHttpResponseLog: response code : " + responseCode);
        //根据请求的状态码删除本地数据
        if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
            // Deleting by the last entry's index removes every entry up to and including it. For
            // example, if indexes 3 to 22 were sent, those are dropped, while entries pushed
            // during the request have higher indexes and stay.
            queue.delSendData(dataList.get(dataList.size() - 1).index);
        } else if (responseCode == 510) {
            //读取错误内容并记录，同样删除已发送的本地数据
            InputStream errorStream = connection.getErrorStream();
            byte[] bufStr = new byte[1024];
            StringBuffer sBuffer = new StringBuffer();
            int len;
            // Collects the error body in 1024-byte chunks; a null error stream just yields an
            // empty string.
            while (errorStream != null && (len = errorStream.read(bufStr)) != -1) {
                sBuffer.append(new String(bufStr, 0, len, Charset.forName("utf-8")));
            }
            String errorContent = sBuffer.toString();
            if (errorStream != null) errorStream.close();
            HeLog.e(TAG + " 本批次数据存在未备份event_id内容，DP返回内容为：" + errorContent);
            queue.delSendData(dataList.get(dataList.size() - 1).index);
        } else {
            // Throwing here leaves the batch in the queue, so it is sent again on a later call.
            throw new IOException("Response status is " + responseCode + ", not correct !");
        }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns null, meaning the original url is used, when no HttpDns is configured, the lookup is
     * empty, its first answer is "0", or any exception occurs. Only the first match of the host in
     * the url is replaced by the first answer.
     */
    private static URL getHttpDnsUrl(String originUrl, String host) {
        IHttpDns httpDns = BasicEnvironment.getInstance().getHttpDns();
        if (httpDns == null) {
            return null;
        }
        try {
            List newHostList = httpDns.getAddrByName(host);
            HeLog.d(TAG + "HttpDns newHostList = " + newHostList);
            if (!newHostList.isEmpty() && !"0".equals(newHostList.get(0))) {
                String newUrl = originUrl.replaceFirst(host, (String) newHostList.get(0));
                HeLog.d(TAG + "HttpDns originUrl = " + originUrl + ", newUrl = " + newUrl);
                return new URL(newUrl);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null for null or empty input. Otherwise the Deflater output is drained in 512-byte
     * chunks until finished, and end releases its native memory.
     */
    private static byte[] deflate(String input) throws IOException {
        if (input == null || input.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Deflater def = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
        def.setInput(input.getBytes());
        def.finish();

        byte[] buf = new byte[512];
        try {
            while (!def.finished()) {
                int n = def.deflate(buf);
                out.write(buf, 0, n);
            }
            def.end();
        } finally {
            out.close();
        }
        return out.toByteArray();
    }

    /**
     * Inflates zlib data into a buffer that starts at the input length and grows as needed.
     * Returns null if a step produces zero bytes before the stream finishes, as happens with
     * truncated input or input that needs a dictionary, instead of looping forever.
     */
    public static byte[] decompressGzipInflater(byte[] compressedData) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream(compressedData.length);
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(compressedData);
            byte[] buffer = new byte[512];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0) {
                    HeLog.d("inflate decompress error count 0");
                    return null;
                }
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                out.close();
                inflater.end();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Adds fields to the event in place, overwriting any keys already present. curE comes from
     * optString, so it is empty rather than null when event_id is missing, and the equals checks
     * cannot throw. The device block is added only for the five listed event_id values.
     */
    private static void backfillData(JSONObject data) throws Exception {
        String curE = data.optString("event_id");
        GspMetaInfo metaInfo = GspMetaInfo.getInstance();
        //所有事件携带的属性
        data.put("time_zone", metaInfo.getTimeZone() + "");
        data.put("udid", metaInfo.getAndroidId());
        data.put("user_location", metaInfo.getUserLocation());

        // usersession_id is left out entirely when empty rather than sent as an empty string.
        if (!TextUtils.isEmpty(metaInfo.getUsersessionId())) {
            data.put("usersession_id", metaInfo.getUsersessionId());
        }
        data.put("ip", metaInfo.getIp());
        //以下事件额外补充设备信息
        if (curE.equals("app_lifecycle") || curE.equals("game_heartbeat")
                || curE.equals("adv_attr") || curE.equals("testgame_event") || curE.equals("device_auth")) {
            data.put("is_simulator", metaInfo.isSimulator() + "");
            data.put("browser", metaInfo.getBrowser());
            data.put("boot_time", String.valueOf(metaInfo.getBootTimeMillis()));
            data.put("imei", metaInfo.getImei());
            data.put("oaid", metaInfo.getOaid());
            data.put("vaid", metaInfo.getVaid());
            data.put("aaid", metaInfo.getAaid());
            data.put("google_aid", metaInfo.getGaid());
            data.put("android_id", metaInfo.getAndroidId());
            data.put("device_model", metaInfo.getDeviceModel());
            data.put("device_brand", metaInfo.getDeviceBrand());
            data.put("device_cpu", metaInfo.getDeviceCpu());
            data.put("device_pixel", metaInfo.getDevicePixel());
            data.put("screen_size", metaInfo.getScreenSize());
            data.put("os_version", metaInfo.getOsVersion());
            data.put("is_crack", metaInfo.isCrack() + "");
            data.put("network_type", metaInfo.getNetworkType());

            data.put("carrier", metaInfo.getCarrier());
            data.put("lang", metaInfo.getLang());
            data.put("gpu_vendor", metaInfo.getGpuVendor());
            data.put("gpu_renderer", metaInfo.getGpuRenderer());
            data.put("gpu_version", metaInfo.getGpuVersion());
            data.put("device_cpuabi", metaInfo.getCupAbi());
            // These values are formatted with two decimals and a dot separator.
            data.put("device_rom", String.format(Locale.US, "%.2f", metaInfo.getTotalRom()) + "");
            data.put("device_rom_avail", String.format(Locale.US, "%.2f", metaInfo.getAvailRom()) + "");
            data.put("device_ram", String.format(Locale.US, "%.2f", metaInfo.getTotalRam()) + "");
            data.put("device_ram_avail", String.format(Locale.US, "%.2f", metaInfo.getAvailRam()) + "");

        }
    }

    // 请求可能走 HttpDns 的 IP 地址，因此按 DC 服务节点的域名校验证书
    final static HostnameVerifier DC_NODE_HOST_VERIFIER = new HostnameVerifier() {
        // The hostname argument is checked only for emptiness. The certificate is matched by the
        // platform default verifier against the host of the DC server node URL, and any failure to
        // build that URL returns false.
        public boolean verify(String hostname, SSLSession session) {
            if (TextUtils.isEmpty(hostname)) return false;

            try {
                String dcNodeHost = new URL(GspMetaInfo.getInstance().getDcServerNodeUrl()).getHost();
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(dcNodeHost, session);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };

    private final static String[] VERIFY_HOST_NAME_ARRAY = {};
}
