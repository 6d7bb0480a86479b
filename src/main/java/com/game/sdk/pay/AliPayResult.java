/*
 * Copies the resultStatus, result and memo entries of a payment answer map into read-only fields.
 * A null map, or a missing key, leaves the matching getter returning null.
 */
package com.game.sdk.pay;

import java.util.Map;

/**
 * The map that PayTask.payV2 answers: resultStatus ("9000" paid), result and memo.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
