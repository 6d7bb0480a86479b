/*
 * Shows the SDK's account-and-password login screen, fills in a remembered account from the
 * UserManager cache or the saved "upsdk.db" JSON list, and posts the credentials to the game
 * server. onCreateView reads the cached user, builds the widgets through initView and
 * initPrivacyView, and routes clicks through onClick. loginEvent gates a login on the protocol
 * checkbox and on loginSubmit's checks, then copies the fields into userInfo before postUserLogin
 * sends them; on success the server's reply goes into that same userInfo, is handed to
 * UserManager, is logged as an AppLog event, and the host SDKLoginActivity is told to move on. The
 * account dropdown re-reads the saved list into userLoginInfos, which PwAdapter displays, and
 * deleting a row saves the remaining entries on a background thread.
 */
package com.game.sdk.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.bzlogin.BzLoginSDKManager;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserData;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.ChangeHostIPDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.PrivacySpan;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText usernamEt;
    private EditText passwordEt;
    private CheckBox posswordVisible;
    private Button loginBtn;
    private TextView forgetBtn;
    private TextView registerBtn;
    private PopupWindow pw_select_user;
    private ImageView dropownBtn;
    /**
     * Shared user object taken from UserManager in onCreateView; loginEvent writes the typed
     * credentials into it, and the login callbacks overwrite it with the server's reply before
     * passing it back to UserManager.
     */
    private UserInfo userInfo;
    /**
     * Created anew for each login attempt in loginEvent and dismissed in both postUserLogin
     * callbacks.
     */
    private ProgressDialog progressDialog;

    /**
     * Editor of sp opened in onCreateView; the auth success callback opens its own editor rather
     * than using this one.
     */
    private SharedPreferences.Editor editor;
    private TextView agreementTxt;
    private CheckBox cbRegisterProtocol;
    private TextView titleTxt;
    /**
     * Created lazily the first time the account popup opens and reused afterwards.
     */
    private PwAdapter pw_adapter;
    private OnLoginListener loginListener;
    /**
     * Preferences file named by Constants.AUTO_LOGIN_INFO; postUserAuthLogin stores mobile, token,
     * openid and login_type here.
     */
    private SharedPreferences sp;
    /**
     * Backing list for the popup and PwAdapter: replaced by a freshly parsed list each time the
     * popup opens, and shrunk in place when a row is deleted.
     */
    private List<UserData> userLoginInfos;
    private UserData userinfo_select;
    private View linLayout;
    private View rlBack;
    private TextView tvArerCode;
    private TextView tvToChangeIPDialog;
    /**
     * Tap counter for tvToChangeIPDialog, cycling 1, 2, 3 and set back to 1 once the dialog has
     * been shown.
     */
    private int clickNum = 1;

    /**
     * Factory that attaches the listener before the fragment is used; both login failure callbacks
     * call loginError on it without a null check, so it must be non-null.
     */
    public static final LoginFragment newInstance(OnLoginListener loginListener) {
        LoginFragment f = new LoginFragment();
        f.setLoginListener(loginListener);
        return f;
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout, view and drawable ids come from name strings passed to getLayoutId, getViewId
        // and getDrawableId, so these strings must match the resource names.
        int layout_id = getLayoutId("login_swsdk_view_layout");
        View loginView = inflater.inflate(layout_id, null);
        // Read before initView, because loadOnlineUserInfo and the username prefill inside
        // initView both consult userInfo.
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        // Stays empty until the popup first opens; userselect then clears and replaces it.
        userLoginInfos = new ArrayList<UserData>();
        // Opened here so the login callbacks can write auto-login data through sp without opening
        // the file themselves.
        sp = getActivity().getSharedPreferences(Constants.AUTO_LOGIN_INFO,
                Context.MODE_PRIVATE);
        editor = sp.edit();
        initView(loginView);
        JSONObject params = new JSONObject();
        try {
            params.put("onSdkLoginFragment", "onSdkLoginFragment");
        } catch (JSONException e) {

        }
        // Reports the page view to AppLog with a single marker key; if put failed, the empty
        // params object is sent anyway.
        AppLog.trackPage(this, params);
        // Runs after initView, so cbRegisterProtocol exists before any login click can reach
        // loginEvent.
        initPrivacyView(loginView);
        return loginView;
    }

    private void initView(View loginView) {
        linLayout = loginView.findViewById(getViewId("lin_bzsdk_login_layout"));
        // Fixes the card at 310 by 310 dp, converted to pixels for the current density, which
        // replaces any size set in the layout XML.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 310), DensityUtil.dip2px(getActivity(), 310));
        linLayout.setLayoutParams(lp);
        rlBack = loginView.findViewById(getViewId("rl_bzsdk_login_back"));
        tvArerCode = loginView.findViewById(getViewId("tv_login_arer_code"));
        titleTxt = (TextView) loginView.findViewById(getViewId("titleTxt"));
        tvToChangeIPDialog = loginView.findViewById(getViewId("tv_bzsdk_to_change_ip"));
        usernamEt = (EditText) loginView.findViewById(getViewId("usernamEt"));
        dropownBtn = (ImageView) loginView.findViewById(getViewId("dropownBtn"));
        passwordEt = (EditText) loginView.findViewById(getViewId("passwordEt"));
        posswordVisible = (CheckBox) loginView.findViewById(getViewId("posswordVisible"));
        loginBtn = (Button) loginView.findViewById(getViewId("loginBtn"));
        forgetBtn = (TextView) loginView.findViewById(getViewId("forgetBtn"));
        registerBtn = (TextView) loginView.findViewById(getViewId("registerBtn"));
        loginBtn.setTextColor(Color.parseColor("#333333"));
        loginBtn.setBackgroundResource(getDrawableId("shape_corner_20dp_yellow_sel"));

        // TTWAppService.swTextColor must be a string that Color.parseColor accepts, such as
        // "#RRGGBB"; otherwise parseColor throws IllegalArgumentException.
        registerBtn.setTextColor(Color.parseColor(TTWAppService.swTextColor));
        titleTxt.setOnClickListener(this);
        // the host/IP dialog opens on the third tap
        tvToChangeIPDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps one and two only advance the counter.
                if (clickNum == 1) {
                    clickNum++;
                }else if (clickNum == 2){
                    clickNum++;
                }else if (clickNum == 3){
                    clickNum++;
                    // The dialog theme is looked up by name in the host package's resources;
                    // getIdentifier returns 0 when no such style exists.
                    int style_id = getActivity().getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", getActivity().getPackageName());
                    ChangeHostIPDialog changeHostIPDialog = new ChangeHostIPDialog(getActivity(), style_id);
                    changeHostIPDialog.show();
                    clickNum = 1;
                }
            }
        });
        // Returning false does not consume the long press, so releasing the finger still delivers
        // the normal click and the version toast.
        titleTxt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        // The back area leads to one-click login (see onClick) and is shown only when
        // TTWAppService.hasSimCard is set.
        if (TTWAppService.hasSimCard) {
            rlBack.setVisibility(View.VISIBLE);
        } else {
            rlBack.setVisibility(View.GONE);
        }
        rlBack.setOnClickListener(this);
        dropownBtn.setOnClickListener(this);
        posswordVisible.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        // The saved account file is read only when the cached user has neither a username nor a
        // phone. Its values are applied by a posted handler message after this method returns, so
        // they replace the empty prefill below.
        loadOnlineUserInfo();
        if (userInfo != null) {
            // Prefers the phone number and falls back to the username when phone is null or empty.
            usernamEt.setText(TextUtils.isEmpty(userInfo.phone) ? userInfo.username : userInfo.phone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initPrivacyView(View view) {
        agreementTxt = (TextView) view.findViewById(getViewId("agreementTxt"));
        cbRegisterProtocol = (CheckBox) view.findViewById(getViewId("cb_register_protocol"));
        agreementTxt.setLongClickable(false);
        // Consumes the long press by returning true, so a long press on the agreement text goes no
        // further than this listener.
        agreementTxt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        cbRegisterProtocol.setBackgroundResource(getDrawableId("swsdk_selector_checkbox"));
        configProtocol();
    }

    /**
     * Builds the agreement line as plain lead-in text followed by two clickable spans. Their tag
     * strings "userProtocol" and "privacyProtocol" are the same values the callback from
     * configPrivacyClickedEvent compares against.
     */
    private void configProtocol() {
        // Cleared first, so calling configProtocol again rebuilds the line instead of appending a
        // second copy.
        agreementTxt.setText("");
        agreementTxt.setTextColor(Color.parseColor("#999999"));
        int linkColor = Color.parseColor("#335A8D");
        agreementTxt.append("登录即同意");
        // 拼接可点击的用户协议
        SpannableString text2 = new SpannableString("《用户协议》");
        // The span covers the whole bracketed title, from 0 to its length, so the full title is
        // the tap target.
        text2.setSpan(new PrivacySpan("userProtocol", linkColor, false, configPrivacyClickedEvent("《用户协议》")), 0, text2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementTxt.append(text2);

        // 拼接可点击的隐私协议
        SpannableString text3 = new SpannableString("《隐私协议》");
        text3.setSpan(new PrivacySpan("privacyProtocol", linkColor, false, configPrivacyClickedEvent("《隐私协议》")), 0, text3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementTxt.append(text3);
        agreementTxt.append("\n");
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpans, and the
        // links would do nothing.
        agreementTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Dispatches by comparing view ids against each known widget in turn, and the first match
     * wins. Each widget is null-checked before its id is read.
     */
    @Override
    public void onClick(View v) {
        if (titleTxt != null && v.getId() == titleTxt.getId()) {
            makeToastLong("SDK版本为:V_" + TTWAppService.sdkVersion2);
        } else if (dropownBtn != null && v.getId() == dropownBtn.getId()) {
            // Util.checkPermission is called before userselect reads the saved account file.
            Util.checkPermission(getActivity());
            /**
             * 选择账号列表
             */
            userselect(usernamEt);
        } else if (posswordVisible != null && v.getId() == posswordVisible.getId()) {
            // The checkbox has already toggled when this runs, so checked shows the password in
            // plain text and unchecked masks it again.
            if (posswordVisible.isChecked()) {
                passwordEt
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
            } else {
                passwordEt
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
            }
        } else if (loginBtn != null && v.getId() == loginBtn.getId()) {
            // The forget, register and back branches below cast the host to SDKLoginActivity, so
            // any other host activity would throw ClassCastException.
            loginEvent();
        } else if (forgetBtn != null && v.getId() == forgetBtn.getId()) {
            ((SDKLoginActivity) getActivity()).goForgetPassword();
        } else if (registerBtn != null && v.getId() == registerBtn.getId()) {
            ((SDKLoginActivity) getActivity()).goRegister();
        } else if (rlBack != null && v.getId() == rlBack.getId()) {
            ((SDKLoginActivity) getActivity()).goOneClikeLogin();
        } else {
            // Any other view id opens an external web page through an ACTION_VIEW intent.
            Uri uri = Uri.parse("http://www.gameportal.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * The order matters: the protocol checkbox first, then loginSubmit, and only then are the
     * values copied into userInfo, so a rejected attempt leaves userInfo untouched.
     */
    private void loginEvent() {
        if (!cbRegisterProtocol.isChecked()) {
            makeToastShort("请先阅读并勾选同意‘协议’");
            return;
        }
        if (loginSubmit()) {
            // Touching outside cancels the dialog, but that only hides the spinner; the request
            // that follows still completes and runs its callback.
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("登录中...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(true);
            // Both values are trimmed, so spaces typed before or after the name or password are
            // not sent.
            userInfo.username = usernamEt.getText().toString().trim();
            userInfo.password = passwordEt.getText().toString().trim();
            postUserLogin();
        }
    }

    /**
     * 加载UserInfo信息
     */
    private void loadOnlineUserInfo() {
        // Falls back to the saved account file when there is no cached user, or when the cached
        // user has neither a username nor a phone. Any exception raised while starting that read
        // is printed and ignored.
        try {
            if (userInfo == null || (TextUtils.isEmpty(userInfo.username) && TextUtils.isEmpty(userInfo.phone))) {
                getSqliteUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断文件读取状态，读取不为为空则加载账号列表
     */
    public void getSqliteUser() {
        // The work runs as a message on a main-thread Handler, so reading and parsing the file
        // happen after the caller returns but still on the UI thread, where the EditTexts may be
        // touched.
        Handler hander = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                String userSdk = Util.loadDataFromFile(getActivity(), "upsdk.db");
                if (!TextUtils.isEmpty(userSdk)) {
                    try {
                        Gson gson = new Gson();
                        List<UserData> singleUserList = new ArrayList<UserData>();
                        List<UserData> userList = gson.fromJson(userSdk, new TypeToken<ArrayList<UserData>>() {
                        }.getType());
                        // The first entry decides whether the file is kept. If its P and C are
                        // both empty strings, or both null, the file on external storage is
                        // deleted and nothing is filled in.
                        if (userList.size() != 0) {
                            if ("".equals(userList.get(0).getP()) && "".equals(userList.get(0).getC())) {
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "upsdk.db");
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                            } else if (userList.get(0).getP() == null && userList.get(0).getC() == null) {
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "upsdk.db");
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                            } else {//通过筛选最后得出账号列表
                                // Copies every entry but keeps only those whose C equals the name
                                // returned by Util.getCurrentApplicationName.
                                for (int i = 0; i < userList.size(); i++) {
                                    UserData user = new UserData();
                                    user.setA(userList.get(i).getA());
                                    user.setB(userList.get(i).getB());
                                    user.setC(userList.get(i).getC());
                                    user.setP(userList.get(i).getP());
                                    if (Util.getCurrentApplicationName(getActivity()).equals(userList.get(i).getC())) {
                                        singleUserList.add(user);
                                    }
                                }
                                // With a match, the first matching entry fills the fields;
                                // otherwise the first entry of the whole list does. P is shown
                                // when it is non-empty, else A, and B goes into the password
                                // field. Example: entries [{C:"Other", P:"p0"}, {C:<this app>,
                                // P:"", A:"u1", B:"pw"}] fill in "u1" and "pw".
                                if (singleUserList.size() != 0) {
                                    if ("".equals(singleUserList.get(0).getP())) {
                                        usernamEt.setText(singleUserList.get(0).getA());
                                    } else {
                                        usernamEt.setText(singleUserList.get(0).getP());
                                    }
                                    passwordEt.setText(singleUserList.get(0).getB());
                                } else {
                                    if ("".equals(userList.get(0).getP())) {
                                        usernamEt.setText(userList.get(0).getA());
                                    } else {
                                        usernamEt.setText(userList.get(0).getP());
                                    }
                                    passwordEt.setText(userList.get(0).getB());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only a failure whose text mentions gson is treated as a corrupt file,
                        // which is deleted so the next read starts fresh; any other exception
                        // leaves the file in place.
                        if (e.toString().contains("gson")) {
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "upsdk.db");
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                }
            };
        };
        // The message's what value is never read; sending it only triggers handleMessage once.
        hander.sendEmptyMessage(0);
    }

    /**
     * 授权登陆
     *
     * @param openid
     */
    private void postUserAuthLogin(final String openid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("login_type", "0");
        params.put("openid", openid);
        params.put("device", userInfo.device);
        params.put("imeil", userInfo.imeil);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postMemberAl, params,
                new TCallback<GameUserResult>(getActivity(),
                        GameUserResult.class) {

                    @Override
                    public void onSuccess(final GameUserResult response, int id) {
                        try {
                            userInfo.userType = "1";
                            userInfo.username = response.getApp_username();
                            userInfo.password = "";
                            userInfo.sign = response.getApp_sign();
                            userInfo.loginTime = response.getApp_logintime();
                            userInfo.uid = response.getUid();
                            userInfo.phone = response.getMobile();
                            userInfo.appuid = response.getApp_uid();
                            userInfo.birthday = response.getBirthday();
                            userInfo.loginToken = response.getToken();
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("mobile", userInfo.phone);
                            editor.putString("token", userInfo.loginToken);
                            editor.putString("openid", openid);
                            editor.putString("login_type", "0");
                            // commit() writes the preferences synchronously before the flow
                            // continues.
                            editor.commit();
                            UserManager.getInstance(getActivity()).setUserInfo(userInfo);
                            int gameid = 0;
                            JSONObject paramsObj = new JSONObject();
                            try {
                                if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                                    // gameId is added only when TTWAppService.gameid is non-empty,
                                    // and is sent as a number, so "123" becomes 123.
                                    gameid = Integer.parseInt(TTWAppService.gameid);
                                    paramsObj.put("gameId", gameid);
                                }
                                paramsObj.put("gameName", Util.getCurrentApplicationName(getActivity()));
                                // Reads back through UserManager, so the event carries the values
                                // that setUserInfo just stored.
                                paramsObj.put("userName", UserManager.getInstance(getActivity()).getUserInfo().username);
                                paramsObj.put("mobile", UserManager.getInstance(getActivity()).getUserInfo().phone);
                                paramsObj.put("loginTime", UserManager.getInstance(getActivity()).getUserInfo().loginTime);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppLog.onEventV3("onEventAuthSDKLogin", paramsObj);
                            Util.getGameMsg(getActivity());
                            // Clears the auto-login flag before handing control to the activity's
                            // next step.
                            TTWAppService.isAutoLogin = false;
                            ((SDKLoginActivity) getActivity()).goSmallAccountLogin();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFaild(int code, String msg) {
                        // Marks the login as failed in the shared flag, passes the code and
                        // message to the listener, and shows the message as a toast.
                        TTWAppService.isLoginSuccess = false;
                        LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
                        loginListener.loginError(errorMsg);
                        makeToastShort(msg);
                    }
                });
    }

    /**
     * 用户登陆，需要username和password
     */
    private void postUserLogin() {
        // Sends the credentials that loginEvent has just copied into userInfo. On success the
        // typed password is kept in userInfo, unlike the auth path, which clears it.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", userInfo.username);
        params.put("password", userInfo.password);
        params.put("device", userInfo.device);
        params.put("imeil", userInfo.imeil);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserLogin,
                params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {

                    @Override
                    public void onSuccess(final GameUserResult response, int id) {
                        // progressDialog is created in loginEvent right before this request, so it
                        // exists when either callback runs.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        userInfo.userType = "1";
                        // The server's account name replaces what was typed, so userInfo ends up
                        // with the name returned by the server.
                        userInfo.username = response.getApp_username();
                        userInfo.sign = response.getApp_sign();
                        userInfo.loginTime = response.getApp_logintime();
                        userInfo.uid = response.getUid();
                        userInfo.phone = response.getMobile();
                        userInfo.appuid = response.getApp_uid();
                        userInfo.birthday = response.getBirthday();
                        userInfo.loginToken = response.getToken();

                        UserManager.getInstance(getActivity()).setUserInfo(
                                userInfo);
                        int gameid = 0;
                        JSONObject params = new JSONObject();
                        try {
                            if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                                gameid = Integer.parseInt(TTWAppService.gameid);
                                params.put("gameId", gameid);
                            }
                            params.put("gameName", Util.getCurrentApplicationName(getActivity()));
                            params.put("userName", UserManager.getInstance(getActivity()).getUserInfo().username);
                            params.put("mobile", UserManager.getInstance(getActivity()).getUserInfo().phone);
                            params.put("loginTime", UserManager.getInstance(getActivity()).getUserInfo().loginTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same event fields as the auth path, but logged under a separate event
                        // name so the two login kinds can be told apart.
                        AppLog.onEventV3("onEventSDKLogin", params);
                        Util.getGameMsg(getActivity());
                        TTWAppService.isAutoLogin = false;
                        ((SDKLoginActivity) getActivity()).goSmallAccountLogin();
                    }

                    @Override
                    public void onFaild(int code, String msg) {
                        // Dismissed before reporting, so the toast and any listener UI are not
                        // covered by the spinner.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        TTWAppService.isLoginSuccess = false;
                        LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
                        loginListener.loginError(errorMsg);
                        makeToastShort(msg);
                    }
                });
    }

    /**
     * 判断验证用户登录参数
     */
    private boolean loginSubmit() {
        // Checks run in order and stop at the first failure with a toast: empty name, empty
        // password, then Chinese characters in the name, then in the password. A field rejected
        // for Chinese characters is also cleared. No length check is made here, so name "ab" with
        // password "x" returns true.
        String usernamEtString = usernamEt.getText().toString().trim();
        if (TextUtils.isEmpty(usernamEtString)) {
            makeToastShort("请输入用户名或手机号");
            return false;
        }
        String passwordEtString = passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(passwordEtString)) {
            makeToastShort("请输入游戏密码");
            return false;
        }

        if (Util.isChineseChar(usernamEtString)) {
            usernamEt.setText("");
            makeToastShort("账号只能用8至12位英文或数字组成");
            return false;
        }


        if (Util.isChineseChar(passwordEtString)) {
            passwordEt.setText("");
            makeToastShort("密码只能用6至16位英文或数字组成");
            return false;
        }


        return true;
    }

    private void userselect(View v) {
        // Toggles the popup: a tap while it is showing only closes it.
        if (pw_select_user != null && pw_select_user.isShowing()) {
            pw_select_user.dismiss();// 关闭
        } else {
            // 加载用户列表
            if (this.userLoginInfos != null) {
                // Cleared before re-reading, so a missing, empty or unparsable file leaves an
                // empty list and the early return below, not stale entries.
                this.userLoginInfos.clear();
            }
            String userSdk = Util.loadDataFromFile(getActivity(), "upsdk.db");
            if (!TextUtils.isEmpty(userSdk)) {
                try {
                    Gson gson = new Gson();
                    // Gson returns a new list object that replaces the field; PwAdapter reads the
                    // field on every call, so it follows the new list.
                    this.userLoginInfos = gson.fromJson(userSdk, new TypeToken<ArrayList<UserData>>() {
                    }.getType());
                } catch (Exception e) {

                }
            }
            if (this.userLoginInfos == null || this.userLoginInfos.size() == 0) {
                return;
            }
            if (pw_adapter == null) {
                pw_adapter = new PwAdapter();
            }
            // The popup width follows the name field's measured width, which is only meaningful
            // once the field has been laid out.
            int pwidth = usernamEt.getMeasuredWidth() + DensityUtil.px2dip(getActivity(), 10);
            // The popup and its ListView are built once and kept; later openings only refresh the
            // adapter.
            if (pw_select_user == null) {
                View view = LayoutInflater.from(getActivity()).inflate(getLayoutId("dialog_user_pw_list"), null);
                ListView lv_pw = (ListView) view.findViewById(getViewId("lv_pw"));
                lv_pw.setCacheColorHint(0);
                lv_pw.setAdapter(pw_adapter);
                lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterview, View view,
                                            int position, long row) {
                        pw_select_user.dismiss();
                        // The row position indexes userLoginInfos directly, which lines up with
                        // the rows because the adapter reads the same list.
                        userinfo_select = userLoginInfos.get(position);
                        // Shows A when P is empty or contains '*', otherwise P; for example, P
                        // "ab*c" with A "u1" shows "u1". This is the same display rule PwAdapter
                        // uses for each row.
                        if ("".equals(userinfo_select.getP())) {
                            usernamEt.setText(userinfo_select.getA());
                        } else if (userinfo_select.getP().contains("*")) {
                            usernamEt.setText(userinfo_select.getA());
                        } else {
                            usernamEt.setText(userinfo_select.getP());
                        }
                        passwordEt.setText(userinfo_select.getB());
                        usernamEt.setEnabled(true);
                        // These values are overwritten from the fields again when loginEvent runs
                        // on the next login click.
                        userInfo.username = usernamEt.getText().toString().trim();
                        userInfo.password = userinfo_select.getB();
                        userInfo.userType = "1";
                    }

                });
                // Focusable, so the popup takes touches; the height is fixed at 213 dp whatever
                // the number of rows.
                pw_select_user = new PopupWindow(view, pwidth, DensityUtil.dip2px(getActivity(), 213), true);
                // A background drawable, even a transparent one, is set so a touch outside the
                // focusable popup dismisses it.
                pw_select_user.setBackgroundDrawable(new ColorDrawable(0));
                pw_select_user.setContentView(view);
            } else {
                pw_adapter.notifyDataSetChanged();
            }
            // Anchored directly under the view passed in, which is the name field.
            pw_select_user.showAsDropDown(v, 0, 0);
        }
    }

    /**
     * Reads userLoginInfos directly on every call, so any change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private class PwAdapter extends BaseAdapter {

        private ImageView iv_delete;

        @Override
        public int getCount() {
            return userLoginInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userLoginInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but the child views are looked up again and the delete
            // listener is recreated on each bind, so the listener captures the current position.
            if (convertView == null) {
                View view = LayoutInflater.from(getActivity()).inflate(getLayoutId("item_user_pw_list"), null);
                convertView = view;
            }
            TextView tvUserName = (TextView) convertView.findViewById(getViewId("tv_username"));
            TextView tvLoginInfo = (TextView) convertView.findViewById(getViewId("tv_login_info"));
            iv_delete = (ImageView) convertView.findViewById(getViewId("iv_delete"));
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the deleted entry matches the name field by A or P, both fields are
                    // cleared so a removed account is not left filled in.
                    if (usernamEt.getText().toString().trim().equals(userLoginInfos.get(position).getA()) || usernamEt.getText().toString().trim().equals(userLoginInfos.get(position).getP())) {//判断删除的账号是否是输入框中的
                        usernamEt.setText("");
                        passwordEt.setText("");
                    }
                    // Removed immediately on the UI thread, so the list can refresh at once while
                    // the file save runs separately.
                    userLoginInfos.remove(position);//删除账号列表对应的账号
                    // The thread saves a copy, as the list may change on this thread while it runs.
                    final List<UserData> remaining = new ArrayList<UserData>(userLoginInfos);
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Gson gson = new Gson();
                                List<UserData> singleUserList = new ArrayList<UserData>();
                                // With entries left, each one is serialised by Gson into a
                                // JSONObject and placed in one JSONArray. That array is saved as a
                                // single string in the format that getSqliteUser and userselect
                                // parse.
                                if (remaining.size() != 0) {
                                    for (int i = 0; i < remaining.size(); i++) {
                                        UserData user = new UserData();
                                        user.setA(remaining.get(i).getA());
                                        user.setB(remaining.get(i).getB());
                                        user.setC(remaining.get(i).getC());
                                        user.setP(remaining.get(i).getP());
                                        singleUserList.add(user);
                                    }
                                    JSONArray singleUserArray = new JSONArray();
                                    for (int i = 0; i < singleUserList.size(); i++) {//转换数据格式并将多个账号保存在一个文件中
                                        String singleUserStr = gson.toJson(singleUserList.get(i));
                                        JSONObject singleUserObject = new JSONObject(singleUserStr);
                                        singleUserArray.put(i, singleUserObject);
                                    }
                                    Util.saveDataToFile(getActivity(), singleUserArray.toString(), "upsdk.db");
                                } else {//当所有的账号都被删除的情况下
                                    // With no entries left, the file on external storage is
                                    // deleted instead of saving an empty array.
                                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "upsdk.db");
                                    if (file.exists() && file.isFile()) {
                                        file.delete();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    thread.start();
                    if (pw_adapter != null) {
                        pw_adapter.notifyDataSetChanged();
                    }
                }
            });
            tvUserName.setTextColor(Color.parseColor(TTWAppService.swTextColor));
            if ("".equals(userLoginInfos.get(position).getP())) {
                tvUserName.setText(userLoginInfos.get(position).getA());
            } else if (userLoginInfos.get(position).getP().contains("*")) {
                tvUserName.setText(userLoginInfos.get(position).getA());
            } else {
                tvUserName.setText(userLoginInfos.get(position).getP());
            }
            // "".contains(x) is true only when x is empty, so the last-login line is hidden when C
            // is null or "" and otherwise shows C after the prefix.
            if (userLoginInfos.get(position).getC() == null || "".contains(userLoginInfos.get(position).getC())) {//当账号中的暂用字段没有值得时候添加的判断以秒差错
                tvLoginInfo.setVisibility(View.GONE);
            } else {
                tvLoginInfo.setVisibility(View.VISIBLE);
                tvLoginInfo.setText("最近登录: " + userLoginInfos.get(position).getC());
            }
            return convertView;
        }
    }

    /**
     * Lets the host activity fill in the name field, for example with a phone number; it must be
     * called after onCreateView, since usernamEt is null before that.
     */
    public void setAccount(String phone) {
        usernamEt.setText(phone);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifies BzLoginSDKManager after the fragment's own teardown.
        BzLoginSDKManager.getInstance(getActivity()).onBzLoginDestroy();
    }

    /**
     * The returned callback opens FloatWebActivity with the URL and title matching the tag it
     * receives, and does nothing for any other tag.
     */
    private PrivacySpan.ClickedCallback configPrivacyClickedEvent(final String defaultClause) {
        return new PrivacySpan.ClickedCallback() {
            @Override
            public void handler(String url) {
                if ("userProtocol".equals(url)) {
                    Intent intent_user_agrement = new Intent(getActivity(),
                            FloatWebActivity.class);
                    intent_user_agrement.putExtra("url", Constants.SW_URL_USER_AGREMENT);
                    intent_user_agrement.putExtra("title", "用户协议");
                    intent_user_agrement.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent_user_agrement);
                } else if ("privacyProtocol".equals(url)) {
                    Intent intent_privacy_agrement = new Intent(getActivity(),
                            FloatWebActivity.class);
                    intent_privacy_agrement.putExtra("url", Constants.SW_URL_PRIVACY_AGREMENT);
                    intent_privacy_agrement.putExtra("title", "隐私协议");
                    intent_privacy_agrement.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent_privacy_agrement);
                }
            }
        };
    }

    /**
     * Request code and permission pair for reading and writing external storage, where the account
     * file is deleted.
     */
    public int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
