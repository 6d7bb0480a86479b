/*
 * Tests ChargeActivity end to end against the fake server and a PaymentRecorder. pay() registers
 * the user, adds the channels, logs in through postGameUserLogin and stores the UserInfo. It then
 * waits for the game's pay channels, calls showPay and builds the started activity. Tests cover
 * channel rows, Alipay and ipaynow result codes, the qibi password and balance dialogs, the web
 * payment check on resume, voucher choice in GameVoucherActivity and in the voucher dialog, and
 * the pages opened by links. Static TTWAppService fields such as voucherCode and orderid carry
 * state between the views.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DataHelper;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.ipaynow.plugin.api.IpaynowPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import platform.server.PayApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1000dp height gives a tall window, so list rows are laid out and reachable through
 * getChildAt, which covers only laid-out children.
 */
@Config(qualifiers = "h1000dp")
public class ChargeActivityTest extends SdkTestCase {
    private static final String USER = "payer";
    private final PaymentRecorder paid = new PaymentRecorder();
    /**
     * Kept so a test can pause and resume the same activity instance.
     */
    private ActivityController<ChargeActivity> controller;

    /** A logged-in user whose game offers these channels (key, name, ...), then the game's payment call. */
    private ChargeActivity pay(String money, String... channels) throws Exception {
        TTWSDKManager sdk = TTWSDKManager.getInstance(app);
        server.accounts().register(USER, "pw1234");
        // Channels come in key and name pairs, so the count must be even; "alipay", "支付宝" adds one
        // channel.
        for (int i = 0; i < channels.length; i += 2) {
            server.accounts().addPayChannel(channels[i], channels[i + 1]);
        }
        Map<String, Object> p = new HashMap<>();
        p.put("username", USER);
        p.put("password", "pw1234");
        OkhttpRequestUtil.post(app, ServiceInterface.postGameUserLogin, p, new TCallback<GameUserResult>(app, GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult r, int id) {
                UserInfo u = new UserInfo();
                u.username = r.getApp_username();
                u.uid = r.getUid();
                u.appuid = r.getApp_uid();
                u.loginToken = r.getToken();
                UserManager.getInstance(app).setUserInfo(u);
                // Game settings are requested only after the user is stored; pay() then waits for
                // payChannelConfig to fill.
                Util.getGameMsg(app);
            }

            @Override
            public void onFaild(int code, String msg) {
                fail(msg);
            }
        });
        waitFor("the game's settings", () -> !TTWAppService.payChannelConfig.isEmpty());
        sdk.showPay(app, "r1", "角色", "s1", "一服", money, "元宝", "元宝礼包", "att", "cb", paid);
        // showPay only starts ChargeActivity; the intent is taken from the shadow application and
        // set up here.
        controller = Robolectric.buildActivity(ChargeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return controller.get();
    }

    /**
     * Channel rows carry their channel key as the view tag.
     */
    private static void click(ChargeActivity a, String channel) {
        a.getWindow().getDecorView().findViewWithTag(channel).performClick();
    }

