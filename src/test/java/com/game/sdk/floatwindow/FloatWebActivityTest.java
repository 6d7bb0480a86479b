/*
 * Checks that on each of the three login tabs the agreement text holds exactly two clickable
 * spans, and that tapping each span starts FloatWebActivity with the matching url and title
 * extras. The intent from each tap is then used to build that web activity, whose title view must
 * show the same title and whose WebView must load the same URL.
 */
package com.game.sdk.floatwindow;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FloatWebActivityTest extends SdkTestCase {

    @Test
    public void agreementLinksOnEveryTabOpenTheirPage() {
        SDKLoginActivity activity = openLogin(new LoginRecorder());
        String[] urls = {Constants.SW_URL_USER_AGREMENT, Constants.SW_URL_PRIVACY_AGREMENT};
        String[] titles = {"用户协议", "隐私协议"};
        for (String tab : new String[]{"rb_auth_login", "rb_phone_login", "rb_account_login"}) {
            view(activity, tab).performClick();
            runFor(100);
            TextView agreement = view(activity, "agreementTxt");
            ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            for (int i = 0; i < 2; i++) {
                // Drains every activity start queued so far, from opening the login screen or from
                // the previous link, so the next read returns only the intent this click fires.
                while (shadowOf(app).getNextStartedActivity() != null) {
                }
                links[i].onClick(agreement);
                Intent page = shadowOf(app).getNextStartedActivity();
                assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
                assertEquals(urls[i], page.getStringExtra("url"));
                assertEquals(titles[i], page.getStringExtra("title"));
                // Builds the page from the captured intent, so the check covers what
                // FloatWebActivity does with those two extras.
                FloatWebActivity web = Robolectric.buildActivity(FloatWebActivity.class, page).setup().get();
                assertEquals(titles[i], ((TextView) view(web, "tv_web_title")).getText().toString());
                assertEquals(urls[i], shadowOf((WebView) view(web, "wv_float_web")).getLastLoadedUrl());
            }
        }
    }
}
