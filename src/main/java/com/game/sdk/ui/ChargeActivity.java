/*
 * Hosts the payment screen. onCreate copies the charge extras into a bundle, restores the cached
 * pay channel list, fetches the getGameTTBText settings and shows a PayDialogView. Results arrive
 * by three routes: Ipaynow plugin callbacks, onActivityResult from other screens, and onResume
 * checking a stored order at TTWAppService.callbackUrl. Each route reports to the static
 * paymentListener and then finishes the activity, except voucher returns. paymentListener must be
 * assigned before the activity starts, because every result path calls it directly.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.pay.PayDialogView;
import com.game.sdk.util.DevLog;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity implements ReceivePayResult {

    private Intent intent;
    private PayDialogView payView;
    private Bundle bundle;
    public static String nowpayCode;
    /**
     * Read from the launch intent, defaulting to 0. It is kept statically and also passed to the
     * pay view in the bundle.
     */
    public static int usable_num;
    public static String isnowpay = "0";
    private String chargeMoney;
    /**
     * Static, so the caller sets it before starting the activity. onCreate hands the same listener
     * to PayDialogView, and both report to one game callback.
     */
    public static OnPaymentListener paymentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because it requests a window feature.
        setStatusBarColor();
        intent = getIntent();
        chargeMoney = intent.getStringExtra("money");
        // The extras bundle is edited in place: fcallbackurl is blanked, and attach and usable_num
        // are added before the bundle goes to the pay view. getExtras is null for an intent
        // without extras, so callers always pass the charge data as extras.
        bundle = intent.getExtras();
        bundle.putString("fcallbackurl", "");
        bundle.putString("attach", intent.getStringExtra("attach"));
        usable_num = intent.getIntExtra("usable_num", 0);
        bundle.putInt("usable_num", usable_num);

        // The pay channel list is cached as JSON in the pay_config preferences. When present, Gson
        // parses it into TTWAppService.payChannelConfig before the pay view is built. If absent,
        // the current value is left as it is.
        SharedPreferences sp = getSharedPreferences("pay_config", MODE_PRIVATE);
        if (!TextUtils.isEmpty(sp.getString("pay_config", ""))) {
            Gson gson = new Gson();
            TTWAppService.payChannelConfig = gson.fromJson(sp.getString("pay_config", ""), new TypeToken<ArrayList<GamePayResult.PayConfig>>() {
            }.getType());
        }
        getQibiPayText();
        payView = new PayDialogView(this);
        payView.setBundle(bundle);
        PayDialogView.paymentListener = paymentListener;
        setContentView(payView);
        JSONObject params = new JSONObject();
        try {
            params.put("onChargeActivity", "onChargeActivity");
        } catch (JSONException e) {

        }
        AppLog.trackPage(this, params);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        payView.setVisibility(View.VISIBLE);
        // Each resume with both callbackUrl and orderid set asks the server for that order's
        // status through postCallback, which ends the activity.
        if (!TextUtils.isEmpty(TTWAppService.callbackUrl) && !TextUtils.isEmpty(TTWAppService.orderid)) {
            postCallback();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public PayDialogView getPayView() {
        return payView;
    }

    public void setPayView(PayDialogView payView) {
        this.payView = payView;
    }

    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * Default key handling still runs, but every key is reported as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        return false;
    }

    private void getQibiPayText() {
        if (TextUtils.isEmpty(TTWAppService.gameid)) {
            Util.getGameAndAppId(this);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // On success, ttbRecord, ttbPwd and clientVersion come from the response. On failure, they
        // are reset to empty strings and 0, so readers never see values from an earlier response.
        OkhttpRequestUtil.get(this, ServiceInterface.getGameTTBText, params, new TCallback<GamePayResult>(this, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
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

    /**
     * Posts {"orderid":"<id>"} as JSON to callbackUrl. A body containing "success", for example
     * {"status":"success"}, reports payment success with chargeMoney. Any other body or a network
     * error reports code 3 "未支付". The activity finishes either way.
     */
    private void postCallback() {
        if (!TextUtils.isEmpty(TTWAppService.callbackUrl)) {
            OkHttpUtils
                    .postString()
                    .url(TTWAppService.callbackUrl)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(new Gson().toJson(new Orderid(TTWAppService.orderid)))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            if (!TextUtils.isEmpty(response) && response.contains("success")) {
                                PaymentCallbackInfo pci = new PaymentCallbackInfo();
                                pci.money = chargeMoney;
                                pci.msg = "支付成功";
                                paymentListener.paymentSuccess(pci);
                            } else {
                                PaymentErrorMsg msg_e = new PaymentErrorMsg();
                                msg_e.code = 3;
                                msg_e.msg = "未支付";
                                msg_e.money = chargeMoney;
                                paymentListener.paymentError(msg_e);
                            }
                            finish();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            PaymentErrorMsg msg_e = new PaymentErrorMsg();
                            msg_e.code = 3;
                            msg_e.msg = "未支付";
                            msg_e.money = chargeMoney;
                            paymentListener.paymentError(msg_e);
                            finish();
                        }
                    });
        }
    }

    /**
     * Gson writes the public orderid field, so the posted body holds that single key.
     */
    class Orderid {
        public Orderid() {

        }

        public Orderid(String orderid) {
            this.orderid = orderid;
        }

        public String orderid;
    }

    @Override
    public void onIpaynowTransResult(ResponseParams result) {
        // respCode decides the outcome. "00" is success, "02" is cancel with code 2, "01" is
        // failure with code 3, and "03" is unknown with code 3 and a message to check the backend.
        // Anything else also counts as a failure. temp only feeds the log line at the end.
        String respCode = result.respCode; // 交易状态码
        String errorCode = result.errorCode; // 错误代码
        String errorMsg = result.respMsg; // 错误消息
        StringBuilder temp = new StringBuilder();
        if ("00".equals(respCode)) {
            temp.append("交易状态:成功");
            PaymentCallbackInfo pci = new PaymentCallbackInfo();
            pci.money = chargeMoney;
            pci.msg = "支付成功";
            paymentListener.paymentSuccess(pci);
            //统计支付成功事件，埋点
            JSONObject paramsObj = new JSONObject();
            // gameId is added as an int only when TTWAppService.gameid is non-empty. Name and
            // phone come from UserManager's current user, and product name and money come from the
            // launch intent.
            try {
                if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                    int gameid = Integer.parseInt(TTWAppService.gameid);
                    paramsObj.put("gameId", gameid);
                }
                paramsObj.put("gameName", Util.getCurrentApplicationName(this));
                paramsObj.put("userName", UserManager.getInstance(this).getUserInfo().username);
                paramsObj.put("mobile", UserManager.getInstance(this).getUserInfo().phone);
                paramsObj.put("productName", intent.getStringExtra("productname"));
                paramsObj.put("money", intent.getStringExtra("money"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.onEventV3("onEventWXNowPAYSuccess", paramsObj);
        } else if ("02".equals(respCode)) {
            temp.append("交易状态:取消");
            PaymentErrorMsg msg_e = new PaymentErrorMsg();
            msg_e.code = 2;
            msg_e.msg = "支付取消";
            msg_e.money = chargeMoney;
            paymentListener.paymentError(msg_e);
            temp.append("交易状态:失败").append("\n");
            temp.append("错误码:").append(errorCode).append("原因:" + errorMsg);
            //统计支付取消事件，埋点
            JSONObject paramsObj = new JSONObject();
            try {
                if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                    int gameid = Integer.parseInt(TTWAppService.gameid);
                    paramsObj.put("gameId", gameid);
                }
                paramsObj.put("gameName", Util.getCurrentApplicationName(this));
                paramsObj.put("userName", UserManager.getInstance(this).getUserInfo().username);
                paramsObj.put("mobile", UserManager.getInstance(this).getUserInfo().phone);
                paramsObj.put("productName", intent.getStringExtra("productname"));
                paramsObj.put("money", intent.getStringExtra("money"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The cancel event carries the same fields as the success event.
            AppLog.onEventV3("onEventWXNowPAYCannel", paramsObj);
        } else if ("01".equals(respCode)) {
            temp.append("交易状态:失败");
            temp.append("\n");
            temp.append("错误码:").append(errorCode).append("原因:" + errorMsg);
            // A failed payment is reported with code 3 before the failure event is logged.
            reportPayFailed();
            //统计支付失败事件，埋点
            JSONObject paramsObj = new JSONObject();
            try {
                if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                    int gameid = Integer.parseInt(TTWAppService.gameid);
                    paramsObj.put("gameId", gameid);
                }
                paramsObj.put("gameName", Util.getCurrentApplicationName(this));
                paramsObj.put("userName", UserManager.getInstance(this).getUserInfo().username);
                paramsObj.put("mobile", UserManager.getInstance(this).getUserInfo().phone);
                paramsObj.put("productName", intent.getStringExtra("productname"));
                paramsObj.put("money", intent.getStringExtra("money"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The failure event carries the same fields as the success event.
            AppLog.onEventV3("onEventWXNowPAYFail", paramsObj);
        } else if ("03".equals(respCode)) {
            temp.append("交易状态:未知");
            temp.append("\n");
            temp.append("原因:" + errorMsg);
            PaymentErrorMsg msg_e = new PaymentErrorMsg();
            msg_e.code = 3;
            // Unknown status is passed on as an error, not a success, and no analytics event is
            // sent.
            msg_e.msg = "无法判别充值是否成功！具体请查看后台数据";
            msg_e.money = chargeMoney;
            paymentListener.paymentError(msg_e);
        } else {
            temp.append("respCode=");
            temp.append(respCode);
            temp.append("\n");
            temp.append("respMsg=");
            temp.append(errorMsg);
            reportPayFailed();
        }
        // Every status, including unexpected codes, is logged, and then the activity finishes.
        DevLog.logE("NowPaywx", "onIpaynowTransResult:" + temp.toString());
        finish();
    }

    /**
     * Tells the game's listener that the payment failed (code 3).
     */
    private void reportPayFailed() {
        PaymentErrorMsg msg_e = new PaymentErrorMsg();
        msg_e.code = 3;
        msg_e.msg = "支付失败";
        msg_e.money = chargeMoney;
        paymentListener.paymentError(msg_e);
    }

    @Override
    public void onPluginError(Throwable throwable) {
        // An exception from the payment plugin counts as a failed payment with code 3, and the
        // screen closes.
        reportPayFailed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the voucher screen is not a payment result. The same bundle is set on the
        // pay view again, and the activity stays open.
        if (requestCode == GameVoucherActivity.VOUCHER_RESULT && resultCode == GameVoucherActivity.VOUCHER_RESULT) {
            if (payView != null) {
                payView.setBundle(bundle);
            }
            return;
        }

        // Other results need data, so a null intent is ignored and the activity stays open.
        if (data == null) {
            return;
        }
        String respCode = data.getExtras().getString("resultCode");
        // "success" in any letter case counts as paid. Any other value, including a missing one,
        // reports a code 3 failure, and the activity finishes either way.
        if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
            PaymentCallbackInfo pci = new PaymentCallbackInfo();
            pci.money = chargeMoney;
            pci.msg = "支付成功";
            paymentListener.paymentSuccess(pci);
        } else {
            reportPayFailed();
        }
        finish();
    }


}
