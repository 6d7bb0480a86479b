/*
 * Stand-in for ipaynow's plugin entry (WeChat pay through ipaynow, a billing service; its SDK is
 * not served here). There is no WeChat on this machine, so every payment answers cancelled
 * ("02") to the receiver on the main thread. Only a test's own call to setNextRespCode makes the
 * next payment answer another code.
 */
package com.ipaynow.plugin.api;

import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static String nextRespCode;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    /**
     * For tests: the code that the next payment answers.
     */
    public static void setNextRespCode(String respCode) {
        nextRespCode = respCode;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignStr) {
        final ResponseParams params = new ResponseParams();
        params.respCode = nextRespCode == null ? "02" : nextRespCode;
        nextRespCode = null;
        params.errorCode = "00".equals(params.respCode) ? "" : "PE007";
        params.respMsg = "00".equals(params.respCode) ? "" : "用户取消支付";
        final ReceivePayResult target = receiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onIpaynowTransResult(params);
            }
        });
    }
}
