/*
 * Checks a TixingDialog shown over a plain activity. It covers the title and text setters, the
 * real-name button that opens RealNameWebActivity with the given URL and flag, and the continue
 * button's setters. Whether the real-name button closes the dialog depends on the flag.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.floatwindow.RealNameWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TixingDialogTest extends SdkTestCase {

    /**
     * Set by open, and read by v and text, so each test calls open first.
     */
    private TixingDialog dialog;

    private TixingDialog open(String flag) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int style = host.getResources().getIdentifier("BzsdkCustomDialog", "style", host.getPackageName());
        dialog = new TixingDialog(host, flag, "1", "https://realname.example/auth", style);
        dialog.show();
        return dialog;
    }

    private <T extends View> T v(String id) {
        return dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    private Intent realName() {
        v("btn_real_name").performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(RealNameWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://realname.example/auth", page.getStringExtra("url"));
        assertEquals("实名认证", page.getStringExtra("title"));
        assertEquals("1", page.getStringExtra("is_skip"));
        return page;
    }

    @Test
    public void showsTextAndRealNameOpensPageAndCloses() {
        open("2");
        // Before any setter runs, the title shows its default text.
        assertTrue(v("tv_dialog_wenxin_tixing_title").isShown());
        assertEquals("温馨提醒", text("tv_dialog_wenxin_tixing_title"));
        dialog.setTitle("实名提醒");
        dialog.setTextStr("请完成实名认证");
        assertEquals("实名提醒", text("tv_dialog_wenxin_tixing_title"));
        assertEquals("请完成实名认证", text("tv_dialog_wenxin_tixing_text"));
        // The flag given to the constructor reaches the page unchanged, and with "2" the dialog
        // closes.
        assertEquals("2", realName().getStringExtra("flag"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void flagFourKeepsItOpen() {
        open("34");
        // With "34" the page starts the same way, but the dialog stays open.
        assertEquals("34", realName().getStringExtra("flag"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void continueButtonSetters() {
        open("1");
        dialog.setBtnContinueText("稍后认证");
        assertEquals("稍后认证", text("btn_continue"));
        // A one-element array lets the lambda record the clicked view.
        View[] clicked = new View[1];
        dialog.setBtnContinueClickListener(view -> clicked[0] = view);
        v("btn_continue").performClick();
        // A custom listener replaces closing: it receives the button and the dialog stays up.
        assertSame(v("btn_continue"), clicked[0]);
        assertTrue(dialog.isShowing());
        // This setter puts closing back on the same button.
        dialog.setBtnContinueClickCloseListener();
        v("btn_continue").performClick();
        assertFalse(dialog.isShowing());
    }
}
