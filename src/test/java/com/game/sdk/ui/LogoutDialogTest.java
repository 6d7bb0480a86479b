/*
 * Presses the game's back key during a logged-in session, checks that a LogoutDialog appears, and
 * follows each of its two buttons. For each button it checks the console output, the login flag
 * and whether the next login screen goes to auto-login. Console output is captured only between
 * the dialog showing and the click.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;

import com.game.example.ExampleGameActivity;
import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWAppService;
import com.game.sdk.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.*;

public class LogoutDialogTest extends SdkTestCase {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real System.out, put back by click.
     */
    private final PrintStream console = System.out;

    /** A logged-in session with a saved password and token (which alone would auto-login), then the game's back key. */
    private Dialog backInGame() {
        app.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit().putBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, false).commit();
        app.getSharedPreferences(Constants.REAL_NAME_INFO, Context.MODE_PRIVATE).edit().putString("username", "u1").putString("password", "p1").putString("loginToken", "t1").commit();
        TTWAppService.isLoginSuccess = true;
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).create().get();
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog && dialog.isShowing());
        // Redirected only once the dialog shows, so out holds just what the click prints; click
        // must follow, since only it restores the console.
        System.setOut(new PrintStream(out, true));
        return dialog;
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
        System.setOut(console);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitEndsSessionAndNextLoginShowsTabs() {
        click(backInGame(), "exitBtn");
        // The game's own logout output shows that the exit reached it.
        assertTrue(out.toString().contains("[game] logged out"));
        assertFalse(TTWAppService.isLoginSuccess);
        SDKLoginActivity login = openLogin(new LoginRecorder());
        // Exit drops auto-login despite the saved token, so the phone tab shows instead.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("autologin"));
        assertTrue(view(login, "et_phone_login_phonenumber").isShown());
        assertFalse("the switch-account branch took the flag", TTWAppService.isSwitchAccoutl);
    }

    @Test
    public void continueOnlyCloses() {
        click(backInGame(), "continueBtn");
        // Nothing is printed, the session stays, and the saved token still leads to auto-login.
        assertEquals("", out.toString());
        assertTrue(TTWAppService.isLoginSuccess);
        assertNotNull(openLogin(new LoginRecorder()).getSupportFragmentManager().findFragmentByTag("autologin"));
    }
}
