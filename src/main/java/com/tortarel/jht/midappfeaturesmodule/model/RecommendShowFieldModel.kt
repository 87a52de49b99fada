/*
 * Groups recommended display fields into five nullable lists by category. Each list holds item
 * models that carry selection state, a display name, a key and a type.
 */
package com.tortarel.jht.midappfeaturesmodule.model

import java.util.ArrayList

/**
 * Desc: 推荐显示字段
 */
class RecommendShowFieldModel {
    var qtyFields: ArrayList<RecommendShowItemModel>?= null
    var stockFields: ArrayList<RecommendShowItemModel>?= null
    var priceFields: ArrayList<RecommendShowItemModel>?= null
    var customerFields: ArrayList<RecommendShowItemModel>?= null
    var tradeTimeFields: ArrayList<RecommendShowItemModel>?= null

    /**
     * A field item whose type defaults to an empty string, while name and key stay null until set.
     */
    class RecommendShowItemModel {
        //是否选中
        var isSelected: Boolean = false
        //是否必须选中
        var isMustSelected: Boolean = false
        //字段名
        var name: String? = null
        //字段key
        var key: String? = null
        //字段类型
        var type: String = ""
    }
}
