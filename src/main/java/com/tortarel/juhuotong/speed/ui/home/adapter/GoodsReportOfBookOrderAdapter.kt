/*
 * Binds book-order report rows in one of two modes chosen by the showType string, which decides
 * the columns and areas shown. Child rows show the spec area and never the left goods area. The
 * arrow is rotated according to item.showItems, and taps on the left and customer areas are
 * reported through the adapter's child-click mechanism.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.BookReportItemModel
import com.tortarel.juhuotong.speed.R

class GoodsReportOfBookOrderAdapter :
    BaseQuickAdapter<BookReportItemModel, BaseViewHolder>(R.layout.appm_item_goods_report_of_book_order) {

    /**
     * Only the two literals compared in convert have any effect; any other value hides the left
     * area, the customer-count column and all three customer-mode views.
     */
    var showType: String = "商品分析"

    override fun convert(helper: BaseViewHolder, item: BookReportItemModel) {
        // The goods area shows only for parent rows in the first mode.
        helper.setVisible(R.id.layout_left, !item.isChild && showType == "商品分析")
        helper.setVisible(R.id.tv_qty_customer, showType == "商品分析")
        helper.setVisible(R.id.layout_cus, showType == "客户分析")
        helper.setVisible(R.id.tv_qty_order_price, showType == "客户分析")
        helper.setVisible(R.id.tv_qty_pre_sale_price, showType == "客户分析")

        // The spec area depends only on the child flag, not on the mode.
        helper.setVisible(R.id.layout_spec, item.isChild)


        helper.setText(R.id.tv_cus_name, item.cusName)
        helper.setText(R.id.tv_qty_customer, item.cusQty)
        helper.setText(R.id.tv_qty_book_order, item.totalQty)
        helper.setText(R.id.tv_qty_order_price, item.payAmount)
        helper.setText(R.id.tv_qty_pre_sale_price, item.paidAmount)
        helper.setText(R.id.tv_qty_sale_order, item.orderQty)
        helper.setText(R.id.tv_qty_un_sent, item.notSendQty)
        helper.setText(R.id.tv_qty_end, item.doneQty)

        helper.setText(R.id.tv_name, item.iId)
        helper.setText(R.id.tv_spec, item.propertiesValue)

        val iv_arrow = helper.getView<View>(R.id.iv_arrow)
        // Set in both branches so a recycled row never keeps the previous row's arrow angle: 90
        // when expanded, 0 otherwise.
        if (item.showItems)
            Animator.rotate(iv_arrow, 90f, 90f)
        else
            Animator.rotate(iv_arrow, 0f, 0f)

        // The context may be wrapped, so it is unwrapped to the BaseActivity; if none is found the
        // image is not loaded.
        scanForActivity(mContext)?.gotoShowRoundImgActUrl(item.pic, helper.getView(R.id.iv_goods), 2)

        helper.addOnClickListener(R.id.layout_left)
        helper.addOnClickListener(R.id.layout_cus)
    }

    // walks the ContextWrapper chain up to the hosting BaseActivity
    private fun scanForActivity(cont: Context): BaseActivity? {
        // Recurses through baseContext and returns the first BaseActivity. A context that is
        // neither an activity nor a wrapper ends the walk with null.
        if (cont == null) return null
        else if (cont is BaseActivity) {
            return cont
        } else if (cont is ContextWrapper) {
            return scanForActivity(cont.baseContext)
        }
        return null
    }
}
