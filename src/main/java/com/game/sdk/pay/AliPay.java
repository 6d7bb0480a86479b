/*
 * Creates a payment order on the game server and, when the server returns an order string, hands
 * it to the Alipay SDK's PayTask on a worker thread. It then reports the result to
 * ChargeActivity.paymentListener and finishes the hosting Activity. Constructing the object starts
 * the whole flow: the constructor copies the order fields from the Bundle, shows a waiting dialog
 * and calls pay(). The worker thread posts the SDK result map back through the Handler, so the
 * listener calls run on the thread that built this object. Each outcome also logs an AppLog event
 * with the same game, user, role, order and money fields.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay {

    /**
     * Message code that the pay thread tags its result with; handleMessage ignores any other code.
     */
    private static final int RQF_PAY = 1000;
    private Context mContext = null;
    private Bundle bundle = null;
    private boolean isOpenDiscount = false;// 增加折扣使用

    private String charge_money, //充值的金额
            productname,
            productdesc,
            roleName,
            roleid,
            serverid,
            serverName,
            fcallbackurl,
            callbackurl,
            attach,
            key, orderID;
    /**
     * Sent as discount_id only when isOpenDiscount is true.
     */
    private int discountId;
    /**
     * Waiting dialog shown in initData; both server callbacks dismiss it if it is still showing.
     */
    private Dialog progressDialog;
    /**
     * Passed through unchanged as the isttb request parameter.
     */
    private int isttb;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs AliPay, and handleMessage runs there instead of on the pay thread; that thread
     * must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both branches end by finishing mContext as an Activity, and the empty catch swallows
            // any exception raised on the way, including a failed cast.
            if (msg.what == RQF_PAY) {
                try {
                    // msg.obj is the Map that PayTask.payV2 returned; AliPayResult reads
                    // resultStatus, result and memo from it.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    /*
                    对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                    * */
                    String result = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();//resultStatus = 9000 充值成功
                    String memo = payResult.getMemo();
                    // Only status 9000 counts as success; every other status goes to the error
                    // branch and paymentError.
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	PaymentCallbackInfo pci = new PaymentCallbackInfo();
                        // Success reports the amount string read from the Bundle's money key.
                        pci.money = charge_money;
                        pci.msg = "充值成功";
                        if (ChargeActivity.paymentListener != null) {
                        	ChargeActivity.paymentListener.paymentSuccess(pci);
                        }
                        JSONObject paramsObj = new JSONObject();
                        try {
                            // gameId is added only when TTWAppService.gameid is non-empty, and is
                            // sent as an int parsed from it.
                            if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                                int gameId = Integer.parseInt(TTWAppService.gameid);
                                paramsObj.put("gameId", gameId);
                            }
                            paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                            paramsObj.put("userName", UserManager.getInstance(mContext).getUserInfo().username);
                            paramsObj.put("mobile", UserManager.getInstance(mContext).getUserInfo().phone);
                            paramsObj.put("roleName", roleName);
                            paramsObj.put("orderID", orderID);
                            paramsObj.put("productName", productname);
                            paramsObj.put("money", charge_money);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppLog.onEventV3("onEventAliPAYSuccess", paramsObj);
                    } else {
                        JSONObject paramsObj = new JSONObject();
                        try {
                            if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                                int gameId = Integer.parseInt(TTWAppService.gameid);
                                paramsObj.put("gameId", gameId);
                            }
                            paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                            paramsObj.put("userName", UserManager.getInstance(mContext).getUserInfo().username);
                            paramsObj.put("mobile", UserManager.getInstance(mContext).getUserInfo().phone);
                            paramsObj.put("roleName", roleName);
                            paramsObj.put("orderID", orderID);
                            paramsObj.put("productName", productname);
                            paramsObj.put("money", charge_money);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppLog.onEventV3("onEventAliPAYFail", paramsObj);
                        PaymentErrorMsg msg_e = new PaymentErrorMsg();
                        // The error code is the SDK status parsed as a number; for example, a
                        // status of "6001" becomes code 6001, with memo as the message.
                        msg_e.code = Integer.parseInt(resultStatus);
                        msg_e.msg = memo;
                        msg_e.money = charge_money;
                        if (ChargeActivity.paymentListener != null) {
                        	ChargeActivity.paymentListener.paymentError(msg_e);
                        }
                    }
                    ((Activity) mContext).finish();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Needs an Activity context, because the pay thread wraps it in PayTask and both success paths
     * cast it to finish the screen.
     */
    public AliPay(Context context, Bundle bd) {
        mContext = context;
        // Assigned before initData runs, because initData reads isttb through this field and not
        // through its parameter.
        bundle = bd;
        initData(bd);
    }

    private void initData(Bundle bd) {
        // The dialog appears before the request is sent, and the user can close it by tapping
        // outside; nothing here cancels the request when that happens.
        progressDialog = SwWaitingDialog.show(mContext);
        progressDialog.setCanceledOnTouchOutside(true);
        roleid = bd.getString("roleid");
        roleName = bd.getString("roleName");
        serverid = bd.getString("serverid");
        serverName = bd.getString("serverName");
        charge_money = bd.getString("money");
        productname = bd.getString("productname");
        productdesc = bd.getString("productdesc");
        fcallbackurl = bd.getString("fcallbackurl");
        attach = bd.getString("attach");
        key = bd.getString("key");
        callbackurl = bd.getString("callbackurl");
        // Missing keys get the Bundle defaults: false for the discount flag, 0 for discountId and
        // isttb, and null for each string.
        isOpenDiscount = bd.getBoolean(Constants.IS_OPEN_DISCOUNT);
        discountId = bd.getInt(Constants.DISCOUNT_ID);
        isttb = bundle.getInt("isttb");
        pay();
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void pay() {
        Map<String, Object> params = new HashMap<>();
        if (isOpenDiscount)
            params.put("discount_id", discountId);
        params.put("order_type", "1");
        params.put("pay_type", key);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        // nextInt(9999) gives 0..9998, and the modulo plus 1000 maps that to 1000..9999, so the
        // suffix always has four digits; for example, 9500 becomes 500 + 1000 = 1500, and 42
        // becomes 1042.
        int i = new Random().nextInt(9999);
        i = i % 9000 + 1000;
        // The order ID is the millisecond clock followed by that suffix; handleMessage and the
        // AppLog events read it back through the field.
        orderID = "" + System.currentTimeMillis() + i;
        params.put("orderid", orderID);
        params.put("amount", charge_money);
        params.put("productname", productname);
        params.put("product_desc", productdesc);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        params.put("attach", attach);
        params.put("rolename", roleName);
        params.put("servername", serverName);
        params.put("imeil", TTWAppService.dm.imeil);
        params.put("agent", TTWAppService.agentid);
        params.put("gid", UserManager.getInstance(mContext).getUserInfo().gid);
        params.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        params.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);
        params.put("nickname", UserManager.getInstance(mContext).getUserInfo().nickname);
        params.put("md5signstr", "");
        // A voucher code is attached only when TTWAppService.voucherCode is non-empty.
        if (!TextUtils.isEmpty(TTWAppService.voucherCode))
            params.put("code", TTWAppService.voucherCode);
        params.put("isttb", this.isttb);
        // Shared flag that is set on every pay attempt, before the server answers.
        TTWAppService.isClientPay = true;
        OkhttpRequestUtil.post(mContext, ServiceInterface.getGamePayOrder, params, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
            @Override
            public void onSuccess(final GamePayResult response, int id) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // For these two data values the callback reports success with money "0" and makes
                // no SDK call; any other value is treated as the order string for payV2.
                if ("voucherpay".equals(response.getData()) || "ttbpay".equals(response.getData())) {
                    PaymentCallbackInfo pci = new PaymentCallbackInfo();
                    pci.money = "0";
                    pci.msg = "充值成功";
                    if (ChargeActivity.paymentListener != null) {
                    	ChargeActivity.paymentListener.paymentSuccess(pci);
                    }
                    JSONObject paramsObj = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                            int gameId = Integer.parseInt(TTWAppService.gameid);
                            paramsObj.put("gameId", gameId);
                        }
                        paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                        paramsObj.put("userName", UserManager.getInstance(mContext).getUserInfo().username);
                        paramsObj.put("mobile", UserManager.getInstance(mContext).getUserInfo().phone);
                        paramsObj.put("roleName", roleName);
                        paramsObj.put("orderID", orderID);
                        paramsObj.put("productName", productname);
                        paramsObj.put("money", charge_money);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Logged under its own event name, separate from the SDK success and fail
                    // events.
                    AppLog.onEventV3("onEventAliVoucherPaySuccess", paramsObj);
                    ((Activity) mContext).finish();
                } else {
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask((Activity) mContext);
                            // payV2 blocks until the SDK returns, which is why it runs on its own
                            // thread; the second argument asks the SDK to show its loading UI.
                            Map<String, String> result = alipay.payV2(response.getData(), true);

                            Message msg = new Message();
                            msg.what = RQF_PAY;
                            msg.obj = result;
                            // Posting through the handler moves the result map back to the
                            // handler's thread, where the listener calls and finish() run.
                            handler.sendMessage(msg);
                        }
                    };

                    //必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    Util.toastText(mContext, "" + errorMsg);
                } catch (Exception e) {
                }
            }
        });
    }
}
