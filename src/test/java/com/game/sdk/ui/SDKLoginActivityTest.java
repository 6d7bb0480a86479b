/*
 * Opens the login screen on a fresh install. It checks that the device id is stored and that the
 * phone tab refuses to log in while the agreement box is unticked.
 */
package com.game.sdk.ui;

import android.widget.Button;
import android.widget.EditText;

import com.game.sdk.SdkTestCase;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SDKLoginActivityTest extends SdkTestCase {

    @Test
    public void phoneTabOpensAndRefusesLoginWithoutAgreement() {
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        // A fresh install knows the device id from the start, for the first login to send.
        assertEquals(Util.getDeviceId(app), UserManager.getInstance(app).getUserInfo().imeil);
        // The same id is also saved in the REAL_NAME_INFO preferences.
        assertEquals(Util.getDeviceId(app), app.getSharedPreferences(Constants.REAL_NAME_INFO, 0).getString("imeil", ""));
        EditText phone = view(activity, "et_phone_login_phonenumber");
        assertNotNull("the phone tab shows", phone);
        assertTrue(phone.isShown());
        phone.setText("13800000000");
        ((EditText) view(activity, "et_phone_login_code")).setText("123456");
        // The request count is taken before the click, so only requests caused by this click are
        // checked.
        int before = server.requests().size();
        ((Button) view(activity, "btn_phone_login")).performClick();
        runFor(100);
        // The refusal comes as a toast, and no request at all reaches the server.
        assertEquals("请先阅读并勾选同意‘协议’", lastToast());
        assertTrue(server.requests().subList(before, server.requests().size()).isEmpty());
    }
}
