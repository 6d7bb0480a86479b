/*
 * Process-wide static holder for voucher explanation data and a refresh listener, shared by
 * whatever code sets and reads them. Values stay until overwritten or the process ends, and access
 * is not synchronized.
 */
package com.game.sdk.util;

import com.game.sdk.domain.VoucherExplainData;
import com.game.sdk.pay.OnDataRefreshListener;

public class DataHelper {
    public static VoucherExplainData voucherExplainData;
    public static OnDataRefreshListener onRefreshListener;

    public static VoucherExplainData getVoucherExplainData() {
        return voucherExplainData;
    }

    public static void setVoucherExplainData(VoucherExplainData data) {
        voucherExplainData = data;
    }

    public static void setRefreshListener(OnDataRefreshListener refreshListener) {
        onRefreshListener = refreshListener;
    }

    public static OnDataRefreshListener getRefreshListener() {
        return onRefreshListener;
    }
}
