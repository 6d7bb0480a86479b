/*
 * Shows a prompt offering to bind a phone number, with two choices. "Bind now" opens the
 * phone-binding screen through the host SDKLoginActivity, and "later" finishes the host activity.
 * initView styles the title with the SDK's configured text color and gives the five text rows and
 * the buttons fixed colors and drawables, looked up by resource name. The page view is tracked
 * when the view is created.
 */
package com.game.sdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.ui.SDKLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BangdingFragment extends BaseFragment {

    private TextView tvTitle;
    private TextView tv01;
    private TextView tv02;
    private TextView tv03;
    private TextView tv04;
    private TextView tv05;

    private Button liJiBangDingBtn;
    private Button shaoHouBangDingBtn;

    public static final BangdingFragment newInstance() {
        BangdingFragment f = new BangdingFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout_id = getLayoutId("bangding_view_layout");
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        View bindingView = inflater.inflate(layout_id, null);
        initView(bindingView);
        JSONObject param = new JSONObject();
        try {
            param.put("onSdkBangdingFragment", "onSdkBangdingFragment");
        } catch (JSONException e) {
        }
        AppLog.trackPage(this, param);
        return bindingView;
    }

    private void initView(View bindingView){
        tvTitle = (TextView) bindingView.findViewById(getViewId("tv_bangding_title"));
        tv01 = (TextView) bindingView.findViewById(getViewId("tv_bangding_01"));
        tv02 = (TextView) bindingView.findViewById(getViewId("tv_bangding_02"));
        tv03 = (TextView) bindingView.findViewById(getViewId("tv_bangding_03"));
        tv04 = (TextView) bindingView.findViewById(getViewId("tv_bangding_04"));
        tv05 = (TextView) bindingView.findViewById(getViewId("tv_bangding_05"));
        liJiBangDingBtn = (Button) bindingView.findViewById(getViewId("liJiBangDingBtn"));
        shaoHouBangDingBtn = (Button) bindingView.findViewById(getViewId("shaoHouBangDingBtn"));
        // Unlike the auto-login screen, this cast is not wrapped in a try, so the host must be
        // SDKLoginActivity.
        liJiBangDingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	((SDKLoginActivity) getActivity()).goBangdingPhone();
            }
        });
        shaoHouBangDingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity closes the whole login flow, not just this prompt.
                getActivity().finish();
            }
        });

        // swTextColor must be a string Color.parseColor accepts, such as "#RRGGBB"; anything else
        // throws IllegalArgumentException.
        tvTitle.setTextColor(Color.parseColor(TTWAppService.swTextColor));
        tv01.setTextColor(Color.parseColor("#333333"));
        tv02.setTextColor(Color.parseColor("#333333"));
        tv03.setTextColor(Color.parseColor("#333333"));
        tv04.setTextColor(Color.parseColor("#333333"));
        tv05.setTextColor(Color.parseColor("#333333"));

        // All five rows share one background drawable, resolved by name at runtime through
        // getDrawableId.
        tv01.setBackgroundResource(getDrawableId("bangding_sw_item_bg"));
        tv02.setBackgroundResource(getDrawableId("bangding_sw_item_bg"));
        tv03.setBackgroundResource(getDrawableId("bangding_sw_item_bg"));
        tv04.setBackgroundResource(getDrawableId("bangding_sw_item_bg"));
        tv05.setBackgroundResource(getDrawableId("bangding_sw_item_bg"));

        shaoHouBangDingBtn.setTextColor(Color.parseColor("#333333"));
        liJiBangDingBtn.setTextColor(Color.parseColor("#333333"));
        // Only the bind-now button gets the highlighted background, which marks it as the main
        // action.
        liJiBangDingBtn.setBackgroundResource(getDrawableId("shape_corner_20dp_yellow_sel"));
    }
}
