/*
 * Shows an explanation of sub-accounts fetched from the server, with a single button that closes
 * it. Construction inflates the layout and starts the GET request at once, before show is called.
 * The content text is filled in asynchronously: with the introduction on success, or with the
 * error message on failure. The dialog can appear before the reply arrives, so the text may change
 * while it is on screen.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameSmallAccount;
import com.game.sdk.util.Constants;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 小号说明提示框
 */
public class SmallAccountHintDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tvKnow,tvContent;


    public SmallAccountHintDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        int layout_id = context.getResources().getIdentifier("dialog_small_account_hint", Constants.Resouce.LAYOUT,
                context.getPackageName());
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        initWidget();
    }


    private void initWidget() {
        tvKnow=findViewById(getContext().getResources().getIdentifier("tv_small_account_hint_know", "id", getContext().getPackageName()));
        tvContent=findViewById(getContext().getResources().getIdentifier("tv_small_account_hint_content", "id", getContext().getPackageName()));
        // Color.parseColor throws if swTextColor is not a valid color string.
        tvKnow.setTextColor(Color.parseColor(TTWAppService.swTextColor));
        tvKnow.setOnClickListener(this);
        // The request starts during construction, so each new dialog instance fetches the text
        // again.
        getAccountIntroduce();
    }

    // 获取小号介绍
    private void getAccountIntroduce(){
        Map<String, Object> params = new HashMap<>();

        // The request takes no parameters; the params map stays empty.
        OkhttpRequestUtil.get(mContext, ServiceInterface.getTrumpetGti, params, new TCallback<GameSmallAccount>(mContext, GameSmallAccount.class) {
            @Override
            public void onSuccess(GameSmallAccount response, int id) {

                tvContent.setText(response.getIntroduce());

            }

            @Override
            public void onFaild(int code, String errorMsg) {
                // On failure the error text takes the place of the introduction, so the user sees
                // why nothing loaded.
                tvContent.setText(errorMsg);
            }
        });

    }



    @Override
    public void onClick(View view) {
        if (view.getId() == tvKnow.getId()) {
            dismiss();
        }

    }


}
