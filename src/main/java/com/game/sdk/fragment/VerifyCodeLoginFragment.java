/*
 * Runs the phone-number login screen: it builds the view, requests an SMS code, posts the login
 * and hands a successful result on to SDKLoginActivity. Tapping "get code" checks the number and
 * starts a 90-second countdown alongside a GET request. The countdown runs on a Timer thread that
 * sends messages to a Handler, and the Handler redraws the label on the thread that built the
 * fragment. The click handler, both request callbacks, onCreateView and onDestroy all share and
 * reset timer, task and recLen. The country code chosen in CountrySelecterActivity goes into both
 * requests and into the saved login preferences.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.CountrySelecterActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.PrivacySpan;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one click listener serves every control, so onClick tells the views apart by id.
 */
public class VerifyCodeLoginFragment extends BaseFragment implements View.OnClickListener {
    private View relArerCode;
    private TextView tvArerCode;
    private ImageView ivCleanText;
    private TextView agreementTxt;
    private CheckBox cbRegisterProtocol;
    private EditText etPnone;
    private EditText etCode;
    private TextView tvGetCode;
    private Button btnPhoneLogin;
    private TextView tvToOneClick;
    /**
     * Preferences file where a successful login stores mobile, token, country code and login type
     * "2".
     */
    private SharedPreferences sp;

    private View rlBack;
    private SharedPreferences.Editor editor;
    /**
     * Takes no arguments; call setLoginListener before a login can fail, because the failure
     * callback reports through that listener.
     */
    public static final VerifyCodeLoginFragment newInstance() {
        VerifyCodeLoginFragment fragment = new VerifyCodeLoginFragment();
        return fragment;
    }