    private static <T extends View> T in(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static <T extends View> T in(Dialog d, String id) {
        return in(d.getWindow().getDecorView(), id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Requires the next started activity to be FloatWebActivity and returns its "url" extra.
     */
    private String nextPage() {
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("url");
    }

    @Test
    public void payViewShowsTheOrderAndTheGamesChannels() throws Exception {
        ChargeActivity a = pay("30", "alipay", "支付宝", "ttb", "奇币支付", "card", "点卡");
        assertEquals("元宝", text(view(a, "pay_tv_product")));
        assertEquals("¥30", text(view(a, "pay_tv_money")));
        assertEquals("实付：¥30", text(view(a, "pay_tv_real_money")));
        LinearLayout channels = view(a, "pay_lin_channels");
        // Three channels are configured but "card" has no row, leaving two.
        assertEquals("a channel the view does not handle is left out", 2, channels.getChildCount());
        assertEquals("支付宝", text(channels.getChildAt(0)));
        assertEquals("ttb", channels.getChildAt(1).getTag());
        view(a, "pay_tv_close").performClick();
        // Closing without paying reports error code 2 and finishes the activity.
        assertEquals(2, paid.errors.get(0).code);
        assertTrue(a.isFinishing());
    }

    @Test
    public void alipayReportsTheUnpaidStatusAndCloses() throws Exception {
        ChargeActivity a = pay("30", "alipay", "支付宝");
        click(a, "alipay");
        waitFor("Alipay's answer", () -> !paid.errors.isEmpty());
        // Calls PayTask with an empty order to read the same unpaid answer, then matches its
        // resultStatus and memo.
        Map<String, String> unpaid = new PayTask(a).payV2("", true);
        assertEquals(Integer.parseInt(unpaid.get("resultStatus")), paid.errors.get(0).code);
        assertEquals(unpaid.get("memo"), paid.errors.get(0).msg);
        assertEquals("30", paid.errors.get(0).money);
        assertTrue(a.isFinishing());
    }

    @Test
    public void qibiChecksThePasswordThenPaysFromTheBalance() throws Exception {
        server.pay().setQibiTexts("", "奇币支付说明", 1);
        server.pay().setQibi(USER, "123456", 500);
        ChargeActivity a = pay("30", "ttb", "奇币支付");
        // ttbPwd is filled from the game settings; the qibi dialog reads it.
        waitFor("the qibi text", () -> !TTWAppService.ttbPwd.isEmpty());
        click(a, "ttb");
        Dialog d = ShadowDialog.getLatestDialog();
        // The qibi amount is the money times 10 as a float: 30 gives String.valueOf(300f),
        // "300.0".
        assertEquals(String.valueOf(30 * 10f), text(in(d, "tv_qibi_num")));
        assertEquals("奇币支付说明", text(in(d, "tv_qibi_pay_text")));
        EditText psd = in(d, "qibi_password");
        // Entering the password alone triggers the check; no pay button is pressed.
        psd.setText("111111");
        waitFor("the refusal", () -> "支付密码错误".equals(lastToast()));
        assertTrue(in(d, "btn_qibi_pay").isEnabled());
        assertTrue(paid.successes.isEmpty());
        psd.setText("123456");
        waitFor("the payment", () -> !paid.successes.isEmpty());
        // 500 − 30 × 10 leaves 200 qibi.
        assertEquals(500 - 30 * 10, server.pay().qibiBalance(USER));
        assertEquals("30", paid.successes.get(0).money);
        in(ShadowDialog.getLatestDialog(), "btn_sure").performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void qibiWithTooLittleBalanceReportsTheServersMessage() throws Exception {
        // 100 qibi is below the 300 needed, so the payment is refused and the balance stays 100.
        server.pay().setQibi(USER, "123456", 100);
        ChargeActivity a = pay("30", "ttb", "奇币支付");
        click(a, "ttb");
        ((EditText) in(ShadowDialog.getLatestDialog(), "qibi_password")).setText("123456");
        waitFor("the refusal", () -> !paid.errors.isEmpty());
        assertEquals(PayApi.NO_BALANCE, paid.errors.get(0).msg);
        assertEquals(100, server.pay().qibiBalance(USER));
        assertTrue(text(in(ShadowDialog.getLatestDialog(), "tv_qq")).startsWith("充值可能失败"));
    }

    @Test
    public void wechatThroughIpaynowReportsTheCancel() throws Exception {
        ChargeActivity a = pay("30", "ipaynow", "微信支付");
        click(a, "ipaynow");
        waitFor("ipaynow's answer", () -> !paid.errors.isEmpty());
        // Without a set response code, ipaynow's answer maps to error 2.
        assertEquals(2, paid.errors.get(0).code);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatFailureAndPluginErrorReportAndClose() throws Exception {
        ChargeActivity a = pay("30", "ipaynow", "微信支付");
        // Response "01" maps to error 3.
        IpaynowPlugin.setNextRespCode("01");
        click(a, "ipaynow");
        waitFor("ipaynow's answer", () -> !paid.errors.isEmpty());
        assertEquals(3, paid.errors.get(0).code);
        assertTrue(a.isFinishing());

        // A second activity built from the same intent reports a plugin error as a further error
        // and finishes.
        ChargeActivity b = Robolectric.buildActivity(ChargeActivity.class, a.getIntent()).setup().get();
        b.onPluginError(new IllegalStateException("plugin"));
        assertEquals(2, paid.errors.size());
        assertTrue(b.isFinishing());
    }

    @Test
    public void pagePaymentIsCheckedOnReturn() throws Exception {
        ChargeActivity a = pay("30", "h5", "网页支付");
        click(a, "h5");
        // The web page URL ends with the new order id; no result is reported until the activity
        // resumes.
        waitFor("the order", () -> !TTWAppService.orderid.isEmpty());
        assertTrue(nextPage().endsWith(TTWAppService.orderid));
        assertTrue(paid.errors.isEmpty());
        controller.pause().resume();
        // Pausing and resuming starts the order check, which reports error 3 here.
        waitFor("the check", () -> !paid.errors.isEmpty());
        assertEquals(3, paid.errors.get(0).code);
        assertTrue(a.isFinishing());
    }

    @Test
    public void voucherListChoiceComesBackToThePayView() throws Exception {
        server.pay().addVoucher(USER, "v5", "五元券", "5", 0, 0);
        server.pay().addVoucher(USER, "v10", "十元券", "10", 20, 0);
        server.pay().addVoucher(USER, "v50", "五十元券", "50", 100, 0);
        ChargeActivity a = pay("30", "alipay", "支付宝");
        // The full voucher list is a separate activity started for a result; its rows show two
        // usable vouchers, then an unusable header at row 2.
        view(a, "pay_tv_voucher_all").performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<GameVoucherActivity> c = Robolectric.buildActivity(GameVoucherActivity.class, started).setup();
        ListView lv = view(c.get(), "lv_game_voucher");
        waitFor("the list", () -> lv.getAdapter() != null);
        runFor(100);
        assertEquals("可用代金券", text(in(lv.getChildAt(0), "tv_game_voucher_type")));
        assertFalse(in(lv.getChildAt(1), "tv_game_voucher_type").isShown());
        // Clicking the chosen row again clears voucherCode, and a redrawn row must not show the
        // mark.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("v5", TTWAppService.voucherCode);
        runFor(100);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("", TTWAppService.voucherCode);
        ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
        runFor(100);
        assertFalse("a redrawn row keeps the cleared mark", in(lv.getChildAt(0), "iv_game_voucher_selectedItem").isShown());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        runFor(100);
        assertEquals("不可用代金券", text(in(lv.getChildAt(2), "tv_game_voucher_type")));
        assertTrue(in(lv.getChildAt(2), "tv_game_voucher_type").isShown());
        in(c.get().getWindow().getDecorView(), "btn_game_voucher_confirm").performClick();
        assertEquals(GameVoucherActivity.VOUCHER_RESULT, shadowOf(c.get()).getResultCode());
        shadowOf(a).receiveResult(started, GameVoucherActivity.VOUCHER_RESULT, null);
        // v10 is chosen: 30 − 10 leaves ¥20 to pay.
        assertEquals("-¥10", text(view(a, "pay_tv_voucher")));
        assertEquals("实付：¥20", text(view(a, "pay_tv_real_money")));

        // Again: back keeps the earlier choice, but clears a new one.
        GameVoucherActivity g = Robolectric.buildActivity(GameVoucherActivity.class, started).setup().get();
        in(g.getWindow().getDecorView(), "tv_game_voucher_back").performClick();
        assertEquals("v10", TTWAppService.voucherCode);
        g = Robolectric.buildActivity(GameVoucherActivity.class, started).setup().get();
        ListView lv2 = view(g, "lv_game_voucher");
        waitFor("the list", () -> lv2.getAdapter() != null);
        runFor(100);
        lv2.performItemClick(lv2.getChildAt(0), 0, 0);
        in(g.getWindow().getDecorView(), "tv_game_voucher_back").performClick();
        assertEquals("", TTWAppService.voucherCode);
        assertTrue(g.isFinishing());
    }

    @Test
    public void voucherChoiceFoldsClaimsAndPaysInFull() throws Exception {
        server.pay().addVoucher(USER, "v10", "十元券", "10", 0, 0);
        server.pay().addVoucher(USER, "v5", "五元券", "5", 0, 0);
        server.pay().addVoucher(USER, "v50", "五十元券", "50", 100, 0);
        server.pay().addVoucher(USER, "c1", "待领一", "3", 0, 12);
        server.pay().addVoucher(USER, "c2", "待领二", "4", 0, 12);
        ChargeActivity a = pay("10", "alipay", "支付宝");
        // With money 10, two vouchers count as usable.
        waitFor("the voucher count", () -> text(view(a, "pay_tv_voucher")).equals("2张可用"));
        view(a, "pay_tv_voucher").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = in(d, "recycler_view");
        waitFor("the vouchers", () -> rv.getAdapter() != null);
        runFor(100);
        // The claimable vouchers are folded under one title row; clicking it at index 3 expands
        // the list to 6 items.
        assertEquals("three vouchers and the folded title", 4, rv.getAdapter().getItemCount());
        assertTrue(in(rv.getChildAt(0), "pay_tv_voucher_recommend").isShown());
        assertFalse(in(rv.getChildAt(1), "pay_tv_voucher_recommend").isShown());
        rv.getChildAt(3).performClick();
        runFor(100);
        assertEquals(6, rv.getAdapter().getItemCount());
        in(rv.getChildAt(4), "pay_tv_voucher_get").performClick();
        waitFor("the claim", () -> "领取成功".equals(lastToast()));
        runFor(100);
        assertFalse(in(rv.getChildAt(4), "pay_tv_voucher_get").isShown());
        // onRefresh(2) reloads the vouchers; the claimed one joins the usable group, giving 5
        // items while still expanded.
        DataHelper.getRefreshListener().onRefresh(2);
        waitFor("the reload", () -> rv.getAdapter().getItemCount() != 6);
        runFor(100);
        assertEquals("kept expanded, the claimed one among the usable", 5, rv.getAdapter().getItemCount());
        rv.getChildAt(0).performClick();
        assertFalse(d.isShowing());
        // Row 0 covers the whole ¥10, so the amount to pay is ¥0 and the order reports money "0".
        assertEquals("实付：¥0", text(view(a, "pay_tv_real_money")));
        view(a, "pay_tv_voucher").performClick();
        RecyclerView again = in(ShadowDialog.getLatestDialog(), "recycler_view");
        waitFor("the vouchers", () -> again.getAdapter() != null);
        runFor(100);
        assertTrue(in(again.getChildAt(0), "pay_tv_voucher_selected").isShown());
        ShadowDialog.getLatestDialog().dismiss();
        click(a, "alipay");
        waitFor("the order", () -> !paid.successes.isEmpty());
        assertEquals("0", paid.successes.get(0).money);
        assertTrue(a.isFinishing());
    }

    @Test
    public void savingsCardVoucherCentreAndRechargeOpenTheirPages() throws Exception {
        ChargeActivity a = pay("30", "ttb", "奇币支付");
        // Each link opens FloatWebActivity: the savings card, the voucher centre and the qibi
        // recharge page.
        view(a, "pay_tv_save_money").performClick();
        in(ShadowDialog.getLatestDialog(), "tv_to_read").performClick();
        assertEquals(Constants.SAVE_MONEY_WEB, nextPage());
        view(a, "pay_tv_voucher").performClick();
        in(ShadowDialog.getLatestDialog(), "tv_voucher_center").performClick();
        assertTrue(nextPage().endsWith(Constants.URL_GAME_VOUCHER));
        click(a, "ttb");
        in(ShadowDialog.getLatestDialog(), "tv_qibi_pay_text_charge").performClick();
        assertEquals(Constants.URL_Chong_Zhi, nextPage());
    }
}
