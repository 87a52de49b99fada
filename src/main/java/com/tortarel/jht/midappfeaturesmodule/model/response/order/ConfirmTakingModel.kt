/*
 * Result holding an order id with a code and message, plus one shared Int constant.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

data class ConfirmTakingModel(
    val oId: String?,
    val code: String?,
    val msg: String?
) {
    companion object{
        const val GOTO_CUSTOMER_DETAIL = 120
    }
}
