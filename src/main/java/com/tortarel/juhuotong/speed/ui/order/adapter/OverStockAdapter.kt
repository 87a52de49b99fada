/*
 * Lists per-sku stock rows with item code, spec, usable order stock and sold quantity on
 * alternating row backgrounds.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter

import android.graphics.Color
import android.view.View
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SkuOverStockModel
import com.tortarel.juhuotong.speed.R

class OverStockAdapter() : BaseQuickAdapter<SkuOverStockModel, BaseViewHolder>(R.layout.item_over_stock) {
    override fun convert(helper: BaseViewHolder, item: SkuOverStockModel) {
        helper.setText(R.id.tv_i_id, item.iId)
        helper.setText(R.id.tv_spec, item.propertiesValue)
        helper.setText(R.id.tv_qty_usable, item.enableOrderStock)
        helper.setText(R.id.tv_order_qty, item.saledQty)
        // Striping follows adapter position parity: positions 0, 2 and 4 get the first color and
        // odd positions the second, so adjacent rows always differ.
        helper.getView<View>(R.id.layout_item).setBackgroundColor(if (helper.adapterPosition % 2 == 0) Color.parseColor("#FFF9F9F9") else Color.parseColor("#FFffff"))
    }
}
