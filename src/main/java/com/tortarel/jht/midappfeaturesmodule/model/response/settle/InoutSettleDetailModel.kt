/*
 * Holds one settlement payment: date, payer id and name, type and amount, all nullable strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.settle

data class InoutSettleDetailModel(
        val payDate: String? = "",
        val payUserId: String? = "",
        val payUserName: String? = "",
        val payType: String? = "",
        val amount: String? = "",
)
