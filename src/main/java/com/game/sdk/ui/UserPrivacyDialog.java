package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

// Filled by the issue "Splash and privacy dialog".
public class UserPrivacyDialog extends Dialog {
    public UserPrivacyDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setTitleText(String title) {
    }

    public void setWebLoadUrl(String url) {
    }

    public void setUserContinueListener(View.OnClickListener listener) {
    }
}
