/*
 * Renders GroupItem rows of five view types for a cross grid of spec, size, color and sku cells.
 * Every type except the group row shares one cell layout, and only its ed_qty_cross text is set.
 * UpdateOrderActivity sizes the cells by comparing item types against the companion constants.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter

import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.R

class UpdateOrderAdapter :
        BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder>(null) {

    init {
        addItemType(TYPE_GROUP, R.layout.item_billingpage_group)
        addItemType(TYPE_SPEC, R.layout.item_sku_cross_billing_page)
        addItemType(TYPE_SIZE, R.layout.item_sku_cross_billing_page)
        addItemType(TYPE_COLOR, R.layout.item_sku_cross_billing_page)

        addItemType(TYPE_SKU, R.layout.item_sku_cross_billing_page)
    }

    override fun convert(helper: BaseViewHolder, item: GroupItem) {
        when (item.itemType) {
            TYPE_GROUP -> {

            }
            TYPE_SPEC -> {
                // Spec, size and color cells require item.data to be a String, since the cast
                // throws otherwise.
                helper.setText(R.id.ed_qty_cross, item.data as String)
            }

            TYPE_SIZE -> {
                helper.setText(R.id.ed_qty_cross, item.data as String)
            }

            TYPE_COLOR -> {
                helper.setText(R.id.ed_qty_cross, item.data as String)
            }
            TYPE_SKU -> {
                // A null sku model shows an empty cell rather than a quantity.
                val data = item.data as SkuCheckModel?
                helper.setText(R.id.ed_qty_cross, if (data == null) "" else data.qty)
            }
        }
    }

    /**
     * Type ids must stay distinct, since both addItemType here and the activity's span lookup
     * branch on them.
     */
    companion object {
        var TYPE_GROUP = 0
        var TYPE_SPEC = 1
        var TYPE_SIZE = 2
        var TYPE_COLOR = 3
        var TYPE_SKU = 4
    }
}
