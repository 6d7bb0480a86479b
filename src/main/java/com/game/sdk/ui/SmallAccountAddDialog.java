/*
 * Collects a nickname and either creates a new sub-account or renames an existing one, chosen by
 * whether a gid was passed to the constructor. Construction inflates the layout by resource name,
 * finds the widgets and picks the title. A confirm click sends one of two POST requests built from
 * the user data held by UserManager. On success the registered listener's okButtonClick runs and
 * the dialog closes. On failure the server message is toasted and the dialog stays open, so the
 * user can edit and confirm again.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameSmallAccount;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

/*
 * 添加小号
 * */
public class SmallAccountAddDialog extends Dialog implements View.OnClickListener {
    private  Context mContext;
    private TextView tvTitle,tvConfirm,tvCancel;
    private EditText etNickname;
    /**
     * Both success callbacks call okButtonClick on this listener, so setOnButtonClickListener must
     * be called before the user can confirm.
     */
    private OnDialogButtonClickListener buttonClickListner;
    /**
     * Empty or null means add mode; otherwise it is the sub-account id sent as "gid" in a rename.
     */
    private String gid;


    public void setOnButtonClickListener(OnDialogButtonClickListener l) {
        buttonClickListner = l;
    }

    public SmallAccountAddDialog(Context context, String gid,int theme) {
        super(context, theme);
        this.gid=gid;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Layouts and ids are resolved by name at runtime, so the host app's resources must
        // contain these names; getIdentifier returns 0 for a missing name.
        int layout_id = context.getResources().getIdentifier("dialog_small_account_add", Constants.Resouce.LAYOUT,
                context.getPackageName());
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        initWidget();
    }


    private void initWidget() {

        tvTitle=findViewById(getContext().getResources().getIdentifier("tv_small_account_add_title", "id", getContext().getPackageName()));
        etNickname=findViewById(getContext().getResources().getIdentifier("et_small_account_add_name", "id", getContext().getPackageName()));
        etNickname.setFocusable(true);
        etNickname.setFocusableInTouchMode(true);
        // Puts the cursor in the nickname field as soon as the dialog opens.
        etNickname.requestFocus();
        tvCancel=findViewById(getContext().getResources().getIdentifier("tv_small_account_add_cancel","id",getContext().getPackageName()));
        tvConfirm=findViewById(getContext().getResources().getIdentifier("tv_small_account_add_confirm","id",getContext().getPackageName()));

       // Uses the same gid test as onClick, so the title always matches the request that confirm
       // will send.
       if(TextUtils.isEmpty(gid)){
           tvTitle.setText("设置小号昵称");
       }else{
           tvTitle.setText("修改小号昵称");
       }

        // Color.parseColor throws IllegalArgumentException if swTextColor is not a color string
        // such as "#FF6600".
        tvConfirm.setTextColor(Color.parseColor(TTWAppService.swTextColor));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }



    // 新增小号
    private void postAddAccount() {
        // The nickname is trimmed but not checked, so "  abc " is sent as "abc" and an empty field
        // is sent as "", leaving validation to the server.
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", TTWAppService.gameid);
        params.put("sdk_uid",UserManager.getInstance(mContext).getUserInfo().appuid);
        params.put("token",UserManager.getInstance(mContext).getUserInfo().loginToken);
        params.put("username",UserManager.getInstance(mContext).getUserInfo().username);

        params.put("nickname",etNickname.getText().toString().trim());
        // TCallback parses the reply into GameSmallAccount; the parsed object itself is not read
        // here.
        OkhttpRequestUtil.post(mContext, ServiceInterface.postTrumpetAt, params, new TCallback<GameSmallAccount>(mContext, GameSmallAccount.class) {
            @Override
            public void onSuccess(GameSmallAccount response, int id) {

                // The listener runs before dismiss, so it can still refresh the caller's view
                // while this dialog is showing.
                buttonClickListner.okButtonClick();
                dismiss();

            }

            @Override
            public void onFaild(int code, String errorMsg) {
                // Appending "" turns a null message into the text "null" instead of passing null
                // to the toast.
                Util.toastText(mContext,errorMsg+"");
            }
        });

    }

    // 修改小号昵称
    private void changeNickname() {
        // Unlike creation, a rename sends the gid and leaves out the username.
        Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("game_id", TTWAppService.gameid);
        params.put("sdk_uid",UserManager.getInstance(mContext).getUserInfo().appuid);
        params.put("token",UserManager.getInstance(mContext).getUserInfo().loginToken);
        params.put("nickname",etNickname.getText().toString().trim());
        OkhttpRequestUtil.post(mContext, ServiceInterface.postTrumpetUn, params, new TCallback<GameSmallAccount>(mContext, GameSmallAccount.class) {
            @Override
            public void onSuccess(GameSmallAccount response, int id) {


                buttonClickListner.okButtonClick();
                dismiss();

            }

            @Override
            public void onFaild(int code, String errorMsg) {
                Util.toastText(mContext,errorMsg+"");

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Cancel only closes the dialog; cancelButtonClick on the listener is not called from this
        // class.
        if (view.getId() == tvCancel.getId()) {
            dismiss();
        }
        if (view.getId() == tvConfirm.getId()) {

            if(TextUtils.isEmpty(gid)){
                postAddAccount();
            }else{
                changeNickname();
            }
        }

    }



    /**
     * Callback through which the owner learns that a create or rename has succeeded.
     */
    public interface OnDialogButtonClickListener {
        void cancelButtonClick();

        void okButtonClick();
    }
}
