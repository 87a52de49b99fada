/*
 * Describes one order-share content setting entry: label, key, nullable on/off value, tip, plus
 * local type and map fields.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @Function: 订单分享 内容配置 -- 每个条目的信息
 */

@Parcelize
data class OrderShareContentSettingItemModel(val name: String? = "", val key: String? = "", var value: Boolean? = false, val tip: String? = "",
                                             @Transient var localType: Int = ITEM_TYPE_COMMON,
                                             @Transient var localHm: HashMap<String, String>? = HashMap()) : Parcelable {
    /**
     * localType holds one of these two constants.
     */
    companion object {
        const val ITEM_TYPE_COMMON = 0
        const val ITEM_TYPE_SUPPLIER_NAME = 1
    }
}
