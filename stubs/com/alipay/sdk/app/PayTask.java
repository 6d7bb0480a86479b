/*
 * Stand-in for Alipay's PayTask (a billing service; its SDK is not served here). There is no
 * Alipay on this machine, so every payment answers unpaid: resultStatus "6001", cancelled by
 * the user. Only a test's own call to setNextResultStatus makes the next payment answer another
 * status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultStatus;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests: the status that the next payV2 answers.
     */
    public static void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    /**
     * Answers at once, without opening Alipay as the real payV2 does.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }
}
