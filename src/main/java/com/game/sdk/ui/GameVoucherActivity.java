/*
 * Shows the vouchers the server offers for a pending charge amount and lets the player pick at
 * most one. The choice is handed back through the static TTWAppService.voucherMoney and
 * voucherCode fields rather than through an Intent. Each onResume fetches the list again and
 * builds a new GameVoucherAdapter. The list's click listener and the adapter share the selection
 * through the adapter's selectedItem and the global voucherCode, which getView reads to draw the
 * mark. ChargeActivity.usable_num is written from the response before the adapter is set, because
 * getView uses it to place the unusable-voucher heading. The back button and back key undo a
 * choice made on this screen, while the confirm button keeps it.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameVoucher;
import com.game.sdk.util.Constants;
import com.game.sdk.util.MResource;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own back, voucher-center and confirm views, and onClick tells
 * them apart by view id.
 */
public class GameVoucherActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    private View tv_back;
    private TextView tvTitle;
    private Button btnConfirm;
    private View tv_toGetVoucher, rel_no_voucher, rel_game_voucher_confirm;
    private ListView lvGameVoucher;
    /**
     * The charge amount from the "money" intent extra, forwarded unchanged as the money query
     * parameter; getStringExtra yields null when the extra is absent.
     */
    private String money;

    /**
     * Result code passed to setResult on every voucher row click, whether or not the row is
     * usable.
     */
    public static final int VOUCHER_RESULT = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(MResource.getIdByName(this, "layout", "activity_game_voucher"));
        // Read once in onCreate, so every later fetch from onResume sends the same amount.
        money = this.getIntent().getStringExtra("money");
        // The views are looked up only after setContentView, since findViewById searches the
        // layout that was just set.
        tv_back = findViewById(MResource.getIdByName(this, "id", "tv_game_voucher_back"));
        tvTitle = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_head_game_voucher_title"));
        tv_toGetVoucher = findViewById(MResource.getIdByName(this, "id", "iv_to_get_game_voucher"));
        rel_no_voucher = findViewById(MResource.getIdByName(this, "id", "rel_no_voucher"));
        rel_game_voucher_confirm = findViewById(MResource.getIdByName(this, "id", "rel_game_voucher_confirm"));
        lvGameVoucher = (ListView) findViewById(MResource.getIdByName(this, "id", "lv_game_voucher"));
        btnConfirm = (Button) findViewById(MResource.getIdByName(this, "id", "btn_game_voucher_confirm"));

        // All three views share this activity as listener, and onClick branches on which id was
        // clicked.
        tv_back.setOnClickListener(this);
        tv_toGetVoucher.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        tvTitle.setText("闪玩充值中心");
        btnConfirm.setTextColor(Color.parseColor("#333333"));
        btnConfirm.setBackgroundResource(MResource.getIdByName(this, "drawable", "shape_corner_20dp_yellow_sel"));

        // Builds a one-entry JSON object that AppLog.trackPage records together with this page.
        JSONObject params = new JSONObject();
        try {
            // The catch is there only because put declares the checked JSONException; put throws
            // it for a null key or a non-finite number, and neither can occur with this fixed key
            // and string value.
            params.put("onGameVoucherActivity", "onGameVoucherActivity");
        } catch (JSONException e) {
        }
        AppLog.trackPage(this, params);
    }

    /**
     * 获取代金券列表
     */
    private void getGameVoucherList() {
        // Query parameters are the game id, the current user's uid, appuid and login token from
        // UserManager, and the charge amount taken from the intent.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", TTWAppService.gameid);
        params.put("uid", UserManager.getInstance(mContext).getUserInfo().uid);
        params.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        params.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);
        params.put("money", money);
        // Issues a GET to ServiceInterface.getGameVoucher; the outcome arrives either in onSuccess
        // as a GameVoucher or in onFaild with a code and a message.
        OkhttpRequestUtil.get(this, ServiceInterface.getGameVoucher, params, new TCallback<GameVoucher>(mContext, GameVoucher.class) {

            @Override
            public void onSuccess(final GameVoucher response, int id) {
                // Must be stored before setAdapter below, because getView compares each unusable
                // row's position with usable_num to decide where the unusable heading goes.
                ChargeActivity.usable_num = response.getUsable_num();
                // With no vouchers the list and the confirm bar are hidden and the empty panel is
                // shown, leaving only back and the voucher-center link.
                if (response.getList().size() == 0) {
                    lvGameVoucher.setVisibility(View.GONE);
                    rel_game_voucher_confirm.setVisibility(View.GONE);
                    rel_no_voucher.setVisibility(View.VISIBLE);
                } else {
                    rel_no_voucher.setVisibility(View.GONE);
                    lvGameVoucher.setVisibility(View.VISIBLE);
                    rel_game_voucher_confirm.setVisibility(View.VISIBLE);

                    // The adapter and the click listener both index the same response list, so a
                    // clicked position maps directly to the voucher drawn in that row.
                    final GameVoucherAdapter adapter = new GameVoucherAdapter(response.getList());
                    lvGameVoucher.setAdapter(adapter);
                    lvGameVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only usable rows change the selection; clicks on unusable rows fall
                            // through to setResult and change nothing else.
                            if (response.getList().get(position).getIs_usable() == 1) {
                                ImageView selectedItem = (ImageView) view.findViewById(mContext.getResources().getIdentifier("iv_game_voucher_selectedItem", "id", mContext.getPackageName()));
                                View selectedRightItem = view.findViewById(mContext.getResources().getIdentifier("rel_game_voucher_right_layout", "id", mContext.getPackageName()));
                                // Whether the row counts as selected is read from its visible mark
                                // rather than from the adapter, so it matches what the player
                                // sees.
                                if (selectedItem.getVisibility() == View.GONE) {
                                    isSelect = true;
                                    selectedRightItem.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_selected_fff7e9", "drawable", mContext.getPackageName()));
                                    // After the global money and code are stored,
                                    // notifyDataSetChanged redraws every row. For example, picking
                                    // row 2 after row 0 sets selectedItem to 2. Row 0 then differs
                                    // in both position and code, so getView hides its mark and
                                    // restores its plain right background.
                                    TTWAppService.voucherMoney = Util.getAccurateFloatValue(response.getList().get(position).getMoney());
                                    TTWAppService.voucherCode = response.getList().get(position).getCode();
                                    adapter.setSelectedItem(position);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Deselecting hides the mark directly on this row, and clearing
                                    // the adapter's selectedItem and the global voucherCode stops
                                    // getView from marking the row again when it is redrawn.
                                    selectedItem.setVisibility(View.GONE);
                                    adapter.setSelectedItem(-1);
                                    selectedRightItem.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_fff7e9", "drawable", mContext.getPackageName()));
                                    isSelect = false;
                                    TTWAppService.voucherMoney = 0.0f;
                                    TTWAppService.voucherCode = "";
                                }
                            }
                            // Runs for every row click, including clicks on unusable rows and on
                            // deselection.
                            setResult(VOUCHER_RESULT);
                        }
                    });
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                // The empty-string prefix turns a null message into the text "null" instead of
                // passing null to the toast.
                Util.toastText(mContext, "" + errorMsg);
            }
        });
    }

    /**
     * Filled by getView with the whole adapter list under each drawn position; no other code in
     * this class reads it.
     */
    private Map<Integer, List<GameVoucher.Voucher>> vouvherListData = new HashMap<Integer, List<GameVoucher.Voucher>>();

    /**
     * Becomes true only from a selection made on this screen. Leaving by back clears the global
     * voucher only in that case, so a voucher code already set before this screen opened is kept.
     */
    private boolean isSelect = false;

    /**
     * Draws one row per voucher, expects the server to list usable vouchers first, and marks the
     * selected row.
     */
    class GameVoucherAdapter extends BaseAdapter {
        private List<GameVoucher.Voucher> myVouvherList = new ArrayList<GameVoucher.Voucher>();

        public GameVoucherAdapter(List<GameVoucher.Voucher> VouvherList) {
            myVouvherList = VouvherList;
        }

        public int getCount() {
            return myVouvherList.size();
        }

        /**
         * -1 means no row is picked; a new adapter is built on each fetch, so this resets on every
         * resume.
         */
        private int selectedItem = -1;

        public void setSelectedItem(int selectedItem) {
            this.selectedItem = selectedItem;
        }

        public Object getItem(int position) {
            return myVouvherList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Every call resets the row's backgrounds, texts, headings and details, because a recycled
         * convertView still carries the state of the row it last showed.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches child views only for a new row; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        mContext.getResources().getIdentifier("item_game_voucher", "layout", mContext.getPackageName()), null);
                holder.linVoucherLayout = (LinearLayout) convertView.findViewById(mContext.getResources().getIdentifier("lin_game_voucher_layout", "id", mContext.getPackageName()));
                holder.relVoucherType = (RelativeLayout) convertView.findViewById(mContext.getResources().getIdentifier("rel_game_voucher_type", "id", mContext.getPackageName()));
                holder.type = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_type", "id", mContext.getPackageName()));
                holder.typeFlag = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_type_flag", "id", mContext.getPackageName()));
                holder.name = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_name", "id", mContext.getPackageName()));
                holder.title = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_title", "id", mContext.getPackageName()));
                holder.deadline = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_deadline", "id", mContext.getPackageName()));
                holder.price = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_price", "id", mContext.getPackageName()));
                holder.price_flag = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_price_flag", "id", mContext.getPackageName()));
                holder.ivSelectedItem = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier("iv_game_voucher_selectedItem", "id", mContext.getPackageName()));
                holder.ivHangtag = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier("iv_game_voucher_hangtag", "id", mContext.getPackageName()));
                holder.relHangtag = (RelativeLayout) convertView.findViewById(mContext.getResources().getIdentifier("rel_game_voucher_hangtag", "id", mContext.getPackageName()));
                holder.relLeftLayout = (RelativeLayout) convertView.findViewById(mContext.getResources().getIdentifier("rel_game_voucher_left_layout", "id", mContext.getPackageName()));
                holder.relRightLayout = (RelativeLayout) convertView.findViewById(mContext.getResources().getIdentifier("rel_game_voucher_right_layout", "id", mContext.getPackageName()));
                holder.relHangtagDetail = (RelativeLayout) convertView.findViewById(mContext.getResources().getIdentifier("rel_game_voucher_hangtag_detail", "id", mContext.getPackageName()));
                holder.hangtag = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_hangtag", "id", mContext.getPackageName()));
                holder.hangtag_detail = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_hangtag_detail", "id", mContext.getPackageName()));

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Because the put comes before the check, the condition below holds for every row
            // drawn.
            vouvherListData.put(position, myVouvherList);
            if (vouvherListData != null && vouvherListData.containsKey(position)) {
                // Usable rows get orange-toned borders and icons; the else branch draws unusable
                // rows in grey.
                if (myVouvherList.get(position).getIs_usable() == 1) {
                    holder.relLeftLayout.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_ffac1e", "drawable", mContext.getPackageName()));
                    holder.relRightLayout.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_fff7e9", "drawable", mContext.getPackageName()));
                    holder.hangtag.setTextColor(Color.parseColor("#F6AF43"));
                    holder.hangtag_detail.setTextColor(Color.parseColor("#ff999999"));
                    holder.title.setText(myVouvherList.get(position).getName());
                    // A positive limit_pay shows the minimum spend, e.g. 50 gives "满50元可用" (usable
                    // from 50 yuan); zero or less shows "无门槛" (no minimum).
                    if(myVouvherList.get(position).getLimit_pay() > 0) {
                        holder.name.setText("满" + myVouvherList.get(position).getLimit_pay() + "元可用");
                    }else{
                        holder.name.setText("无门槛");
                    }
                    holder.deadline.setText("有期限至" + myVouvherList.get(position).getEnd_time());
                    holder.price.setText("" + myVouvherList.get(position).getMoney());
                    holder.hangtag_detail.setText("使用说明\n" + myVouvherList.get(position).getInstruc());

                    // The "available vouchers" heading goes on row 0 only, the first usable
                    // voucher when usable ones come first.
                    if (position == 0) {
                        holder.relVoucherType.setVisibility(View.VISIBLE);
                        holder.type.setVisibility(View.VISIBLE);
                        holder.type.setText("可用代金券");
                    } else {
                        holder.relVoucherType.setVisibility(View.GONE);
                        holder.type.setVisibility(View.GONE);
                        holder.typeFlag.setVisibility(View.GONE);
                    }

                    // Marks the row picked in this session of the adapter.
                    if (position == selectedItem) {
                        holder.ivSelectedItem.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivSelectedItem.setVisibility(View.GONE);
                    }
                    // Also marks a voucher chosen on an earlier visit, whose code is still in
                    // TTWAppService after a new adapter reset selectedItem to -1. voucherCode must
                    // be non-null here, or equals throws.
                    if (TTWAppService.voucherCode.equals(myVouvherList.get(position).getCode())) {
                        holder.ivSelectedItem.setVisibility(View.VISIBLE);
                        holder.relRightLayout.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_selected_fff7e9", "drawable", mContext.getPackageName()));
                    }
                    holder.ivHangtag.setBackgroundResource(mContext.getResources().getIdentifier("icon_game_voucher_orange_down", "drawable", mContext.getPackageName()));
                } else {
                    holder.relLeftLayout.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_dddddd", "drawable", mContext.getPackageName()));
                    holder.relRightLayout.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_f6f6f6", "drawable", mContext.getPackageName()));
                    holder.hangtag.setTextColor(Color.parseColor("#999999"));
                    holder.hangtag_detail.setTextColor(Color.parseColor("#999999"));

                    // The "unusable vouchers" heading goes on the first unusable row. For example,
                    // with usable_num 3, rows 0–2 are usable and row 3 shows it.
                    if (position == ChargeActivity.usable_num) {
                        holder.typeFlag.setVisibility(View.VISIBLE);
                        holder.type.setVisibility(View.VISIBLE);
                        holder.type.setText("不可用代金券");
                    } else {
                        holder.typeFlag.setVisibility(View.GONE);
                        holder.type.setVisibility(View.GONE);
                    }
                    holder.title.setText(myVouvherList.get(position).getName());
                    if(myVouvherList.get(position).getLimit_pay() > 0) {
                        holder.name.setText("满" + myVouvherList.get(position).getLimit_pay() + "元可用");
                    }else{
                        holder.name.setText("无门槛");
                    }
                    holder.deadline.setText("有期限至" + myVouvherList.get(position).getEnd_time());
                    holder.price.setText("" + myVouvherList.get(position).getMoney());
                    holder.hangtag_detail.setText("使用说明\n" + myVouvherList.get(position).getInstruc());
                    holder.ivHangtag.setBackgroundResource(mContext.getResources().getIdentifier("icon_game_voucher_gray_down", "drawable", mContext.getPackageName()));
                }
            }

            // The details section starts collapsed every time a row is drawn, so an expanded row
            // collapses again, with its plain background, once it scrolls off screen or the list
            // is refreshed.
            holder.linVoucherLayout.setBackgroundResource(0);
            holder.relHangtagDetail.setVisibility(View.GONE);
            holder.hangtag_detail.setVisibility(View.GONE);
            // Final copies let the click listener below reach this row's views without going back
            // through the holder.
            final View image = holder.ivHangtag;
            final View text = holder.hangtag_detail;
            final View relHangtagDetailLayout = holder.relHangtagDetail;
            final View linVoucherLayout = holder.linVoucherLayout;
            // A new listener is attached on every draw, so a recycled row view always toggles with
            // the position it currently shows.
            holder.relHangtag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Usable rows swap orange arrow icons and tint the whole row while expanded;
                    // unusable rows use grey icons and never tint the row.
                    if (myVouvherList.get(position).getIs_usable() == 1) {
                        if (text.getVisibility() == View.VISIBLE) {
                            image.setBackgroundResource(mContext.getResources().getIdentifier("icon_game_voucher_orange_down", "drawable", mContext.getPackageName()));
                            relHangtagDetailLayout.setVisibility(View.GONE);
                            text.setVisibility(View.GONE);
                            linVoucherLayout.setBackgroundResource(0);
                        } else {
                            image.setBackgroundResource(mContext.getResources().getIdentifier("icon_game_voucher_orange_up", "drawable", mContext.getPackageName()));
                            relHangtagDetailLayout.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            linVoucherLayout.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_fff2db2", "drawable", mContext.getPackageName()));
                        }
                    } else {
                        // Clears any background on the details panel so an unusable row's details
                        // stay untinted.
                        relHangtagDetailLayout.setBackgroundResource(0);
                        if (text.getVisibility() == View.VISIBLE) {
                            image.setBackgroundResource(mContext.getResources().getIdentifier("icon_game_voucher_gray_down", "drawable", mContext.getPackageName()));
                            relHangtagDetailLayout.setVisibility(View.GONE);
                            text.setVisibility(View.GONE);
                        } else {
                            image.setBackgroundResource(mContext.getResources().getIdentifier("icon_game_voucher_gray_up", "drawable", mContext.getPackageName()));
                            relHangtagDetailLayout.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the child views of one row so recycled rows skip the name lookups and findViewById
     * calls.
     */
    class ViewHolder {
        RelativeLayout  relVoucherType, relLeftLayout, relRightLayout, relHangtagDetail;
        LinearLayout linVoucherLayout;
        ImageView ivHangtag, ivSelectedItem;
        TextView hangtag, type, typeFlag, title, name, deadline, price, price_flag, hangtag_detail;
        RelativeLayout relHangtag;
    }

    /**
     * Fetching here rather than in onCreate refreshes the list when the player returns, for
     * instance from the voucher-center web page opened in onClick.
     */
    @Override
    public void onResume() {
        super.onResume();
        getGameVoucherList();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Back discards a voucher picked on this screen, then closes.
        if (v.getId() == tv_back.getId()) {
            if (isSelect) {
                TTWAppService.voucherMoney = 0.0f;
                TTWAppService.voucherCode = "";
            }
            finish();
        } else if (v.getId() == tv_toGetVoucher.getId()) {
            Util.toGetVoucherWebActivity(mContext, "领券中心", Constants.URL_GAME_VOUCHER);
        } else if (v.getId() == btnConfirm.getId()) {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Gives the hardware back key the same discard-and-close behaviour as the back view, and
        // returns true so the event counts as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSelect) {
                TTWAppService.voucherMoney = 0.0f;
                TTWAppService.voucherCode = "";
            }
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
