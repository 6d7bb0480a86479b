package com.game.sdk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;

import com.game.sdk.SdkTestCase;
import com.game.sdk.pay.CommonTipDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientLoginFragmentTest extends SdkTestCase {
    private static final String APP = "com.shanwan.virtual";

    /** The platform app at this version, answering the authorisation request. */
    private void installApp(int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.versionCode = version;
        // Installing the package alone does not make the auth intent resolvable, so a resolver
        // entry for the same URI is added below.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = APP;
        handler.activityInfo.name = APP + ".AuthActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse("shanwan://swsdk/authLogin")), handler);
    }

    private void tapLogin(SDKLoginActivity activity) {
        ((CheckBox) view(activity, "cb_register_protocol")).setChecked(true);
        view(activity, "loginBtn").performClick();
    }

    @Test
    public void platformAppAnswerLogsTheOpenidIn() throws Exception {
        server.accounts().register("player", "").openid = "openid-1";
        server.smallAccounts().add("player", GAME_ID, "小号一");
        installApp(240);
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        tapLogin(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("shanwan://swsdk/authLogin", request.intent.getDataString());
        assertEquals(APP, request.intent.getPackage());
        // Feeds back result code 20 with only an openid extra, as the platform app would answer;
        // the login must then go through member/al with that openid.
        shadowOf(activity).receiveResult(request.intent, 20, new Intent().putExtra("openid", "openid-1"));
        VerifyCodeLoginFragmentTest.enterGame(activity, recorder);
        assertTrue(server.requests().contains("member/al"));
        assertEquals("player", UserManager.getInstance(app).getUserInfo().username);
        // Login type "0" is stored for the next auto-login, the same type that
        // AutoLoginFragmentTest uses for the member/al path.
        assertEquals("0", app.getSharedPreferences(Constants.AUTO_LOGIN_INFO, 0).getString("login_type", ""));
    }

    @Test
    public void missingOrOldAppShowsTip() {
        SDKLoginActivity activity = openLogin(new LoginRecorder());
        // This test selects the auth tab by hand, while the test above taps login right away on
        // the tab that opens first.
        view(activity, "rb_auth_login").performClick();
        runFor(100);
        tapLogin(activity);
        Dialog missing = ShadowDialog.getLatestDialog();
        assertTrue(missing instanceof CommonTipDialog && missing.isShowing());
        missing.dismiss();
        // Version 239 still produces the tip, while version 240 in the test above starts the app,
        // so the version check rejects 239.
        installApp(239);
        tapLogin(activity);
        // A new dialog must appear, not the one dismissed above still reported as the latest.
        assertNotSame(missing, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonTipDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
