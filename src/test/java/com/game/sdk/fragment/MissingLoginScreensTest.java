/*
 * Drives the register, forgot-password, bind-phone and one-click screens of SDKLoginActivity, each
 * found by its fragment tag. Tests type into fields, tap buttons and wait on toasts, fragments or
 * server state. They then confirm the outcome with loginCode, which sends a password login
 * straight to the server. Each test starts with no carrier token, so one-click login falls back to
 * the phone-code screen unless a test gives a token itself.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.carrier.auth.NumberAuthClient;
import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import platform.server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MissingLoginScreensTest extends SdkTestCase {
    private static final String PHONE = "13800001111";

    @Before
    public void noCarrierToken() {
        NumberAuthClient.giveToken(null);
    }

    @Test
    public void registerLogsTheNewAccountInAndGoesOnToSmallAccounts() {
        SDKLoginActivity activity = register("player01", "secret01");
        screen(activity, "samll_acconut_login");
        // A successful registration sets the static TTWAppService.register to "success"; the
        // refused registration below leaves it as "".
        assertEquals("success", TTWAppService.register);
        UserInfo user = UserManager.getInstance(app).getUserInfo();
        assertEquals("player01", user.username);
        assertEquals(server.accounts().account("player01").uid, user.uid);
        // 1 is the id onSuccess reports, so the new credentials now log in on the server.
        assertEquals(1, loginCode("player01", "secret01"));
    }

    @Test
    public void registerRefusesLikeTheAccountLoginAndBackReturnsToTheAccountTab() throws Exception {
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = open(recorder, "registerBtn");
        assertLaidOutWide(activity, "et_register_account", "et_register_password");
        // The request count is taken before the refusals, to prove that none of them reached the
        // server.
        int before = server.requests().size();
        // The first row is valid but is sent with the agreement unticked. The others are, in
        // order: an empty account, an empty password, a non-ASCII account and a non-ASCII
        // password. Each must be refused on the device with its own toast.
        String[][] refused = {{"player01", "secret01", "请先阅读并勾选同意‘协议’"}, {"", "secret01", "请输入用户名或手机号"},
                {"player01", "", "请输入游戏密码"}, {"玩家01", "secret01", "账号只能用8至12位英文或数字组成"},
                {"player01", "密码01", "密码只能用6至16位英文或数字组成"}};
        for (String[] each : refused) {
            fill(activity, "et_register_account", each[0], "et_register_password", each[1]);
            ((CheckBox) view(activity, "cb_register_protocol")).setChecked(each != refused[0]);
            view(activity, "btn_register").performClick();
            assertEquals(each[2], lastToast());
        }
        // The last refusal leaves the password field empty.
        assertEquals("", text(activity, "et_register_password"));
        assertEquals(before, server.requests().size());

        // The account now exists with another password, so the server refuses the registration
        // with ERR_EXISTS and the error callback fires.
        server.accounts().register("player01", "other01");
        fill(activity, "et_register_account", "player01", "et_register_password", "secret01");
        view(activity, "btn_register").performClick();
        waitFor("the refusal", () -> !recorder.errors.isEmpty());
        assertEquals("账号已存在", lastToast());
        assertEquals(PlatformServer.ERR_EXISTS, recorder.errors.get(0).code);
        assertEquals("", TTWAppService.register);

        // Going back hides the register fragment instead of removing it.
        view(activity, "tv_register_back").performClick();
        screen(activity, "login");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("register").isHidden());
    }

    @Test
    public void forgetPasswordSetsANewPasswordAndFillsThePhoneOnTheAccountTab() throws Exception {
        server.accounts().register("player01", "oldpass1").mobile = PHONE;
        SDKLoginActivity activity = open(new LoginRecorder(), "forgetBtn");
        assertLaidOutWide(activity, "et_forget_phone", "et_forget_code", "et_forget_password");
        fill(activity, "et_forget_phone", PHONE, "et_forget_password", "newpass1");
        String code = getCode(activity, "tv_forget_get_code", PHONE);
        // After the code is sent, the get-code button stops taking taps.
        assertFalse(view(activity, "tv_forget_get_code").isClickable());
        ((EditText) view(activity, "et_forget_code")).setText(code);
        view(activity, "btn_forget_submit").performClick();
        screen(activity, "login");
        assertEquals("密码修改成功", lastToast());
        // On success the account tab is shown with the phone already typed in.
        assertEquals(PHONE, text(activity, "usernamEt"));
        assertEquals(1, loginCode(PHONE, "newpass1"));
        // The old password no longer works, so the server really replaced it.
        assertEquals(PlatformServer.ERR_PASSWORD, loginCode(PHONE, "oldpass1"));
    }

    @Test
    public void forgetPasswordRefusesAShortPhoneAWrongCodeAndAnUnknownPhone() throws Exception {
        server.accounts().register("player01", "oldpass1").mobile = PHONE;
        SDKLoginActivity activity = open(new LoginRecorder(), "forgetBtn");
        // A 7-digit number is refused on the device before any code is requested.
        fill(activity, "et_forget_phone", "1380000", "et_forget_password", "newpass1");
        view(activity, "tv_forget_get_code").performClick();
        assertEquals("输入的手机号位数不对", lastToast());
        fill(activity, "et_forget_phone", PHONE, "et_forget_code", "wrong");
        submitAndWaitFor(activity, "btn_forget_submit", "验证码错误");
        ((EditText) view(activity, "et_forget_phone")).setText("13900002222");
        ((EditText) view(activity, "et_forget_code")).setText(getCode(activity, "tv_forget_get_code", "13900002222"));
        // The code is valid, but the number has no account, so the server refuses the reset.
        submitAndWaitFor(activity, "btn_forget_submit", "该手机号未绑定账号");
        // Neither refusal changed the password.
        assertEquals(1, loginCode(PHONE, "oldpass1"));
    }

    @Test
    public void bindPhoneStoresThePhoneOnTheLoggedInAccountAndCloses() {
        // Registering leaves a logged-in user, which binding needs.
        SDKLoginActivity activity = register("player01", "secret01");
        screen(activity, "samll_acconut_login");
        activity.goBangdingPhone();
        runFor(100);
        assertLaidOutWide(activity, "et_bind_phone", "et_bind_code");
        fill(activity, "et_bind_phone", PHONE, "et_bind_code", "wrong");
        submitAndWaitFor(activity, "btn_bind_phone", "验证码错误");
        // A wrong code keeps the bind screen open.
        assertFalse(activity.isFinishing());
        ((EditText) view(activity, "et_bind_code")).setText(getCode(activity, "tv_bind_get_code", PHONE));
        view(activity, "btn_bind_phone").performClick();
        waitFor("the screen to close", activity::isFinishing);
        // The number is stored both on the server account and in the local user record.
        assertEquals(PHONE, server.accounts().account("player01").mobile);
        assertEquals(PHONE, UserManager.getInstance(app).getUserInfo().phone);
    }

    @Test
    public void oneClickLogsTheCarrierNumberIn() {
        SDKLoginActivity activity = openOneClick();
        ((CheckBox) view(activity, "cb_register_protocol")).setChecked(true);
        // The server maps this carrier token to PHONE, and the client then hands out the same
        // token.
        server.profile().setCarrierNumber("carrier-token", PHONE);
        NumberAuthClient.giveToken("carrier-token");
        view(activity, "btn_one_click_login").performClick();
        screen(activity, "samll_acconut_login");
        assertEquals(PHONE, UserManager.getInstance(app).getUserInfo().phone);
        // The carrier number logs in as an account registered under that number.
        assertEquals(server.accounts().account(PHONE).uid, UserManager.getInstance(app).getUserInfo().uid);
    }

    @Test
    public void oneClickWithoutCarrierGoesToPhoneCodeAndItsLinksAndReleaseWork() {
        SDKLoginActivity activity = openOneClick();
        // The first tap has the agreement unticked; the second has no carrier token, because of
        // the @Before setup, so the screen falls back to phone_login.
        view(activity, "btn_one_click_login").performClick();
        assertEquals("请先阅读并勾选同意‘协议’", lastToast());
        ((CheckBox) view(activity, "cb_register_protocol")).setChecked(true);
        view(activity, "btn_one_click_login").performClick();
        screen(activity, "phone_login");
        assertEquals("本机号码一键登录不可用", lastToast());
        assertTrue(view(activity, "et_phone_login_phonenumber").isShown());

        view(activity, "tv_to_one_click_login").performClick();
        screen(activity, "one_clike_login");
        // The carrier answers only after the screen is left: the released answer logs no one in.
        server.profile().setCarrierNumber("late", PHONE);
        NumberAuthClient.giveToken("late");
        ((CheckBox) view(activity, "cb_register_protocol")).setChecked(true);
        // The one-click request starts, and then the screen is left at once, before the carrier's
        // answer is used.
        view(activity, "btn_one_click_login").performClick();
        view(activity, "tv_one_click_to_phone").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        runFor(100);
        // Its result is ignored. The call waits for one server answer, so requests sent before it
        // have had time to arrive before the check below.
        loginCode(PHONE, "");
        assertFalse(server.requests().contains(ServiceInterface.postGameOneClickLogin));

        view(activity, "tv_to_one_click_login").performClick();
        screen(activity, "one_clike_login");
        // The third link, to the account tab, is checked last.
        view(activity, "tv_one_click_to_account").performClick();
        screen(activity, "login");
    }

    private SDKLoginActivity openOneClick() {
        // A ready SIM makes the one-click screen the first one shown.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        SDKLoginActivity activity = openLogin(new LoginRecorder());
        assertTrue(screen(activity, "one_clike_login").isVisible());
        return activity;
    }

    private SDKLoginActivity register(String account, String password) {
        SDKLoginActivity activity = open(new LoginRecorder(), "registerBtn");
        fill(activity, "et_register_account", account, "et_register_password", password);
        ((CheckBox) view(activity, "cb_register_protocol")).setChecked(true);
        view(activity, "btn_register").performClick();
        return activity;
    }

    /**
     * Waits for the fragment with this tag to be attached, then returns it.
     */
    private static Fragment screen(SDKLoginActivity activity, String tag) {
        waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The login screen, then this button on its account tab. */
    private SDKLoginActivity open(LoginRecorder recorder, String button) {
        // The register and forget buttons sit on the account tab, so that tab is opened first.
        SDKLoginActivity activity = openLogin(recorder);
        view(activity, "rb_account_login").performClick();
        runFor(100);
        view(activity, button).performClick();
        runFor(100);
        return activity;
    }

    private String getCode(SDKLoginActivity activity, String button, String phone) {
        view(activity, button).performClick();
        // The code counts as sent only after the "验证码已发送" toast; it is then read from the server's
        // record for that phone.
        waitFor("the code", () -> "验证码已发送".equals(lastToast()));
        return server.accounts().lastSmsCode(phone);
    }

    private static void submitAndWaitFor(SDKLoginActivity activity, String button, String toast) {
        view(activity, button).performClick();
        // Waits for this exact toast, because server refusals arrive after the tap returns.
        waitFor(toast, () -> toast.equals(lastToast()));
    }

    private static void fill(SDKLoginActivity activity, String id1, String text1, String id2, String text2) {
        ((EditText) view(activity, id1)).setText(text1);
        ((EditText) view(activity, id2)).setText(text2);
    }

    private static String text(SDKLoginActivity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The code of the server's answer to a password login sent as the account tab sends it. */
    private int loginCode(String username, String password) {
        // Sends the same endpoint and fields the account tab uses, skipping the UI.
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // A one-element array lets the callbacks write the result. It starts at 0 and waitFor
        // polls until it changes: onSuccess stores its id, and onFaild stores the server code,
        // such as ERR_PASSWORD.
        int[] code = {0};
        OkhttpRequestUtil.post(app, ServiceInterface.postGameUserLogin, params, new TCallback<GameUserResult>(app, GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult response, int id) {
                code[0] = id;
            }

            @Override
            public void onFaild(int c, String msg) {
                code[0] = c;
            }
        });
        waitFor("the login answer", () -> code[0] != 0);
        return code[0];
    }
}
