/*
 * Serializable SKU model holding a sale price, a selection flag and per-customer-level prices,
 * each level carrying a price and a rate.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import java.io.Serializable

class LevelPriceSkuModel : Serializable {
    var skuId: String? = null
    var skuName: String? = null
    var propertiesValue: String? = null
    var skuCode: String? = null
    var iId: String? = null
    var salePrice: String? = null
    var skuType: String? = null
    var isSelect: Boolean = false

    var pic: String? = null
    var cusLevels: ArrayList<CusLevelModel>? = null

    class CusLevelModel : Serializable {
        var clcType = "2"
        var autoId: String? = null
        var level: String? = null
        var price: String? = null
        var rate: String? = null

        /**
         * Being transient, value and fixedPrice are skipped by Java serialization and come back
         * null after deserializing.
         */
        @Transient
        var value: String? = null

        @Transient
        var fixedPrice: String? = null
    }
}
