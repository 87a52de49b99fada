/*
 * Binds a two-level list of GroupItem rows. Type 0 is a style header carrying an IIdItem (picture,
 * code, name, SKU count); type 1 is an SKU line carrying a SkuCheckModel (spec, unit cost,
 * quantity, line amount). Unit cost and line amount are both masked with "***" unless
 * UserConfigManager allows cost prices to be shown. Price precision comes from the configured SKU
 * price decimals, read once when the adapter is built.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.config.IIdItem
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.R

class PurchaseOrderAdapter :
    BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder>(null) {

    /**
     * The default of 2 is replaced in init, so convert uses the configured value; later config
     * changes do not reach this adapter instance.
     */
    private var floatLength = 2

    init {
        floatLength = UserConfigManager.getSkuPriceDot()
        // These type ids must match GroupItem.itemType: 0 for headers, 1 for SKU lines.
        addItemType(0, R.layout.item_po_detail_group2) //款式
        addItemType(1, R.layout.item_po_detail_child2) //sku商品
    }

    override fun convert(helper: BaseViewHolder, item: GroupItem) {
        if (item.itemType == 0) {
            // view_room is shown only for headers at absolute adapter position 2 or later;
            // positions 0 and 1 keep it hidden.
            helper.setVisible(R.id.view_room, helper.absoluteAdapterPosition > 1)
            // Safe cast: if the data is not an IIdItem, every header field binds null.
            val model = item.data as? IIdItem
            helper.setText(R.id.tv_i_id, model?.iId)
            helper.setText(R.id.tv_name, model?.name)
            helper.getView<TextView>(R.id.number_tv).setMoreStyle(
                TextMoreStyle.builder("数量").setTextSize(13.dp2px()).build(),
                TextMoreStyle.builder(StringUtil.filterEndZero(model?.iSkuCount))
                    .setTextSize(14.dp2px()).build()
            )
            // The adapter must be hosted in a BaseActivity; any other context throws
            // ClassCastException at this cast.
            val activity = mContext as BaseActivity
            activity.gotoShowRoundImgActUrl(
                model?.pic,
                helper.getView<ImageView>(R.id.iv_goods),
                2
            )
        } else {
            // Unsafe cast: every non-header row must carry a SkuCheckModel, or binding throws.
            val model = item.data as SkuCheckModel
            helper.setText(R.id.tv_spec, model.propertiesValue ?: "-")
            // Dividing by "1" at scale floatLength renders the cost price with the configured
            // number of decimals.
            helper.setText(
                R.id.tv_price,
                if (UserConfigManager.getIsShowCostPrice()) CurrencyUtil.div(model.costPrice, "1", floatLength) else "***"
            )
            helper.setText(R.id.tv_qty, StringUtil.filterEndZero(model.qty))
            // The line amount is cost price times quantity, kept at two decimals whatever
            // floatLength is. For example, price 12.5 × qty 3 = 37.5, which is then scaled to 2
            // places.
            helper.setText(
                R.id.tv_amount,
                if (UserConfigManager.getIsShowCostPrice())
                    CurrencyUtil.div(CurrencyUtil.multiplyBigDecimal(model.costPrice, model.qty), "1", 2) else "***"
            )
            // Stripes SKU lines by item.position, which is the GroupItem's own position and not
            // the adapter position: even positions get the first color, odd positions the second.
            helper.setBackgroundColor(
                R.id.layout_child, Color.parseColor(
                    if (item.position % 2 == 0) "#ffffff"
                    else "#f9f9f9"
                )
            )
        }
    }
}
