/*
 * Mutable key and label pair with a required flag, all nullable.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

data class GoodsSetItemModel(
    var key: String? = null,
    var label: String? = null,
    var isRequired: Boolean? = false
)
