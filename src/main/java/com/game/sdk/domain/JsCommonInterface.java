package com.game.sdk.domain;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;

/**
 * The real-name page's bridge. For a login (flag "1") the page's report finishes the login the way
 * SmallAccountFragment does when no real-name is asked: float listener, login listener, service.
 */
public class JsCommonInterface {
    /**
     * Static and set from outside. When it is null, the float event is skipped.
     */
    public static TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    private Activity mActivity;
    private String flag;

    public JsCommonInterface(Activity activity, String flag) {
        mActivity = activity;
        this.flag = flag;
    }

    /**
     * Called by the page when it is done, with the birthday it got from the real-name answer, or
     * an empty one when the user skipped. Runs on the page's thread, so the work goes to the UI.
     */
    @JavascriptInterface
    public void realNameFinish(final String birthday) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserManager.getInstance(mActivity).getUserInfo();
                // An empty birthday keeps the stored one, so skipping does not wipe an earlier
                // birthday.
                if (!TextUtils.isEmpty(birthday)) {
                    userInfo.birthday = birthday;
                }
                if ("1".equals(flag)) {
                    LogincallBack loginCallback = new LogincallBack();
                    loginCallback.sign = userInfo.sign;
                    loginCallback.logintime = userInfo.loginTime;
                    loginCallback.username = userInfo.gid;
                    loginCallback.birthday = userInfo.birthday;
                    // This follows the birthday after the update above. For example, a skip with
                    // no stored birthday gives false.
                    loginCallback.isAuthenticated = !TextUtils.isEmpty(userInfo.birthday);
                    if (onLoginFloatShowListener != null) {
                        onLoginFloatShowListener.loginSuccessFloatEvent(true);
                    }
                    // This relies on showLogin having set SDKLoginActivity.loginListener
                    // beforehand.
                    SDKLoginActivity.loginListener.loginSuccess(loginCallback);
                    // The service is started only after the game has heard of the login.
                    Intent app_intent = new Intent(mActivity, TTWAppService.class);
                    app_intent.putExtra("login_success", "login_success");
                    mActivity.startService(app_intent);
                }
                // The page closes for every flag, not only for a login.
                mActivity.finish();
            }
        });
    }
}
