package com.game.sdk.pay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.game.sdk.domain.GameVoucher;

import java.util.List;

// Filled by the issue "Payment: PayDialogView".
public class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GameVoucher.Voucher> data;

    public VoucherAdapter(List<GameVoucher.Voucher> data, GameVoucherChoiceListener listener) {
        this.data = data;
    }

    public boolean IsExpand() {
        return false;
    }

    public void notifyAllData(List<GameVoucher.Voucher> list) {
        data = list;
        notifyDataSetChanged();
    }

    public void notifyItemData(GameVoucher.Voucher voucher, String voucherId) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
