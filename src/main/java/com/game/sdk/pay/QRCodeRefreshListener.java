package com.game.sdk.pay;

/**
 * Description: 二维码跳转接口
 */
public interface QRCodeRefreshListener {
    /**
     * 跳转到二维码支付页面
     */
    void toQRCodeRefresh();

    /**
     * 支付结果回调
     * @param code
     * @param msg
     */
    void payResult(int code, String msg);
}
