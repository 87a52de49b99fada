package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel

class RecommendCusItemModel {
    var cusId: String? = null
    var cusName: String? = null

    /**
     * 客户的交流记录次数
     */
    var contactLogCount: String? = null

    var wholePhone: String? = null

    var items: ArrayList<KeyValueModel>? = null

    var amountItems: ArrayList<KeyValueModel>? = null

    /**
     * 按 key 索引的 items,首次访问时构建;key 为 "Alias" 时同时更新 cusName
     */
    var itemMap: HashMap<String, KeyValueModel>? = null
        get() {
            // The map is built once, on the first get, so later edits to items are never reflected
            // in it.
            if (field == null) {
                field = HashMap()
                // If items is still null on the first access, the map stays empty.
                items?.forEach {
                    // Entries with an empty key or a null value are skipped, and a duplicate key
                    // keeps the last entry.
                    if (StringUtil.isNotEmpty(it.key) && it.value != null) {
                        field!![it.key!!] = it
                        if (it.key == "Alias") {
                            // Reading itemMap has a side effect: cusName is overwritten by the
                            // Alias value.
                            cusName = it.value
                        }
                    }
                }
            }
            return field
        }
        private set
}
