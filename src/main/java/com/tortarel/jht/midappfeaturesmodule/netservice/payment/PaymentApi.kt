/*
 * Starts an in-app payment order. It posts the payment type, autoId, amount, user count and
 * protocol flag to the creatapppay endpoint, and the callback receives the result as a
 * CreateAppPaymentModel.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.payment

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.midappfeaturesmodule.model.response.CreateAppPaymentModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import kotlin.jvm.JvmStatic

object PaymentApi {

    @JvmStatic
    fun createAppPay(
        isWxPay: Boolean,
        autoId: String,
        payAmount:String,
        userCount:String,
        addProtocol:Boolean,
        callback: OkHttpCallback<CreateAppPaymentModel>
    ){
        // isWxPay picks the type string: true sends "wxpay" and false sends "alipay". appVersion
        // is always 2, addProtocol is sent as a boolean, and payAmount and userCount are sent as
        // the caller's strings.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/payment/creatapppay"))
            .params(
                JsonParamsUtils.builder()
                    .addDataParam("type", if (isWxPay) "wxpay" else "alipay")
                    .addDataParam("autoId", autoId)
                    .addDataParam("payAmount", payAmount)
                    .addDataParam("userCount", userCount)
                    .addDataParam("addProtocol", addProtocol)
                    .addDataParam("appVersion", 2)
                    .build()
            ).build().execute(callback)
    }
}
