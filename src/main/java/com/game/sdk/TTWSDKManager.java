/*
 * Gives the game one process-wide entry point for the SDK's login, payment and logout. Both
 * screens open by starting an activity, but their listeners are not carried in the intent. They
 * are written first into static fields of SDKLoginActivity or ChargeActivity, so each new call
 * replaces the previous listener. Payment order data travels as string extras. recycle undoes a
 * login by clearing the TTWAppService flags, stopping that service and calling the logout
 * listener.
 */
package com.game.sdk;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Util;

/**
 * The SDK's face to the game: login, payment and logout.
 */
public class TTWSDKManager {
    private static TTWSDKManager instance;
    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private Context mContext;
    /**
     * Set when Util.checkPermission opened the all-files-access settings.
     */
    public static boolean isOpenPremissionSetting = false;
    public static String is_skip = "";

    public interface OnLoginFloatShowListener {
        void loginSuccessFloatEvent(boolean isShow);
    }

    private TTWSDKManager(Context context) {
        mContext = context.getApplicationContext();
        // Runs once per process, when the singleton is first built.
        Util.getGameAndAppId(mContext);
    }

    /**
     * The first caller's context is the one used; later contexts are ignored. synchronized keeps
     * two threads from building two instances.
     */
    public static synchronized TTWSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new TTWSDKManager(context);
        }
        return instance;
    }

    /**
     * Opens the login screen; the listeners hear how it ends.
     */
    public void showLogin(Context context, OnLoginListener loginListener, OnLoginFloatShowListener floatShowListener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager, or any state other than SIM_STATE_READY, gives false.
        TTWAppService.hasSimCard = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        SDKLoginActivity.loginListener = loginListener;
        SDKLoginActivity.onLoginFloatShowListener = floatShowListener;
        Intent intent = new Intent(context, SDKLoginActivity.class);
        // Needed when the context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the payment screen for one order; money is in yuan.
     */
    public void showPay(Context context, String roleid, String roleName, String serverid, String serverName,
                        String money, String productname, String productdesc, String attach, String callbackurl,
                        OnPaymentListener paymentListener) {
        ChargeActivity.paymentListener = paymentListener;
        Intent intent = new Intent(context, ChargeActivity.class);
        intent.putExtra("roleid", roleid);
        intent.putExtra("roleName", roleName);
        intent.putExtra("serverid", serverid);
        intent.putExtra("serverName", serverName);
        // Money goes through unchanged as text, for example "6" for six yuan.
        intent.putExtra("money", money);
        intent.putExtra("productname", productname);
        intent.putExtra("productdesc", productdesc);
        intent.putExtra("attach", attach);
        intent.putExtra("callbackurl", callbackurl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Ends the session: the next login shows the tabs instead of logging in again by itself.
     */
    public void recycle(OnLogoutListener logoutListener) {
        // The flags change before the service stops and before logoutSuccess runs, so the listener
        // already sees the logged-out state.
        TTWAppService.isLoginSuccess = false;
        TTWAppService.isSwitchAccoutl = true;
        mContext.stopService(new Intent(mContext, TTWAppService.class));
        // A null listener is allowed; the session still ends.
        if (logoutListener != null) {
            logoutListener.logoutSuccess();
        }
    }
}
