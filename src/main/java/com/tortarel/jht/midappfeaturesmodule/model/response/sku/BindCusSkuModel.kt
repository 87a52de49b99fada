/*
 * Pairs a SKU's picture, name, price and code strings with optional cusSkuId and cusEditSkuId
 * values and an isEditStatus flag, as a Parcelable record.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Only cusSkuId and cusEditSkuId are nullable and default to null; every other field defaults to
 * an empty string or false.
 */
@Parcelize
data class BindCusSkuModel(
    var pic: String = "",
    var skuId: String = "",
    var skuName: String = "",
    var propertiesValue: String = "",
    var salePrice: String = "",
    var skuCode: String = "",
    var skuType: String = "",
    var cusSkuId: String? = null,
    var cusEditSkuId: String? = null,
    var iId: String = "",
    var autoId: String = "",
    var isEditStatus: Boolean = false
) : Parcelable
