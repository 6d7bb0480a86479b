/*
 * Shows the savings-card explanation popup; the popup displays itself at the end of init. The
 * title, subtitle and body come from the voucher explanation data in DataHelper when it is
 * available. Otherwise the texts defined in the layout stay on screen. Cancel only closes the
 * popup, while confirm opens the savings-card web page and then closes it.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.domain.VoucherExplainData;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DataHelper;
import com.game.sdk.util.Util;

public class SaveMoneyUseIntrodDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tvCancel, tvConfirm,tvContent,tvSubTitle,tvTitle;

    public SaveMoneyUseIntrodDialog(Context context) {
        super(context, context.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", context.getPackageName()));
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        int layout_id = getResourceId("dialog_sw_save_money_use_intro", "layout");
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);

        tvCancel = findViewById(getResourceId("tv_sw_cancel", "id"));
        tvConfirm = findViewById(getResourceId("tv_to_read", "id"));
        tvContent = findViewById(getResourceId("tv_sw_voucher_explain","id"));
        tvSubTitle = findViewById(getResourceId("tv_sw_explain_subtitle","id"));
        tvTitle = findViewById(getResourceId("tv_sw_explain_title","id"));

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        VoucherExplainData voucherExplainData = DataHelper.getVoucherExplainData();
        // Without explanation data the three views keep whatever text the layout defines.
        if (voucherExplainData != null){
            tvTitle.setText(voucherExplainData.getSdk_voucher_one_title());
            tvSubTitle.setText(voucherExplainData.getSdk_voucher_two_title());
            tvContent.setText(voucherExplainData.getSdk_voucher_three_title());
        }

        show();

    }

    private int getResourceId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvCancel.getId()) {
            dismiss();
        }else if (v.getId() == tvConfirm.getId()){
            // The web page is opened before dismiss(), using the Context the dialog was created
            // with.
            Util.toSaveMoneyActivity(mContext, "省钱卡", Constants.SAVE_MONEY_WEB);
            dismiss();
        }
    }

}
