/*
 * Single-method callback that GameVoucherChoiceDialog passes to VoucherAdapter.
 */
package com.game.sdk.pay;

import com.game.sdk.domain.GameVoucher;

public interface GameVoucherChoiceListener {
    void onVoucherChoice(GameVoucher.Voucher voucher);
}
