/*
 * Binds a phone number to the logged-in account. The UserInfo read from UserManager when the view
 * is built supplies the uid for the SMS code, and the uid and loginToken for the bind request. On
 * success that same object gets the phone, is saved back through UserManager, and the host
 * activity finishes. The code label and its countdown come from ForgetPasswordFragment's shared
 * helpers, and the countdown is cancelled when the view goes away.
 */
package com.game.sdk.fragment;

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
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

public class BangdingPhoneFragment extends BaseFragment implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;
    private Button btnBind;
    private View backBtn;
    private CountDownTimer countDown;
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("bangding_phone_view_layout"), null);
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        backBtn = view.findViewById(getViewId("tv_bind_back"));
        etPhone = (EditText) view.findViewById(getViewId("et_bind_phone"));
        etCode = (EditText) view.findViewById(getViewId("et_bind_code"));
        tvGetCode = (TextView) view.findViewById(getViewId("tv_bind_get_code"));
        btnBind = (Button) view.findViewById(getViewId("btn_bind_phone"));
        ForgetPasswordFragment.initCodeViews(this, tvGetCode, btnBind);
        backBtn.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        btnBind.setOnClickListener(this);
        RegisterFragment.trackPage(this, "onSdkBangdingPhoneFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // countDown stays null until the label is tapped, and sendCode returns null for a number
        // of the wrong length, hence the check.
        if (countDown != null) {
            countDown.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, even for back and get-code, which use none or only
        // the phone.
        final String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (v == backBtn) {
            ((SDKLoginActivity) getActivity()).goBangding();
        } else if (v == tvGetCode) {
            // Sends type "1" with the real uid, where the reset screen sends "2" and "0". A newer
            // timer replaces the field, but the label cannot be tapped while one runs.
            countDown = ForgetPasswordFragment.sendCode(this, tvGetCode, phone, "1", userInfo.uid);
        } else if (TextUtils.isEmpty(phone)) {
            // Reached for any other view, which here is the bind button. Phone is checked before
            // code, so with both empty only the phone prompt shows.
            makeToastShort("请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            makeToastShort("请输入验证码");
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", userInfo.uid);
            params.put("token", userInfo.loginToken);
            params.put("mobile", phone);
            params.put("code", code);
            OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameBindPhone, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                @Override
                public void onSuccess(GameUserResult response, int id) {
                    // The stored phone is the trimmed input, not anything from the response; it is
                    // final so this callback can use it.
                    userInfo.phone = phone;
                    UserManager.getInstance(getActivity()).setUserInfo(userInfo);
                    makeToastShort(response.getMsg());
                    // Closes the host activity instead of going back to an earlier fragment.
                    getActivity().finish();
                }

                @Override
                public void onFaild(int code, String msg) {
                    makeToastShort(msg);
                }
            });
        }
    }
}
