/*
 * Opens the login activity directly on the bind prompt by adding the goBangding extra to the
 * intent that showLogin starts. Two button paths are then checked: the later button finishes the
 * activity, and the bind-now button attaches the bangding_phone fragment.
 */
package com.game.sdk.fragment;

import android.content.Intent;

import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.ui.SDKLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BangdingFragmentTest extends SdkTestCase {

    /** The login screen started straight into the bind prompt. */
    private SDKLoginActivity openBangding() {
        LoginRecorder recorder = new LoginRecorder();
        TTWSDKManager.getInstance(app).showLogin(app, recorder, recorder);
        // showLogin only queues the start, so the intent is taken from the shadow and the activity
        // is built by hand with the extra added.
        Intent started = shadowOf(app).getNextStartedActivity().putExtra("goBangding", true);
        SDKLoginActivity activity = Robolectric.buildActivity(SDKLoginActivity.class, started).setup().get();
        runFor(100);
        assertTrue(view(activity, "tv_bangding_title").isShown());
        return activity;
    }

    @Test
    public void laterClosesAndBindNowOpensBindPhone() {
        SDKLoginActivity later = openBangding();
        view(later, "shaoHouBangDingBtn").performClick();
        assertTrue(later.isFinishing());

        // A second, new activity is opened because the first one is already finishing.
        SDKLoginActivity now = openBangding();
        view(now, "liJiBangDingBtn").performClick();
        runFor(100);
        assertNotNull(now.getSupportFragmentManager().findFragmentByTag("bangding_phone"));
    }
}
