/*
 * Binds a horizontally scrolling in/out report with two row types: goods rows (type 0) and SKU
 * rows (type 1), whose layouts are registered in init. Both types pass through initQty, which
 * forces every quantity column to the same width mItemShowW so columns line up across rows. Goods
 * rows must be GroupItem instances, because their position picks an alternating background.
 * isIoDateShow controls the two return columns for both row types.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel
import com.tortarel.juhuotong.speed.R

/**
 * mItemShowW is the width in pixels applied to each of the ten quantity TextViews.
 */
class InoutReportScrollAdapter(private var mItemShowW: Int)
    : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

    /**
     * Read at bind time, so a change shows only on rows bound afterwards.
     */
    var isIoDateShow: Boolean = true

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        // Entries whose data is not an InoutGoodsModel are left unbound.
        val model = (item?.data as? InoutGoodsModel?) ?: return
        helper ?: return
        // Item types other than 0 and 1 bind nothing.
        if (item.itemType == 0) {
            (mContext as BaseActivity).gotoShowImgActUrl(model.pic, helper.getView(R.id.iv_goods))
            helper.addOnClickListener(R.id.layout_item)

            // alternate row background
            helper.getView<View>(R.id.layout_item)
                    .setBackgroundColor(Color.parseColor(if ((item as GroupItem).position % 2 == 0) "#ffffff" else "#F2F3F6"))

            // Only goods rows show the style number; SKU rows show the spec instead.
            helper.setText(R.id.tv_i_id, "款号:${model.iId}")
            initQty(helper, model)
        } else if (item.itemType == 1) {
            helper.addOnClickListener(R.id.layout_sku)

            helper.setText(R.id.tv_spec, model.propertiesValue)
            initQty(helper, model)
        }
    }

    /**
     * Maps each itemType to its layout; rows of an unregistered type have no layout to inflate.
     */
    init {
        addItemType(0, R.layout.item_inout_report_goods_scroll)
        addItemType(1, R.layout.item_inout_report_sku_scroll)
    }

    private fun initQty(helper: BaseViewHolder, model: InoutGoodsModel) {
        // The width is set on every bind, so recycled views keep the column grid.
        helper.getView<TextView>(R.id.tv_drp_co_id_qty).apply { width = mItemShowW }.run {
            text = model.cusIdQty
        }
        helper.getView<TextView>(R.id.tv_stock_qty).apply { width = mItemShowW }.run {
            // Only stock quantity is formatted through CurrencyUtil; the other columns show the
            // model's strings as they are.
            text = CurrencyUtil.getScaleQty(model.stockQty)
        }
        helper.getView<TextView>(R.id.tv_lack_qty).apply { width = mItemShowW }.run {
            text = model.lackQty
        }
        helper.getView<TextView>(R.id.tv_out_qty).apply { width = mItemShowW }.run {
            text = model.outQty
        }
        helper.getView<TextView>(R.id.tv_purchase_qty).apply { width = mItemShowW }.run {
            text = model.purchaseQty
        }
        helper.getView<TextView>(R.id.tv_out_amount).apply { width = mItemShowW }.run {
            text = model.outAmount
        }
        helper.getView<TextView>(R.id.tv_in_amount).apply { width = mItemShowW }.run {
            text = model.inAmount
        }
        helper.getView<TextView>(R.id.tv_in_qty).apply { width = mItemShowW }.run {
            text = model.inQty
        }
        helper.getView<TextView>(R.id.tv_return_qty).apply { width = mItemShowW }.run {
            text = model.returnQty
        }
        helper.getView<TextView>(R.id.tv_return_amount).apply { width = mItemShowW }.run {
            text = model.returnAmount
        }
        // Applied after the text, so hidden return columns still hold current values when shown
        // again.
        helper.setVisible(R.id.tv_return_qty,isIoDateShow)
        helper.setVisible(R.id.tv_return_amount,isIoDateShow)

    }

}
