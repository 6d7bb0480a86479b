/*
 * Tests the hidden host-address dialog and the version toast on the login screen. The dialog opens
 * only on the third tap of tv_bzsdk_to_change_ip. Its field shows the encrypted form of the
 * current address. On confirm it stores the plain address under SYSTEM_IP, restarts the launcher
 * activity with CLEAR_TOP and kills the process. Cancel stores an empty string and clears the
 * field. Ticking the checkbox disables the field, after which confirm stores a fixed address.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWAppService;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChangeHostIPDialogTest extends SdkTestCase {

    private static View dialogView(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    /**
     * ShadowDialog.reset clears the latest dialog, so the null after two taps shows that only the
     * third tap opens it.
     */
    private static Dialog thirdTap(SDKLoginActivity a) {
        ShadowDialog.reset();
        view(a, "tv_bzsdk_to_change_ip").performClick();
        view(a, "tv_bzsdk_to_change_ip").performClick();
        assertNull(ShadowDialog.getLatestDialog());
        view(a, "tv_bzsdk_to_change_ip").performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void hostDialogStoresClearsAndDefaultsAddressAndTitleShowsVersion() {
        SDKLoginActivity a = openLogin(new LoginRecorder());
        view(a, "rb_account_login").performClick();
        runFor(100);
        view(a, "titleTxt").performClick();
        assertEquals("SDK版本为:V_" + TTWAppService.sdkVersion2, lastToast());

        // Registers SDKLoginActivity as a MAIN/LAUNCHER activity so the restart intent can resolve
        // to it.
        ComponentName launcher = new ComponentName(app, SDKLoginActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        Dialog d = thirdTap(a);
        EditText host = (EditText) dialogView(d, "et_change_hostip_name");
        assertEquals(Util.encryptText(server.hostSetting()), host.getText().toString());
        // The field takes encrypted text, while the stored value is the plain address.
        host.setText(Util.encryptText("127.0.0.1:18080"));
        dialogView(d, "tv_change_hostip_confirm").performClick();
        assertEquals("127.0.0.1:18080", Util.getString(app, Constants.SYSTEM_IP, ""));
        assertFalse(d.isShowing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // ShadowProcess records the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        d = thirdTap(a);
        host = (EditText) dialogView(d, "et_change_hostip_name");
        assertEquals(Util.encryptText("127.0.0.1:18080"), host.getText().toString());
        dialogView(d, "tv_change_hostip_cancel").performClick();
        // The default "x" shows that an empty string is stored rather than the key being absent.
        assertEquals("", Util.getString(app, Constants.SYSTEM_IP, "x"));
        assertEquals("", host.getText().toString());

        dialogView(d, "cb_change_hostip").performClick();
        assertFalse(host.isEnabled());
        dialogView(d, "tv_change_hostip_confirm").performClick();
        assertEquals("203.0.113.10", Util.getString(app, Constants.SYSTEM_IP, ""));
    }
}
