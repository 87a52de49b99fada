/*
 * Shows balance recharge and cash-out records; the base adapter inflates midm_item_balance for
 * each row and calls convert to copy one WaterFlowItemModel's fields into it.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowItemModel
import com.tortarel.juhuotong.speed.R

/**
 * List of balance recharge and cash-out records.
 */
internal class RechargeAndCashAdapter :
    BaseQuickAdapter<WaterFlowItemModel, BaseViewHolder>(R.layout.midm_item_balance) {
    /**
     * This runs for every bound row, recycled ones included, and overwrites each of the four text
     * views.
     */
    override fun convert(helper: BaseViewHolder, item: WaterFlowItemModel) {
        val payDate: String = item.payDate
        helper.setText(R.id.tv_date, payDate)
        helper.setText(R.id.tv_order_type, item.payType)
        // The raw amount goes through formatNumberPrice before display.
        helper.setText(R.id.tv_amount, item.amount.formatNumberPrice())
        helper.setText(R.id.tv_payment, "支付方式：" + item.payment)
    }
}
