package com.game.sdk.bzlogin;

import android.content.Context;

/**
 * Wraps the carrier's number-check service for one-click login.
 */
public class BzLoginSDKManager {
    private static BzLoginSDKManager instance;
    private Context mContext;

    private BzLoginSDKManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BzLoginSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new BzLoginSDKManager(context);
        }
        return instance;
    }

    public void onBzLoginDestroy() {
    }
}
