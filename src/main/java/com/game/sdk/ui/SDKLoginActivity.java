/*
 * Hosts the SDK login flow by swapping fragments. Client-auth, one-click, SMS-code and account
 * login are tab screens placed in frameContent through addTabFragment. Auto-login, register,
 * forgot password, sub-account and binding are full screens placed in rootContent, with the tabs
 * hidden. create picks the first screen from intent extras, the saved user, a first-install flag
 * and the stored login type and country code, then asks the server whether client-auth login is
 * on. currentTag names the fragment on screen and decides what is removed or hidden on the next
 * switch. The static listeners must be set before this Activity starts, because fragments receive
 * them when first built.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GameMsgHint;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.fragment.AutoLoginFragment;
import com.game.sdk.fragment.BangdingFragment;
import com.game.sdk.fragment.BangdingPhoneFragment;
import com.game.sdk.fragment.ClientLoginFragment;
import com.game.sdk.fragment.ForgetPasswordFragment;
import com.game.sdk.fragment.LoginFragment;
import com.game.sdk.fragment.OneClikeLoginFragment;
import com.game.sdk.fragment.RegisterFragment;
import com.game.sdk.fragment.SmallAccountFragment;
import com.game.sdk.fragment.VerifyCodeLoginFragment;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKLoginActivity extends BaseActivity {
    private static final String TAG_LOGIN = "login";
    private static final String TAG_AUTOLOGIN = "autologin";
    private static final String TAG_REGISTER = "register";
    private static final String TAG_FORGET_PASSWORD = "forget_password";
    /**
     * Static and read whenever a fragment is first built, so it has to be assigned before the
     * Activity is launched.
     */
    public static OnLoginListener loginListener;
    public static TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    private static final String TAG_SMALL_ACCOUNT_LOGIN = "samll_acconut_login";
    private static final String TAG_PHONE_LOGIN = "phone_login";
    private static final String TAG_ONE_CLIKE_LOGIN = "one_clike_login";
    private static final String TAG_BANGDING = "bangding";
    private static final String TAG_BANGDING_PHONE = "bangding_phone";
    private static final String TAG_CLIENT_LOGIN = "client_auth_login";
    public static int fragmentTag;
    /**
     * Tag of the fragment last put on screen; it stays empty until a screen is chosen, and
     * getAuthLoginIsOpen uses that to tell that nothing is showing yet.
     */
    private String currentTag = "";
    private boolean isExit = false;
    private boolean goBangding = false;

    private FragmentManager sfm;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private View rootContent;
    private FrameLayout frameContent;
    private RadioGroup rbGroup;
    private RadioButton clientLogin;
    private VerifyCodeLoginFragment phoneLoginFragment;
    private OneClikeLoginFragment oneClikeLoginFragment;
    private ClientLoginFragment clientLoginFragment;
    private AutoLoginFragment autoLoginFragment;
    private ForgetPasswordFragment forgetPasswordFragment;
    private SmallAccountFragment smallAccountFragment;
    private BangdingFragment bangdingFragment;
    private BangdingPhoneFragment bangdingPhoneFragment;
    private UserInfo userInfo;
    /**
     * Cleared in a virtual environment or when the server reports client login off; initFragment
     * reads it to send tab 0 to tab 1.
     */
    private boolean isOpenClientLogin = true;
    private boolean isVirtualEnvironment;
    /**
     * Request code that onRequestPermissionsResult compares against.
     */
    public int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        create();
    }

    public void create() {
        sfm = getSupportFragmentManager();
        int layout_id = getLayoutId("activity_sdklogin_layout");
        setContentView(layout_id);
        rootContent = findViewById(getViewId("allcontent"));
        frameContent = findViewById(getViewId("content"));
        rbGroup = findViewById(getViewId("rb_group"));
        clientLogin = findViewById(getViewId("rb_auth_login"));
        int authLoginID = getViewId("rb_auth_login");
        int phoneloginID = getViewId("rb_phone_login");
        int accountLoginID = getViewId("rb_account_login");
        // This listener is the single path from a checked tab to its fragment; initFragment only
        // checks a button and relies on this callback, unless the button is already checked.
        rbGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == authLoginID) {
                addClientAuthLogin();
            } else if (checkedId == phoneloginID) {
                // The phone tab opens one-click login when a SIM was detected and SMS-code login
                // otherwise.
                if (TTWAppService.hasSimCard) {
                    goOneClikeLogin();
                } else {
                    goPhoneLogin();
                }
            } else if (checkedId == accountLoginID) {
                goAccountLogin();
            }
        });
        // The tabs start hidden so nothing shows before a screen is picked; addTabFragment makes
        // them visible again.
        setTabVisibility(View.GONE);
        String filesDir = getFilesDir().getAbsolutePath();
        // When the files directory lies under one of these three host packages, the client-auth
        // tab is hidden and the server check at the end is skipped, so isOpenClientLogin stays
        // false.
        if (filesDir.contains("com.shanwan.virtual") || filesDir.contains("com.shanwan.zhushou")||filesDir.contains("com.shanwan.gamestore")) {
            isVirtualEnvironment = true;
            isOpenClientLogin = false;
            clientLogin.setVisibility(View.GONE);
        }
        isExit = getIntent().getBooleanExtra("isExit", false);
        goBangding = getIntent().getBooleanExtra("goBangding", false);
        // Text read from "upsdk.db"; it matters only on first install, where it decides between
        // auto-login and the client tab.
        String userSdk = Util.loadDataFromFile(this, "upsdk.db");
        if (goBangding) {
            goBangding();
        } else {
            userInfo = UserManager.getInstance(this).getUserInfo();
            // Device data is built once and cached in the static TTWAppService.dm, so later
            // launches reuse it.
            if (TTWAppService.dm == null) {
                Util.getGameAndAppId(this);
                DeviceMsg dm = new DeviceMsg();
                dm.deviceinfo = "android" + Build.VERSION.RELEASE;
                dm.imeil = Util.getDeviceId(this);
                dm.userua = Util.getUserUa(this);
                TTWAppService.dm = dm;
            }
            // The saved user record is refreshed with device and app identifiers and device type 2
            // before it is written back.
            userInfo.imeil = TTWAppService.dm.imeil;
            userInfo.deviceinfo = TTWAppService.dm.deviceinfo;
            userInfo.agent = TTWAppService.agentid;
            userInfo.device = 2;
            userInfo.appid = TTWAppService.appid;
            userInfo.gameid = TTWAppService.gameid;
            UserManager.getInstance(this).setUserInfo(userInfo);
            SharedPreferences sp = getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
            boolean isFirst = sp.getBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, true);
            // Order of choice: isExit forces tab 0. On first install, auto-login runs only if the
            // upsdk text holds the marker or the app name and no account switch is pending;
            // otherwise tab 0. On later launches a pending switch gives tab 0, and otherwise
            // country code or auto-login decide. Tab 0 may still become tab 1 inside initFragment.
            if (isExit) {
                initFragment(0);
            } else if (isFirst) {
                if (!TextUtils.isEmpty(userSdk)) {
                    String appName = Util.getCurrentApplicationName(this);
                    if (userSdk.contains("闪玩") || userSdk.contains(appName)) {
                        // isSwitchAccoutl is a one-shot flag, cleared on every branch that reads
                        // it as true.
                        if (TTWAppService.isSwitchAccoutl) {
                            TTWAppService.isSwitchAccoutl = false;
                            initFragment(0);
                        } else {
                            goAutoLogin();
                        }
                    } else {
                        TTWAppService.isSwitchAccoutl = false;
                        initFragment(0);
                    }
                } else {
                    initFragment(0);
                }
            }else {
                if (!TTWAppService.isSwitchAccoutl) {
                    SharedPreferences autologinSp = getSharedPreferences(Constants.AUTO_LOGIN_INFO, Context.MODE_PRIVATE);
                    String loginType = autologinSp.getString("login_type", "");
                    int country_code = autologinSp.getInt("country_code", 0);
                    // Auto-login needs a stored login type or a saved password. Without them,
                    // country_code picks the tab: 10000 opens phone, 10001 opens client, another
                    // non-zero value such as 86 opens phone with hasSimCard forced false, so
                    // SMS-code login shows, and 0 opens account.
                    if (TextUtils.isEmpty(loginType) && TextUtils.isEmpty(userInfo.password)) {
                        if (country_code == 10000) {
                            initFragment(1);
                        } else if (country_code == 10001) {
                            initFragment(0);
                        } else if (country_code != 0) {
                            TTWAppService.hasSimCard = false;
                            initFragment(1);
                        } else {
                            initFragment(2);
                        }
                    } else {
                        goAutoLogin();
                    }
                }else {
                    TTWAppService.isSwitchAccoutl = false;
                    initFragment(0);
                }
            }
        }
        // Reports a page view to AppLog under a fixed key; a JSONException only leaves params
        // empty.
        JSONObject params = new JSONObject();
        try {
            params.put("onSDKLoginActivity", "onSDKLoginActivity");
        } catch (JSONException e) {
        }
        AppLog.trackPage(this, params);

        if (!isVirtualEnvironment) {
            getAuthLoginIsOpen();
        }
    }

    //按标签页索引切换登录方式
    public void initFragment(int tabindex) {
        //授权登录未开启，或客户端未安装、版本过低时改用手机登录
        if ((!isOpenClientLogin && tabindex == 0) || (tabindex == 0 && (!Util.checkPackage(this, "com.shanwan.virtual") || Util.getAppVersion(this, "com.shanwan.virtual") < 240))) {
            tabindex = 1;
        }
        if (tabindex == 0) {
            // The switch is posted 50 ms later. If the button is already checked, setChecked would
            // not fire the listener, so the fragment is opened directly.
            rbGroup.postDelayed(() -> {
                // Child positions 0, 1 and 2 must be the client, phone and account buttons in the
                // layout, in that order.
                RadioButton childAt = (RadioButton) rbGroup.getChildAt(0);
                if (childAt.isChecked()) {
                    addClientAuthLogin();
                } else {
                    childAt.setChecked(true);
                }
            }, 50);
        } else if (tabindex == 1) {
            rbGroup.postDelayed(() -> {
                RadioButton childAt = (RadioButton) rbGroup.getChildAt(1);
                if (childAt.isChecked()) {
                    if (TTWAppService.hasSimCard) {
                        goOneClikeLogin();
                    } else {
                        goPhoneLogin();
                    }
                } else {
                    childAt.setChecked(true);
                }
            }, 50);
        } else if (tabindex == 2) {
            rbGroup.postDelayed(() -> {
                RadioButton childAt = (RadioButton) rbGroup.getChildAt(2);
                if (childAt.isChecked()) {
                    goAccountLogin();
                } else {
                    childAt.setChecked(true);
                }
            }, 50);
        }
    }

    //获取授权登录是否开启
    private void getAuthLoginIsOpen() {
        // If the server reports client login as off, the tab is hidden; only while client login
        // shows, or no screen is up yet, initFragment(0) is called again, which now falls back to
        // the phone tab. A failure leaves the current state.
        Map<String, Object> params = new HashMap<>();
        OkhttpRequestUtil.get(this, ServiceInterface.getIndexCal, params, new TCallback<GameMsgHint>(this, GameMsgHint.class) {
            @Override
            public void onSuccess(GameMsgHint response, int id) {
                // Any value other than "1", including null, counts as off.
                isOpenClientLogin = "1".equals(response.getIs_open());
                if (!"1".equals(response.getIs_open())) {
                    clientLogin.setVisibility(View.GONE);
                    if (currentTag.isEmpty() || TAG_CLIENT_LOGIN.equals(currentTag)) {
                        initFragment(0);
                    }
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Static flag set elsewhere before the user is sent to a settings screen; clearing it here
        // means the reload runs on only one resume.
        if (TTWSDKManager.isOpenPremissionSetting) {
            TTWSDKManager.isOpenPremissionSetting = false;

            // Saved users are reloaded only once all-files access is granted and the account
            // fragment already exists.
            if(Environment.isExternalStorageManager()){
                if (loginFragment != null) {
                    loginFragment.getSqliteUser();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void goAutoLogin() {
        // Auto-login sits at the top with a transparent background and no tabs. Unlike
        // addFragment, it adds straight into rootContent without running pending transactions
        // first.
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rootContent.setBackgroundColor(Color.TRANSPARENT);
        setTabVisibility(View.GONE);
        if (autoLoginFragment == null) {
            autoLoginFragment = new AutoLoginFragment();
            autoLoginFragment.setLoginListener(loginListener);
        }
        // The previous screen is removed, or only hidden if it is register.
        if (currentTag.length() > 0) {
            hideFragmentByTag(currentTag);
        }
        currentTag = TAG_AUTOLOGIN;
        FragmentTransaction bts = sfm.beginTransaction();
        Fragment f = sfm.findFragmentByTag(TAG_AUTOLOGIN);
        if (f != null) {
            bts.show(f);
        } else {
            bts.add(rootContent.getId(), autoLoginFragment, TAG_AUTOLOGIN);
        }
        bts.commitAllowingStateLoss();
    }

    public void goLogin(int flag) {
        getWindow().setGravity(Gravity.CENTER);
        // Shares its LoginFragment instance with the account tab; if that tab is on screen,
        // addFragment removes it first and the same instance is re-added under rootContent.
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setLoginListener(loginListener);
        }
        addFragment(loginFragment, TAG_LOGIN);
    }

    public void goForgetPassword() {
        getWindow().setGravity(Gravity.CENTER);
        if (forgetPasswordFragment == null) {
            forgetPasswordFragment = new ForgetPasswordFragment();
            forgetPasswordFragment.setLoginListener(loginListener);
        }
        addFragment(forgetPasswordFragment, TAG_FORGET_PASSWORD);
    }

    public void goSmallAccountLogin() {
        getWindow().setGravity(Gravity.CENTER);
        // Any earlier sub-account fragment is removed and a new one is built every time, so it
        // always carries the current listener and float-show listener.
        hideFragmentByTag(TAG_SMALL_ACCOUNT_LOGIN);
        smallAccountFragment = new SmallAccountFragment();
        smallAccountFragment.setLoginListener(loginListener);
        smallAccountFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
        addFragment(smallAccountFragment, TAG_SMALL_ACCOUNT_LOGIN);
    }

    public void goRegister() {
        getWindow().setGravity(Gravity.CENTER);
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
            registerFragment.setLoginListener(loginListener);
        }
        addFragment(registerFragment, TAG_REGISTER);
    }

    public void goBangding() {
        getWindow().setGravity(Gravity.CENTER);
        // Unlike the other screens, the binding fragments get no login listener.
        if (bangdingFragment == null) {
            bangdingFragment = new BangdingFragment();
        }
        addFragment(bangdingFragment, TAG_BANGDING);
    }

    public void goBangdingPhone() {
        getWindow().setGravity(Gravity.CENTER);
        if (bangdingPhoneFragment == null) {
            bangdingPhoneFragment = new BangdingPhoneFragment();
        }
        addFragment(bangdingPhoneFragment, TAG_BANGDING_PHONE);
    }

    public void addClientAuthLogin() {
        getWindow().setGravity(Gravity.CENTER);
        if (clientLoginFragment == null) {
            clientLoginFragment = ClientLoginFragment.newInstance(loginListener);
        }
        addTabFragment(clientLoginFragment, TAG_CLIENT_LOGIN);
    }

    public void goOneClikeLogin() {
        getWindow().setGravity(Gravity.CENTER);
        if (oneClikeLoginFragment == null) {
            oneClikeLoginFragment = new OneClikeLoginFragment();
            oneClikeLoginFragment.setLoginListener(loginListener);
        }
        addTabFragment(oneClikeLoginFragment, TAG_ONE_CLIKE_LOGIN);
    }

    public void goPhoneLogin() {
        getWindow().setGravity(Gravity.CENTER);
        if (phoneLoginFragment == null) {
            phoneLoginFragment = new VerifyCodeLoginFragment();
            phoneLoginFragment.setLoginListener(loginListener);
        }
        addTabFragment(phoneLoginFragment, TAG_PHONE_LOGIN);
    }

    public void goAccountLogin() {
        getWindow().setGravity(Gravity.CENTER);
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setLoginListener(loginListener);
        }
        addTabFragment(loginFragment, TAG_LOGIN);
    }

    public void changePhoneLogin(int flag) {
        // 1 selects SMS-code login; any other value selects one-click login.
        if (flag == 1) {
            goPhoneLogin();
        } else {
            goOneClikeLogin();
        }
    }

    /**
     * Brings the tabs back and hides the named fragment without removing it; currentTag is not
     * updated here.
     */
    public void goBackFragment(String tag) {
        setTabVisibility(View.VISIBLE);
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragmentByTag != null) {
            fragmentTransaction.hide(fragmentByTag);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Leaving register or forgot password lands on the account tab; other tags only hide.
        if (TAG_REGISTER.equals(tag) || TAG_FORGET_PASSWORD.equals(tag)) {
            goAccountLogin();
        }
    }

    public void hideFragmentByTag(String tag) {
        try {
            Fragment fragment = sfm.findFragmentByTag(tag);
            if (fragment != null) {
                // The register fragment is hidden instead of removed, so its views and typed input
                // remain when it is shown again; every other fragment is removed. Exceptions are
                // swallowed, so a failed switch leaves the old screen.
                if (TAG_REGISTER.equals(tag)) {
                    FragmentTransaction bts = sfm.beginTransaction();
                    bts.hide(fragment);
                    bts.commitAllowingStateLoss();
                } else {
                    FragmentTransaction bts = sfm.beginTransaction();
                    bts.remove(fragment);
                    bts.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {

        }
    }

    protected void addFragment(Fragment fragment, String TAG) {
        // INVISIBLE hides the tabs but keeps their layout space, unlike the GONE used by
        // goAutoLogin.
        setTabVisibility(View.INVISIBLE);
        if (currentTag.length() > 0) {
            hideFragmentByTag(currentTag);
        }
        currentTag = TAG;
        // Runs the removals now, so the lookup below cannot find a fragment that is about to go.
        sfm.executePendingTransactions();
        FragmentTransaction bts = sfm.beginTransaction();
        Fragment f = sfm.findFragmentByTag(TAG);
        if (f != null) {
            bts.show(f);
        } else {
            bts.add(rootContent.getId(), fragment, TAG);
        }
        bts.commitAllowingStateLoss();
    }

    protected void addTabFragment(Fragment fragment, String TAG) {
        setTabVisibility(View.VISIBLE);
        // Selecting the tab already on screen does not remove it; it is shown again. No pending
        // transactions are run, unlike addFragment.
        if (currentTag.length() > 0 && !currentTag.equals(TAG)) {
            hideFragmentByTag(currentTag);
        }
        currentTag = TAG;
        FragmentTransaction bts = sfm.beginTransaction();
        Fragment f = sfm.findFragmentByTag(TAG);
        if (f != null) {
            bts.show(f);
        } else {
            bts.add(frameContent.getId(), fragment, TAG);
        }
        bts.commitAllowingStateLoss();
    }

    public void web(String name, String url) {
        Intent intent_view = new Intent(this, FloatWebActivity.class);
        // url is a path appended to the H5 protocol and domain constants, e.g. "/a" becomes
        // protocol + domain + "/a".
        intent_view.putExtra("url", Constants.H5_PROTOCOL + Constants.H5_DOMAIN + url);
        intent_view.putExtra("title", name);
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, so the client-auth fragment receives the reply from the
        // client app it launched.
        if (clientLoginFragment != null) {
            clientLoginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setChangePwd(UserInfo userInfo) {
        // Fills the account field with the phone only when a fragment is registered under
        // TAG_LOGIN.
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(TAG_LOGIN);
        if (fragmentByTag != null) {
            ((LoginFragment) fragmentByTag).setAccount(userInfo.phone);
        }
    }

    private void getQibiPayText() {
        Map<String, Object> params = new HashMap<>();
        OkhttpRequestUtil.get(this, ServiceInterface.getGameTTBText, params, new TCallback<GamePayResult>(this, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                // Payment texts and client version go into static fields shared across the SDK; a
                // failure resets them to empty strings and 0.
                TTWAppService.ttbRecord = response.getTtb_record();
                TTWAppService.ttbPwd = response.getTtb_pwd();
                TTWAppService.clientVersion = response.getVersion();
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                TTWAppService.ttbRecord = "";
                TTWAppService.ttbPwd = "";
                TTWAppService.clientVersion = 0;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the key never closes this Activity; its only effect is
        // hiding the soft keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            View view = getWindow().peekDecorView();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//隐藏键盘
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return true; //防止事件往外层传递
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // The first denied permission ends the method and the rationale result is ignored.
            // Saved users reload only when nothing was denied, which includes an empty
            // grantResults array.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    return;
                }
            }

            if (loginFragment != null) {
                loginFragment.getSqliteUser();
            }
        }
    }

    private void setTabVisibility(int visibility) {
        rbGroup.setVisibility(visibility);
        frameContent.setVisibility(visibility);
        // The white rounded background is set only when the tabs become visible; other states
        // leave the background as it was, so goAutoLogin sets transparent itself.
        if (visibility == View.VISIBLE) {
            rootContent.setBackgroundResource(getDrawableId("shape_circle_border_ffffff"));
        }
    }
}
