/*
 * Recommended item with id, picture and key-value items; name alone keeps Kotlin accessors instead
 * of a public field.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel

class RecommendItemModel {
    @JvmField
    var iId: String? = null

    @JvmField
    var items: ArrayList<KeyValueModel>? = null
    var name: String? = null

    @JvmField
    var pic: String? = null
}
