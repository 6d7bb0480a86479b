/*
 * Logs at error level under the given tag.
 */
package com.game.sdk.util;

import android.util.Log;

public class DevLog {
    public static void logE(String tag, String msg) {
        // Concatenating with "" turns a null msg into "null".
        Log.e(tag, "" + msg);
    }
}
