/*
 * Carries one item's id, name, picture, price range, counts and SKU list, all nullable, and
 * parcelable for passing between Android components.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

import android.os.Parcelable
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import kotlinx.parcelize.Parcelize

/**
 * Prices and counts are strings, so arithmetic needs parsing first; skuItems elements must be a
 * type Parcelize can write.
 */
@Parcelize
data class IIdItem(
    var iId: String? = null,
    var name: String? = null,
    var pic: String? = null,
    var minPrice: String? = null,
    var maxPrice: String? = null,
    var iSkuCount: String? = null,
    var iAmount: String? = null,
    var skuItems: ArrayList<SkuCheckModel>? = null,
) : Parcelable
