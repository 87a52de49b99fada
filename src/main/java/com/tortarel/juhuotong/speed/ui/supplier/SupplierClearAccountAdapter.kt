/*
 * Binds supplier settle rows for the list fragment and reads the fragment's mFrom, mSelectList and
 * isOrderCleared on every bind. Rows whose type is the literal 初始欠款 are treated as initial debt:
 * they hide the order number, status and time views and re-anchor the price. The full convert
 * rebinds everything and subscribes fresh click consumers. The payload overload only refreshes the
 * checkbox state.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.os.Bundle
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
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListItemModel
import com.tortarel.juhuotong.speed.R

/**
 * Row adapter for supplier settle items; when the fragment's mFrom is 1 rows toggle selection,
 * otherwise row taps do nothing.
 */
class SupplierClearAccountAdapter(
    private val fragment: SupplierClearAccountListFragment,
    list: ArrayList<SupplierSettleListItemModel>
) :
    BaseRecyclerViewAdapter<SupplierSettleListItemModel>(
        R.layout.appm_item_new_supplier_clear_account_list, list
    ) {

    /**
     * Every view's visibility is set in both branches, because holders are recycled and would
     * otherwise keep the previous row's state.
     */
    override fun convert(holder: BaseViewHolder, itembean: SupplierSettleListItemModel, position: Int) {
        val isSelectGone: Boolean = fragment.mFrom == 1
        // A new consumer is subscribed on each bind, capturing this item and holder, and is bound
        // to the fragment's view lifecycle rather than the adapter.
        holder.itemView.preventMultipointNo(fragment.viewLifecycleOwner)
            .subscribe(SelectClickConsumer(isSelectGone, fragment, itembean, holder))
        val selectImage = holder.getView<ImageView>(R.id.select_iv)
        // isSelectGone is true when mFrom is 1, and only then is the checkbox shown.
        if (isSelectGone) {
            selectImage.setNewVisibility(View.VISIBLE)
            // Cleared orders get the non-enabled check drawable and others the blue selector;
            // isSelected then picks the selector state from membership in mSelectList.
            selectImage.background = if(fragment.isOrderCleared(itembean)){
                selectImage.resources.getDrawable(R.drawable.ic_checkbox_gou_no_enable)
            }else{
                selectImage.resources.getDrawable(R.drawable.selector_checkbox_blue)
            }
            selectImage.isSelected = fragment.mSelectList.contains(itembean)
        } else {
            selectImage.setNewVisibility(View.GONE)
        }
        // An exact string match on type chooses the layout; any other value, including null, is
        // bound as a normal order row.
        val isInitialDebt = itembean.type == "初始欠款"
        holder.getView<TextView>(R.id.name_str_tv).apply {
            preventMultipoint(fragment.viewLifecycleOwner)
                .subscribe(BeginArToastConsumer(isInitialDebt))
            if (isInitialDebt) {
                setNewVisibility(View.VISIBLE)
                text = "初始欠款"
            } else {
                setNewVisibility(View.GONE)
            }
        }
        holder.getView<View>(R.id.order_number_str_tv)
            .setNewVisibility(if (isInitialDebt) View.GONE else View.VISIBLE)
        // Tapping the order number opens the stock order detail for that ioId; initial-debt rows hide
        // this view and the handler also ignores them.
        holder.getView<LinearLayout>(R.id.order_number_ll).apply {
            preventMultipoint(fragment.viewLifecycleOwner)
                .subscribe(OpenDetailConsumer(isInitialDebt, fragment, itembean))
            setNewVisibility(if (isInitialDebt) View.GONE else View.VISIBLE)
        }
        holder.getView<TextView>(R.id.order_number_tv).text = itembean.ioId

        holder.getView<TextView>(R.id.status_tv).apply {
            if (isInitialDebt) {
                setNewVisibility(View.GONE)
            } else {
                setNewVisibility(View.VISIBLE)
                text = itembean.status
                // The selected state is true only for the exact status 已入库, so the view's selector
                // styles that one status differently.
                isSelected = "已入库" == itembean.status
            }
        }

        holder.getView<TextView>(R.id.time_tv).apply {
            if (isInitialDebt) {
                setNewVisibility(View.GONE)
            } else {
                setNewVisibility(View.VISIBLE)
                // For ioDate X and creatorName Y the text is X（Y）, using full-width parentheses; a
                // null or empty creatorName yields X alone.
                text =
                    itembean.ioDate + (if (itembean.creatorName.isNullOrEmpty()) "" else "（" + itembean.creatorName + "）")
            }
        }
        val priceTxt = holder.getView<TextView>(R.id.price_tv)
        // Assumes price_tv's parent is a ConstraintLayout. Both branches set both anchors, so a
        // recycled holder never keeps the other row kind's constraints.
        val priceLp = priceTxt.layoutParams as ConstraintLayout.LayoutParams
        if (isInitialDebt) {
            priceLp.topToTop = R.id.name_str_tv
            priceLp.bottomToBottom = R.id.name_str_tv
        } else {
            priceLp.topToTop = R.id.order_number_str_tv
            priceLp.bottomToBottom = R.id.time_tv
        }
        // Cleared rows show 已结清 with selection off; all other rows show the formatted waitAmount
        // with selection on.
        if (fragment.isOrderCleared(itembean)) {
            priceTxt.text = "已结清"
            priceTxt.isSelected = false
        } else {
            priceTxt.isSelected = true
            priceTxt.text = (itembean.waitAmount.formatNumberPrice())
        }
        holder.getView<TextView>(R.id.remark_tv).apply {
            // The 备注： prefix is added only when a remark exists; otherwise the view is hidden.
            if (itembean.remark.isNullOrEmpty()) {
                setNewVisibility(View.GONE)
            } else {
                setNewVisibility(View.VISIBLE)
                text = "备注：" + itembean.remark
            }
        }
    }

    /**
     * Partial-update bind: it only syncs the checkbox's selected state with mSelectList and leaves
     * the other views as they are.
     */
    override fun convert(
        holder: BaseViewHolder,
        item: SupplierSettleListItemModel,
        payloads: MutableList<Any>,
    ) {
        holder.getView<ImageView>(R.id.select_iv).isSelected = fragment.mSelectList.contains(item)
    }
}
