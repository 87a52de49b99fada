package com.tortarel.juhuotong.speed.model

import com.tortarel.jht.midappfeaturesmodule.constant.OrderFilterSortEnum

/**
 * 订单排序、过滤弹窗主条目实体模型
 * type:枚举类型
 * bean:附带数据
 */
data class OrderFilterSortPopuModel @JvmOverloads constructor(
    val type: OrderFilterSortEnum,
    var bean: Any?,
    var localIsLock: Boolean = false,
    var localLockDetail: String = ""
)
