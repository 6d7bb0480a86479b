/*
 * Stand-in for ipaynow's result receiver (WeChat pay through ipaynow; its SDK is not served here).
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams result);

    void onPluginError(Throwable throwable);
}
