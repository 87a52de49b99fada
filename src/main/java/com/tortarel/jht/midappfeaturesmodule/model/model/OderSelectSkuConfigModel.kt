/*
 * Holds SKU type settings, and each field is nullable with a non-null default.
 */
package com.tortarel.jht.midappfeaturesmodule.model.model

data class OderSelectSkuConfigModel(
    val skuType: String? = "",
    val skuTypeText: String? = "",
    val showCusSkuCode: Boolean?  = false
)
