/*
 * Serves as the host game screen. After the splash ends it opens the SDK login with itself as
 * every listener. When login succeeds it asks for one fixed 6-yuan order at once, so login and
 * payment run back to back with no input from the user. Each callback only writes a line to
 * standard output, and the back key opens the SDK logout dialog in place of closing the screen.
 */
package com.game.example;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.BzSdkSplashActivity;
import com.game.sdk.ui.LogoutDialog;

/**
 * The host's part: a portrait game that logs in after its splash, asks for one payment once
 * logged in, and offers logout on back.
 */
public class ExampleGameActivity extends BzSdkSplashActivity implements OnLoginListener, OnPaymentListener,
        OnLogoutListener, TTWSDKManager.OnLoginFloatShowListener {

    @Override
    public int getSplashOrientation() {
        // 1 equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, which matches the portrait game.
        return 1;
    }

    @Override
    public void onSplashStop() {
        // The same object is passed as the context, the login listener and the float listener.
        TTWSDKManager.getInstance(this).showLogin(this, this, this);
    }

    @Override
    public void loginSuccess(LogincallBack logincallBack) {
        log("login success, player " + logincallBack.username);
        // Arguments follow showPay's order: role id and name, server id and name, money "6" in
        // yuan, product name and description, attach "order-1", an empty callback url, then this
        // object as the payment listener.
        TTWSDKManager.getInstance(this).showPay(this, "role1", "Hero", "s1", "Server 1", "6",
                "60 gems", "a bag of 60 gems", "order-1", "", this);
    }

    @Override
    public void loginError(LoginErrorMsg errorMsg) {
        log("login error " + errorMsg.code + ": " + errorMsg.msg);
    }

    @Override
    public void loginSuccessFloatEvent(boolean isShow) {
        log("float button " + (isShow ? "shown" : "hidden"));
    }

    @Override
    public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
        log("payment success " + callbackInfo.money + ": " + callbackInfo.msg);
    }

    @Override
    public void paymentError(PaymentErrorMsg errorMsg) {
        log("payment error " + errorMsg.code + ": " + errorMsg.msg);
    }

    @Override
    public void logoutSuccess() {
        log("logged out");
    }

    @Override
    public void onBackPressed() {
        // getIdentifier returns 0 when no style of that name exists in the app's package.
        int style = getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", getPackageName());
        // super.onBackPressed is not called, so back never finishes this screen; the dialog
        // reports back through logoutSuccess.
        new LogoutDialog(this, style, this).show();
    }

    private void log(String line) {
        System.out.println("[game] " + line);
    }
}
