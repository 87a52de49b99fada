package com.tortarel.jht.midappfeaturesmodule.constant

/** The goods types and the category entry that the goods filters list first. */
object CatalyticConstant {
    const val ITEM_TYPE_ALL = "全部"
    const val ITEM_TYPE_NORMAL = "普通商品"
    const val ITEM_TYPE_COMBINE = "组合装商品"
    const val CATEGORY_ALL_CATEGORY = "全部分类"
}
