/*
 * Resolves a title to a share-setting entry by keyword, falling back to SALE_ORDER when the title
 * is null, empty or matches nothing.
 */
package com.tortarel.juhuotong.speed.ui.setting.enums

import kotlin.jvm.JvmStatic

/**
 * 分享条目
 */
enum class ShareSettingType(val title: String, val keyword: String) {
    SALE_ORDER("销售单分享/导出内容", "销售单"), HANG_ORDER("挂单分享内容", "挂单"),
    BOOK_ORDER("订货单分享内容", "订货单"),
    PRODUCT("商品分享内容", "商品"),
    USER_DEFAULT_SET("员工默认设置", "员工默认设置"),
    ;

    companion object {
        @JvmStatic
        fun fromTitle(title: String?): ShareSettingType {
            if (title.isNullOrEmpty()) return SALE_ORDER
            // Entries are checked in declaration order, so the first keyword found inside the
            // title wins.
            values().forEach { share ->
                if (title.contains(share.keyword)) return share
            }
            return SALE_ORDER
        }
    }
}
