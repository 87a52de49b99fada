/*
 * Groups a SKU's strings, including qty and bin, with an isBindBin flag into a Parcelable record
 * for passing between Android components.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every field has a default, so the no-argument constructor yields empty strings and isBindBin
 * false.
 */
@Parcelize
data class BinSkuModel(
    var iId: String = "",
    var skuName: String = "",
    var pic: String = "",
    var skuId: String = "",
    var propertiesValue: String = "",
    var qty: String = "",
    var color: String = "",
    var size: String = "",
    var bin: String = "",
    var isBindBin: Boolean = false
):Parcelable
