/*
 * Unlike the Alipay SDK, payV2 here opens no payment screen and contacts no service, and it
 * ignores isShowPayLoading; only setNextPaid decides its answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (no registry serves the SDK). Billing stays in force:
 * payV2 answers "user cancelled" (6001) unless a test's own call to setNextPaid made the next
 * answer a paid one (9000), whose trade_no and seller_id are the order string's out_trade_no and
 * seller_id.
 */
public class PayTask {
    private static boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 call answers paid. */
    public static synchronized void setNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takeNextPaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (!takeNextPaid()) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        try {
            JSONObject trade = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("trade_no", param(orderInfo, "out_trade_no")).put("seller_id", param(orderInfo, "seller_id"));
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", trade).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        return result;
    }

    private static String param(String orderInfo, String name) {
        for (String kv : orderInfo.split("&")) {
            if (kv.startsWith(name + "=")) {
                return kv.substring(name.length() + 1);
            }
        }
        return "";
    }
}
