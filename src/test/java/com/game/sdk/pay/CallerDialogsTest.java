/*
 * Tests four pay-related dialogs inside a bare Activity host built before each test. These are the
 * tip dialog with its coloured span and link actions, the charge confirm dialog, the picture
 * choice dialog, and the waiting dialog's spinning icon.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CallerDialogsTest extends SdkTestCase {

    private Activity host;
    /**
     * Collects the views passed to PictureChoiceDialog callbacks across one test, including null
     * for a closed dialog.
     */
    private final List<View> picks = new ArrayList<>();

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Resolves a resource id by name and type in the host's package.
     */
    private int res(String name, String type) {
        return host.getResources().getIdentifier(name, type, host.getPackageName());
    }

    private void click(Dialog d, String id) {
        d.findViewById(res(id, "id")).performClick();
    }

    /**
     * Builds a fresh tip dialog per call and checks that the coloured span starts at index 25 and
     * uses color_f6a500. It then clicks the given view, requires the dialog to close, and returns
     * the next started activity, null if none.
     */
    private Intent tipClick(String id) {
        CommonTipDialog d = new CommonTipDialog(host, "该版本暂不支持APP快捷登录\n如想使用该功能，请下载闪玩最新包进行安装\n安装后进行APP快捷登录功能使用", "前往下载");
        d.show();
        Spanned text = (Spanned) ((TextView) d.findViewById(res("tv_content", "id"))).getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(25, text.getSpanStart(span));
        assertEquals(host.getColor(res("color_f6a500", "color")), span.getForegroundColor());
        assertEquals("前往下载", ((TextView) d.findViewById(res("btn_sure", "id"))).getText().toString());
        click(d, id);
        assertFalse(d.isShowing());
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void commonTipTextAndConfirmOpenSiteCancelCloses() {
        Intent fromText = tipClick("tv_content");
        assertEquals(Intent.ACTION_VIEW, fromText.getAction());
        // The content text and the confirm button open the same address.
        assertEquals(fromText.getData(), tipClick("btn_sure").getData());
        assertNull(tipClick("btn_cancel"));
    }

    @Test
    public void chargeConfirmCallsListenerThenCloses() {
        ChargeConfirmDialog[] d = new ChargeConfirmDialog[1];
        boolean[] showingWhenCalled = new boolean[1];
        // Single-element arrays let the lambda record whether the dialog was still showing when
        // the listener ran.
        d[0] = new ChargeConfirmDialog(host, v -> showingWhenCalled[0] = d[0].isShowing());
        // The dialog is already shown after construction; no show() call is made.
        assertTrue(d[0].findViewById(res("tv_sw_charge_tip", "id")).isShown());
        click(d[0], "tv_to_read");
        assertTrue(showingWhenCalled[0]);
        assertFalse(d[0].isShowing());

        d[0] = new ChargeConfirmDialog(host, v -> fail("cancel must not confirm"));
        click(d[0], "tv_sw_cancel");
        assertFalse(d[0].isShowing());
    }

    @Test
    public void pictureChoiceTagsPickOrNullWhenClosed() {
        // Each dialog shows itself on construction; the album and camera clicks pass views tagged
        // "album" and "camera".
        click(new PictureChoiceDialog(host, picks::add), "tv_album");
        click(new PictureChoiceDialog(host, picks::add), "tv_camera");
        PictureChoiceDialog closed = new PictureChoiceDialog(host, picks::add);
        assertTrue(closed.isShowing());
        // Cancel delivers null to the callback; runFor lets that delivery happen before the count
        // is checked.
        closed.cancel();
        runFor(10);
        assertEquals(3, picks.size());
        assertEquals("album", picks.get(0).getTag());
        assertEquals("camera", picks.get(1).getTag());
        assertNull(picks.get(2));
    }

    @Test
    public void waitingIconTurnsUntilDismissed() {
        Dialog d = SwWaitingDialog.show(host);
        Animation turn = d.findViewById(res("iv_swsdk_loading", "id")).getAnimation();
        assertTrue(turn instanceof RotateAnimation);
        assertEquals(Animation.INFINITE, turn.getRepeatCount());
        // After 5000 ms the infinite rotation has not ended and the dialog is still up.
        runFor(5000);
        assertTrue(d.isShowing());
        assertFalse(turn.hasEnded());
        d.dismiss();
        assertFalse(d.isShowing());
    }
}
