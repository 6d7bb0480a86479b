/*
 * Runs the one-tap phone login screen. The phone and account links switch screens at once. The
 * one-tap button first needs the agreement box, then asks BzLoginSDKManager for a carrier token,
 * with this fragment as the listener. A failed token falls back to phone-code login. A token goes
 * to the one-click endpoint, and a good answer is stored through RegisterFragment.loginSucceeded,
 * saved to the auto-login preferences and followed by the small-account screen. Failures go
 * through RegisterFragment.loginFailed, and onDestroy tells the manager the screen is gone.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.carrier.auth.NumberAuthClient;
import com.game.sdk.TTWAppService;
import com.game.sdk.bzlogin.BzLoginSDKManager;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

public class OneClikeLoginFragment extends BaseFragment implements View.OnClickListener, NumberAuthClient.TokenListener {
    private Button btnOneClick;
    private TextView tvToPhone;
    private TextView tvToAccount;
    private CheckBox cbRegisterProtocol;
    /**
     * Read only when the server rejects the token; RegisterFragment.loginFailed calls loginError
     * on it directly, so it has to be set before such an answer arrives.
     */
    private OnLoginListener loginListener;

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("one_clike_login_view_layout"), null);
        btnOneClick = (Button) view.findViewById(getViewId("btn_one_click_login"));
        tvToPhone = (TextView) view.findViewById(getViewId("tv_one_click_to_phone"));
        tvToAccount = (TextView) view.findViewById(getViewId("tv_one_click_to_account"));
        btnOneClick.setTextColor(Color.parseColor("#333333"));
        btnOneClick.setBackgroundResource(getDrawableId("shape_corner_20dp_yellow_sel"));
        tvToPhone.setTextColor(Color.parseColor(TTWAppService.swTextColor));
        tvToAccount.setTextColor(Color.parseColor(TTWAppService.swTextColor));
        btnOneClick.setOnClickListener(this);
        tvToPhone.setOnClickListener(this);
        tvToAccount.setOnClickListener(this);
        // The shared agreement line with the lead-in "登录即同意" (logging in means agreeing); the
        // returned box is what onClick tests before asking for a token.
        cbRegisterProtocol = RegisterFragment.initAgreement(this, view, "登录即同意");
        // Records the page name as both key and value of the tracking event.
        RegisterFragment.trackPage(this, "onSdkOneClikeLoginFragment");
        return view;
    }

    @Override
    public void onClick(View v) {
        // The two links are tested first, so they work with the agreement unticked; only the
        // remaining view, the one-tap button, is held back by the box.
        if (v == tvToPhone) {
            toPhoneLogin();
        } else if (v == tvToAccount) {
            ((SDKLoginActivity) getActivity()).goAccountLogin();
        } else if (!cbRegisterProtocol.isChecked()) {
            makeToastShort("请先阅读并勾选同意‘协议’");
        } else {
            // Asynchronous: the answer arrives later in onTokenFailed or onTokenSuccess of this
            // same fragment.
            BzLoginSDKManager.getInstance(getActivity()).getLoginToken(this);
        }
    }

    /**
     * The phone code screen opened from here goes back here.
     */
    private void toPhoneLogin() {
        SDKLoginActivity.fragmentTag = 1;
        ((SDKLoginActivity) getActivity()).changePhoneLogin(1);
    }

    @Override
    public void onTokenFailed(String msg) {
        // Shows the carrier's message, then offers phone-code login as the fallback.
        makeToastShort(msg);
        toPhoneLogin();
    }

    /**
     * The server exchanges the carrier's token for the number and logs that number in.
     */
    @Override
    public void onTokenSuccess(String token) {
        // Fetched once and kept final, so the success callback fills and stores this same object.
        final UserInfo userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("device", userInfo.device);
        params.put("imeil", userInfo.imeil);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameOneClickLogin, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult response, int id) {
                // One-tap login has no password, so an empty one is stored; this call must come
                // first, because it fills userInfo.phone and loginToken from the answer's mobile
                // and token.
                RegisterFragment.loginSucceeded(OneClikeLoginFragment.this, userInfo, response, "");
                // Saved as a phone login, so the next start logs in again with the token.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(Constants.AUTO_LOGIN_INFO, Context.MODE_PRIVATE).edit();
                // Read only after loginSucceeded, so these are the values just returned, not those
                // of an earlier login.
                editor.putString("mobile", userInfo.phone);
                editor.putString("token", userInfo.loginToken);
                editor.putInt("country_code", 86);
                editor.putString("login_type", "2");
                // commit writes synchronously, so the preferences are on disk before the screen
                // switches.
                editor.commit();
                ((SDKLoginActivity) getActivity()).goSmallAccountLogin();
            }

            @Override
            public void onFaild(int code, String msg) {
                RegisterFragment.loginFailed(OneClikeLoginFragment.this, loginListener, code, msg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with getLoginToken in onClick: the shared manager is told this screen has ended.
        BzLoginSDKManager.getInstance(getActivity()).onBzLoginDestroy();
    }
}
