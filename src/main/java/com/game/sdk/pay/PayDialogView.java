/*
 * Builds the payment view for an order. The constructor resets the static voucher and page-payment
 * state in TTWAppService, inflates the layout and adds a button for each configured channel whose
 * key is in CHANNELS. setBundle must come next: it shows the amounts and asks the server for
 * vouchers that fit the money, and the answer redraws them. A chosen voucher is written to
 * TTWAppService.voucherMoney and voucherCode, which showMoney and pay read. pay hands alipay and
 * ttb to other classes with the bundle; the other keys create an order here and then finish at
 * once, start the plugin or open a web page.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.GameVoucher;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.GameVoucherActivity;
import com.game.sdk.util.MResource;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The payment screen of ChargeActivity: the order, the voucher and the amount left after it, and
 * one button per pay channel of the game's settings (the channel's key is the button's tag).
 */
public class PayDialogView extends FrameLayout implements View.OnClickListener {
    /**
     * Static and set outside this class; the close button and a voucher-only payment call it, so
     * it has to be non-null before either.
     */
    public static OnPaymentListener paymentListener;
    /**
     * Only config entries with one of these keys get a button; any other key is skipped.
     */
    private static final List<String> CHANNELS = Arrays.asList("alipay", "ttb", "ipaynow", "h5");

    private final Activity activity;
    private Bundle bundle;
    private TextView tvProduct, tvMoney, tvVoucher, tvRealMoney;
    private GameVoucherChoiceDialog choiceDialog;
    /**
     * Code of the first voucher in the server's list when any is usable, otherwise ""; handed to
     * the choice dialog as "voucher_code".
     */
    private String recmdVoucherCode = "";
    /**
     * Stays 0 until the voucher request answers, so the voucher line first reads "暂无可用" (none
     * available).
     */
    private int usableNum;

    public PayDialogView(Context context) {
        super(context);
        // The context must be an Activity; any other context fails this cast.
        activity = (Activity) context;
        // A new payment starts without the voucher or the page payment of an earlier one.
        TTWAppService.voucherMoney = 0f;
        TTWAppService.voucherCode = "";
        TTWAppService.callbackUrl = "";
        TTWAppService.orderid = "";
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(MResource.getIdByName(context, "layout", "pay_view_layout"), this);
        tvProduct = find("pay_tv_product");
        tvMoney = find("pay_tv_money");
        tvVoucher = find("pay_tv_voucher");
        tvRealMoney = find("pay_tv_real_money");
        // These four views share onClick with the channel buttons but carry no tag, which is how
        // onClick tells them apart.
        for (String name : new String[]{"pay_tv_close", "pay_tv_voucher", "pay_tv_voucher_all", "pay_tv_save_money"}) {
            find(name).setOnClickListener(this);
        }
        LinearLayout linChannels = find("pay_lin_channels");
        for (GamePayResult.PayConfig config : TTWAppService.payChannelConfig) {
            if (!CHANNELS.contains(config.getKey())) {
                continue;
            }
            TextView tv = (TextView) inflater.inflate(MResource.getIdByName(context, "layout", "pay_item_channel"), linChannels, false);
            tv.setText(config.getName());
            // The tag is the channel key; onClick treats any tagged view as a channel.
            tv.setTag(config.getKey());
            tv.setOnClickListener(this);
            linChannels.addView(tv);
        }
    }

    private <T extends View> T find(String name) {
        return findViewById(MResource.getIdByName(getContext(), "id", name));
    }

    private static String yuan(float money) {
        // Drops needless decimals: 12.0 shows "¥12", 12.5 shows "¥12.5" and 6.456 shows "¥6.46".
        return "¥" + new DecimalFormat("0.##").format(money);
    }

