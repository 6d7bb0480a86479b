/*
 * Shows a two-choice picker, camera or album, as soon as it is constructed, and reports the result
 * through the caller's click listener. A choice reaches the listener as the tapped view tagged
 * "album" or "camera", and then the dialog closes. Any other way of closing, such as an outside
 * touch or the back key, reaches the listener as a null view. The isOutSideDismiss flag tells the
 * dismiss listener which of these two cases occurred.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

public class PictureChoiceDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Stays true until an option is tapped; the dismiss listener reads it to decide whether to
     * send the null view.
     */
    private boolean isOutSideDismiss = true;
    private final View.OnClickListener clickListener;
    private TextView tvCamera,tvAlbum;

    public PictureChoiceDialog(Context context, View.OnClickListener clickListener) {
        super(context, context.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", context.getPackageName()));
        mContext = context;
        this.clickListener = clickListener;
        init(context);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void init(final Context context) {
        int layout_id = getResourceId("dialog_choice_album_camera", "layout");
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);

        tvCamera = findViewById(getResourceId("tv_camera", "id"));
        tvAlbum = findViewById(getResourceId("tv_album", "id"));
        tvCamera.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);

        // show() runs inside init, so creating the dialog also displays it; the caller never has
        // to call show.
        show();

        // Dismissed without picking an option: notify the listener with a null view
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isOutSideDismiss){
                    clickListener.onClick(null);
                }
            }
        });

    }

    private int getResourceId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvAlbum.getId()){
            // Cleared before dismiss() so the dismiss listener does not send a second, null,
            // callback after the real choice.
            isOutSideDismiss = false;
            // The tag is the only way the listener can tell the two options apart, so it is set
            // before the listener is called.
            v.setTag("album");
            clickListener.onClick(v);
            dismiss();

        }else if (v.getId() == tvCamera.getId()){
            isOutSideDismiss = false;
            v.setTag("camera");
            clickListener.onClick(v);
            dismiss();
        }
    }
}
