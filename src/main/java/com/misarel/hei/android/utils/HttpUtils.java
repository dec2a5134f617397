/*
 * Sends a byte array as a blocking HTTP POST and returns only the response status code, draining
 * and discarding the response body. Connect and read timeouts are both 30 seconds. The connection
 * is disconnected in finally whether the call returns or throws.
 */
package com.misarel.hei.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 HTTP 工具，只在工作线程调用。
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 30 * 1000;

    /**
     * POST 原始字节（application/octet-stream），返回 HTTP 状态码
     */
    public static int byteFromPost(String url, byte[] data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends the body without buffering it and sets Content-Length
            // to data.length. Writing a different number of bytes makes the request fail.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
            // getResponseCode waits for the server's reply. Network errors and timeouts here
            // propagate to the caller as IOException.
            int status = connection.getResponseCode();
            HeLog.d("[HttpUtils] byteFromPost " + url + " status: " + status);
            // The body is read and dropped so the connection can be reused.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can return null for an error status with no body, and then the
            // draining step is skipped.
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // discard
                }
                in.close();
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }
}
