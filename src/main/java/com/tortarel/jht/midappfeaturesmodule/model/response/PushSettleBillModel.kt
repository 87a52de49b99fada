/*
 * Settlement bill push result, with an optional URL and a nullable result flag.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

data class PushSettleBillModel(
    val url: String? = null,
    val result: Boolean? = false
)
