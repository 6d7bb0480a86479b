/*
 * Asks the player to confirm logging out, in a window whose status and navigation bars are drawn
 * transparent over full-screen content on Android 5.0 and later. It closes only through its two
 * buttons, since outside touch and cancel are both disabled. The exit button dismisses the dialog
 * and then passes the caller's OnLogoutListener to TTWSDKManager.recycle; the continue button only
 * dismisses it.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.OnLogoutListener;

/**
 * 注销dialog
 */
public class LogoutDialog extends Dialog implements View.OnClickListener {

    private Button exitBtn;
    private Button continueBtn;
    private Context mContext;

    private OnLogoutListener onLogoutListener;

    public LogoutDialog(Context context, int theme, OnLogoutListener onLogoutListener) {
        super(context, theme);
        init(context, onLogoutListener);
    }

    private void init(Context context, OnLogoutListener onLogoutListener) {
        mContext = context;
        this.onLogoutListener = onLogoutListener;
        int layout_id = context.getResources().getIdentifier("dialog_logout_layout", "layout", context.getPackageName());
        // 4.4及以上设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On 5.0 and later the translucent-status flag just added is cleared again, so the KitKat
        // branch takes effect on its own only on 4.4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //5.0以上系统才可以控制导航栏颜色
            Window window = getWindow();

            //清除FLAG_TRANSLUCENT_STATUS和FLAG_TRANSLUCENT_NAVIGATION flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // setStatusBarColor and setNavigationBarColor take effect only with this flag set and
            // the translucent flags cleared, which is why the clearFlags call comes first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏背景色透明
            window.setStatusBarColor(Color.TRANSPARENT);
            //设置导航条背景色透明
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // The layout is set after the window flags, then the views are bound in initWidget.
        this.setContentView(layout_id);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initWidget();
    }

    private void initWidget() {
        exitBtn = (Button) findViewById(getContext().getResources().getIdentifier("exitBtn", "id", getContext().getPackageName()));
        continueBtn = (Button) findViewById(getContext().getResources().getIdentifier("continueBtn", "id", getContext().getPackageName()));
        // Color.parseColor throws IllegalArgumentException if swTextColor is not a parsable colour
        // string.
        continueBtn.setTextColor(Color.parseColor(TTWAppService.swTextColor));

        exitBtn.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == exitBtn.getId()) {
            // Dismisses first, then hands the listener to recycle.
            dismiss();
            TTWSDKManager.getInstance(mContext).recycle(onLogoutListener);
        } else if (v.getId() == continueBtn.getId()) {
            dismiss();
        }
    }
}
