/*
 * Binds one CustomerClearAccountListItemModel into each row of the list. It reads its state from
 * the fragment: mFrom turns batch mode on, isOrderCleared chooses how the amount and checkbox
 * look, and mSelectList holds the selection. Each tap is handled by a consumer object subscribed
 * on the view, tied to the fragment's viewLifecycleOwner. Rows whose orderType equals "初始欠款" hide
 * the order number, status and time, and move the price onto the name line. The payload overload
 * refreshes only the checkbox, so a change in selection can redraw a row without binding it again
 * in full.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListItemModel
import com.tortarel.juhuotong.speed.R

class CustomerClearAccountListAdapter(
        private val fragment: CustomerClearAccountListFragment,
        list: ArrayList<CustomerClearAccountListItemModel>
) : BaseRecyclerViewAdapter<CustomerClearAccountListItemModel>(R.layout.appm_item_customer_clear_account_list, list) {
    /**
     * Implement this method and use the helper to adapt the view to the given item.
     *
     * @param helper A fully initialized helper.
     * @param item   The item that needs to be displayed.
     */
    override fun convert(helper: BaseViewHolder, item: CustomerClearAccountListItemModel, position: Int) {
        // Batch mode is on only when mFrom is exactly 1. Any other value hides the checkbox and
        // passes false to the select consumer.
        val isBatchOperation = fragment.mFrom == 1
        //全选
        val selectIv: ImageView = helper.getView(R.id.select_iv)
        // A new row tap subscription is made on every bind. The consumer receives the batch flag,
        // the fragment, the item and the holder.
        helper.itemView.preventMultipointNo(fragment.viewLifecycleOwner).subscribe(ConvertSelectConsumer(isBatchOperation, fragment, item, helper))
        // 全选状态
        if (isBatchOperation) {
            selectIv.setNewVisibility(View.VISIBLE)
            // A cleared order gets a fixed drawable. Any other order gets the selector drawable,
            // whose look follows the isSelected value set on the next line.
            selectIv.background = if (fragment.isOrderCleared(item)) selectIv.resources.getDrawable(R.drawable.ic_checkbox_gou_no_enable) else selectIv.resources.getDrawable(R.drawable.selector_checkbox_blue)
            // Selection is tested with contains on mSelectList, so it relies on the model's
            // equality.
            selectIv.isSelected = fragment.mSelectList.contains(item)
        } else {
            selectIv.setNewVisibility(View.GONE)
        }
        //初始欠款
        val isInitial = "初始欠款" == item.orderType
        //账户名称
        val nameStrTv: TextView = helper.getView(R.id.name_str_tv)
        // This tap is subscribed even when the name text is hidden. The consumer receives only
        // isInitial.
        nameStrTv.preventMultipoint(fragment.viewLifecycleOwner).subscribe(ConvertBeginArToastConsumer(isInitial))
        if (isInitial) {
            nameStrTv.setNewVisibility(View.VISIBLE)
            nameStrTv.text = "初始欠款"
        } else {
            nameStrTv.setNewVisibility(View.GONE)
        }
        //隐藏 / 显示 控件
        helper.getView<TextView>(R.id.order_number_str_tv).setNewVisibility(if (isInitial) View.GONE else View.VISIBLE)
        // 单据编号
        val orderNumberLl: LinearLayout = helper.getView(R.id.order_number_ll)
        // The consumer decides from isInitial whether to open the item's detail through the
        // fragment. For initial rows the whole order number row is GONE anyway.
        orderNumberLl.preventMultipoint(fragment.viewLifecycleOwner).subscribe(ConvertOpenDetailConsumer(isInitial, fragment, item))
        orderNumberLl.setNewVisibility(if (isInitial) View.GONE else View.VISIBLE)
        val orderNumberTv: TextView = helper.getView(R.id.order_number_tv)
        orderNumberTv.text = item.oId
        //订单状态
        val statusTv: TextView = helper.getView(R.id.status_tv)
        if (isInitial) {
            statusTv.setNewVisibility(View.GONE)
        } else {
            statusTv.setNewVisibility(View.VISIBLE)
            statusTv.text = item.status
            // isSelected is true for every status except "已发货", so a state-based style marks only
            // that one value differently.
            statusTv.isSelected = "已发货" != item.status
        }
        //单据时间
        val timeTv: TextView = helper.getView(R.id.time_tv)
        if (isInitial) {
            timeTv.setNewVisibility(View.GONE)
        } else {
            timeTv.setNewVisibility(View.VISIBLE)
            // When creatorName is present it is appended in full-width parentheses. A null or
            // empty creatorName appends nothing.
            timeTv.text = item.orderDate + if (item.creatorName.isNullOrEmpty()) "" else "（${item.creatorName}）"
        }
        //待收/待付金额
        val priceTv: TextView = helper.getView(R.id.price_tv)
        // The cast requires price_tv to sit directly in a ConstraintLayout. Both branches set both
        // vertical anchors, so a recycled row never keeps the other layout's constraints.
        val linearParams = priceTv.layoutParams as ConstraintLayout.LayoutParams
        if (isInitial) {
            linearParams.topToTop = R.id.name_str_tv
            linearParams.bottomToBottom = R.id.name_str_tv
        } else {
            linearParams.topToTop = R.id.order_number_str_tv
            linearParams.bottomToBottom = R.id.time_tv
        }
        // The cleared check is the same one that chose the checkbox drawable. A cleared row shows
        // the literal text with isSelected false instead of the formatted waitAmount.
        if (fragment.isOrderCleared(item)) {
            priceTv.text = "已结清"
            priceTv.isSelected = false
        } else {
            priceTv.isSelected = true
            priceTv.text = item.waitAmount.formatNumberPrice()
        }
        //单据备注
        val remarkTv: TextView = helper.getView(R.id.remark_tv)
        // isNullOrEmpty hides the remark only for null or "". A remark made only of spaces is
        // still shown with its prefix.
        if (item.remark.isNullOrEmpty()) {
            remarkTv.setNewVisibility(View.GONE)
        } else {
            remarkTv.setNewVisibility(View.VISIBLE)
            remarkTv.text = "备注：" + item.remark
        }
    }

    /**
     * Implement this method and use the helper to adapt the view to the given item.
     *
     * @param helper A fully initialized helper.
     * @param item   The item that needs to be displayed.
     */
    override fun convert(helper: BaseViewHolder, item: CustomerClearAccountListItemModel, payloads: List<Any>) {
        // This overload ignores the payload contents. It only resets the checkbox's selected state
        // from mSelectList and leaves visibility, drawables and texts as the last full bind set
        // them.
        val selectIv: ImageView = helper.getView(R.id.select_iv)
        selectIv.isSelected = fragment.mSelectList.contains(item)
    }
}
