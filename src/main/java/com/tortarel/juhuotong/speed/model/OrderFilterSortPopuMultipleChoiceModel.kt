/*
 * Holds one option of a multiple-choice filter with its selection flag, and can be copied with
 * clone.
 */
package com.tortarel.juhuotong.speed.model

import com.tortarel.jht.midappfeaturesmodule.constant.OrderFilterSortEnum

/**
 * 订单排序、过滤弹窗二级级条目实体模型(多选)
 */
data class OrderFilterSortPopuMultipleChoiceModel(
    var name: String,
    var isSelect: Boolean,
    var type: OrderFilterSortEnum
) : Cloneable {
    /**
     * Builds the copy through the constructor, so changing isSelect on the copy leaves the
     * original unchanged.
     */
    public override fun clone(): OrderFilterSortPopuMultipleChoiceModel {
        return OrderFilterSortPopuMultipleChoiceModel(name, isSelect, type)
    }
}
