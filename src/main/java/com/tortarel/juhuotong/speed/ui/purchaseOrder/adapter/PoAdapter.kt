/*
 * Binds one purchase-order or processing-order summary row into item_po_data. The isPurchaseOrder
 * flag picks the label wording and decides whether the waiting-quantity fields show. The
 * cost-visibility setting from UserConfigManager decides whether the amount is shown or masked.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter

import android.graphics.Color
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoResponseModel
import com.tortarel.juhuotong.speed.R

class PoAdapter : BaseQuickAdapter<PoResponseModel, BaseViewHolder>(R.layout.item_po_data) {
    /**
     * convert reads this at bind time, so it should be set before rows are bound; rows already on
     * screen change only when they are rebound.
     */
    var isPurchaseOrder = true //采购单、加工单，默认采购单

    override fun convert(helper: BaseViewHolder, item: PoResponseModel?) {
        // With a null item, string concatenation appends the text "null" after the label.
        helper.setText(
            R.id.tv_po_id,
            (if (isPurchaseOrder) "采购单号 " else "加工单号 ") + item?.poId
        )
        helper.setText(R.id.tv_qty_tip, if (isPurchaseOrder) "采购数量：" else "加工数量：")
        helper.setText(R.id.tv_tip_amount, if (isPurchaseOrder) "采购金额：" else "加工金额：")
        helper.setText(R.id.tv_date, item?.poDate)
        helper.setText(R.id.tv_supplier_name, item?.supplierName)
        helper.setText(R.id.tv_qty, item?.purchaseQty)
        helper.setText(R.id.tv_in_qty, StringUtil.filterEndZero(item?.inQty))
        helper.setText(R.id.tv_wait_qty, StringUtil.filterEndZero(item?.waitQty))
        // A waiting quantity whose text contains a minus sign gets the first color; any other
        // value, including null, gets the second color.
        helper.setTextColor(
            R.id.tv_wait_qty,
            Color.parseColor(if (item?.waitQty?.contains("-") == true) "#FF5E42" else "#262A2E")
        )
        // The waiting quantity and its title show only for purchase orders.
        helper.setVisible(R.id.tv_wait_qty, isPurchaseOrder)
        helper.setVisible(R.id.tv_wait_qty_title, isPurchaseOrder)
        // When cost prices may not be shown, the amount is masked as "***"; otherwise a null
        // amount shows as an empty string.
        val amount = if (UserConfigManager.getIsShowCostPrice()) item?.amount ?: "" else "***"
        helper.setText(R.id.tv_i_ids, item?.iIds)
        helper.setText(R.id.tv_amount, amount)
        // toString on a null remark gives "null", so the next line hides layout_remark whenever
        // StringUtil.isEmpty reports the remark empty.
        helper.setText(R.id.tv_remark, item?.remark.toString())
        helper.setVisible(R.id.layout_remark, !StringUtil.isEmpty(item?.remark))
    }
}
