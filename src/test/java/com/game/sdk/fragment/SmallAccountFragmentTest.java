/*
 * Tests the small-account list that appears after an account login, using the fake platform server
 * and a recorder of login callbacks. The login helper registers one account, seeds the requested
 * number of small accounts for GAME_ID, logs in on the account tab and waits for the count label,
 * so each test starts on the list. Tests then click rows, the add and rename dialogs, the hint and
 * logout. They check the recorder, the server's stored small accounts, toasts, started services
 * and which fragments are attached.
 */
package com.game.sdk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWAppService;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import platform.server.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmallAccountFragmentTest extends SdkTestCase {
    /**
     * One recorder per test instance; openLogin hands it to the activity, and tests read its
     * successes and floats lists after clicks.
     */
    private final LoginRecorder recorder = new LoginRecorder();

    /** Registers an account with small accounts named 0..n-1 and logs in on the account tab. */
    private SDKLoginActivity login(String mobile, int smalls) throws Exception {
        AccountApi.Account account = server.accounts().register("player11", "secret88");
        account.mobile = mobile;
        account.birthday = "1990-01-01";
        for (int i = 0; i < smalls; i++) {
            // Nicknames are "小号" plus the index, so smalls = 2 seeds 小号0 and 小号1 in server order.
            server.smallAccounts().add("player11", GAME_ID, "小号" + i);
        }
        SDKLoginActivity a = openLogin(recorder);
        LoginFragmentTest.accountLogin(a, "player11", "secret88");
        // The wait matches only the "/10)" suffix, so it holds for whatever count was seeded; it
        // passes once the label has loaded. runFor(50) then lets the rows lay out.
        waitFor("small accounts", () -> view(a, "tv_chose_account") != null
                && ((TextView) view(a, "tv_chose_account")).getText().toString().contains("/10)"));
        runFor(50);
        return a;
    }

    private static RecyclerView list(SDKLoginActivity a) {
        return view(a, "id_stickynavlayout_innerscrollview");
    }

    /**
     * Resolves the id by name against the latest dialog's own package and casts the result to
     * TextView; it is null if that dialog has no such view.
     */
    private static TextView dialogView(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    @Test
    public void enterGameReportsSmallAccountAndClosesScreen() throws Exception {
        SDKLoginActivity a = login("13800000011", 2);
        assertEquals("选择小号(2/10)", ((TextView) view(a, "tv_chose_account")).getText().toString());
        // Server index 1 pairs with the second row clicked next. The success callback reports this
        // gid, not "player11".
        String gid = server.smallAccounts().of("player11", GAME_ID).get(1).gid;
        list(a).getChildAt(1).performClick();
        waitFor("login success", () -> !recorder.successes.isEmpty());
        assertEquals(gid, recorder.successes.get(0).username);
        assertTrue(recorder.successes.get(0).isAuthenticated);
        // Exactly one float-window call, with true.
        assertEquals(java.util.Collections.singletonList(true), recorder.floats);
        // Robolectric only records startService, so the test takes the intent and runs the service
        // by hand; only then is isLoginSuccess set.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("login_success", service.getStringExtra("login_success"));
        Robolectric.buildService(TTWAppService.class, service).create().startCommand(0, 1);
        assertTrue(TTWAppService.isLoginSuccess);
        assertTrue(a.isFinishing());
    }

    @Test
    public void openedAgainOrAfterAFailedRealNameCheckEnterGameStillWorks() throws Exception {
        SDKLoginActivity a = login("13800000011", 1);
        // Reopening the screen must still leave exactly one row.
        a.goSmallAccountLogin();
        runFor(100);
        waitFor("the screen again", () -> list(a) != null && list(a).getChildCount() == 1);
        String token = TTWAppService.loginToken;
        // The real-name check is refused for this token; the small account switch is not.
        UserManager.getInstance(app).getUserInfo().loginToken = "expired";
        list(a).getChildAt(0).performClick();
        waitFor("the refusal", () -> "登录已失效，请重新登录".equals(lastToast()));
        // Proves the refusal came from the "trumpet/tct" request, not from the switch itself.
        assertTrue(server.requests().contains("trumpet/tct"));
        // Putting the real token back makes the same row succeed on the second click.
        UserManager.getInstance(app).getUserInfo().loginToken = token;
        list(a).getChildAt(0).performClick();
        waitFor("login success", () -> !recorder.successes.isEmpty());
    }

    @Test
    public void accountWithoutPhoneGetsBindPrompt() throws Exception {
        // An empty mobile still logs in (one success), but the "bangding" fragment opens and the
        // activity stays open.
        SDKLoginActivity a = login("", 1);
        list(a).getChildAt(0).performClick();
        waitFor("bind prompt", () -> a.getSupportFragmentManager().findFragmentByTag("bangding") != null);
        assertEquals(1, recorder.successes.size());
        assertFalse(a.isFinishing());
    }

    @Test
    public void groupOneShowsSeveralAndEntersSingleAtOnce() throws Exception {
        // The first setting is the group; the wait below expects TTWAppService.group to become
        // "1".
        server.accounts().setGameSettings("1", "", "");
        SDKLoginActivity a = login("13800000011", 2);
        // With group "1" and two small accounts, the list is shown and nothing is entered yet.
        waitFor("rows and game settings", () -> list(a).getChildCount() == 2 && "1".equals(TTWAppService.group));
        assertTrue(list(a).isShown());
        assertTrue(recorder.successes.isEmpty());

        // Group "1" is known from here on, as for any later login of the session.
        server.accounts().register("player12", "secret88").mobile = "13800000012";
        // player12 has exactly one small account, so after the relogin no row is clicked and the
        // success still carries this gid.
        String gid = server.smallAccounts().add("player12", GAME_ID, "唯一小号").gid;
        view(a, "tv_account_logout").performClick();
        runFor(100);
        LoginFragmentTest.accountLogin(a, "player12", "secret88");
        waitFor("login success", () -> !recorder.successes.isEmpty());
        assertEquals(gid, recorder.successes.get(0).username);
    }

    /**
     * The add and rename actions share one dialog layout; the title tells them apart, and confirm
     * sends the typed nickname.
     */
    private static void editNickname(View opener, String title, String name) {
        opener.performClick();
        assertEquals(title, dialogView("tv_small_account_add_title").getText().toString());
        ((EditText) dialogView("et_small_account_add_name")).setText(name);
        dialogView("tv_small_account_add_confirm").performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addRenameHintAndLogout() throws Exception {
        server.smallAccounts().setIntroduce("小号说明来自服务器");
        // Nine seeded accounts mean one add reaches 10/10, the second is refused, and the server
        // keeps 10.
        SDKLoginActivity a = login("13800000011", 9);
        TextView count = view(a, "tv_chose_account");
        TextView add = view(a, "tv_new_small_account");
        // Drawn with real text widths, the whole label fits in its row beside the add icon.
        assertTrue(add.getWidth() >= add.getPaint().measureText(add.getText().toString())
                && add.getRight() <= ((View) add.getParent()).getWidth());
        editNickname(add, "设置小号昵称", "新小号");
        waitFor("list reloaded", () -> count.getText().toString().equals("选择小号(10/10)"));
        editNickname(add, "设置小号昵称", "新小号");
        waitFor("limit refused", () -> "小号数量已达上限".equals(lastToast()));
        assertEquals(10, server.smallAccounts().of("player11", GAME_ID).size());
        // Closes the dialog left after the refused add, before the rename opens a new one.
        ShadowDialog.getLatestDialog().dismiss();

        // view() finds the first row's name, which matches server index 0 below.
        editNickname(view(a, "tv_small_account_name"), "修改小号昵称", "改过的名字");
        waitFor("renamed row", () -> ((TextView) view(a, "tv_small_account_name")).getText().toString().equals("改过的名字"));
        assertEquals("改过的名字", server.smallAccounts().of("player11", GAME_ID).get(0).nickname);

        // Tapping the count label opens the hint dialog, which shows the text set on the server.
        view(a, "tv_chose_account").performClick();
        waitFor("hint text", () -> "小号说明来自服务器".equals(dialogView("tv_small_account_hint_content").getText().toString()));
        dialogView("tv_small_account_hint_know").performClick();

        view(a, "tv_account_logout").performClick();
        runFor(100);
        // Logout detaches the fragment with this tag, as spelled, and shows the phone login form.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("samll_acconut_login"));
        assertTrue(view(a, "et_phone_login_phonenumber").isShown());
    }
}
