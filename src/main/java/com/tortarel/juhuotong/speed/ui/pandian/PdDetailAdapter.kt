/*
 * Renders a grouped count-order detail list: type 0 rows are goods headers and type 1 rows are
 * their SKU lines, both carried in GroupItem.data. The view type picks both the layout and the
 * cast of data, so a GroupItem whose type and payload disagree fails with a cast exception.
 * Whether remarks show is one flag for the whole adapter, and setShowRemark changes it and rebinds
 * every row.
 */
package com.tortarel.juhuotong.speed.ui.pandian

import android.graphics.Color
import android.widget.ImageView
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.PdGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PdSkuModel
import com.tortarel.juhuotong.speed.R

class PdDetailAdapter : BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder>(null) {

    /**
     * These type keys must match the itemType values that convert switches on: 0 for the goods
     * header layout and 1 for the SKU child layout.
     */
    init {
        addItemType(0, R.layout.item_pd_order_detail_group)
        addItemType(1, R.layout.item_pd_order_detail_child)
    }

    private var showRemark = false  //  是否显示备注内容

    /**
     * Every row is redrawn because each SKU row already bound has applied the old flag.
     */
    fun setShowRemark(showRemark: Boolean) {
        this.showRemark = showRemark
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: GroupItem) {
        when (item.itemType) {
            0 -> {
                // This cast needs the adapter's context to be a BaseActivity, since the goods
                // image is loaded through it.
                val goodsInfo = item.data as PdGoodsModel
                helper.setText(R.id.tv_i_id, goodsInfo.iId)
                helper.setText(R.id.tv_name, goodsInfo.name)
                (mContext as BaseActivity).gotoShowRoundImgActUrl(
                    goodsInfo.pic, helper.getView<ImageView>(R.id.iv_goods), 2
                )
                // The spacer is hidden only for the first data row, whose position is found by
                // subtracting the header views; for example, position 1 with one header gives 0.
                helper.setVisible(
                    R.id.view_room,
                    !(helper.bindingAdapterPosition - getHeaderLayoutCount() == 0)
                )
            }
            else -> {
                val sku = item.data as PdSkuModel

                helper.setText(R.id.tv_spec, sku.propertiesValue)
                helper.setText(R.id.tv_stock_before, sku.beforStockQty)
                helper.setText(R.id.tv_stock_after, sku.afterStockQty)
                helper.setText(R.id.tv_sub_qty, sku.qty)
                helper.setText(R.id.tv_remark, sku.remark)
                // The remark shows only when the toggle is on and the remark is not empty; a null
                // remark counts as length 0.
                val remark = showRemark && sku.remark?.length?:0 > 0
                helper.setVisible(R.id.tv_remark, remark)

                // The counted difference is coloured grey for zero, blue for a gain and red for a
                // shortfall; for example, a qty of -2 is red.
                if(sku.qty.toInt() == 0)
                    helper.setTextColor(R.id.tv_sub_qty, Color.parseColor("#A7B4CC"))
                else if(sku.qty.toInt() > 0)
                    helper.setTextColor(R.id.tv_sub_qty, Color.parseColor("#507CF7"))
                else
                    helper.setTextColor(R.id.tv_sub_qty, Color.parseColor("#FF5F5F"))
            }
        }
    }
}
