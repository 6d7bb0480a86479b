/*
 * Tests the splash shown when the game activity is created: its image for each orientation, a fade
 * driven by hand, and the privacy dialog that a first run shows after it. Both privacy links open
 * FloatWebActivity for a result, and when the page returns the splash asks again. Only continue
 * starts SDKLoginActivity, and later runs then skip the dialog.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.example.ExampleGameActivity;
import com.game.sdk.SdkTestCase;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.PrivacySpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends SdkTestCase {

    /**
     * Answering 0 here makes the splash use the landscape image.
     */
    public static class LandscapeGame extends ExampleGameActivity {
        @Override
        public int getSplashOrientation() {
            return 0;
        }
    }

    /**
     * The latest game activity, whose started-for-result intents the test reads.
     */
    private Activity game;

    private int res(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** Checks the splash image, drives its fade from clear to full, and returns the privacy dialog if one shows. */
    private UserPrivacyDialog splash(Class<? extends Activity> game, String image) {
        this.game = Robolectric.buildActivity(game).create().get();
        ImageView view = view(this.game, "bzsdk_splash_img");
        assertEquals(res(image, "drawable"), shadowOf((BitmapDrawable) view.getBackground()).getCreatedFromResId());
        Animation fade = view.getAnimation();
        Transformation t = new Transformation();
        long now = SystemClock.uptimeMillis();
        // The first getTransformation call fixes the animation's start at now. Alpha 0 here and 1
        // at now + 2000 therefore show a fade from clear to full within two seconds.
        fade.getTransformation(now, t);
        assertEquals(0f, t.getAlpha(), 0);
        // No privacy dialog shows while the fade runs.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserPrivacyDialog && ShadowDialog.getLatestDialog().isShowing());
        fade.getTransformation(now + 2000, t);
        assertEquals(1f, t.getAlpha(), 0);
        return shownPrivacyDialog();
    }

    private static UserPrivacyDialog shownPrivacyDialog() {
        // Runs posted main-thread work, so a dialog shown after the fade is in place before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof UserPrivacyDialog && d.isShowing() ? (UserPrivacyDialog) d : null;
    }

    private String nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Gives null when nothing was started, so callers can also check that no start happened.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void firstRunAsksForAgreementThenLogsIn() {
        UserPrivacyDialog dialog = splash(ExampleGameActivity.class, "icon_swsdk_portrait_splash");
        assertNotNull("privacy dialog on first run", dialog);
        assertEquals("用户协议及隐私保护指引", ((TextView) dialog.findViewById(res("tv_privacy_title", "id"))).getText().toString());
        String[] urls = {Constants.SW_URL_USER_AGREMENT, Constants.SW_URL_PRIVACY_AGREMENT};
        // Each pass clicks one link in a freshly shown dialog, since the previous dialog closed on
        // the click.
        for (int i = 0; i < 2; i++) {
            TextView text = dialog.findViewById(res("tv_privacy_text", "id"));
            PrivacySpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), PrivacySpan.class);
            assertEquals(2, links.length);
            links[i].onClick(text);
            assertFalse(dialog.isShowing());
            Intent page = shadowOf(game).getNextStartedActivityForResult().intent;
            assertEquals(FloatWebActivity.class.getName(), nextStarted());
            assertEquals(urls[i], page.getStringExtra("url"));
            // The page is cancelled, and the dialog must come back without any further action from
            // the player.
            shadowOf(game).receiveResult(page, Activity.RESULT_CANCELED, null);
            runFor(2100);
            dialog = shownPrivacyDialog();
            assertNotNull("the splash asks again after the page", dialog);
        }
        assertNull("no login before continue", nextStarted());

        dialog.findViewById(res("btn_privacy_continue", "id")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SDKLoginActivity.class.getName(), nextStarted());

        // The agreement given by continue persists, so a second splash starts login directly.
        assertNull("no dialog on the next run", splash(ExampleGameActivity.class, "icon_swsdk_portrait_splash"));
        assertEquals(SDKLoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void landscapeGameShowsLandscapeSplash() {
        splash(LandscapeGame.class, "icon_swsdk_landscape_splash");
    }
}
