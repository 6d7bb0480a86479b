/*
 * Turns a raw HTTP result into exactly one typed callback. OkhttpRequestUtil calls onResponse or
 * onFailure on the network thread, and both funnel into deliver, which posts onSuccess or onFaild
 * to the main looper. The Type kept by the constructor lets Gson build generic targets, such as a
 * list, through the second constructor.
 */
package com.game.sdk.util.okhttputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Reads the server's envelope {"code":1,"msg":"…","data":…}: code 1 hands data, parsed with Gson,
 * to onSuccess; any other code, an HTTP error or an unreadable answer goes to onFaild. Both run
 * on the main thread.
 */
public abstract class TCallback<T> {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_NETWORK_ERROR = -1;
    /**
     * One handler on the main looper, shared by every callback.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected Context mContext;
    private final Type type;

    public TCallback(Context context, Class<T> clazz) {
        this(context, (Type) clazz);
    }

    public TCallback(Context context, Type type) {
        this.mContext = context;
        this.type = type;
    }

    public abstract void onSuccess(T response, int id);

    public abstract void onFaild(int code, String errorMsg);

    void onResponse(int httpCode, String body) {
        int code;
        String msg;
        T data = null;
        try {
            if (httpCode != 200) {
                throw new IllegalStateException("HTTP " + httpCode);
            }
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            // A missing code counts as a failure with -1; any code present is passed to onFaild
            // exactly as the server sent it.
            code = envelope.has("code") ? envelope.get("code").getAsInt() : CODE_NETWORK_ERROR;
            msg = envelope.has("msg") && !envelope.get("msg").isJsonNull() ? envelope.get("msg").getAsString() : "";
            if (code == CODE_SUCCESS) {
                JsonElement element = envelope.get("data");
                // data is parsed only for code 1; when the envelope has no data, onSuccess gets
                // null.
                data = new Gson().fromJson(element, type);
            }
        } catch (Exception e) {
            code = CODE_NETWORK_ERROR;
            msg = "网络错误，请稍后重试";
        }
        deliver(code, msg, data);
    }

    void onFailure(Exception e) {
        deliver(CODE_NETWORK_ERROR, "网络错误，请稍后重试", null);
    }

    private void deliver(final int code, final String msg, final T data) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (code == CODE_SUCCESS) {
                    // onSuccess receives the code, which is always 1 here, as its id.
                    onSuccess(data, code);
                } else {
                    onFaild(code, msg);
                }
            }
        });
    }
}
