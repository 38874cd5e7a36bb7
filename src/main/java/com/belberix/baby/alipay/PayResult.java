/*
 * Wraps the map returned by the payment call and keeps only its resultStatus and result entries. A
 * key missing from the map leaves the matching field null.
 */
package com.belberix.baby.alipay;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果：resultStatus（9000 为成功）和 result（交易信息 JSON）。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