    private View linLayout;//更改弹框大小
    private UserInfo userInfo;
    /**
     * Starts at 86; only while it is 86 does a code request require an 11-digit number.
     */
    private int mCountry_code = 86;
    /**
     * Request code for the country picker, matched again in onActivityResult.
     */
    private int REQUEST_CODE = 1;
    private OnLoginListener loginListener;
    /**
     * Countdown length in seconds; recLen is reset to it and then decremented once per tick.
     */
    private int defaultGetIdentificationTime = 90;
    private int recLen = defaultGetIdentificationTime;

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up the layout by resource name through BaseFragment rather than by a generated id.
        int layout_id = getLayoutId("login_phone_view_layout");
        View loginView = inflater.inflate(layout_id, null);
        // onDestroy cancels the Timer, and a cancelled Timer takes no tasks, so a screen that is
        // added again starts from a fresh one.
        timer.cancel();
        timer = new Timer();
        task = new MyTimerTask();
        recLen = defaultGetIdentificationTime;
        // Shared UserInfo: a code request writes phone into it, and a successful login overwrites
        // its fields and stores it back.
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        sp = getActivity().getSharedPreferences(Constants.AUTO_LOGIN_INFO, Context.MODE_PRIVATE);//保存登录返回的用户信息
        editor = sp.edit();
        initView(loginView);
        initPrivacyView(loginView);
        // Records a page view for this screen through AppLog.
        JSONObject params = new JSONObject();
        try {
            params.put("onSdkPhoneLoginFragment","onSdkPhoneLoginFragment");
        } catch (JSONException e) {
        }
        AppLog.trackPage(this, params);
        return loginView;
    }


    private void initView(View loginView) {
        linLayout = loginView.findViewById(getViewId("lin_phone_login_layout"));
        // Gives the dialog box a fixed size of 310 by 265 dp, converted to pixels for the current
        // screen density.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 310), DensityUtil.dip2px(getActivity(), 265));
        linLayout.setLayoutParams(lp);

        rlBack = loginView.findViewById(getViewId("rl_phone_login_back"));
        relArerCode = loginView.findViewById(getViewId("rel_phone_login_arer_code_layout"));
        tvArerCode = (TextView) loginView.findViewById(getViewId("tv_phone_login_arer_code"));
        ivCleanText = (ImageView) loginView.findViewById(getViewId("iv_clean_text"));
        etPnone = (EditText) loginView.findViewById(getViewId("et_phone_login_phonenumber"));
        etCode = (EditText) loginView.findViewById(getViewId("et_phone_login_code"));
        tvGetCode = (TextView) loginView.findViewById(getViewId("tv_phone_login_get_code"));
        btnPhoneLogin = (Button) loginView.findViewById(getViewId("btn_phone_login"));
        tvToOneClick =(TextView) loginView.findViewById(getViewId("tv_to_one_click_login"));

        // The link to one-click login appears only when a SIM card was detected; otherwise it
        // keeps the layout's visibility.
        if(TTWAppService.hasSimCard){
            tvToOneClick.setVisibility(View.VISIBLE);
        }
        tvGetCode.setTextColor(Color.parseColor("#F6A500"));
        btnPhoneLogin.setTextColor(Color.parseColor("#7f333333"));
        rlBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        btnPhoneLogin.setOnClickListener(this);
        // The login button starts disabled and gray; only the phone watcher enables it, and the
        // code field is not checked until submit.
        btnPhoneLogin.setEnabled(false);
        relArerCode.setOnClickListener(this);
        tvToOneClick.setOnClickListener(this);
        // Enables login and shows the clear icon while the phone field has any text, and reverts
        // both when it becomes empty.
        etPnone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    ivCleanText.setVisibility(View.GONE);
                    btnPhoneLogin.setBackgroundResource(
                            getActivity().getResources().getIdentifier("shape_corner_gray_sel","drawable", getActivity().getPackageName()));
                    btnPhoneLogin.setEnabled(false);
                    btnPhoneLogin.setTextColor(Color.parseColor("#7f333333"));
                }else {
                    ivCleanText.setVisibility(View.VISIBLE);
                    btnPhoneLogin.setBackgroundResource(
                            getDrawableId("shape_corner_20dp_yellow_sel"));
                    btnPhoneLogin.setEnabled(true);
                    btnPhoneLogin.setTextColor(Color.parseColor("#333333"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                ivCleanText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sets the clear icon's listener again after every edit. Clearing the field fires
                // onTextChanged with empty text, which disables login again.
                ivCleanText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        etPnone.setText("");
                        ivCleanText.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Watches the code field without reacting to it.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The branches are separate ifs rather than else-ifs, so each one tests the id on its own.
        if (tvToOneClick != null && v.getId() == tvToOneClick.getId()) {
            ((SDKLoginActivity)mActivity).changePhoneLogin(2);
        }
        if (relArerCode != null && v.getId() == relArerCode.getId()) {
            Intent intent = new Intent(getActivity(), CountrySelecterActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
        // Back stops any countdown and restores the label before leaving, so the screen starts
        // fresh if it is shown again.
        if (rlBack != null && v.getId() == rlBack.getId()) {
            try {
                timer.cancel();
                timer.purge();
                task = new MyTimerTask();
                timer = new Timer();
                recLen = defaultGetIdentificationTime;
                tvGetCode.setText(getStringId("bzsdk_get_identification"));
                tvGetCode.setClickable(true);
            } catch (Exception e) {}
            // SDKLoginActivity.fragmentTag decides where Back goes: 1 returns to one-click login,
            // and any other value goes to login screen 1.
            if (SDKLoginActivity.fragmentTag == 1) {
                ((SDKLoginActivity)getActivity()).goOneClikeLogin();
            } else {
                ((SDKLoginActivity)getActivity()).goLogin(1);
            }
        }

        if (tvGetCode != null && v.getId() == tvGetCode.getId()) {
         
            String phone = etPnone.getText().toString().trim();
            // For example, with code 86 a 10-digit "1380013800" only shows a toast, and neither
            // the countdown nor the request starts. Any other country code accepts any length,
            // including an empty number.
            if (mCountry_code == 86 && phone.length() != 11) {
                makeToastShort("输入的手机号位数不对");
                return;
            }

            //收起软键盘
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etPnone.getWindowToken(), 0);
            }
            // getGameVerificationCode reads the number from userInfo, so it must be stored before
            // the request.
            userInfo.phone = phone;
            // The countdown and the request start together; the task fires first after one second
            // and then every second, so the label shows 89 seconds one second after the tap,
            // counting down to 0 after 90 ticks.
            // Drops the delayed reset of an earlier code request, so it cannot stop this countdown.
            handler.removeCallbacksAndMessages(null);
            timer.schedule(task, 1000, 1000);
            // Stops further taps while counting down; every reset path makes the label clickable
            // again.
            tvGetCode.setClickable(false);
            getGameVerificationCode();
        }
        if (btnPhoneLogin != null && v.getId() == btnPhoneLogin.getId()) {

            // The agreement box must be ticked before any field is checked.
            if (!cbRegisterProtocol.isChecked()) {
                makeToastShort("请先阅读并勾选同意‘协议’");
                return;
            }

            // Posts the login only when both fields are non-empty.
            if(phoneLoginSubmit()){
                postUserLogin();
            }

        }
    }

        /**
         * Trims both fields and shows a toast at the first empty one. It checks neither format nor
         * length.
         */
        private boolean phoneLoginSubmit() {
        String phone = etPnone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            makeToastShort("请输入手机号");
            return false;
        }

        String identification = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(identification)) {
            makeToastShort("请输入验证码");

            return false;
        }
        return true;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 marks a country chosen in CountrySelecterActivity; a missing code falls
        // back to 86.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            // Reads the picked code from the result extras and shows it with a plus sign, for
            // example "+ 852".
            mCountry_code = data.getExtras().getInt("code", 86);
            tvArerCode.setText("+ " + mCountry_code);
        }

        // Always passes the result on to the base class, whatever the request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 手机号登录
     */
    private void postUserLogin() {
        // The server takes the phone number as username and the SMS code as password; is_mobile
        // "1" marks the request as a phone login.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", etPnone.getText().toString().trim());
        params.put("password", etCode.getText().toString().trim());
        params.put("is_mobile", "1");
      	params.put("country_code", mCountry_code);
      	params.put("device", userInfo.device);
      	params.put("imeil", userInfo.imeil);
      	params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        // TCallback parses the reply into GameUserResult and calls onSuccess or onFaild.
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserLogin, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess(final GameUserResult response, int id) {
                try {

                    // Marks the account type and blanks the password, since the code is not kept;
                    // every other field comes from the response.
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
                    // Publishes the updated user to UserManager, which the event fields below read
                    // back.
                    UserManager.getInstance(getActivity()).setUserInfo(userInfo);

                    JSONObject paramsObj = new JSONObject();
                    try {
                        // gameId is sent as an integer and only when the service's game id is set.
                        if(!TextUtils.isEmpty(TTWAppService.gameid)) {
                            int gameid = Integer.parseInt(TTWAppService.gameid);
                            paramsObj.put("gameId", gameid);
                        }
                        paramsObj.put("gameName",Util.getCurrentApplicationName(getActivity()));
                        paramsObj.put("userName",UserManager.getInstance(getActivity()).getUserInfo().username);
                        paramsObj.put("mobile",UserManager.getInstance(getActivity()).getUserInfo().phone);
                      	paramsObj.put("loginTime",UserManager.getInstance(getActivity()).getUserInfo().loginTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sends the login event to AppLog with the fields gathered above.
                    AppLog.onEventV3("onEventPhoneLogin",paramsObj);

                    Util.getGameMsg(getActivity());
                    // commit writes the auto-login data synchronously before leaving this screen.
                    editor.putString("mobile", userInfo.phone);
                    editor.putString("token", userInfo.loginToken);
                    editor.putInt("country_code", mCountry_code);
                    editor.putString("login_type", "2");
                    editor.commit();
                    // Clears the auto-login flag, then passes control to the sub-account step in
                    // SDKLoginActivity.
                    TTWAppService.isAutoLogin = false;
                    ((SDKLoginActivity)getActivity()).goSmallAccountLogin();
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFaild( int code, String msg) {


                // A failed login clears the success flag, reports code and message to the
                // listener, then shows the message.
                TTWAppService.isLoginSuccess = false;
                LoginErrorMsg errorMsg = new LoginErrorMsg(code,msg);
                loginListener.loginError(errorMsg);
                makeToastShort(msg);
            }
        });
    }

    
    /**
     * Asks the server to send a code to userInfo.phone with type "3", the current country code and
     * uid "0".
     */
    private void getGameVerificationCode() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", userInfo.phone);
        params.put("type", "3");
        params.put("country_code", mCountry_code);
        params.put("uid", "0");
        OkhttpRequestUtil.get(getActivity(), ServiceInterface.getGameVerificationCode, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess( final GameUserResult response, int id) {
                handler.postDelayed(new Runnable(){  
                    @Override
                    public void run() {
                       
                       try {
                            // This runs 92 seconds after a successful send, two seconds past the
                            // 90-tick countdown, so normally the handler has already reset the
                            // label and this only resets state a second time; a new code request
                            // drops it first.
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            recLen = defaultGetIdentificationTime;
                            tvGetCode.setText(getStringId("bzsdk_get_identification"));
                            tvGetCode.setClickable(true);
                       } catch (Exception e) {}
                    }
                }, 92000); 
                // Shows the server's message; the countdown started on the tap keeps running.
                makeToastShort(response.getMsg());
            }

            @Override
            public void onFaild( int code, final String errorMsg) { 
                // On failure the countdown is reset after 100 ms, so the user can ask for a new
                // code at once.
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable(){  
                    @Override  
                    public void run() {

                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            recLen = defaultGetIdentificationTime;
                            tvGetCode.setText(getStringId("bzsdk_get_identification"));
                            tvGetCode.setClickable(true);
                        } catch (Exception e) {}
                    }
                }, 100);
                // Shows the error text from the server.
                makeToastShort(errorMsg);
            }
        });
    }

    /**
     * Finds the agreement text and checkbox. Long press is consumed so it does not select the text
     * with links.
     */
    public void initPrivacyView(View view) {
        agreementTxt = (TextView) view.findViewById(getViewId("agreementTxt"));
        cbRegisterProtocol = (CheckBox) view.findViewById(getViewId("cb_register_protocol"));

        this.agreementTxt.setLongClickable(false);
        this.agreementTxt.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // 自定义勾选框图标
        cbRegisterProtocol.setBackgroundResource(getDrawableId("swsdk_selector_checkbox"));
        this.configProtocol();

    }

    private void configProtocol() {
        // Rebuilds the text from empty: a plain prefix followed by two link spans, each tagged
        // with an identifier that the click callback checks.
        this.agreementTxt.setText("");
        this.agreementTxt.setTextColor(Color.parseColor("#999999"));
        // 协议颜色
        int color = Color.parseColor("#335A8D");

        this.agreementTxt.append("登录即同意");
        SpannableString text2 = new SpannableString("《用户协议》");
        text2.setSpan(
                new PrivacySpan("userProtocol", color, false,
                        this.configPrivacyClickedEvent("《用户协议》")), 0,
                text2.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.agreementTxt.append(text2);

        SpannableString text3 = new SpannableString("《隐私协议》");
        text3.setSpan(
                new PrivacySpan("privacyProtocol", color, false,
                        this.configPrivacyClickedEvent("《隐私协议》")), 0,
                text3.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.agreementTxt.append(text3);
        // Ends with a line break after the second link.
        this.agreementTxt.append("\n");
        // 允许点击
        this.agreementTxt.setMovementMethod(LinkMovementMethod.getInstance());

    }
    // 点击回调按自定义标识区分协议类型
    private PrivacySpan.ClickedCallback configPrivacyClickedEvent(
            final String defaultClause) {

        // Chooses the page by the span's tag: "userProtocol" opens the user agreement and
        // "privacyProtocol" the privacy policy, both in FloatWebActivity.
        return new PrivacySpan.ClickedCallback() {
            @Override
            public void handler(String template) {
                if ("userProtocol".equals(template)) {

                    Intent intent_user_agrement = new Intent(getActivity(), FloatWebActivity.class);
                    intent_user_agrement.putExtra("url", Constants.SW_URL_USER_AGREMENT);
                    intent_user_agrement.putExtra("title", "用户协议");
                    // Opens the page in a new task, as launched here.
                    intent_user_agrement.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent_user_agrement);

                } else if ("privacyProtocol".equals(template)) {

                    Intent intent_privacy_agrement = new Intent(getActivity(), FloatWebActivity.class);
                    intent_privacy_agrement.putExtra("url", Constants.SW_URL_PRIVACY_AGREMENT);
                    intent_privacy_agrement.putExtra("title", "隐私协议");
                    intent_privacy_agrement.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent_privacy_agrement);

                }
            }
        };

    }

    @Override
    public void onDestroy() {
        // Runs the base teardown first, then stops this fragment's own work.
        super.onDestroy();
        // Stops the countdown thread and the delayed reset, which both hold this fragment.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A cancelled Timer accepts no new tasks, and a TimerTask can be scheduled only once. For that
     * reason every reset creates both of them again.
     */
    Timer timer = new Timer();
    MyTimerTask task = new MyTimerTask();
    /**
     * Runs on the thread that built the fragment and draws the value that MyTimerTask has just
     * decremented. For example, 90 becomes 89 on the first tick and shows "89秒"; when the 90th
     * tick reaches 0, it resets.
     */
    final Handler handler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {  
            if (msg.what == 1) {  
                tvGetCode.setText(recLen + "秒");
                // At zero, it cancels the Timer and prepares a fresh Timer and task for the next
                // tap, then restores the label and makes it clickable.
                if (recLen == 0) {
                    try {
                        timer.cancel();
                        timer.purge();
                        task = new MyTimerTask();
                        timer = new Timer();
                        recLen = defaultGetIdentificationTime;
                        tvGetCode.setText(getStringId("bzsdk_get_identification"));
                        tvGetCode.setClickable(true);
                    } catch (Exception e) {}
                }
            }  
        }  
    };
    /**
     * Runs once a second on the Timer thread. It only decrements recLen and sends message 1, so
     * every view update happens in the Handler.
     */
    class MyTimerTask extends TimerTask {  
        @Override  
        public void run() {  
            recLen--;
            Message message = new Message();  
            message.what = 1;  
            handler.sendMessage(message);  
        }  
    };  
}
