/*
 * Tests verification-code phone login against the fake server. After "get code" the button is not
 * clickable and counts down, first showing "89秒". The code the server issued then logs in, and the
 * first small account is entered. The tests also check the auto-login preferences saved, a fresh
 * request after leaving the tab, and the length check under the default country code. A country is
 * then picked in CountrySelecterActivity, and a wrong code yields ERR_CODE.
 */
package com.game.sdk.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.ui.CountrySelecterActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import platform.server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyCodeLoginFragmentTest extends SdkTestCase {
    private static final String PHONE = "13800000000";

    /** Enters the game with the first small account once the list shows it. */
    static void enterGame(SDKLoginActivity activity, LoginRecorder recorder) {
        // runFor inside the predicate advances the main looper on each poll so the list can load
        // between checks.
        waitFor("small account row", () -> {
            runFor(50);
            return view(activity, "rel_item_small_account") != null;
        });
        // Clicks the first small-account row found.
        view(activity, "rel_item_small_account").performClick();
        waitFor("login success", () -> !recorder.successes.isEmpty());
    }

    private void getCode(SDKLoginActivity activity, String phone) {
        ((EditText) view(activity, "et_phone_login_phonenumber")).setText(phone);
        view(activity, "tv_phone_login_get_code").performClick();
    }

    /**
     * Ticks the protocol checkbox on each call before pressing login.
     */
    private void login(SDKLoginActivity activity, String code) {
        ((EditText) view(activity, "et_phone_login_code")).setText(code);
        ((CheckBox) view(activity, "cb_register_protocol")).setChecked(true);
        view(activity, "btn_phone_login").performClick();
    }

    @Test
    public void codeFromServerLogsInAndIsSavedForAutoLogin() throws Exception {
        server.accounts().register("player", "pw").mobile = PHONE;
        String gid = server.smallAccounts().add("player", GAME_ID, "小号一").gid;
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        getCode(activity, PHONE);
        TextView getCode = view(activity, "tv_phone_login_get_code");
        assertFalse(getCode.isClickable());
        waitFor("countdown", () -> "89秒".equals(getCode.getText().toString()));
        // lastSmsCode returns the code the fake server issued for this number.
        login(activity, server.accounts().lastSmsCode(PHONE));
        enterGame(activity, recorder);
        assertEquals(gid, recorder.successes.get(0).username);
        SharedPreferences sp = app.getSharedPreferences(Constants.AUTO_LOGIN_INFO, 0);
        // This path saves login type "2" and country code 86 along with the current token.
        assertEquals("2", sp.getString("login_type", ""));
        assertEquals(86, sp.getInt("country_code", 0));
        assertEquals(UserManager.getInstance(app).getUserInfo().loginToken, sp.getString("token", ""));
        // The stored username is the account, not the gid of the small account entered.
        assertEquals("player", UserManager.getInstance(app).getUserInfo().username);
    }

    @Test
    public void codeAskedAgainAfterLeavingTheTabDuringTheCountdown() {
        SDKLoginActivity activity = openLogin(new LoginRecorder());
        getCode(activity, PHONE);
        waitFor("countdown", () -> "89秒".equals(((TextView) view(activity, "tv_phone_login_get_code")).getText().toString()));
        // Going to the account tab and back resets the button to clickable; the running countdown
        // does not resume.
        view(activity, "rb_account_login").performClick();
        runFor(100);
        view(activity, "rb_phone_login").performClick();
        runFor(100);
        TextView getCode = view(activity, "tv_phone_login_get_code");
        assertTrue(getCode.isClickable());
        getCode(activity, PHONE);
        assertFalse(getCode.isClickable());
        waitFor("a new countdown", () -> "89秒".equals(getCode.getText().toString()));
    }

    @Test
    public void shortNumberRefusedForChinaOnlyAndWrongCodeFails() {
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        // Seven digits under the default code are refused locally with a toast, and no "sms/code"
        // request is sent.
        getCode(activity, "1380000");
        runFor(100);
        assertEquals("输入的手机号位数不对", lastToast());
        assertFalse(server.requests().contains("sms/code"));

        view(activity, "rel_phone_login_arer_code_layout").performClick();
        // The picker was started for a result; Robolectric does not launch it, so it is built from
        // the captured intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        CountrySelecterActivity countries = Robolectric.buildActivity(CountrySelecterActivity.class, pick).setup().get();
        ListView list = view(countries, "lv_country");
        // Picking row 1 sets result code 1 and a "code" extra, which receiveResult passes back to
        // the login screen.
        shadowOf(list).performItemClick(1);
        Intent picked = shadowOf(countries).getResultIntent();
        assertEquals(1, shadowOf(countries).getResultCode());
        shadowOf(activity).receiveResult(pick, 1, picked);
        int code = picked.getIntExtra("code", 0);
        assertEquals("+ " + code, ((TextView) view(activity, "tv_phone_login_arer_code")).getText().toString());

        // The same seven digits are accepted once a different country is chosen, and the server
        // issues a code.
        getCode(activity, "1380000");
        waitFor("code sent", () -> server.accounts().lastSmsCode("1380000") != null);
        // "0" is not the issued code, so login reports PlatformServer.ERR_CODE.
        login(activity, "0");
        waitFor("login error", () -> !recorder.errors.isEmpty());
        assertEquals(PlatformServer.ERR_CODE, recorder.errors.get(0).code);
    }
}
