/*
 * Stand-in for the AppLog analytics SDK (not served by any registry reachable here): it only
 * writes each page and event to the log.
 */
package com.bytedance.applog;

import android.util.Log;

import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog";

    public static void trackPage(Object page, JSONObject params) {
        Log.i(TAG, "page " + page.getClass().getSimpleName() + " " + params);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}
