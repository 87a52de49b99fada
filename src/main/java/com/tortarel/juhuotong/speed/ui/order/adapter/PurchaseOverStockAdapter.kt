/*
 * Lists purchase order lines with item code, spec and several quantities, each passed through
 * StringUtil.filterEndZero before display, on alternating row backgrounds.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter

import android.graphics.Color
import android.view.View
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseOrderMsgModel
import com.tortarel.juhuotong.speed.R

class PurchaseOverStockAdapter() : BaseQuickAdapter<PurchaseOrderMsgModel, BaseViewHolder>(R.layout.item_purchase_over_stock) {
    override fun convert(helper: BaseViewHolder, item: PurchaseOrderMsgModel) {
        helper.setText(R.id.tv_i_id, item.iId)
        helper.setText(R.id.tv_spec, item.propertyValue)
        helper.setText(R.id.tv_qty_purchase, StringUtil.filterEndZero(item.purchaseQty))
        // Combines two values into one "maxInQty/inoutQty" cell, so 10 and 3 read "10/3" when
        // filterEndZero leaves them unchanged.
        helper.setText(R.id.tv_qty_enable, StringUtil.filterEndZero(item.maxInQty) + "/" + StringUtil.filterEndZero(item.inoutQty))
        helper.setText(R.id.tv_order_qty, StringUtil.filterEndZero(item.canInQty))
        // Even adapter positions take the first background and odd ones the second, the same
        // striping as OverStockAdapter.
        helper.getView<View>(R.id.layout_item).setBackgroundColor(if (helper.adapterPosition % 2 == 0) Color.parseColor("#FFF9F9F9") else Color.parseColor("#FFffff"))
    }
}
