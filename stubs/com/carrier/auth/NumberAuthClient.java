/*
 * Stand-in for the mobile carrier's number-check service behind one-click login (the carrier's SDK
 * and network cannot be had here). There is no carrier here, so it answers "unavailable" unless a
 * test's own call gives it a token.
 */
package com.carrier.auth;

import android.os.Handler;
import android.os.Looper;

public class NumberAuthClient {
    public interface TokenListener {
        void onTokenSuccess(String token);

        void onTokenFailed(String msg);
    }

    private static String nextToken;
    private TokenListener listener;

    /** A test's own call: the next token request is answered with this token. */
    public static void giveToken(String token) {
        nextToken = token;
    }

    /** Answers later on the main thread, unless released before. */
    public void getLoginToken(TokenListener tokenListener) {
        listener = tokenListener;
        final String token = nextToken;
        nextToken = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token == null) {
                    listener.onTokenFailed("本机号码一键登录不可用");
                } else {
                    listener.onTokenSuccess(token);
                }
            }
        });
    }

    public void release() {
        listener = null;
    }
}
