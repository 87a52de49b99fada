/*
 * Holds an Alipay result string or a WeChat PayReq; either may be null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import com.tencent.mm.opensdk.modelpay.PayReq

data class CreateAppPaymentModel(
    val alipayResult: String? = null,
    val wxResult: PayReq? = null
)
