/*
 * Drives the auto-login screen that SDKLoginActivity shows when an earlier login has left data in
 * preferences or in upsdk.db. saved writes that data before openLogin, and each test then lets the
 * delay run out or taps switch_account. A stored password sends no user/login request before the
 * 2.9-second mark. A login_type of "0" with an openid logs in through member/al. Switching account
 * and a failed auto-login must both end on the tabs: the phone_login fragment is present and the
 * autologin fragment is gone, which assertBackOnTabs checks.
 */
package com.game.sdk.fragment;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import org.junit.Test;

import platform.server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AutoLoginFragmentTest extends SdkTestCase {

    /** What an earlier login left: not the first run, the user's record and the auto-login keys. */
    private void saved(String password, String loginType, String openid) {
        // With the first-install flag cleared, the login screen does not take its first-run path
        // and goes straight to the stored login.
        app.getSharedPreferences(Constants.CONFIG, 0).edit().putBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, false).commit();
        app.getSharedPreferences(Constants.REAL_NAME_INFO, 0).edit().putString("username", "player")
                .putString("password", password).putString("loginToken", "old").commit();
        app.getSharedPreferences(Constants.AUTO_LOGIN_INFO, 0).edit().putString("login_type", loginType)
                .putString("token", "old").putString("openid", openid).commit();
    }

    private void assertBackOnTabs(SDKLoginActivity activity) {
        // Polls with 50 ms clock steps until the phone_login fragment is attached, because going
        // back to the tabs happens after a later step on the main looper.
        waitFor("tabs", () -> {
            runFor(50);
            return activity.getSupportFragmentManager().findFragmentByTag("phone_login") != null;
        });
        assertEquals(View.VISIBLE, view(activity, "rb_group").getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("autologin"));
    }

    @Test
    public void savedPasswordLogsInAfterThreeSeconds() throws Exception {
        server.accounts().register("player", "pw");
        server.smallAccounts().add("player", GAME_ID, "小号一");
        saved("pw", "", "");
        long start = SystemClock.uptimeMillis();
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        assertEquals("player", ((TextView) view(activity, "logining_uname")).getText().toString());
        // Runs the clock to 2900 ms after the moment taken before opening. For example, if opening
        // used 400 ms, this runs 2500 ms more, so the three-second mark is not yet reached.
        runFor(start + 2900 - SystemClock.uptimeMillis());
        // A real-time pause gives work on other threads time to reach the server, so the following
        // assertFalse means that no request was sent.
        Thread.sleep(200);
        assertFalse(server.requests().contains("user/login"));
        VerifyCodeLoginFragmentTest.enterGame(activity, recorder);
        assertTrue(server.requests().contains("user/login"));
        // The login must have replaced the "old" token that saved wrote.
        assertNotEquals("old", UserManager.getInstance(app).getUserInfo().loginToken);
    }

    @Test
    public void savedTokenAndTypeLogInThroughMemberAl() throws Exception {
        server.accounts().register("app-user", "").openid = "openid-1";
        server.smallAccounts().add("app-user", GAME_ID, "小号一");
        // An empty password with type "0" and an openid chooses the openid path instead of the
        // password path.
        saved("", "0", "openid-1");
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        VerifyCodeLoginFragmentTest.enterGame(activity, recorder);
        assertTrue(server.requests().contains("member/al"));
        assertEquals("app-user", UserManager.getInstance(app).getUserInfo().username);
        assertNotEquals("old", app.getSharedPreferences(Constants.AUTO_LOGIN_INFO, 0).getString("token", ""));
    }

    @Test
    public void switchAccountCancelsAndLogsOut() throws Exception {
        saved("pw", "", "");
        SDKLoginActivity activity = openLogin(new LoginRecorder());
        view(activity, "switch_account").performClick();
        waitFor("logout", () -> server.requests().contains("user/logout"));
        assertBackOnTabs(activity);
        // Runs past the three-second mark, so the pending auto-login must have been stopped by the
        // switch and not merely delayed.
        runFor(3000);
        Thread.sleep(200);
        assertFalse(server.requests().contains("user/login"));
    }

    @Test
    public void switchAccountBeforeAnyLoginSendsNoLogout() {
        // Only a saved-account record in upsdk.db, with no earlier login in preferences, so the
        // screen shows a name but there is no session to log out.
        Util.saveDataToFile(app, "[{\"A\":\"saved01\",\"B\":\"pw\",\"C\":\"闪玩\",\"P\":\"\"}]", "upsdk.db");
        SDKLoginActivity activity = openLogin(new LoginRecorder());
        assertEquals("saved01", ((TextView) view(activity, "logining_uname")).getText().toString());
        view(activity, "switch_account").performClick();
        assertBackOnTabs(activity);
        assertFalse(server.requests().contains("user/logout"));
    }

    @Test
    public void failedAutoLoginReportsAndReturnsToTabs() {
        LoginRecorder recorder = new LoginRecorder();
        // Type "2" with an empty openid and no token to send makes the server refuse with
        // ERR_TOKEN.
        saved("", "2", "");
        SDKLoginActivity activity = openLogin(recorder);
        runFor(3000);
        waitFor("login error", () -> !recorder.errors.isEmpty());
        assertEquals(PlatformServer.ERR_TOKEN, recorder.errors.get(0).code);
        assertBackOnTabs(activity);
    }
}
