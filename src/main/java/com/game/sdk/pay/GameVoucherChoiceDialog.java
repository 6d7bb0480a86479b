/*
 * Shows a bottom sheet that lists the vouchers the server offers for one game and amount, where
 * vouchers can be claimed and the list refreshed. The constructor sizes the window by screen
 * orientation, then initView wires the views, registers a shared refresh listener and loads the
 * list through getData. getData regroups the server list, marks recommended and selected vouchers,
 * and either creates the VoucherAdapter or hands it the new data, so the adapter and its expand
 * state survive reloads. getVoucher posts a claim and updates one adapter row, and the caller's
 * GameVoucherChoiceListener is passed straight to the adapter.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameVoucher;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DataHelper;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameVoucherChoiceDialog extends Dialog {

    private final Context context;
    private final GameVoucherChoiceListener listener;
    private RecyclerView recyclerView;
    private VoucherAdapter voucherAdapter;
    private Bundle bundle;
    /**
     * Code of the voucher to flag as recommended, read once from the Bundle's voucher_code key; it
     * may be null.
     */
    private final String recmdVoucherCode;

    public GameVoucherChoiceDialog(Context context, Bundle bundle, GameVoucherChoiceListener listener) {
        super(context, context.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", context.getPackageName()));
        this.context = context;
        this.listener = listener;
        this.bundle = bundle;
        recmdVoucherCode = bundle.getString("voucher_code");
        setContentView(MResource.getIdByName(context, "layout", "dialog_game_voucher_choice_layout"));
        if (!Util.isScreenPORTRAIT(context)) {
            int screenHeight = DensityUtil.getAppScreenHeight(context);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // In landscape both width and height are set to the screen height, giving a square
            // sheet at the bottom.
            params.width = screenHeight;
            params.height = screenHeight;
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.BOTTOM);
        } else {
            int screenHeight = DensityUtil.getAppScreenHeight(context);
            int screenWidth = DensityUtil.getAppScreenWidth(context);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // In portrait the sheet spans the full width and stops 60dp short of the top of the
            // screen.
            params.width = screenWidth;
            params.height = screenHeight - DensityUtil.dip2px(context, 60f);
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.BOTTOM);
        }
        initView();
    }

    private void initView() {
        findViewById(MResource.getIdByName(context, "id", "iv_back")).setOnClickListener(v -> dismiss());
        recyclerView = findViewById(MResource.getIdByName(context, "id", "recycler_view"));
        TextView tvVoucherCenter = findViewById(MResource.getIdByName(context, "id", "tv_voucher_center"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        // Change animations are turned off below, so item change updates redraw without the
        // default crossfade.
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Opens the voucher center page in a web activity titled 领券中心.
        tvVoucherCenter.setOnClickListener(v -> Util.toGetVoucherWebActivity(context, "领券中心", Constants.URL_GAME_VOUCHER));

        // Registers a refresh listener that reloads the list on refresh types 2 and 3; onStop
        // clears it when the dialog is dismissed.
        DataHelper.setRefreshListener(new OnDataRefreshListener() {
            @Override
            public void onRefresh(int type) {
                if (type == 2 || type == 3) {
                    getData();
                }
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // getChildAdapterPosition returns NO_POSITION (-1) for a view that is being
                // removed, and that value matches neither branch.
                int itemPos = parent.getChildAdapterPosition(view);

                if (itemPos == 0) {// 第一个item增加顶部的offset
                    outRect.top = DensityUtil.dip2px(context, 3);
                } else if (layoutManager != null && itemPos == layoutManager.getItemCount() - 1) {// 最后一个item增加底部的offset
                    outRect.bottom = DensityUtil.dip2px(context, 15);
                }
            }
        });

        // First load; the RecyclerView has no adapter until onSuccess attaches one.
        getData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataHelper.setRefreshListener(null);
    }

    private void getData() {
        Map<String, Object> params = new LinkedHashMap<>();
        // The query uses the Bundle's gameId and money together with the current user's uid and
        // username.
        params.put("game_id", bundle.getString("gameId"));
        params.put("uid", UserManager.getInstance(context).getUserInfo().uid);
        params.put("money", bundle.getString("money"));
        params.put("username", UserManager.getInstance(context).getUserInfo().username);
        OkhttpRequestUtil.get(context, ServiceInterface.voucher_uv, params, new TCallback<GameVoucher>(context, GameVoucher.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
                Util.toastText(context, "支付bundle不能为空！");
            }

            @Override
            public void onSuccess(GameVoucher response, int id) {
                // A null or empty list skips the regrouping and is still passed to the adapter
                // below.
                if (response.getList() != null && response.getList().size() > 0) {
                    GameVoucher.Voucher vouchertitle = new GameVoucher.Voucher();
                    // Type -1 marks an entry built here, not one from the server; it holds the
                    // grouped vouchers.
                    vouchertitle.setType(-1);
                    List<GameVoucher.Voucher> list = new ArrayList<>();
                    for (GameVoucher.Voucher bean : response.getList()) {
                        // The loop sets the recommend and select flags on every voucher, type 12
                        // included, before any of them are removed from the list.
                        if (bean.getType() == 12) {
                            list.add(bean);
                        }
                        if (!TextUtils.isEmpty(recmdVoucherCode) && recmdVoucherCode.equals(bean.getCode()))// 默认推荐代金券
                            bean.setRecommend(true);
                        // A voucher is pre-selected when its code equals the shared
                        // TTWAppService.voucherCode, the same value that pay() sends as code.
                        if (TTWAppService.voucherCode.equals(bean.getCode()))
                            bean.setSelect(true);
                    }
                    if (list.size() > 0) {
                        // Grouping happens on the first load or while the adapter is collapsed:
                        // the type-12 vouchers move out of the list into the built entry, which is
                        // appended last. For example, five vouchers with two of type 12 become
                        // four rows: three vouchers and the entry. While the adapter is expanded,
                        // the list passes through unchanged.
                        if (voucherAdapter == null || !voucherAdapter.isExpand()) {
                            vouchertitle.setUnUselist(list);
                            response.getList().removeAll(list);
                            response.getList().add(vouchertitle);
                        }
                    }
                }
                // The adapter is built only once, and later reloads go through notifyAllData,
                // which keeps the expand state that the grouping check above reads.
                if (voucherAdapter == null) {
                    voucherAdapter = new VoucherAdapter(response.getList(), listener);
                    recyclerView.setAdapter(voucherAdapter);
                } else {
                    voucherAdapter.notifyAllData(response.getList());
                }
            }
        });
    }

    /**
     * Claims a voucher by id for the current user with source 1; on success the returned voucher
     * is handed to the adapter for the row matched by voucherId.
     */
    public void getVoucher(String voucherId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("source", 1);
        params.put("uid", UserManager.getInstance(context).getUserInfo().uid);
        params.put("username", UserManager.getInstance(context).getUserInfo().username);
        params.put("voucher_id", voucherId);
        OkhttpRequestUtil.post(context, ServiceInterface.voucher_r, params, new TCallback<GameVoucher.Voucher>(context, GameVoucher.Voucher.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
                Util.toastText(context, errorMsg);
            }

            @Override
            public void onSuccess(GameVoucher.Voucher response, int id) {
                // The toast and row update happen only if the dialog is still open and has an
                // adapter, so a response that arrives after dismissal is dropped.
                if (isShowing() && voucherAdapter != null) {
                    Util.toastText(context, "领取成功");
                    voucherAdapter.notifyItemData(response, voucherId);
                }
            }
        });
    }

}
