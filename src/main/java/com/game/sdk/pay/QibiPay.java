/*
 * Places a coin payment order and reports the outcome, and the whole flow starts from the
 * constructor. initData shows a waiting dialog, copies the order fields out of the Bundle and
 * calls pay, which posts them together with the logged-in user's session data and a generated
 * order id. The response callback always closes the waiting dialog and then reports to
 * ChargeActivity.paymentListener when one is set. A full voucher payment (data "voucherpay") logs
 * an event and finishes the Activity at once. Any other success logs an event and shows a
 * confirmation dialog whose button finishes the Activity, while a failure reports an error and
 * shows a contact dialog. mContext is cast to Activity for finish, so it must be one.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.MResource;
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

public class QibiPay {

    /**
     * Order fields copied from the Bundle in initData; charge_money comes from the "money" key and
     * key becomes the pay_type sent to the server.
     */
    private String charge_money, productname, productdesc, roleid,roleName,
            serverid,serverName,fcallbackurl, attach, key, callbackurl;
    private Context mContext = null;
    private Dialog progressDialog,dialog;
    /**
     * Generated once in pay and reused in both analytics events, so the logged order matches the
     * one sent to the server.
     */
    private String orderID;
    private Bundle bundle = null;
    private boolean isOpenDiscount = false;
    /**
     * Read only when the discount flag is set; otherwise it stays 0 and is never sent.
     */
    private int discountId;

    public QibiPay(Context context, Bundle bundle) {
        mContext = context;
        this.bundle = bundle;
        initData(bundle);
    }

    private void initData(Bundle bundle) {
        // Shown before the request and closed in both callbacks; it can also be closed by an
        // outside touch, which is why the callbacks check isShowing first.
        progressDialog = SwWaitingDialog.show(mContext);
        progressDialog.setCanceledOnTouchOutside(true);

        roleid = bundle.getString("roleid");
        roleName = bundle.getString("roleName");
        serverid = bundle.getString("serverid");
        serverName = bundle.getString("serverName");
        charge_money = bundle.getString("money");
        productname = bundle.getString("productname");
        productdesc = bundle.getString("productdesc");
        fcallbackurl = bundle.getString("fcallbackurl");
        attach = bundle.getString("attach");
        key = bundle.getString("key");
        callbackurl = bundle.getString("callbackurl");
        // Bundle.getBoolean yields false when the key is absent, so no discount is applied unless
        // the caller sets the flag.
        isOpenDiscount = this.bundle.getBoolean(Constants.IS_OPEN_DISCOUNT);
        if (isOpenDiscount){
            discountId = bundle.getInt(Constants.DISCOUNT_ID);
        }

        pay();
    }

    private void pay() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("order_type", "1");

        map.put("pay_type", key);
        map.put("gameid", TTWAppService.gameid);
        map.put("appid", TTWAppService.appid);
        map.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        Random rand=new Random();
        // nextInt(9999) gives 0..9998; the modulo folds it into 0..8999 and the +1000 moves it to
        // 1000..9999, so the suffix always has four digits. For example, 9500 becomes 500 and then
        // 1500.
        int rannum = rand.nextInt(9999) % 9000 + 1000;// 产生4位的随机数
        // The id is the millisecond count followed by the four digits, e.g. 5000 and 1500 give
        // "50001500".
        orderID=System.currentTimeMillis() + "" + rannum;
        map.put("orderid",orderID);

        map.put("amount", charge_money);
        if (isOpenDiscount){
            // Put as an Integer, and only on the discount path.
            map.put("discount_id",discountId);
        }
        map.put("productname", productname);
        map.put("product_desc", productdesc);
        map.put("roleid", roleid);
        map.put("serverid", serverid);
        map.put("attach", attach);
        map.put("rolename", roleName);
        map.put("servername", serverName);
        map.put("imeil", TTWAppService.dm.imeil);
        map.put("agent", TTWAppService.agentid);
        map.put("gid", UserManager.getInstance(mContext).getUserInfo().gid);
        map.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        map.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);
        map.put("nickname", UserManager.getInstance(mContext).getUserInfo().nickname);
        map.put("md5signstr", "");
        // The voucher code is added only when one is set; this is the order the server can answer
        // with "voucherpay".
        if (!TextUtils.isEmpty(TTWAppService.voucherCode)){
            map.put("code",TTWAppService.voucherCode);
        }

        // TCallback parses the response into GamePayResult and then calls onSuccess, or calls
        // onFaild with an error message.
        OkhttpRequestUtil.post(mContext, ServiceInterface.getGamePayOrder, map, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // "voucherpay" means the voucher covered the whole amount, so the listener is told
                // 0 money was charged and no confirmation dialog is shown.
                if ("voucherpay".equals(response.getData())){
                    PaymentCallbackInfo pci = new PaymentCallbackInfo();
                    pci.money = "0";
                    pci.msg = "充值成功";
                    if (ChargeActivity.paymentListener != null) {
                        ChargeActivity.paymentListener.paymentSuccess(pci);
                    }

                    JSONObject paramsObj = new JSONObject();
                    try {
                        // The gameId is added only when the service holds a non-empty game id; the
                        // other fields are always put.
                        if(!TextUtils.isEmpty(TTWAppService.gameid)){
                            int gameId = Integer.parseInt(TTWAppService.gameid);
                            paramsObj.put("gameId", gameId);
                        }
                        paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                        paramsObj.put("userName", UserManager.getInstance(mContext).getUserInfo().username);
                        paramsObj.put("mobile", UserManager.getInstance(mContext).getUserInfo().phone);
                        paramsObj.put("roleName",roleName);
                        paramsObj.put("orderID", orderID);
                        paramsObj.put("productName", productname);
                        paramsObj.put("money", charge_money);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A separate event name keeps voucher-only payments apart from coin payments
                    // in the analytics.
                    AppLog.onEventV3("onEventQibiVoucherPaySuccess", paramsObj);
                    //使用代金券全额支付成功
                    ((Activity)mContext).finish();
                }else {
                    JSONObject paramsObj = new JSONObject();
                    try {
                        if(!TextUtils.isEmpty(TTWAppService.gameid)){
                            int gameId = Integer.parseInt(TTWAppService.gameid);
                            paramsObj.put("gameId", gameId);
                        }
                        paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                        paramsObj.put("userName", UserManager.getInstance(mContext).getUserInfo().username);
                        paramsObj.put("mobile", UserManager.getInstance(mContext).getUserInfo().phone);
                        paramsObj.put("roleName",roleName);
                        paramsObj.put("orderID", orderID);
                        paramsObj.put("productName", productname);
                        paramsObj.put("money", charge_money);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    AppLog.onEventV3("onEventQibiPAYSuccess",paramsObj);
                    // The confirmation dialog's button is what finishes the Activity on this path.
                    showDialog("使用奇币充值成功！谢谢您的支持！");
                    PaymentCallbackInfo pci = new PaymentCallbackInfo();
                    // Reports the full amount taken from the Bundle, unlike the voucher path
                    // above.
                    pci.money = charge_money;
                    pci.msg = "奇币充值成功";
                    if (ChargeActivity.paymentListener != null) {
                        ChargeActivity.paymentListener.paymentSuccess(pci);
                    }
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                PaymentErrorMsg pem = new PaymentErrorMsg();
                // The code is always 0 here; the "" prefix turns a null errorMsg into the text
                // "null" instead of a null field.
                pem.code = 0;
                pem.money = charge_money;
                pem.msg = "" + errorMsg;
                if (ChargeActivity.paymentListener != null) {
                    ChargeActivity.paymentListener.paymentError(pem);
                }
                // The message carries the support contact details held by TTWAppService.
                showDialog("充值可能失败！请联系客服\n QQ:" + TTWAppService.service_qq + " \n Tel:"
                        + TTWAppService.service_tel);
                // Any exception thrown by the toast is swallowed, so the failure path still
                // completes.
                try {
                    Util.toastText(mContext, ""+errorMsg);
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Builds a dialog that cannot be cancelled, so btn_sure is its only exit. The message is
     * written into the tv_qq view, and the tip, phone and order-id views are hidden.
     */
    private void showDialog(String msg){
        dialog = new Dialog(mContext, MResource.getIdByName(mContext, "style", "BzsdkCustomDialog"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "dialog_qibi_pay_callback_layout"), null);
        view.findViewById(MResource.getIdByName(mContext, "id", "tv_tip")).setVisibility(View.GONE);
        ((TextView) view.findViewById(MResource.getIdByName(mContext, "id", "tv_qq"))).setText(msg);
        view.findViewById(MResource.getIdByName(mContext, "id", "tv_tel")).setVisibility(View.GONE);
        view.findViewById(MResource.getIdByName(mContext, "id", "tv_orderid_title")).setVisibility(View.GONE);
        view.findViewById(MResource.getIdByName(mContext, "id", "tv_orderid_title1")).setVisibility(View.GONE);

        view.findViewById(MResource.getIdByName(mContext, "id", "btn_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The field is cleared and then the host Activity is finished, which closes the
                // payment screen on both the success and failure paths.
                dialog = null;
                ((Activity)mContext).finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
