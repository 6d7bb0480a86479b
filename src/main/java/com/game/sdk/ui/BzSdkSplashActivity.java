/*
 * Abstract splash screen. On create it loads the game and app ids, shows a splash image that fades
 * in over two seconds, and logs a page view through AppLog. When the fade ends, it shows the user
 * privacy dialog on a first run. Otherwise it goes straight to onSplashStop. Subclasses pick the
 * image through getSplashOrientation and decide in onSplashStop what follows the splash.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.applog.AppLog;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BzSdkSplashActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Util.getGameAndAppId(this);
        startSplash();
        JSONObject params = new JSONObject();
        try {
            params.put("onBzSdkSplashActivity", "onBzSdkSplashActivity");
        } catch (JSONException e) {

        }
        AppLog.trackPage(this, params);
    }

    private void startSplash() {
        int layoutID = getResources().getIdentifier("activity_bzsdk_splash", "layout", getPackageName());
        setContentView(layoutID);
        AlphaAnimation ani = new AlphaAnimation(0.0f, 1.0f);
        // A repeat count of 0 plays the fade once, so REVERSE never takes effect and
        // onAnimationEnd fires a single time after 2000 ms.
        ani.setRepeatMode(Animation.REVERSE);
        ani.setRepeatCount(0);
        ani.setDuration(2000);
        int resId = getResources().getIdentifier("bzsdk_splash_img", "id", getPackageName());
        ImageView image = (ImageView) findViewById(resId);
        // If the layout has no bzsdk_splash_img view, the first child of bzsdk_splash_layout is
        // used as the image instead.
        if (image == null) {
            int splashID = getResources().getIdentifier("bzsdk_splash_layout", "id", getPackageName());
            RelativeLayout splash_layout = (RelativeLayout) findViewById(splashID);
            image = (ImageView) splash_layout.getChildAt(0);
        }
        // 0 表示横屏
        if (getSplashOrientation() == 0) {
            image.setBackgroundResource(getResources().getIdentifier("icon_swsdk_landscape_splash", "drawable", getPackageName()));
        } else {
            image.setBackgroundResource(getResources().getIdentifier("icon_swsdk_portrait_splash", "drawable", getPackageName()));
        }
        image.setAnimation(ani);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An empty NEWVERSION_ISFIRST_INSTALL value marks a first run. In this file it is
                // set to "false" only when the user taps continue, so the dialog appears on every
                // launch until it is accepted.
                if (TextUtils.isEmpty(Util.getString(BzSdkSplashActivity.this, Constants.NEWVERSION_ISFIRST_INSTALL, ""))) {
                    //弹用户协议
                    int style_id = getResources().getIdentifier("BzsdkCustomDialog", "style", getPackageName());
                    UserPrivacyDialog userDialog = new UserPrivacyDialog(BzSdkSplashActivity.this, style_id);
                    try {
                        if (userDialog.isShowing()) {
                            userDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    // The dialog gets an empty URL, and its continue button both records
                    // acceptance and ends the splash through onSplashStop.
                    userDialog.setTitleText("用户协议及隐私保护指引");
                    userDialog.setWebLoadUrl("");
                    userDialog.setUserContinueListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userDialog.dismiss();
                            Util.putString(BzSdkSplashActivity.this, Constants.NEWVERSION_ISFIRST_INSTALL, "false");
                            onSplashStop();
                        }
                    });
                    userDialog.show();
                } else {
                    onSplashStop();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Returning 0 selects the landscape splash drawable; any other value selects the portrait one.
     */
    public abstract int getSplashOrientation();

    public abstract void onSplashStop();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from a launched activity replays the whole splash, including the fade and
        // the first-run check.
        startSplash();
    }
}
