/*
 * Shows a reminder that the user cannot close with the back key or an outside touch, offering
 * real-name verification. The caller sets the title, text and both buttons through the public
 * setters after construction. By default the real-name button opens RealNameWebActivity with the
 * URL, a title, is_skip and flag. It then closes the dialog unless flag contains "4". The continue
 * button has no click handler until setBtnContinueClickListener or
 * setBtnContinueClickCloseListener sets one. The window is made edge-to-edge with transparent
 * system bars.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.floatwindow.RealNameWebActivity;
import com.game.sdk.util.Constants;

public class TixingDialog extends Dialog {
	private Context mContext;
	private View view_hint_flag;
	private TextView text, tvTitle;
	private Button btnRealName, btnContinue;
	/**
	 * flag and is_skip are passed unchanged to the web page as extras; flag is also tested with
	 * contains("4").
	 */
	private String realNameUrl, flag, is_skip;

	public TixingDialog(Context context, String flag, String is_skip, String realNameUrl, int theme) {
		super(context, theme);
		mContext = context;
		this.flag = flag;
		this.is_skip = is_skip;
		this.realNameUrl = realNameUrl;
		init(context);
	}

	private void init(Context context) {
		int layout_id = context.getResources().getIdentifier("dialog_wenxin_tixing", Constants.Resouce.LAYOUT,
				context.getPackageName());
		// On API 19 and 20 only the translucent status flag applies; on 21 and above the next
		// block clears it and sets fully transparent bars instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//半透明状态栏
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//透明状态栏
			Window window = getWindow();
			// 清除半透明状态栏和导航栏标志
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 布局延伸到状态栏下方
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor and
			// setNavigationBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);//requires api 21
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		// The content view is set after the window flags so the layout is created under the final
		// system-bar settings.
		setContentView(layout_id);
		setCanceledOnTouchOutside(false);
		setCancelable(false);


		text = (TextView) findViewById(
				getContext().getResources().getIdentifier("tv_dialog_wenxin_tixing_text", "id", getContext().getPackageName()));
		tvTitle = (TextView) findViewById(
				getContext().getResources().getIdentifier("tv_dialog_wenxin_tixing_title", "id", getContext().getPackageName()));
		view_hint_flag = findViewById(getContext().getResources().getIdentifier("view_hint_flag", "id", getContext().getPackageName()));
		btnRealName = (Button) findViewById(
				getContext().getResources().getIdentifier("btn_real_name", "id", getContext().getPackageName()));
		btnContinue = (Button) findViewById(
				getContext().getResources().getIdentifier("btn_continue", "id", getContext().getPackageName()));


		btnRealName.setTextColor(Color.parseColor(TTWAppService.swTextColor));

		// This default handler is replaced entirely if the caller later uses
		// setBtnRealNameClickListener.
		btnRealName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web("实名认证", realNameUrl);
				// flag must be non-null here; for example "1,4" keeps the dialog open behind the
				// web page, while "2" closes it.
				if (!flag.contains("4")) {
					dismiss();
				}
			}
		});
	}

	// 使用web跳转实名认证
	public void web(String name, String webname) {
		// 使用web的跳转方式
		Intent intent_view = new Intent(mContext, RealNameWebActivity.class);
		intent_view.putExtra("url", webname);
		intent_view.putExtra("title", name);
		intent_view.putExtra("is_skip", is_skip);
		intent_view.putExtra("flag", flag);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start when mContext is not an Activity.
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_view);
	}

	/**
	 * Sets the custom title view in the layout, not the window title that
	 * Dialog.setTitle(CharSequence) uses.
	 */
	public void setTitle(String title) {
		this.tvTitle.setText(title);
	}

	public void setTextStr(String str) {
		this.text.setText(str);
	}

	public void setBtnRealNameText(String str) {
		this.btnRealName.setText(str);
	}

	public void setBtnContinueText(String str) {
		this.btnContinue.setText(str);
	}

	public void setBtnRealNameVisible() {
		this.btnRealName.setVisibility(View.VISIBLE);
	}

	/**
	 * Also hides view_hint_flag, which the visible setter does not show again.
	 */
	public void setBtnRealNameGone() {
		this.btnRealName.setVisibility(View.GONE);
		this.view_hint_flag.setVisibility(View.GONE);
	}

	public void setBtnContinueVisible() {
		this.btnContinue.setVisibility(View.VISIBLE);
	}

	public void setBtnContinueGone() {
		this.btnContinue.setVisibility(View.GONE);
	}

	public void setBtnRealNameClickListener(View.OnClickListener l) {
		this.btnRealName.setOnClickListener(l);
	}

	public void setBtnContinueClickListener(View.OnClickListener l) {
		this.btnContinue.setOnClickListener(l);
	}

	/**
	 * Makes the continue button only close the dialog, replacing any listener set before.
	 */
	public void setBtnContinueClickCloseListener() {
		this.btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
