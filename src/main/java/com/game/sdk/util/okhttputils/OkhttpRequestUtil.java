/*
 * Builds requests for the platform server and runs them on one shared OkHttpClient with 15-second
 * connect and read timeouts. get and post turn the params map into query or form fields against
 * baseUrl. send then enqueues the call and hands the IOException, or the status code and body
 * text, to the TCallback. The TCallback parses that and moves the result to the main thread.
 */
package com.game.sdk.util.okhttputils;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.TTWAppService;
import com.game.sdk.util.Constants;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request to the platform server: GET with the params as query, POST as a form.
 */
public class OkhttpRequestUtil {
    /**
     * One client is shared, so every call reuses its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Constants.BASE_URL, or the host set in the SYSTEM_IP setting.
     */
    public static String baseUrl() {
        return TextUtils.isEmpty(TTWAppService.ip) ? Constants.BASE_URL : "http://" + TTWAppService.ip + "/v4/";
    }

    public static <T> void get(Context context, String path, Map<String, Object> params, TCallback<T> callback) {
        // HttpUrl.get throws IllegalArgumentException on the caller's thread if baseUrl plus path
        // is not a valid URL.
        HttpUrl.Builder url = HttpUrl.get(baseUrl() + path).newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Null values are sent as empty strings rather than "null"; addQueryParameter
            // percent-encodes them.
            url.addQueryParameter(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        send(new Request.Builder().url(url.build()).get().build(), callback);
    }

    public static <T> void post(Context context, String path, Map<String, Object> params, TCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Nulls become empty fields here too; FormBody form-encodes names and values.
            form.add(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        send(new Request.Builder().url(baseUrl() + path).post(form.build()).build(), callback);
    }

    private static <T> void send(Request request, final TCallback<T> callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read to a string on OkHttp's thread, and the finally block
                    // closes the response even if the callback throws.
                    callback.onResponse(response.code(), response.body() == null ? "" : response.body().string());
                } finally {
                    response.close();
                }
            }
        });
    }
}
