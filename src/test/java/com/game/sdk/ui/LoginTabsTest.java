/*
 * Checks which login fragment and tab SDKLoginActivity shows for a given starting state. That
 * state is a saved account file, the install mark, a saved login_type and country_code, the
 * switch-account flag, an extra on the start intent, and the server's answer on client login. Each
 * test writes that state, opens the screen, then looks fragments up by tag.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RadioButton;

import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTabsTest extends SdkTestCase {
    private final LoginRecorder recorder = new LoginRecorder();

    /** The game's login call, with one flag that other callers put on the start. */
    private SDKLoginActivity open(String flag) {
        // Robolectric only records the start that showLogin makes, so the intent is fetched from
        // the app's shadow and the activity is built from it by hand.
        TTWSDKManager.getInstance(app).showLogin(app, recorder, recorder);
        // putExtra returns the same intent, so showLogin's own extras are kept.
        Intent start = shadowOf(app).getNextStartedActivity().putExtra(flag, true);
        SDKLoginActivity a = Robolectric.buildActivity(SDKLoginActivity.class, start).setup().get();
        runFor(100);
        return a;
    }

    /**
     * A fragment can be in the manager yet detached or hidden, and either case counts here as not
     * shown.
     */
    private static boolean shown(SDKLoginActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isHidden();
    }

    private static boolean checked(SDKLoginActivity a, String tab) {
        return ((RadioButton) view(a, tab)).isChecked();
    }

    /**
     * Only the C value varies, so a test can match the current application name or not.
     */
    private void savedFile(String appName) {
        Util.saveDataToFile(app, "[{\"A\":\"saved01\",\"B\":\"pw\",\"C\":\"" + appName + "\",\"P\":\"\"}]", "upsdk.db");
    }

    /**
     * commit() writes synchronously, so the next activity built already reads these values.
     */
    private void notFirstInstall(String loginType, int countryCode) {
        app.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, false).commit();
        app.getSharedPreferences(Constants.AUTO_LOGIN_INFO, Context.MODE_PRIVATE).edit()
                .putString("login_type", loginType).putInt("country_code", countryCode).commit();
    }

    @Test
    public void phoneTabWithoutPlatformAppAndServerHidesClientTab() {
        server.accounts().setClientLoginOpen(false);
        SDKLoginActivity a;
        // Held so that the server answers after the first tab is up, as over a real network.
        synchronized (server) {
            a = openLogin(recorder);
        }
        assertTrue(shown(a, "phone_login"));
        assertTrue(checked(a, "rb_phone_login"));
        waitFor("client tab hidden", () -> view(a, "rb_auth_login").getVisibility() == View.GONE);
        // The server's answer hides the client tab but leaves the phone tab shown.
        runFor(100);
        assertTrue(shown(a, "phone_login"));
    }

    @Test
    public void firstInstallWithSavedFileGoesToTabsOnExitOrSwitch() {
        // No install mark is written, so this counts as a first install, and opening the screen
        // clears the switch flag.
        savedFile(Util.getCurrentApplicationName(app));
        TTWAppService.isSwitchAccoutl = true;
        assertTrue(shown(openLogin(recorder), "phone_login"));
        assertFalse(TTWAppService.isSwitchAccoutl);
        assertTrue(shown(open("isExit"), "phone_login"));

        savedFile("别的游戏");
        TTWAppService.isSwitchAccoutl = true;
        assertTrue(shown(openLogin(recorder), "phone_login"));
        assertFalse(TTWAppService.isSwitchAccoutl);
    }

    @Test
    public void savedCountryCodeOrSwitchPicksTab() {
        // The SIM stays ready throughout, and only country_code and the switch flag vary below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        notFirstInstall("", 0);
        SDKLoginActivity a = openLogin(recorder);
        assertTrue(shown(a, "login"));
        assertTrue(checked(a, "rb_account_login"));

        notFirstInstall("", 10000);
        assertTrue(shown(openLogin(recorder), "one_clike_login"));

        // The code 852 opens the phone tab and leaves hasSimCard false despite the ready SIM.
        notFirstInstall("", 852);
        assertTrue(shown(openLogin(recorder), "phone_login"));
        assertFalse(TTWAppService.hasSimCard);

        // Code 0 with the switch flag gives one-click login, not the account tab that 0 alone
        // gave.
        notFirstInstall("", 0);
        TTWAppService.isSwitchAccoutl = true;
        assertTrue(shown(openLogin(recorder), "one_clike_login"));
        assertFalse(TTWAppService.isSwitchAccoutl);
    }

    @Test
    public void savedLoginGoesToAutoLogin() {
        savedFile("闪玩");
        server.accounts().setClientLoginOpen(false);
        SDKLoginActivity a;
        synchronized (server) {
            a = openLogin(recorder);
        }
        waitFor("client tab hidden", () -> view(a, "rb_auth_login").getVisibility() == View.GONE);
        runFor(100);
        assertTrue("the server's answer leaves auto-login up", shown(a, "autologin"));
        // With login_type "1" and the file still saved, auto-login opens again.
        notFirstInstall("1", 0);
        assertTrue(shown(openLogin(recorder), "autologin"));
    }

    @Test
    public void goBangdingShowsBindPromptWithoutTabs() {
        SDKLoginActivity a = open("goBangding");
        assertTrue(shown(a, "bangding"));
        // INVISIBLE keeps the tab row's space in the layout, unlike GONE.
        assertEquals(View.INVISIBLE, view(a, "rb_group").getVisibility());
    }
}
