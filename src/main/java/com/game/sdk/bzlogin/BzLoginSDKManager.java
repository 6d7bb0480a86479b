package com.game.sdk.bzlogin;

import android.content.Context;

import com.carrier.auth.NumberAuthClient;

/**
 * Wraps the carrier's number-check service for one-click login.
 */
public class BzLoginSDKManager {
    private static BzLoginSDKManager instance;
    private Context mContext;
    /**
     * The client is created on the first token request and reused until onBzLoginDestroy.
     */
    private NumberAuthClient authClient;

    private BzLoginSDKManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BzLoginSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new BzLoginSDKManager(context);
        }
        return instance;
    }

    /**
     * Asks the carrier for a token that vouches for this phone's number; the server exchanges it
     * for the number.
     */
    public void getLoginToken(NumberAuthClient.TokenListener listener) {
        if (authClient == null) {
            authClient = new NumberAuthClient();
        }
        authClient.getLoginToken(listener);
    }

    public void onBzLoginDestroy() {
        if (authClient != null) {
            authClient.release();
            // Cleared, so the next getLoginToken builds a fresh client.
            authClient = null;
        }
    }
}
