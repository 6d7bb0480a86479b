/*
 * Runs a quick-login screen that hands sign-in to an installed companion app and then exchanges
 * the openid it returns for a game account. onCreateView inflates the layout, and initView and
 * initPrivacyView wire the login button and the agreement text with its consent checkbox. A click
 * checks consent, then whether a companion package is installed and new enough, then calls
 * goAuthLoginActivity. That method resolves a handler for the auth URI and starts it for a result.
 * onActivityResult passes the returned openid to postUserAuthLogin, which posts it to the server,
 * stores the user and preferences, logs an event and moves the host activity on.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.pay.CommonTipDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.PrivacySpan;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the views, the listener and the request and result codes shared between launching the
 * companion app and handling its reply.
 */
public class ClientLoginFragment extends BaseFragment {
    private TextView agreementTxt;
    private CheckBox cbRegisterProtocol;
    private Button loginBtn;
    /**
     * Set by newInstance or setLoginListener; in this class it is only called when the server
     * login fails.
     */
    private OnLoginListener loginListener;
    /**
     * Paired with RESULT_CODE: onActivityResult acts only when requestCode is 10 and resultCode is
     * 20, so any other reply, including a cancel, is ignored.
     */
    private final int REQUEST_CODE = 10;
    private final int RESULT_CODE = 20;
    /**
     * Assigned in postUserAuthLogin on every call and read in its success callback.
     */
    private SharedPreferences sp;

    public ClientLoginFragment() {
    }

