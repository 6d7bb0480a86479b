/*
 * Shows a transparent waiting dialog with an icon spinning without end. The constructor is
 * private, so show is the only way to get one: it builds the dialog, displays it and hands it back
 * for the caller to dismiss.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class SwWaitingDialog extends Dialog {

    private Context mContext;

    public static Dialog show(Context context) {
        SwWaitingDialog waitingDialog = new SwWaitingDialog(context);
        waitingDialog.show();
        return waitingDialog;
    }

    private SwWaitingDialog(Context context) {
        super(context, context.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", context.getPackageName()));
        mContext = context;

        // An outside touch closes the dialog, so callers check isShowing before dismissing it.
        setCanceledOnTouchOutside(true);
        init(context);
    }

    private void init(Context context) {
        int layout_id = getResourceId("swsdk_waiting_dialog", "layout");
        setContentView(layout_id);

        ImageView iconRotate = findViewById(getResourceId("iv_swsdk_loading", "id"));
        // The icon rotates about its own centre from 0 to 359 degrees. With the linear
        // interpolator and restart mode, this gives a steady turn every 888 ms that repeats
        // without end.
        RotateAnimation ra = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator li = new LinearInterpolator();
        ra.setInterpolator(li);
        ra.setDuration(888);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setStartOffset(0);
        ra.setRepeatMode(Animation.RESTART);
        iconRotate.startAnimation(ra);

    }

    private int getResourceId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
