/*
 * Customer cooperation status keyed by a string id, with parseEnum mapping ids to constants.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import kotlin.jvm.JvmStatic

//客户合作状态，未请求到数据前，可能为空。
enum class CustomerCooperationStatusEnum(val id: String, des: String) {
    NULL("", "未合作"),
    CONFIRMED("Confirmed", "已合作"),
    CANCELED("Canceled", "终止合作");

    companion object {
        @JvmStatic
        fun parseEnum(cooperationStatus: String?): CustomerCooperationStatusEnum {
            // Null, empty and any unrecognized value all map to NULL. Matching is exact and
            // case-sensitive, so "confirmed" gives NULL.
            if (cooperationStatus.isNullOrEmpty()) {
                return NULL
            } else {
                if (cooperationStatus == "Confirmed") {
                    return CONFIRMED
                } else if (cooperationStatus == "Canceled") {
                    return CANCELED
                }
            }
            return NULL
        }
    }

}
