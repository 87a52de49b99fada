/*
 * Binds BookOrderModel rows into order cards showing a checkbox, status badge, dates, customer,
 * quantities, amounts and remark. showCheck is read on every bind, so a caller that changes it
 * must refresh the adapter for rows already on screen to follow. Clicks on several child views are
 * registered so the owning screen can react through the adapter's child click callback.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter

import android.view.View
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderModel
import com.tortarel.juhuotong.speed.R

class BookOrderAdapter() :
        BaseQuickAdapter<BookOrderModel, BaseViewHolder>(R.layout.item_book_order) {

    var showCheck: Boolean = false

    override fun convert(helper: BaseViewHolder, item: BookOrderModel) {
        helper.setVisible(R.id.check_item, showCheck)
        helper.setChecked(R.id.check_item, item.isSelected)
        ViewUtil.setRightBtnImg(helper.getView<TextView>(R.id.tv_remark), 0, 0, 15, 15)
        helper.addOnClickListener(R.id.btn_edit_remark)
        // Each badge shows only when statusText exactly equals its label, so an unknown or null
        // status shows no badge.
        helper.setVisible(R.id.tv_un_sent, "未发货" == item.statusText)
        helper.setVisible(R.id.tv_part_sent, "部分发货" == item.statusText)
        helper.setVisible(R.id.tv_sented, "全部发货" == item.statusText)
        helper.setVisible(R.id.tv_over, "已结束" == item.statusText)
        helper.setVisible(R.id.tv_cancel, "已作废" == item.statusText)
        // The edit-remark button shows only when a remark exists.
        helper.setVisible(R.id.btn_edit_remark, StringUtil.isNotEmpty(item.remark))
        helper.setText(R.id.tv_o_id, "${item.oId}(${item.ownerName})")
        helper.setText(R.id.tv_modify_date, item.modified)
        val orderDate = item.orderDate ?: ""
        // Keeps only the text before the first space, so "A B" shows as "A"; a value with no space
        // is shown whole, and null shows empty.
        helper.setText(R.id.tv_order_date,
                "订货日期：" + (if (orderDate.contains(" ")) orderDate.split(" ")[0] else orderDate))
        helper.setText(R.id.tv_cus_name, item.cusName)
        helper.setText(R.id.tv_total_qty, item.totalQty)
        helper.setText(R.id.tv_order_qty, item.totalOrderQty)
        // Outstanding quantity is total minus ordered, so 10 and 4 give 6.
        helper.setText(R.id.tv_sub_qty, (StringUtil.toInt(item.totalQty) - StringUtil.toInt(item.totalOrderQty)).toString())
        helper.setText(R.id.tv_amount, item.payAmount)
        helper.setText(R.id.tv_paid_amount, item.paidAmount)
        helper.setText(R.id.tv_remark, "备注：" + (item.remark ?: ""))
        // Moves the remark last among its parent's children so it draws above overlapping
        // siblings.
        helper.getView<View>(R.id.tv_remark).bringToFront()
        helper.addOnClickListener(R.id.layout_content, R.id.btn_edit_remark, R.id.btn_detail, R.id.view_room)
        // Orders with the same status text that shows the tv_cancel badge are dimmed to 60%
        // opacity.
        helper.setAlpha(R.id.layout_content, if ("已作废" == item.statusText) 0.6f else 1f)
    }
}
