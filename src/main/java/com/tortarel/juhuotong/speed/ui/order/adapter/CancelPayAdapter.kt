/*
 * Lists payment records with method, date, a check mark taken from isDel, and a signed, colored
 * amount.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel
import com.tortarel.juhuotong.speed.R

class CancelPayAdapter() : BaseQuickAdapter<OrderPayTypeModel, BaseViewHolder>(R.layout.item_pay_cancel) {

    override fun convert(helper: BaseViewHolder, item: OrderPayTypeModel) {
        helper.setText(R.id.tv_payment, item.payment)
        helper.setText(R.id.tv_date, item.payDate)
        helper.getView<View>(R.id.iv_check).isSelected = item.isDel
        val tvAmount = helper.getView<TextView>(R.id.tv_amount)
        val amount = item.amount
        // A minus sign anywhere in the text marks a negative amount, shown as is in the first
        // color; otherwise a plus is prefixed, so "5" shows "+5" while "-5" stays "-5".
        if (amount.contains("-")) {
            tvAmount.text = item.amount
            tvAmount.setTextColor(Color.parseColor("#FF3600"))
        } else {
            tvAmount.text = "+" + item.amount
            tvAmount.setTextColor(Color.parseColor("#262A2E"))
        }
    }
}
