/*
 * Shows a real-name verification prompt whose confirm button opens RealNameWebActivity with a URL
 * that is built once, during construction. The constructor stores its arguments and calls init.
 * init saves the login token to shared preferences, stores the full URL in
 * TTWAppService.RealNameUrl and lays out the views by resource name. The URL is the given base URL
 * plus the saved appuid, the token, the SDK version, the game id and the skip flag. Clicking
 * confirm calls web and then dismisses the dialog, and web may also finish the hosting Activity.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.floatwindow.RealNameWebActivity;
import com.game.sdk.util.Constants;

public class RealNameDialog extends Dialog {
    private Context mContext;
    private Button btnConfirm;
    private String flag = "";
    private String is_skip = "";
    private String realNameUrl;
    private String realNameText;
    private String  loginToken = "";
    private TextView tvTitle,tvText;

    /**
     * is_realName becomes flag, which web checks to decide whether to finish the host; in that
     * case context must be an Activity, because web casts it.
     */
    public RealNameDialog(Context context, String is_realName, String is_skip, String url, String text, String token, int theme) {
        super(context, theme);
        mContext = context;
        this.flag = is_realName;
        this.is_skip = is_skip;
        this.realNameUrl = url;
        this.realNameText = text;
        this.loginToken = token;
        init(context);
    }

    private void init(Context context) {
        SharedPreferences sp = mContext.getSharedPreferences(Constants.REAL_NAME_INFO, Context.MODE_PRIVATE);
        String appuid = sp.getString("appuid", "");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("loginToken", loginToken);
        editor.commit();
        // Parameters are joined with "&", so the base URL must already carry a query string;
        // appuid is empty when nothing was saved under "appuid".
        TTWAppService.RealNameUrl = realNameUrl + "&sdk_uid=" + appuid + "&sdk_token=" + loginToken + "&version=" + TTWAppService.sdkVersion+ "&gameid=" + TTWAppService.gameid+ "&is_skip=" + is_skip;
        int layout_id = context.getResources().getIdentifier("dialog_real_name", "layout", context.getPackageName());
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);
        // This call comes after setCanceledOnTouchOutside because that setter also turns
        // cancelable on, so the order decides the final cancelable state.
        setCancelable(false);
        this.btnConfirm =  findViewById(getContext().getResources().getIdentifier("btn_confirm", "id", getContext().getPackageName()));
        tvTitle = findViewById(getContext().getResources().getIdentifier("dialog_type", "id", getContext().getPackageName()));
        tvText = findViewById(getContext().getResources().getIdentifier("tv_real_name_text", "id", getContext().getPackageName()));
        // With empty or null text, the layout's default text stays.
        if(!TextUtils.isEmpty(realNameText)){
            tvText.setText(realNameText);
        }
        tvTitle.setTextColor(Color.parseColor("#333333"));
        btnConfirm.setBackgroundResource(getContext().getResources().getIdentifier("shape_corner_20dp_yellow_sel","drawable",getContext().getPackageName()));
        btnConfirm.setTextColor(0xff333333);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web("实名认证", realNameUrl);
                dismiss();
            }
        });
    }

    private void web(String name, String url) {
        // The "url" extra comes from the static TTWAppService.RealNameUrl set in init, not from
        // the url argument; is_skip and flag pass through to the web screen.
        Intent intent_view = new Intent(mContext, RealNameWebActivity.class);
        intent_view.putExtra("url", TTWAppService.RealNameUrl);
        intent_view.putExtra("title", name);
        intent_view.putExtra("is_skip", is_skip);
        intent_view.putExtra("flag", flag);
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent_view);
        // Only the exact string "1" finishes the host; any other value, or null, keeps it open.
        if("1".equals(flag)){
            ((Activity)mContext).finish();
        }
    }
}