    /**
     * Shows the order of the bundle and the voucher now chosen; also the refresh after the voucher
     * list returns.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
        showMoney();
        loadVouchers();
    }

    private void showMoney() {
        float money = Util.getAccurateFloatValue(bundle.getString("money"));
        tvProduct.setText(bundle.getString("productname"));
        tvMoney.setText(yuan(money));
        // With no voucher chosen the line shows the usable count; once one is chosen it shows the
        // amount taken off.
        if (TextUtils.isEmpty(TTWAppService.voucherCode)) {
            tvVoucher.setText(usableNum > 0 ? usableNum + "张可用" : "暂无可用");
        } else {
            tvVoucher.setText("-" + yuan(TTWAppService.voucherMoney));
        }
        // Never below zero: money 30 with voucher 5 shows "¥25", while money 6 with voucher 10
        // shows "¥0".
        tvRealMoney.setText("实付：" + yuan(Math.max(0, money - TTWAppService.voucherMoney)));
    }

    /** How many vouchers fit this amount; the first usable one is recommended. */
    private void loadVouchers() {
        UserInfo user = UserManager.getInstance(activity).getUserInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", TTWAppService.gameid);
        params.put("uid", user.uid);
        params.put("sdk_uid", user.appuid);
        params.put("token", user.loginToken);
        // The order's money string goes out unchanged, so the server filters the vouchers by this
        // amount.
        params.put("money", bundle.getString("money"));
        OkhttpRequestUtil.get(activity, ServiceInterface.getGameVoucher, params, new TCallback<GameVoucher>(activity, GameVoucher.class) {
            @Override
            public void onSuccess(GameVoucher response, int id) {
                usableNum = response.getUsable_num();
                // Only the first list entry is read, which relies on the list having at least one
                // voucher whenever usable_num is above 0.
                recmdVoucherCode = usableNum > 0 ? response.getList().get(0).getCode() : "";
                showMoney();
            }

            @Override
            public void onFaild(int code, String errorMsg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is tested first, so channel buttons never reach the branches below.
        if (v.getTag() != null) {
            pay((String) v.getTag());
        } else if (v == find("pay_tv_close")) {
            // Cancelling reports code 2 with the order's money before the activity closes.
            PaymentErrorMsg msg = new PaymentErrorMsg();
            msg.code = 2;
            msg.msg = "支付取消";
            msg.money = bundle.getString("money");
            paymentListener.paymentError(msg);
            activity.finish();
        } else if (v == tvVoucher) {
            showVoucherChoice();
        } else if (v == find("pay_tv_voucher_all")) {
            // The chosen voucher comes back to the activity's onActivityResult under
            // VOUCHER_RESULT, not to this view.
            Intent intent = new Intent(activity, GameVoucherActivity.class);
            intent.putExtra("money", bundle.getString("money"));
            activity.startActivityForResult(intent, GameVoucherActivity.VOUCHER_RESULT);
        } else {
            // The only untagged view left is pay_tv_save_money, which opens the introduction
            // dialog.
            new SaveMoneyUseIntrodDialog(activity);
        }
    }

    private void showVoucherChoice() {
        Bundle b = new Bundle();
        b.putString("gameId", TTWAppService.gameid);
        b.putString("money", bundle.getString("money"));
        b.putString("voucher_code", recmdVoucherCode);
        choiceDialog = new GameVoucherChoiceDialog(activity, b, new GameVoucherChoiceListener() {
            @Override
            public void onVoucherChoice(GameVoucher.Voucher voucher) {
                // A type-12 voucher is claimed first; any other is the choice.
                if (voucher.getType() == 12) {
                    choiceDialog.getVoucher(voucher.getCode());
                    return;
                }
                // Stored in the static fields that showMoney and pay read; showMoney then
                // recalculates the amount to pay.
                TTWAppService.voucherMoney = Util.getAccurateFloatValue(voucher.getMoney());
                TTWAppService.voucherCode = voucher.getCode();
                showMoney();
                choiceDialog.dismiss();
            }
        });
        choiceDialog.show();
    }

    private void pay(final String key) {
        // The key is written into the bundle, so AliPay and QibiPayDialog also receive the chosen
        // channel.
        bundle.putString("key", key);
        if ("alipay".equals(key)) {
            new AliPay(activity, bundle);
            return;
        }
        if ("ttb".equals(key)) {
            new QibiPayDialog(activity, MResource.getIdByName(activity, "style", "BzsdkCustomDialog"), bundle).show();
            return;
        }
        // WeChat through ipaynow and the page payment: the order is made here.
        final String orderid = System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000);
        UserInfo user = UserManager.getInstance(activity).getUserInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("order_type", "1");
        params.put("pay_type", key);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("username", user.username);
        params.put("sdk_uid", user.appuid);
        params.put("token", user.loginToken);
        params.put("orderid", orderid);
        params.put("amount", bundle.getString("money"));
        params.put("productname", bundle.getString("productname"));
        params.put("roleid", bundle.getString("roleid"));
        params.put("serverid", bundle.getString("serverid"));
        params.put("attach", bundle.getString("attach"));
        // The voucher code is sent only when one was chosen.
        if (!TextUtils.isEmpty(TTWAppService.voucherCode)) {
            params.put("code", TTWAppService.voucherCode);
        }
        OkhttpRequestUtil.post(activity, ServiceInterface.getGamePayOrder, params, new TCallback<GamePayResult>(activity, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                // When the server answers "voucherpay" no channel is opened: success is reported
                // with money "0" and the screen closes.
                if ("voucherpay".equals(response.getData())) {
                    PaymentCallbackInfo pci = new PaymentCallbackInfo();
                    pci.money = "0";
                    pci.msg = "充值成功";
                    paymentListener.paymentSuccess(pci);
                    activity.finish();
                } else if ("ipaynow".equals(key)) {
                    // The activity must implement ReceivePayResult; the plugin receives the
                    // server's data as the order to pay.
                    IpaynowPlugin.getInstance().setCallResultReceiver((ReceivePayResult) activity).pay(response.getData());
                } else {
                    // ChargeActivity asks the callback about this order when the page returns.
                    TTWAppService.callbackUrl = OkhttpRequestUtil.baseUrl() + ServiceInterface.postPayCallback;
                    TTWAppService.orderid = orderid;
                    Util.toFloatWebActivity(activity, "支付", response.getData());
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                // Failure only shows the message; the screen stays open for another try.
                Util.toastText(activity, errorMsg);
            }
        });
    }
}
