package com.tortarel.juhuotong.speed.util

import android.app.Activity
import android.net.Uri
import com.alipay.sdk.app.PayTask
import org.json.JSONObject

/**
 * Pays an order string that the server signed (CreateAppPaymentModel.alipayResult) with Alipay.
 */
class AliPayHelper {

    /**
     * The Alipay call blocks, so it runs on a thread of its own; [callback] runs on the main thread
     * with the order's out_trade_no and "0" when Alipay answers 9000 (paid), else Alipay's status.
     */
    fun payV(activity: Activity, orderInfo: String?, callback: (outTradeNo: String, payResult: String) -> Unit) {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            val status = result["resultStatus"] ?: ""
            val outTradeNo = try {
                JSONObject(Uri.parse("?$orderInfo").getQueryParameter("biz_content") ?: "{}").optString("out_trade_no")
            } catch (e: Exception) {
                ""
            }
            activity.runOnUiThread {
                callback(outTradeNo, if (status == "9000") "0" else status)
            }
        }.start()
    }
}