    /**
     * The listener is stored on this instance only and is not placed in the arguments bundle.
     */
    public static final ClientLoginFragment newInstance(OnLoginListener loginListener) {
        ClientLoginFragment fragment = new ClientLoginFragment();
        fragment.setLoginListener(loginListener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by its resource name at runtime instead of through a generated
        // constant, then inflated without a parent.
        int layout_id = getLayoutId("clientlogin_view_layout");
        View loginView = inflater.inflate(layout_id, null);
        // The click listener set here reads cbRegisterProtocol, which initPrivacyView assigns
        // next; a click can only come after the view is returned, so both are set by then.
        initView(loginView);
        initPrivacyView(loginView);
        return loginView;
    }

    private void initView(View loginView) {
        loginBtn = (Button) loginView.findViewById(getViewId("loginBtn"));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐私协议
                if (!cbRegisterProtocol.isChecked()) {
                    // Consent is checked first, so no dialog or launch happens until the box is
                    // ticked.
                    makeToastShort("请先阅读并勾选同意‘协议’");
                    return;
                }
                if (!Util.checkPackage(getActivity(), "com.shanwan.virtual")
                        && !Util.checkPackage(getActivity(), "com.shanwan.gamestore")) {
                    // Neither companion package is installed, so only the download prompt is
                    // shown.
                    new CommonTipDialog(mActivity, "该版本暂不支持APP快捷登录\n" +
                            "如想使用该功能，请下载闪玩最新包进行安装\n" +
                            "安装后进行APP快捷登录功能使用", "前往下载").show();
                } else if (!(Util.getAppVersion(getActivity(), "com.shanwan.virtual") >= 240
                        || Util.getAppVersion(getActivity(), "com.shanwan.gamestore") >= 241)) {//判断闪玩包的版本号
                    new CommonTipDialog(mActivity, "该版本暂不支持APP快捷登录\n" +
                            "如想使用该功能，请下载闪玩最新包进行安装\n" +
                            "安装后进行APP快捷登录功能使用", "前往下载").show();
                } else {
                    // goAuthLoginActivity checks again per resolved handler, because the package
                    // that passed here need not be the one that answers the intent.
                    goAuthLoginActivity();
                }
            }
        });
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    private void goAuthLoginActivity() {
        try {
            // Builds the auth intent and launches it for a result, showing the download prompt
            // when no suitable handler exists or the launch throws.
            Intent intent = new Intent();
            intent.putExtra("type", "authLogin");
            intent.putExtra("game_id", TTWAppService.gameid);
            intent.putExtra("package_name", mActivity.getPackageName());
            // The extras tell the handler which game and which caller package, with its signing
            // MD5, is asking.
            intent.putExtra("package_sign", Util.getAppSignMd5(mActivity));
            // The URI makes the intent implicit, so it can be matched against installed
            // activities.
            intent.setData(Uri.parse("shanwan://swsdk/authLogin"));
            String authPackage = resolveAuthPackage(intent);
            if (authPackage == null) {
                new CommonTipDialog(mActivity, "该版本暂不支持APP快捷登录\n" +
                        "如想使用该功能，请下载闪玩最新包进行安装\n" +
                        "安装后进行APP快捷登录功能使用", "前往下载").show();
                return;
            }
            // Pinning the chosen package sends the launch straight to that app and avoids a
            // chooser.
            intent.setPackage(authPackage);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            // Any exception from building or starting the intent, such as no matching activity,
            // ends in the same prompt.
            new CommonTipDialog(mActivity, "该版本暂不支持APP快捷登录\n" +
                    "如想使用该功能，请下载闪玩最新包进行安装\n" +
                    "安装后进行APP快捷登录功能使用", "前往下载").show();
        }


    }

    private String resolveAuthPackage(Intent intent) {
        // Returns the first handler, in query order, that is one of the two companion packages at
        // or above its minimum version code; for example, only gamestore at 240 answering gives
        // null.
        List<ResolveInfo> handlers = mActivity.getPackageManager().queryIntentActivities(intent, 0);
        if (handlers == null) {
            return null;
        }
        for (ResolveInfo info : handlers) {
            // Entries without activity info carry no package name, so they are skipped.
            if (info.activityInfo == null) {
                continue;
            }
            String pkg = info.activityInfo.packageName;
            if (("com.shanwan.virtual".equals(pkg) && Util.getAppVersion(mActivity, pkg) >= 240)
                    || ("com.shanwan.gamestore".equals(pkg) && Util.getAppVersion(mActivity, pkg) >= 241)) {
                return pkg;
            }
        }
        return null;
    }

    public void initPrivacyView(View view) {
        // Assigns the checkbox that the login click reads, besides building the agreement text.
        agreementTxt = (TextView) view.findViewById(getViewId("agreementTxt"));
        cbRegisterProtocol = (CheckBox) view.findViewById(getViewId("cb_register_protocol"));
        agreementTxt.setLongClickable(false);
        // Returning true consumes the long press, so no selection or copy menu opens on the
        // agreement text.
        agreementTxt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        cbRegisterProtocol.setBackgroundResource(getDrawableId("swsdk_selector_checkbox"));
        configProtocol();
    }

    private void configProtocol() {
        // Cleared first so that a repeated call rebuilds the text instead of appending to it.
        agreementTxt.setText("");
        agreementTxt.setTextColor(Color.parseColor("#999999"));
        int linkColor = Color.parseColor("#335A8D");
        agreementTxt.append("登录即同意");
        SpannableString userProtocolText = new SpannableString("《用户协议》");
        // The key given to the span matches the strings compared in the click handler below; the
        // span covers the whole bracketed title.
        userProtocolText.setSpan(new PrivacySpan("userProtocol", linkColor, false, configPrivacyClickedEvent("《用户协议》")), 0, userProtocolText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementTxt.append(userProtocolText);
        SpannableString privacyProtocolText = new SpannableString("《隐私协议》");
        privacyProtocolText.setSpan(new PrivacySpan("privacyProtocol", linkColor, false, configPrivacyClickedEvent("《隐私协议》")), 0, privacyProtocolText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementTxt.append(privacyProtocolText);
        agreementTxt.append("\n");
        // Without LinkMovementMethod the spans would be drawn but would not receive taps.
        agreementTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private PrivacySpan.ClickedCallback configPrivacyClickedEvent(final String defaultClause) {
        // Opens the matching agreement page in FloatWebActivity with its URL and title; a key
        // other than the two shown does nothing.
        return new PrivacySpan.ClickedCallback() {
            @Override
            public void handler(String url) {
                if ("userProtocol".equals(url)) {
                    Intent intent_user_agrement = new Intent(getActivity(), FloatWebActivity.class);
                    intent_user_agrement.putExtra("url", Constants.SW_URL_USER_AGREMENT);
                    intent_user_agrement.putExtra("title", "用户协议");
                    // NEW_TASK lets the page start even when the context is not treated as a
                    // normal activity stack.
                    intent_user_agrement.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent_user_agrement);
                } else if ("privacyProtocol".equals(url)) {
                    Intent intent_privacy_agrement = new Intent(getActivity(), FloatWebActivity.class);
                    intent_privacy_agrement.putExtra("url", Constants.SW_URL_PRIVACY_AGREMENT);
                    intent_privacy_agrement.putExtra("title", "隐私协议");
                    intent_privacy_agrement.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent_privacy_agrement);
                }
            }
        };
    }

    private void postUserAuthLogin(final String openid) {
        final UserInfo userInfo = UserManager.getInstance(mActivity).getUserInfo();
        sp = mActivity.getSharedPreferences(Constants.AUTO_LOGIN_INFO, Context.MODE_PRIVATE);
        Map<String, Object> params = new HashMap<>();
        // Login type "0" is sent here and also saved to preferences on success.
        params.put("login_type", "0");
        params.put("openid", openid);
        params.put("device", userInfo.device);
        params.put("imeil", userInfo.imeil);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        OkhttpRequestUtil.post(mActivity, ServiceInterface.postMemberAl, params, new TCallback<GameUserResult>(mActivity, GameUserResult.class) {
            @Override
            public void onSuccess(final GameUserResult response, int id) {
                try {
                    // Fills the current user from the response; the password is blank because this
                    // login uses the openid, not a password.
                    userInfo.userType = "1";
                    userInfo.username = response.getApp_username();
                    userInfo.password = "";
                    userInfo.sign = response.getApp_sign();
                    userInfo.loginTime = response.getApp_logintime();
                    userInfo.uid = response.getUid();
                    userInfo.phone = response.getMobile();
                    userInfo.appuid = response.getApp_uid();
                    userInfo.birthday = response.getBirthday();
                    userInfo.loginToken = response.getToken();  // 保存token
                    // commit writes synchronously, so the saved token and openid are on disk
                    // before the steps that follow.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("mobile", userInfo.phone);
                    editor.putString("token", userInfo.loginToken);
                    editor.putString("openid", openid);
                    editor.putString("login_type", "0");
                    editor.commit();
                    UserManager.getInstance(mActivity).setUserInfo(userInfo);

                    JSONObject paramsObj = new JSONObject();
                    try {
                        // gameId is added only when an id is set; the other fields are read back
                        // from the user just stored.
                        if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                            int gameid = Integer.parseInt(TTWAppService.gameid);
                            paramsObj.put("gameId", gameid);
                        }
                        paramsObj.put("gameName", Util.getCurrentApplicationName(mActivity));
                        paramsObj.put("userName", UserManager.getInstance(mActivity).getUserInfo().username);
                        paramsObj.put("mobile", UserManager.getInstance(mActivity).getUserInfo().phone);
                        paramsObj.put("loginTime", UserManager.getInstance(mActivity).getUserInfo().loginTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The event is sent even if building paramsObj failed part way, with whatever
                    // fields were added.
                    AppLog.onEventV3("onEventAuthSDKLogin", paramsObj);

                    Util.getGameMsg(mActivity);
                    // Marks this sign-in as not an automatic login before the host activity
                    // continues to the sub-account step.
                    TTWAppService.isAutoLogin = false;

                    ((SDKLoginActivity) mActivity).goSmallAccountLogin();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFaild(int code, String msg) {
                // Clears the success flag, reports the server code and message to the listener,
                // then shows the message.
                TTWAppService.isLoginSuccess = false;
                LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
                loginListener.loginError(errorMsg);
                makeToastShort(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing extra gives a null openid, which is passed on unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            if (data != null) {
                String openid = data.getStringExtra("openid");
                postUserAuthLogin(openid);
            }
        }
    }
}
