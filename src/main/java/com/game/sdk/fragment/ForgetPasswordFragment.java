/*
 * Resets a forgotten password with a phone number and an SMS code, and holds the code-sending
 * helpers that the bind-phone screen shares. The user taps the label to get a code through
 * sendCode, which locks the label under a countdown before the request goes out. The user then
 * submits phone, code and new password. The fields are checked in that order, and the first empty
 * one stops the submit with a toast. On success the screen pops back and hands the phone to
 * SDKLoginActivity.setChangePwd.
 */
package com.game.sdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private TextView tvGetCode;
    private Button btnSubmit;
    private View backBtn;
    private CountDownTimer countDown;
    private OnLoginListener loginListener;

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("forget_password_view_layout"), null);
        backBtn = view.findViewById(getViewId("tv_forget_back"));
        etPhone = (EditText) view.findViewById(getViewId("et_forget_phone"));
        etCode = (EditText) view.findViewById(getViewId("et_forget_code"));
        etPassword = (EditText) view.findViewById(getViewId("et_forget_password"));
        tvGetCode = (TextView) view.findViewById(getViewId("tv_forget_get_code"));
        btnSubmit = (Button) view.findViewById(getViewId("btn_forget_submit"));
        initCodeViews(this, tvGetCode, btnSubmit);
        backBtn.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        RegisterFragment.trackPage(this, "onSdkForgetPasswordFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // countDown is null until a code has been sent for a number of valid length.
        if (countDown != null) {
            countDown.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        final String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (v == backBtn) {
            ((SDKLoginActivity) getActivity()).goBackFragment("forget_password");
        } else if (v == tvGetCode) {
            // Sends a fixed uid "0", since this screen reads no UserInfo.
            countDown = sendCode(this, tvGetCode, phone, "2", "0");
        } else if (TextUtils.isEmpty(phone)) {
            makeToastShort("请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            makeToastShort("请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            makeToastShort("请输入新密码");
        } else if (Util.isChineseChar(password)) {
            // Util.isChineseChar decides the check; when it matches, the field is cleared so the
            // user types the password again.
            etPassword.setText("");
            makeToastShort("密码只能用6至16位英文或数字组成");
        } else {
            // Phone, code and password are all sent as trimmed text.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobile", phone);
            params.put("code", code);
            params.put("password", password);
            OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameResetPassword, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                @Override
                public void onSuccess(GameUserResult response, int id) {
                    makeToastShort(response.getMsg());
                    // The account tab is rebuilt first, then its account field gets the phone.
                    SDKLoginActivity activity = (SDKLoginActivity) getActivity();
                    activity.goBackFragment("forget_password");
                    // Runs the pop now instead of later on the main loop, so setChangePwd reaches
                    // the rebuilt tab.
                    activity.getSupportFragmentManager().executePendingTransactions();
                    // A fresh UserInfo that carries only the phone; its other fields are null or
                    // zero.
                    UserInfo changed = new UserInfo();
                    changed.phone = phone;
                    activity.setChangePwd(changed);
                }

                @Override
                public void onFaild(int code, String msg) {
                    makeToastShort(msg);
                }
            });
        }
    }

    static void initCodeViews(BaseFragment f, TextView tvGetCode, Button btnSubmit) {
        // Fixed colours and the yellow selector drawable, applied the same way by both code
        // screens.
        tvGetCode.setTextColor(Color.parseColor("#F6A500"));
        btnSubmit.setTextColor(Color.parseColor("#333333"));
        btnSubmit.setBackgroundResource(f.getDrawableId("shape_corner_20dp_yellow_sel"));
    }

    /**
     * Sends an SMS code with the countdown of the phone login: 90 seconds in which the label
     * cannot be tapped; a failed send ends it at once.
     */
    static CountDownTimer sendCode(final BaseFragment f, final TextView tvGetCode, String phone, String type, Object uid) {
        // Only the length is checked. An 11-character entry passes; a 10-character one gets a
        // toast, starts no timer and returns null.
        if (phone.length() != 11) {
            f.makeToastShort("输入的手机号位数不对");
            return null;
        }
        // 90000 ms in total, ticking every 1000 ms.
        final CountDownTimer countDown = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, for example 45500 ms left shows 45秒.
                tvGetCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // setText with a string resource id puts the label's text back.
                tvGetCode.setText(f.getStringId("bzsdk_get_identification"));
                tvGetCode.setClickable(true);
            }
        };
        // The label is locked and the timer started before the request, so a second tap cannot
        // send again while the request is in flight.
        tvGetCode.setClickable(false);
        countDown.start();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        params.put("type", type);
        // The country code is fixed at 86 for every send.
        params.put("country_code", 86);
        params.put("uid", uid);
        OkhttpRequestUtil.get(f.getActivity(), ServiceInterface.getGameVerificationCode, params, new TCallback<GameUserResult>(f.getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult response, int id) {
                f.makeToastShort(response.getMsg());
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                countDown.cancel();
                // CountDownTimer.cancel does not call onFinish, so it is called by hand to put the
                // label back and unlock it.
                countDown.onFinish();
                f.makeToastShort(errorMsg);
            }
        });
        // Returned so the caller can cancel it when its view is destroyed.
        return countDown;
    }
}
