/*
 * Three voucher explanation titles, one per numbered field, each exposed read-only through its
 * getter.
 */
package com.game.sdk.domain;

public class VoucherExplainData {
    private String sdk_voucher_one_title;
    private String sdk_voucher_two_title;
    private String sdk_voucher_three_title;

    public String getSdk_voucher_one_title() {
        return sdk_voucher_one_title;
    }

    public String getSdk_voucher_two_title() {
        return sdk_voucher_two_title;
    }

    public String getSdk_voucher_three_title() {
        return sdk_voucher_three_title;
    }
}
