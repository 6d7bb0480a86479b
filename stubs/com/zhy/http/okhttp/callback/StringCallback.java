/*
 * Stand-in for the okhttputils (com.zhy) string callback, which is not served by a registry here.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike the library's callback, this one has no onBefore, onAfter or inProgress hooks.
 */
public abstract class StringCallback {
    public abstract void onResponse(String response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
