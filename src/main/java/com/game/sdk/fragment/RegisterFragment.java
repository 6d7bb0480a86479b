/*
 * Runs the account registration screen and holds package-level helpers that the login fragments
 * share. A register tap needs a ticked agreement and a passing registerSubmit. It then shows a
 * progress dialog and posts the trimmed fields with the device and game ids. Success stores the
 * answer through loginSucceeded, sets TTWAppService.register and moves to small accounts; failure
 * goes through loginFailed. The static helpers take the calling fragment, so OneClikeLoginFragment
 * reuses the same result handling, page tracking and agreement line.
 */
package com.game.sdk.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.PrivacySpan;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private EditText accountEt;
    private EditText passwordEt;
    private Button registerBtn;
    private View backBtn;
    private CheckBox cbRegisterProtocol;
    /**
     * Created anew for each accepted submit and dismissed in both request callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * The shared UserInfo from UserManager, read in onCreateView; the request takes its device ids
     * and loginSucceeded writes the answer into it.
     */
    private UserInfo userInfo;
    private OnLoginListener loginListener;

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("register_view_layout"), null);
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        backBtn = view.findViewById(getViewId("tv_register_back"));
        accountEt = (EditText) view.findViewById(getViewId("et_register_account"));
        passwordEt = (EditText) view.findViewById(getViewId("et_register_password"));
        registerBtn = (Button) view.findViewById(getViewId("btn_register"));
        registerBtn.setTextColor(Color.parseColor("#333333"));
        registerBtn.setBackgroundResource(getDrawableId("shape_corner_20dp_yellow_sel"));
        backBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        cbRegisterProtocol = initAgreement(this, view, "注册即同意");
        trackPage(this, "onSdkRegisterFragment");
        return view;
    }

    @Override
    public void onClick(View v) {
        // Back is tested before the agreement, so it works with the box unticked.
        if (v == backBtn) {
            ((SDKLoginActivity) getActivity()).goBackFragment("register");
        } else if (!cbRegisterProtocol.isChecked()) {
            makeToastShort("请先阅读并勾选同意‘协议’");
        } else if (registerSubmit()) {
            // The dialog appears only after validation passes, so each dialog has a request whose
            // callback dismisses it.
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("注册中...");
            progressDialog.show();
            // Sends the same trimmed values that registerSubmit just checked.
            postUserRegister(accountEt.getText().toString().trim(), passwordEt.getText().toString().trim());
        }
    }

    /**
     * The same refusals as the account login: empty fields and Chinese characters.
     */
    private boolean registerSubmit() {
        String account = accountEt.getText().toString().trim();
        // The checks run in order (empty account, empty password, Chinese in account, Chinese in
        // password), and the first failure shows its toast and stops; for example, account "abc"
        // with an empty password asks for the game password and sends nothing.
        if (TextUtils.isEmpty(account)) {
            makeToastShort("请输入用户名或手机号");
            return false;
        }
        String password = passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            makeToastShort("请输入游戏密码");
            return false;
        }
        // Only the offending field is cleared; the length in the message is not tested by this
        // method, only Chinese characters are refused.
        if (Util.isChineseChar(account)) {
            accountEt.setText("");
            makeToastShort("账号只能用8至12位英文或数字组成");
            return false;
        }
        if (Util.isChineseChar(password)) {
            passwordEt.setText("");
            makeToastShort("密码只能用6至16位英文或数字组成");
            return false;
        }
        return true;
    }

    /**
     * A registration also logs the new account in; SmallAccountFragment then reports it with
     * flag 3.
     */
    private void postUserRegister(String username, final String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The password is kept as a final parameter as well, so on success it is stored in
        // userInfo for later logins.
        params.put("username", username);
        params.put("password", password);
        params.put("device", userInfo.device);
        params.put("imeil", userInfo.imeil);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserRegister, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult response, int id) {
                // Dismissed before the answer is stored and the screen changes.
                progressDialog.dismiss();
                loginSucceeded(RegisterFragment.this, userInfo, response, password);
                TTWAppService.register = "success";
                ((SDKLoginActivity) getActivity()).goSmallAccountLogin();
            }

            @Override
            public void onFaild(int code, String msg) {
                progressDialog.dismiss();
                loginFailed(RegisterFragment.this, loginListener, code, msg);
            }
        });
    }

    /**
     * Keeps the login answer as the account logins do; the caller then goes on to small accounts.
     */
    static void loginSucceeded(BaseFragment f, UserInfo userInfo, GameUserResult response, String password) {
        // Every login passing through here is marked user type "1", whether it comes from
        // registration (with the typed password) or one-tap login (with an empty one).
        userInfo.userType = "1";
        userInfo.username = response.getApp_username();
        userInfo.password = password;
        userInfo.sign = response.getApp_sign();
        userInfo.loginTime = response.getApp_logintime();
        userInfo.uid = response.getUid();
        userInfo.phone = response.getMobile();
        userInfo.appuid = response.getApp_uid();
        userInfo.birthday = response.getBirthday();
        userInfo.loginToken = response.getToken();
        // Stored only after every field is filled, so the saved user is complete.
        UserManager.getInstance(f.getActivity()).setUserInfo(userInfo);
        Util.getGameMsg(f.getActivity());
        // Clears the auto-login flag, since this login came from a screen.
        TTWAppService.isAutoLogin = false;
    }

    static void loginFailed(BaseFragment f, OnLoginListener loginListener, int code, String msg) {
        // Marks the login as failed, reports code and message to the game's listener, then shows
        // the server's message.
        TTWAppService.isLoginSuccess = false;
        loginListener.loginError(new LoginErrorMsg(code, msg));
        f.makeToastShort(msg);
    }

    static void trackPage(BaseFragment f, String page) {
        JSONObject params = new JSONObject();
        // With a non-null page name put does not throw, so the empty catch only satisfies the
        // checked exception.
        try {
            params.put(page, page);
        } catch (JSONException e) {
        }
        AppLog.trackPage(f, params);
    }

    /**
     * The agreement line of the login screens: grey lead-in text and two tappable agreements.
     */
    static CheckBox initAgreement(final BaseFragment f, View view, String lead) {
        // Views are looked up by name, so every screen using this helper needs agreementTxt and
        // cb_register_protocol in its layout.
        TextView agreementTxt = (TextView) view.findViewById(f.getViewId("agreementTxt"));
        CheckBox cbRegisterProtocol = (CheckBox) view.findViewById(f.getViewId("cb_register_protocol"));
        cbRegisterProtocol.setBackgroundResource(f.getDrawableId("swsdk_selector_checkbox"));
        agreementTxt.setTextColor(Color.parseColor("#999999"));
        // setText replaces any earlier text and the links are appended after it, giving for
        // example "注册即同意《用户协议》《隐私协议》".
        agreementTxt.setText(lead);
        PrivacySpan.ClickedCallback callback = new PrivacySpan.ClickedCallback() {
            @Override
            public void handler(String tag) {
                // Only the tag "userProtocol" opens the user agreement; any other tag opens the
                // privacy agreement.
                if ("userProtocol".equals(tag)) {
                    Util.toFloatWebActivity(f.getActivity(), "用户协议", Constants.SW_URL_USER_AGREMENT);
                } else {
                    Util.toFloatWebActivity(f.getActivity(), "隐私协议", Constants.SW_URL_PRIVACY_AGREMENT);
                }
            }
        };
        int linkColor = Color.parseColor("#335A8D");
        SpannableString text2 = new SpannableString("《用户协议》");
        // The span covers the whole six characters, brackets included, so a tap anywhere on the
        // title opens it.
        text2.setSpan(new PrivacySpan("userProtocol", linkColor, false, callback), 0, text2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementTxt.append(text2);
        SpannableString text3 = new SpannableString("《隐私协议》");
        text3.setSpan(new PrivacySpan("privacyProtocol", linkColor, false, callback), 0, text3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementTxt.append(text3);
        // Lets the TextView pass taps to the appended spans.
        agreementTxt.setMovementMethod(LinkMovementMethod.getInstance());
        // Returned so the caller can test isChecked on submit.
        return cbRegisterProtocol;
    }
}
