/*
 * Carries the failed in/out order ids and the failure message.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

data class InOutOrderSendsResponseModel(val failIOIds: List<String>?,
                                        val failMsg: String?)
