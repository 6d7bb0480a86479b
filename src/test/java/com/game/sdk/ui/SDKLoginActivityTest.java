package com.game.sdk.ui;

import android.widget.Button;
import android.widget.EditText;

import com.game.sdk.SdkTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SDKLoginActivityTest extends SdkTestCase {

    @Test
    public void phoneTabOpensAndRefusesLoginWithoutAgreement() {
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        EditText phone = view(activity, "et_phone_login_phonenumber");
        assertNotNull("the phone tab shows", phone);
        assertTrue(phone.isShown());
        phone.setText("13800000000");
        ((EditText) view(activity, "et_phone_login_code")).setText("123456");
        int before = server.requests().size();
        ((Button) view(activity, "btn_phone_login")).performClick();
        runFor(100);
        assertEquals("请先阅读并勾选同意‘协议’", lastToast());
        assertTrue(server.requests().subList(before, server.requests().size()).isEmpty());
    }
}
