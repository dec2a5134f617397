/*
 * send builds an OkHttp Request from the URL, the optional headers and the body. It queues the
 * request on one lazily built client with 10-second connect, read and write timeouts, and passes
 * the text or the error to deliver, which posts it to the main looper. The public methods differ
 * only in the body they hand to send: form fields, text/plain, JSON, or none for a GET.
 */
package com.misarel.hei.android.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * Asynchronous HTTP calls on OkHttp. Every call ends in exactly one ResponseListener call, posted
 * to the main thread: the body whatever the HTTP status, or the error when no answer came.
 */
public class HttpRequest {
    private static final String TAG = "[HttpRequest] ";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int TIME_OUT_SECONDS = 10;

    private static OkHttpClient client;

    /**
     * Form POST (x-www-form-urlencoded) of params; each header entry goes out as a request header.
     */
    public static void POST(Context context, String url, Parameter headers, Parameter params, ResponseListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value goes out as an empty field so the form builder never gets null.
                // Fields go out in key order, since Parameter is a TreeMap.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        send(url, headers, form.build(), listener);
    }

    /**
     * POST of a raw text body, no headers.
     */
    public static void StringPOST(Context context, String url, String body, ResponseListener listener) {
        StringPOST(context, url, null, body, listener);
    }

    /**
     * POST of a raw text body, sent as given (not url-encoded).
     */
    public static void StringPOST(Context context, String url, Parameter headers, String body, ResponseListener listener) {
        // A null body is sent as an empty text body.
        send(url, headers, RequestBody.create(body == null ? "" : body, TEXT), listener);
    }

    /**
     * POST of a JSON text body.
     */
    public static void JsonPOST(Context context, String url, Parameter headers, String json, ResponseListener listener) {
        send(url, headers, RequestBody.create(json == null ? "" : json, JSON), listener);
    }

    /**
     * GET of an already built URL; headers may be null.
     */
    public static void StringGET(Context context, String url, Parameter headers, ResponseListener listener) {
        // With a null body send never calls post, so the builder keeps its default GET method.
        send(url, headers, null, listener);
    }

    private static void send(String url, Parameter headers, RequestBody body, final ResponseListener listener) {
        Request request;
        // Building can throw, for example from url() on a malformed URL. It is caught so the
        // listener still gets its one call, with the error, and the caller's thread sees no
        // exception.
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // header() replaces any value set earlier for the same name.
                    builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            if (body != null) {
                builder.post(body);
            }
            request = builder.build();
        } catch (Exception e) {
            HeLog.e(TAG, "bad request " + url, e);
            deliver(listener, null, e);
            return;
        }
        // enqueue runs these callbacks on OkHttp's own threads, not the main thread; deliver moves
        // the result over.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HeLog.e(TAG, "request failed " + call.request().url(), e);
                deliver(listener, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    // HTTP error statuses also arrive here, and their body is delivered with a
                    // null error.
                    text = readBody(response);
                } catch (IOException e) {
                    HeLog.e(TAG, "read failed " + call.request().url(), e);
                    deliver(listener, null, e);
                    return;
                } finally {
                    // Runs after readBody on both the success and the failure path, so the
                    // response is closed in either case.
                    response.close();
                }
                // text is null when the response had no body.
                deliver(listener, text, null);
            }
        });
    }

    /**
     * OkHttp only unzips by itself when it asked for gzip; callers that set Accept-Encoding get
     * the compressed bytes, so they are unzipped here.
     */
    private static String readBody(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        // The header is compared without regard to case, so both "gzip" and "GZIP" lead to
        // unzipping.
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return Okio.buffer(Okio.source(new GZIPInputStream(body.byteStream()))).readUtf8();
        }
        return body.string();
    }

    private static void deliver(final ResponseListener listener, final String response, final Exception error) {
        if (listener == null) {
            return;
        }
        // Each result is posted through a new Handler on the main looper. A null listener returns
        // above, so nothing is posted for it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(response, error);
            }
        });
    }

    /**
     * synchronized so two first calls at the same moment build only one client, which every
     * request then shares.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
