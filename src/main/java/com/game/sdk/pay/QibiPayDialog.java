/*
 * Collects a six-digit coin payment password and hands the order on once the password is verified.
 * initData works out the amount to display: the discounted coin amount, or the Bundle money minus
 * any voucher. init wires the views and the display. Typing the sixth character, or tapping the
 * button with six characters, calls toQibiPay, which posts the password for checking. When the
 * server answers isright "1", a QibiPay is built with the same Bundle, and that object places the
 * order. The pay button stays disabled while a request is in flight and is enabled again only
 * after a wrong password or a failed request.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.game.sdk.view.PayPsdInputView;

import java.util.HashMap;
import java.util.Map;

public class QibiPayDialog extends Dialog {

    private ImageView ivClose;
    private TextView tvQibiNum, tvQibiText;
    private PayPsdInputView psdInputView;
    private Button btnPay;
    private Context mContext;
    private ProgressDialog progressDialog;
    private TextView tvToQibiPay;
    /**
     * The amount in money units after the voucher is taken off; it is used only when no discount
     * applies.
     */
    private float money;
    private Bundle bundle = null;
    private boolean isOpenDiscount = false;
    /**
     * Read from the Bundle but not shown; the display uses discountAmountTtb instead.
     */
    private float discountAmount;
    private float discountAmountTtb;

    public QibiPayDialog(Context context, int themeResId, Bundle bundle) {
        super(context, themeResId);
        this.mContext = context;
        this.bundle = bundle;
        initData(bundle);
        init(context);
    }

    private void initData(Bundle bundle) {
        isOpenDiscount = bundle.getBoolean(Constants.IS_OPEN_DISCOUNT);
        if (isOpenDiscount){
            discountAmount = bundle.getFloat(Constants.DISCOUNT_AMOUT);
            discountAmountTtb = bundle.getFloat(Constants.DISCOUNT_AMOUT_TTB);
        }else {
            money = Util.getAccurateFloatValue(bundle.getString("money"));
            // The voucher is subtracted but the amount is floored at zero: money 6 with voucher 2
            // gives 4, and with voucher 10 gives 0.
            if (TTWAppService.voucherMoney != 0){
                if (money >= TTWAppService.voucherMoney){
                    money = money -TTWAppService.voucherMoney;
                }else {
                    money = 0;
                }
            }
        }
    }

    private void init(Context context) {
        int layout_id = context.getResources().getIdentifier("dialog_qibi_pay_layout", "layout", context.getPackageName());
        setContentView(layout_id);
        // Not cancelable, so ivClose is the only way to close the dialog before paying.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ivClose = (ImageView) findViewById(getContext().getResources().getIdentifier("iv_close_qibipay_dialog", "id", getContext().getPackageName()));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvQibiNum = (TextView) findViewById(getContext().getResources().getIdentifier("tv_qibi_num", "id", getContext().getPackageName()));
        tvQibiText = (TextView) findViewById(getContext().getResources().getIdentifier("tv_qibi_pay_text", "id", getContext().getPackageName()));
        tvToQibiPay = (TextView)findViewById(getContext().getResources().getIdentifier("tv_qibi_pay_text_charge", "id", getContext().getPackageName()));

        psdInputView = (PayPsdInputView) findViewById(getContext().getResources().getIdentifier("qibi_password", "id", getContext().getPackageName()));
        btnPay = (Button) findViewById(getContext().getResources().getIdentifier("btn_qibi_pay", "id", getContext().getPackageName()));
        // Starts gray and disabled, and stays that way until six characters have been entered.
        btnPay.setBackgroundResource(mContext.getResources().getIdentifier("shape_corner_gray_sel","drawable",mContext.getPackageName()));
        btnPay.setEnabled(false);
        if (isOpenDiscount){
            tvQibiNum.setText(discountAmountTtb+"");
        }else {
            // Shown as coins at ten per money unit, e.g. 4 becomes "40.0".
            tvQibiNum.setText("" + (money * 10));
        }
        tvQibiText.setText("" + TTWAppService.ttbPwd);

        tvToQibiPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coin top-up web page in a floating web activity.
                Util.toFloatWebActivity(mContext, "奇币充值", Constants.URL_Chong_Zhi);
            }
        });

        psdInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting below six characters resets the button to gray and disabled.
                if (s.toString().length() < 6){
                    btnPay.setBackgroundResource(mContext.getResources().getIdentifier("shape_corner_gray_sel","drawable",mContext.getPackageName()));
                    btnPay.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching exactly six characters submits at once. The button turns green but
                // stays disabled, so the same password is not sent again from a tap while the
                // check is running.
                if (s.toString().length() == 6){
                    btnPay.setBackgroundResource(mContext.getResources().getIdentifier("shape_corner_20dp_green_sel","drawable",mContext.getPackageName()));
                    btnPay.setEnabled(false);
                    toQibiPay(s.toString());
                }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path matters mainly after a failed check has enabled the button again; it
                // resends the password currently in the field.
                if (!"".equals(psdInputView.getPasswordString()) && psdInputView.getPasswordString().length() == 6){
                    btnPay.setEnabled(false);
                    toQibiPay(psdInputView.getPasswordString());
                }else {
                    Util.toastText(mContext,"请输入6位密码");
                }
            }
        });

    }

    private void toQibiPay(String password) {
        // A new progress dialog is created for each attempt and replaces the one in the field; the
        // callbacks dismiss it.
        progressDialog = ProgressDialog.show(mContext, "","充值中...");
        progressDialog.setCanceledOnTouchOutside(true);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("gameid", TTWAppService.gameid);
        map.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        map.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);
        map.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        map.put("password", password);
        OkhttpRequestUtil.post(mContext, ServiceInterface.postIsQibiPsd, map, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                progressDialog.dismiss();
                // "1" marks a verified password, and only then is the order placed with the
                // original Bundle.
                if ("1".equals(response.getIsright())){
                    //支付密码正确就发起奇币支付
                    new QibiPay(mContext,bundle);
                }else {
                    // Enabled again so the user can retry after correcting the password.
                    btnPay.setEnabled(true);
                    Util.toastText(mContext, "支付密码错误");
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                progressDialog.dismiss();
                btnPay.setEnabled(true);
                // Any exception thrown by the toast is ignored, so the callback still finishes.
                try {
                    Util.toastText(mContext, ""+errorMsg);
                } catch (Exception e) {
                }
            }
        });
    }
}
