package com.game.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.PrivacySpan;

/**
 * 用户协议及隐私保护指引: shown by the splash on the first run. The agreement links open their page
 * for a result, so the splash starts again (and asks again) when the user comes back.
 */
public class UserPrivacyDialog extends Dialog {

    private Context mContext;
    private TextView tvTitle;
    private Button btnContinue;

    /**
     * The context must be an Activity, because a link click casts it to start the agreement page
     * for a result.
     */
    public UserPrivacyDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setContentView(getId("dialog_user_privacy", "layout"));
        // Only the continue button closes it, so the game never starts without an answer.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvTitle = (TextView) findViewById(getId("tv_privacy_title", "id"));
        btnContinue = (Button) findViewById(getId("btn_privacy_continue", "id"));
        TextView text = (TextView) findViewById(getId("tv_privacy_text", "id"));
        int linkColor = Color.parseColor("#335A8D");
        text.append("欢迎使用本游戏！请您在使用前仔细阅读");
        text.append(link("《用户协议》", "userProtocol", linkColor));
        text.append("和");
        text.append(link("《隐私协议》", "privacyProtocol", linkColor));
        text.append("，了解我们如何收集、使用和保护您的个人信息。点击“同意并继续”即表示您已阅读并同意上述协议。");
        // Without this movement method the spans look like links but taps do nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * One span covers the whole name, and the tag decides which agreement opens.
     */
    private SpannableString link(String name, String tag, int color) {
        SpannableString s = new SpannableString(name);
        s.setSpan(new PrivacySpan(tag, color, false, new PrivacySpan.ClickedCallback() {
            @Override
            public void handler(String tag) {
                // Any tag other than userProtocol opens the privacy page.
                boolean user = "userProtocol".equals(tag);
                Intent intent = new Intent(mContext, FloatWebActivity.class);
                intent.putExtra("url", user ? Constants.SW_URL_USER_AGREMENT : Constants.SW_URL_PRIVACY_AGREMENT);
                intent.putExtra("title", user ? "用户协议" : "隐私协议");
                // The splash shows a new dialog when it restarts on return.
                dismiss();
                ((Activity) mContext).startActivityForResult(intent, 0);
            }
        }), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Returns 0 when the resource is not in the host package.
     */
    private int getId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    /**
     * The agreement text is built in; the splash passes "" and no page is loaded in the dialog.
     */
    public void setWebLoadUrl(String url) {
    }

    /**
     * The button has no listener of its own. Without this call, continue does nothing and the
     * dialog, not being cancelable, stays up.
     */
    public void setUserContinueListener(View.OnClickListener listener) {
        btnContinue.setOnClickListener(listener);
    }
}
