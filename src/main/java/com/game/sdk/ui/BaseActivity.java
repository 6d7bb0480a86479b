/*
 * Base for the SDK's screens. On create it resets the resource configuration to defaults and loads
 * the game and app ids when TTWAppService.gameid is still empty. Subclasses then use its helpers:
 * a window setup that must run before setContentView, lookups that find resources by name in the
 * host package, and toasts that run on the UI thread through Util.toastText.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.TTWAppService;
import com.game.sdk.util.Util;

public class BaseActivity extends FragmentActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = super.getResources();
        // A fresh Configuration from setToDefaults is applied to this activity's Resources, so
        // user settings such as a larger font scale go back to the default of 1 for these screens.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        // The ids are loaded once per process; later activities skip this call while
        // TTWAppService.gameid holds a value.
        if (TextUtils.isEmpty(TTWAppService.gameid)) {
            Util.getGameAndAppId(this);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor() {
        // requestWindowFeature only works before any content is set, so callers such as
        // ChargeActivity invoke this method before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On Lollipop and later, the translucent flag added above is cleared again. Content is
        // instead laid out under the bars, and both bar backgrounds are made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            //SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN:会让应用的主题内容占据状态栏和导航栏
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setFinishOnTouchOutside(false);
    }


    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so this and the
     * layout, string, color and drawable helpers below give 0 rather than throwing.
     */
    public int getViewId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public int getLayoutId(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    public int getStringId(String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }

    public int getColorId(String name) {
        return getResources().getIdentifier(name, "color", getPackageName());
    }

    public int getDrawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private Context getContext() {
        return this;
    }


    /**
     * runOnUiThread runs the action at once on the UI thread and posts it from any other thread,
     * so this can be called from background callbacks.
     */
    protected void makeToastShort(final int resId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.toastText(getContext(), getString(resId));
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Null or empty content returns without a toast.
     */
    protected void makeToastLong(final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.toastText(getContext(), "" + content);
                }
            });
        } catch (Exception e) {
        }
    }

    protected void makeToastShort(final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.toastText(getContext(), "" + content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
