/*
 * Follows an account login that requires a real-name check, from the password tab to the finished
 * login. The server holds an account, one small account and a real-name text. Picking the small
 * account brings up a RealNameDialog, and its confirm button closes the login screen and opens
 * RealNameWebActivity. The page's JavaScript bridge call realNameFinish then delivers the login
 * success.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.JsCommonInterface;
import com.game.sdk.floatwindow.RealNameWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameTest extends SdkTestCase {

    @Test
    public void dialogOpensThePageWhoseBridgeFinishesTheLogin() throws Exception {
        server.accounts().register("player", "pw").mobile = "13800000000";
        // The small account's gid is what the final success reports as its username.
        String gid = server.smallAccounts().add("player", GAME_ID, "小号一").gid;
        server.realName().setRealNameRequired(true);
        server.realName().setAuthText("服务器的实名说明");
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        view(activity, "rb_account_login").performClick();
        runFor(100);
        ((CheckBox) view(activity, "cb_register_protocol")).setChecked(true);
        ((EditText) view(activity, "usernamEt")).setText("player");
        ((EditText) view(activity, "passwordEt")).setText("pw");
        view(activity, "loginBtn").performClick();
        waitFor("small account row", () -> view(activity, "rel_item_small_account") != null);
        view(activity, "rel_item_small_account").performClick();
        waitFor("real-name dialog", () -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int textId = activity.getResources().getIdentifier("tv_real_name_text", "id", activity.getPackageName());
        assertEquals("服务器的实名说明", ((TextView) dialog.findViewById(textId)).getText().toString());
        // No success is reported while the real-name check is pending.
        assertTrue(recorder.successes.isEmpty());

        dialog.findViewById(activity.getResources().getIdentifier("btn_confirm", "id", activity.getPackageName())).performClick();
        assertTrue(activity.isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(RealNameWebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL carries the login token as sdk_token, and the web activity loads exactly
        // that URL.
        assertTrue(TTWAppService.RealNameUrl.contains("&sdk_token=" + TTWAppService.loginToken));
        // Built by hand from the recorded intent, since Robolectric does not start it.
        RealNameWebActivity web = Robolectric.buildActivity(RealNameWebActivity.class, page).setup().get();
        WebView webView = view(web, "wv_float_web");
        assertEquals(TTWAppService.RealNameUrl, shadowOf(webView).getLastLoadedUrl());

        ((JsCommonInterface) shadowOf(webView).getJavascriptInterface("android")).realNameFinish("2000-01-01");
        // After the bridge call, recorder.floats holds a single true, and one success carries the
        // small account, the birthday and the authentication mark.
        assertEquals(Arrays.asList(true), recorder.floats);
        assertEquals(gid, recorder.successes.get(0).username);
        assertEquals("2000-01-01", recorder.successes.get(0).birthday);
        assertTrue(recorder.successes.get(0).isAuthenticated);
        // A service is also started with the login_success extra.
        assertEquals("login_success", shadowOf(app).getNextStartedService().getStringExtra("login_success"));
        assertTrue(web.isFinishing());
    }
}
