/*
 * Dialog for changing the server host. It reads the stored host under Constants.SYSTEM_IP and lets
 * the user either type a host or tick a checkbox for a fixed default host. On confirm, it writes
 * the choice to both TTWAppService.ip and storage, then relaunches the app's launch activity and
 * kills the current process. Cancel clears the field, the checkbox and the stored value but leaves
 * the dialog open. The close icon only dismisses it.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Util;

/**
 * @ClassName: ChangeHostIPDialog
 * @Description: 修改ip弹框
 */
public class ChangeHostIPDialog extends Dialog implements View.OnClickListener {

    private TextView tvCancel, tvConfirm;
    private ImageView ivClose;
    private EditText etHosts;
    private CheckBox cbDefaultoIP;

    private Context mContext;

    public ChangeHostIPDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        int layout_id = context.getResources().getIdentifier("dialog_change_hostip",
                "layout", context.getPackageName());
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        initWidget();
    }

    private void initWidget() {
        ivClose = (ImageView) findViewById(getContext().getResources().getIdentifier("iv_change_hostip_close_dialog", "id", getContext().getPackageName()));
        etHosts = (EditText) findViewById(getContext().getResources().getIdentifier("et_change_hostip_name", "id", getContext().getPackageName()));
        cbDefaultoIP = (CheckBox) findViewById(getContext().getResources().getIdentifier("cb_change_hostip", "id", getContext().getPackageName()));
        etHosts.setFocusable(true);
        etHosts.setFocusableInTouchMode(true);
        etHosts.requestFocus();
        tvCancel = (TextView) findViewById(getContext().getResources().getIdentifier("tv_change_hostip_cancel", "id", getContext().getPackageName()));
        tvConfirm = (TextView) findViewById(getContext().getResources().getIdentifier("tv_change_hostip_confirm", "id", getContext().getPackageName()));
        tvCancel.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        cbDefaultoIP.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // If the stored host equals the fixed default, the field stays empty, the checkbox is
        // ticked and the field is disabled. Any other non-empty host is shown through
        // Util.encryptText, and Confirm reads the field back through Util.decryptText.
        String ip = Util.getString(mContext, Constants.SYSTEM_IP, "");
        if (!TextUtils.isEmpty(ip) && !"203.0.113.10".equals(ip)) {
            etHosts.setText(Util.encryptText(ip));
        }
        if ("203.0.113.10".equals(ip)) {
            cbDefaultoIP.setChecked(true);
        }
        if (cbDefaultoIP.isChecked()) {
            etHosts.setEnabled(false);
        }
        // Color.parseColor throws on a null or malformed TTWAppService.swTextColor, so that value
        // must be a valid colour string before the dialog is built.
        tvConfirm.setTextColor(Color.parseColor(TTWAppService.swTextColor));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ivClose.getId()) {
            dismiss();
        }
        // Ticking the default host disables typed input; unticking enables it again.
        if (v.getId() == cbDefaultoIP.getId()) {
            if (cbDefaultoIP.isChecked()) {
                etHosts.setEnabled(false);
            } else {
                etHosts.setEnabled(true);
            }
        }
        if (v.getId() == tvCancel.getId()) {
            etHosts.setText("");
            cbDefaultoIP.setChecked(false);
            etHosts.setEnabled(true);
            // Storing an empty string makes the next opening of the dialog show an empty, enabled
            // field.
            Util.putString(mContext, Constants.SYSTEM_IP, "");
        }
        if (v.getId() == tvConfirm.getId()) {

            // If the box is ticked, the fixed default host is used. If it is unticked and the
            // field is blank, nothing is written and TTWAppService.ip keeps its value, but the
            // restart below still happens.
            if (cbDefaultoIP.isChecked()) {
                TTWAppService.ip = "203.0.113.10";
                Util.putString(mContext, Constants.SYSTEM_IP, TTWAppService.ip + "");
            } else {
                if (!TextUtils.isEmpty(etHosts.getText().toString().trim())) {
                    TTWAppService.ip = Util.decryptText(etHosts.getText().toString().trim());
                    Util.putString(mContext, Constants.SYSTEM_IP, TTWAppService.ip + "");
                }
            }
            dismiss();

            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager == null) {
                return;
            }
            // The launch intent is started with FLAG_ACTIVITY_CLEAR_TOP, and then the process is
            // killed, so static state such as TTWAppService fields starts fresh. Nothing happens
            // if the package manager or the launch intent is null.
            Intent intent = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
            if (intent != null) {

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
