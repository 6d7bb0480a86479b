/*
 * Stand-in for the okhttputils (com.zhy) wrapper, which is not served by a registry here: the
 * postString chain builds an okhttp3 request, okhttp3 sends it, and the callback runs on the
 * main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private MediaType mediaType;
        private String content;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).post(RequestBody.create(mediaType, content)).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Each request ends in exactly one onResponse or onError, always with id 0. The library's
         * callback also gets onBefore and onAfter around a request, which this stub's
         * StringCallback does not have.
         */
        public void execute(final StringCallback callback) {
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    MAIN.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final String body = response.body().string();
                        MAIN.post(() -> callback.onResponse(body, 0));
                    } catch (final IOException e) {
                        MAIN.post(() -> callback.onError(call, e, 0));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
