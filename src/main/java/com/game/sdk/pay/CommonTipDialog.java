/*
 * Shows a two-button tip whose message has a fixed character range recolored, with a confirm label
 * supplied by the caller. Tapping the message or the confirm button opens the same fixed web
 * address through an ACTION_VIEW intent and then dismisses; cancel only dismisses. Unlike
 * ChargeConfirmDialog it does not show itself, so callers must call show().
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class CommonTipDialog extends Dialog implements View.OnClickListener {

    private TextView tvCancel, tvConfirm, tvContent;
    private Context mContext;

    public CommonTipDialog(Context context, String content, String confirmTitle) {
        super(context, context.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", context.getPackageName()));
        mContext = context;
        init(content, confirmTitle);
    }

    private void init(String content, String confirmTitle) {
        int layout_id = getResourceId("dialog_style_two_btn", "layout");
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);
        tvContent = (TextView) findViewById(getResourceId("tv_content", "id"));
        tvCancel = (TextView) findViewById(getResourceId("btn_cancel", "id"));
        tvConfirm = (TextView) findViewById(getResourceId("btn_sure", "id"));
        // The message text is clickable and behaves the same as the confirm button.
        tvContent.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        SpannableString spannableString = new SpannableString(content);
        // Characters 25 through 29 (end index 30 is exclusive) take the color_f6a500 resource
        // color, so content must be at least 30 characters long or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getResourceId("color_f6a500", "color"))), 25, 30, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannableString);
        tvConfirm.setText(confirmTitle);
    }

    private int getResourceId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvCancel.getId()) {
            dismiss();
        } else if (v.getId() == tvContent.getId()) {
            Uri uri = Uri.parse("https://www.gamesite.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
            dismiss();
        } else if (v.getId() == tvConfirm.getId()) {
            Uri uri = Uri.parse("https://www.gamesite.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
            dismiss();
        }
    }
}
