/*
 * Binds a changeable voucher list to two row layouts, chosen by type: -1 title rows and voucher
 * rows. A title tap expands or folds by inserting or removing its group in data right after it,
 * with isExpand as one flag for the whole adapter. notifyItemData swaps a claimed voucher in by
 * code, and notifyAllData replaces the list. Taps on usable rows and on claim buttons go to the
 * same listener.
 */
package com.game.sdk.pay;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.domain.GameVoucher;
import com.game.sdk.util.MResource;

import java.util.List;

/**
 * The vouchers of GameVoucherChoiceDialog. The type -1 title row folds the type-12 vouchers (to be
 * claimed) and expands them below itself; usable vouchers and claim buttons go to the listener.
 */
public class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GameVoucher.Voucher> data;
    private final GameVoucherChoiceListener listener;
    /**
     * A single flag for the adapter, not one per title row; toggle flips it after each change.
     */
    private boolean isExpand;

    public VoucherAdapter(List<GameVoucher.Voucher> data, GameVoucherChoiceListener listener) {
        this.data = data;
        this.listener = listener;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * The adapter adds and removes rows in this list when toggling, so the list passed in must be
     * modifiable.
     */
    public void notifyAllData(List<GameVoucher.Voucher> list) {
        data = list;
        notifyDataSetChanged();
    }

    /** Puts the claimed voucher in place of the row it came from, also inside the folded group. */
    public void notifyItemData(GameVoucher.Voucher voucher, String voucherId) {
        // Each row's folded group is searched as well as the row itself; only a visible match is
        // redrawn, and a replaced group entry shows once the group is expanded.
        for (int i = 0; i < data.size(); i++) {
            List<GameVoucher.Voucher> group = data.get(i).getUnUselist();
            for (int j = 0; group != null && j < group.size(); j++) {
                if (voucherId.equals(group.get(j).getCode())) {
                    group.set(j, voucher);
                }
            }
            if (voucherId.equals(data.get(i).getCode())) {
                data.set(i, voucher);
                notifyItemChanged(i);
            }
        }
    }

    private void toggle(int position) {
        List<GameVoucher.Voucher> group = data.get(position).getUnUselist();
        if (isExpand) {
            // Removes exactly group.size() rows after the title, so those rows must still be the
            // group that expand inserted; a title at 2 with 3 vouchers loses rows 3 to 5.
            data.subList(position + 1, position + 1 + group.size()).clear();
            notifyItemRangeRemoved(position + 1, group.size());
        } else {
            // Inserts the group right after the title; a title at 2 with 3 vouchers adds rows 3, 4
            // and 5.
            data.addAll(position + 1, group);
            notifyItemRangeInserted(position + 1, group.size());
        }
        isExpand = !isExpand;
        // Redraws the title so its label switches between expand and fold.
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType() == -1 ? -1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String layout = viewType == -1 ? "pay_item_voucher_title" : "pay_item_voucher";
        View view = LayoutInflater.from(parent.getContext()).inflate(MResource.getIdByName(parent.getContext(), "layout", layout), parent, false);
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; binding looks up the
        // child views on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    private static View find(View item, String name) {
        return item.findViewById(MResource.getIdByName(item.getContext(), "id", name));
    }

    private static void text(View item, String name, String text) {
        ((TextView) find(item, name)).setText(text);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final GameVoucher.Voucher voucher = data.get(position);
        View item = holder.itemView;
        if (voucher.getType() == -1) {
            ((TextView) item).setText("待领取代金券（" + voucher.getUnUselist().size() + "）" + (isExpand ? " 收起" : " 展开"));
            // The position is read when the tap happens, because inserts and removals can move the
            // title row.
            item.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
            return;
        }
        // A type-12 row is never usable: it stays fully opaque and only its claim button reacts. A
        // usable row reacts to a tap anywhere, and any other row is dimmed to half and ignores
        // taps.
        boolean claim = voucher.getType() == 12;
        boolean usable = !claim && voucher.getIs_usable() == 1;
        View.OnClickListener choose = v -> listener.onVoucherChoice(voucher);
        text(item, "pay_tv_voucher_money", "¥" + voucher.getMoney());
        text(item, "pay_tv_voucher_name", voucher.getName());
        // A positive limit shows "满N元可用" (usable from N yuan), for example 50 gives "满50元可用"; 0 or
        // less shows "无门槛" (no minimum).
        text(item, "pay_tv_voucher_limit", voucher.getLimit_pay() > 0 ? "满" + voucher.getLimit_pay() + "元可用" : "无门槛");
        text(item, "pay_tv_voucher_end", "有效期至" + voucher.getEnd_time());
        find(item, "pay_tv_voucher_recommend").setVisibility(voucher.isRecommend() ? View.VISIBLE : View.GONE);
        find(item, "pay_tv_voucher_selected").setVisibility(voucher.isSelect() ? View.VISIBLE : View.GONE);
        find(item, "pay_tv_voucher_get").setVisibility(claim ? View.VISIBLE : View.GONE);
        // Set on every row but visible only on claim rows.
        find(item, "pay_tv_voucher_get").setOnClickListener(choose);
        item.setAlpha(claim || usable ? 1f : 0.5f);
        // Rows are reused, so a null listener clears the tap handler left by an earlier usable
        // voucher.
        item.setOnClickListener(usable ? choose : null);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }
}
