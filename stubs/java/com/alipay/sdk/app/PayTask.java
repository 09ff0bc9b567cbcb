package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (com.alipay.sdk, not on Maven Central). Billing stand-in: every
 * payment answers unpaid, resultStatus "6001" (cancelled by the user), never "9000". Only test code
 * may make a payment succeed, by setting {@link #resultStatus}.
 */
public class PayTask {

    /** The result status every payV2 answers; tests only. */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.d("PayTask", "payV2: " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "stand-in: not paid");
        return result;
    }
}
