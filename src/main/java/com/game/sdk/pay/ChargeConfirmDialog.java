/*
 * Shows a two-button confirmation dialog as soon as it is constructed, loading its theme, layout
 * and views by resource name at runtime. Cancel only dismisses the dialog; confirm first forwards
 * the click to the caller's listener, passing the confirm view, and then dismisses.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class ChargeConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView tvCancel, tvConfirm, tvContent;
    private final View.OnClickListener mListener;
    private Context mContext;

    public ChargeConfirmDialog(Context context, View.OnClickListener listener) {
        super(context, context.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", context.getPackageName()));
        mContext = context;
        mListener = listener;
        init(context);
    }

    private void init(Context context) {
        int layout_id = getResourceId("dialog_sw_charge_confirm", "layout");
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);
        tvCancel = (TextView) findViewById(getResourceId("tv_sw_cancel", "id"));
        tvConfirm = (TextView) findViewById(getResourceId("tv_to_read", "id"));
        tvContent = (TextView) findViewById(getResourceId("tv_sw_charge_tip", "id"));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Constructing the dialog already displays it, so callers don't need to call show().
        show();
    }

    private int getResourceId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvCancel.getId()) {
            dismiss();
        } else if (v.getId() == tvConfirm.getId()) {
            // The listener is called before dismiss, with the confirm TextView as its view
            // argument.
            mListener.onClick(v);
            dismiss();
        }
    }
}
