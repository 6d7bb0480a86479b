/*
 * Exercises the account tab of SDKLoginActivity against the platform server. One path goes from
 * login through small-account selection to the success callback and the stored REAL_NAME_INFO
 * record; a wrong password must reach the error callback with the server's message. The
 * saved-account list comes from upsdk.db, which users builds. The tests check that the list fills
 * the fields, picks rows, deletes rows and rewrites the file. They also check that the list
 * reloads after all-files access is granted in settings, and after storage permissions are granted
 * at runtime.
 */
package com.game.sdk.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Util;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import platform.server.AccountApi;
import platform.server.PlatformServer;
import platform.server.SmallAccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFragmentTest extends SdkTestCase {

    /** The account tab with the agreement ticked: types the account and taps login. */
    static void accountLogin(SDKLoginActivity a, String username, String password) {
        // The tab is switched first, and the clock is run for 100 ms so its fragment is in place
        // before the fields are looked up.
        view(a, "rb_account_login").performClick();
        runFor(100);
        ((CheckBox) view(a, "cb_register_protocol")).setChecked(true);
        ((EditText) view(a, "usernamEt")).setText(username);
        ((EditText) view(a, "passwordEt")).setText(password);
        view(a, "loginBtn").performClick();
    }

    @Test
    public void accountLoginThroughSmallAccountEndsInLoginSuccess() throws Exception {
        AccountApi.Account account = server.accounts().register("player01", "secret88");
        // The mobile number is set so the account is not bare, though the success callback still
        // reports isAuthenticated false.
        account.mobile = "13800000001";
        SmallAccountApi.SmallAccount small = server.smallAccounts().add("player01", GAME_ID, "小号一");
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity a = openLogin(recorder);
        accountLogin(a, "player01", "secret88");
        // The small-account row appears only after the login answer, so the test polls for it.
        waitFor("small account row", () -> view(a, "rel_item_small_account") != null);
        view(a, "rel_item_small_account").performClick();
        waitFor("login success", () -> !recorder.successes.isEmpty());
        LogincallBack cb = recorder.successes.get(0);
        // The success callback reports the small account's gid as the username, not the platform
        // account name.
        assertEquals(small.gid, cb.username);
        assertFalse(cb.isAuthenticated);
        assertTrue(a.isFinishing());
        SharedPreferences saved = app.getSharedPreferences(Constants.REAL_NAME_INFO, Context.MODE_PRIVATE);
        assertEquals(small.gid, saved.getString("gid", ""));
        assertEquals("player01", saved.getString("username", ""));
        assertEquals(account.appuid, saved.getString("appuid", ""));
    }

    @Test
    public void wrongPasswordReachesLoginErrorWithServerMessage() throws Exception {
        server.accounts().register("player02", "secret88");
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity a = openLogin(recorder);
        accountLogin(a, "player02", "wrong999");
        waitFor("login error", () -> !recorder.errors.isEmpty());
        // Both the code and the text come from the server, and the same text is shown as a toast.
        assertEquals(PlatformServer.ERR_PASSWORD, recorder.errors.get(0).code);
        assertEquals("密码错误", recorder.errors.get(0).msg);
        assertEquals("密码错误", lastToast());
        assertTrue(recorder.successes.isEmpty());
    }

    /** Robolectric gives no external volume, which Environment.isExternalStorageManager reads. */
    @Before
    public void externalVolume() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's own uid, which decides whether the
     * dropdown reads upsdk.db or sends the user to settings.
     */
    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** Not a first install, no saved login: the account tab opens first. */
    private SDKLoginActivity openAccountTab(String upsdk) {
        app.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, false).commit();
        // Passing null leaves upsdk.db unwritten, so the list starts empty.
        if (upsdk != null) {
            Util.saveDataToFile(app, upsdk, "upsdk.db");
        }
        return openLogin(new LoginRecorder());
    }

    /**
     * Takes triples of account, app name and phone, and writes the account under A, "pw" plus the
     * account under B, the app name under C and the phone under P. For example, users("a","g","")
     * gives [{"A":"a","B":"pwa","C":"g","P":""}]. The argument count must be a multiple of three.
     */
    private static String users(String... acp) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < acp.length; i += 3) {
            sb.append(i > 0 ? "," : "").append("{\"A\":\"").append(acp[i]).append("\",\"B\":\"pw").append(acp[i])
                    .append("\",\"C\":\"").append(acp[i + 1]).append("\",\"P\":\"").append(acp[i + 2]).append("\"}");
        }
        return sb.append("]").toString();
    }

    @Test
    public void savedAccountsFillPickAndDelete() {
        String appName = Util.getCurrentApplicationName(app);
        // Of the three records, only mine01 carries the current app name, so it is the one filled
        // in on open even though it is not first.
        SDKLoginActivity a = openAccountTab(users("other01", "别的游戏", "", "mine01", appName, "", "phone01", "别的游戏", "13800000002"));
        EditText user = view(a, "usernamEt");
        EditText pw = view(a, "passwordEt");
        assertEquals("mine01", user.getText().toString());
        assertEquals("pwmine01", pw.getText().toString());

        view(a, "dropownBtn").performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The dropdown lists all three records whatever their app name.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        // The row for phone01 has a phone, so the field shows the phone instead of the account,
        // with that record's password.
        assertEquals("13800000002", user.getText().toString());
        assertEquals("pwphone01", pw.getText().toString());

        // Tapping delete on the selected row clears the field and removes that record from
        // upsdk.db, while the other records stay.
        list.getAdapter().getView(2, null, list).findViewById(a.getResources()
                .getIdentifier("iv_delete", "id", a.getPackageName())).performClick();
        assertEquals("", user.getText().toString());
        waitFor("file rewritten", () -> Util.loadDataFromFile(app, "upsdk.db").contains("mine01")
                && !Util.loadDataFromFile(app, "upsdk.db").contains("phone01"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void storageAccessPathsReloadSavedAccounts() {
        // With all-files access refused, the dropdown opens the settings screen and sets
        // isOpenPremissionSetting.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        SDKLoginActivity a = openAccountTab(null);
        EditText user = view(a, "usernamEt");
        view(a, "dropownBtn").performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertTrue(TTWSDKManager.isOpenPremissionSetting);

        Util.saveDataToFile(app, users("mine02", Util.getCurrentApplicationName(app), ""), "upsdk.db");
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming stands in for the return from settings. With access now allowed,
        // the flag is cleared and upsdk.db is read again, so mine02 appears.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        runFor(10);
        assertFalse(TTWSDKManager.isOpenPremissionSetting);
        assertEquals("mine02", user.getText().toString());

        Util.saveDataToFile(app, users("mine03", Util.getCurrentApplicationName(app), ""), "upsdk.db");
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // One denied permission out of two leaves the field unchanged, even though the file now
        // holds mine03.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        runFor(10);
        assertEquals("mine02", user.getText().toString());
        // Only when both permissions are granted is the file read again.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        runFor(10);
        assertEquals("mine03", user.getText().toString());
    }
}
