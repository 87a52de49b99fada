/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). There is no Alipay app or
 * cashier here: every payment answers "not paid" (result status 6001, as when the payer leaves the
 * cashier) with an empty result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK's call (call it off the main thread); answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
