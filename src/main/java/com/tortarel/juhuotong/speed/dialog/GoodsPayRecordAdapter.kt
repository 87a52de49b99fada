/*
 * Binds purchase and payment record rows to a list item layout. Each row shows the order id,
 * properties, price, discount and quantity. A date label appears only on rows whose local type is
 * 1. The price is masked according to the user's permission settings, and the discount is masked
 * along with it.
 */
package com.tortarel.juhuotong.speed.dialog

import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.report.GoodPayRecordCModel
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.formatNumberPrice4Set
import com.tortarel.juhuotong.speed.R

class GoodsPayRecordAdapter : BaseQuickAdapter<GoodPayRecordCModel, BaseViewHolder>(R.layout.appm_item_df_info) {
    override fun convert(helper: BaseViewHolder, item: GoodPayRecordCModel) {
        val localRvItemType = item.localRvItemType
        // The date text is always set, but the label is only visible on rows marked with local
        // type 1.
        helper.setVisible(R.id.date_tv, localRvItemType == 1);
        helper.setText(R.id.date_tv, item.orderDate)
        (helper.getView(R.id.name_tv) as TextView).text = item.oId
        (helper.getView(R.id.property_tv) as TextView).text = item.propertiesValue

        val price: String
        // Which permission applies depends on OrderType.isUserCostPrice: the cost-price flag in
        // that mode, otherwise the sale-price flag; when hidden, the price becomes "***".
        if (OrderType.isUserCostPrice()) {
            price = if (UserConfigManager.getIsShowCostPrice()) item.price.formatNumberPrice4Set() else "***"
        } else {
            // The price string also drives the discount label: a masked price masks the discount,
            // an empty discount shows "--", and the text is wrapped as "(…折)".
            price = if (UserConfigManager.getIsShowSalePrice()) item.price.formatNumberPrice4Set() else "***"
        }
        (helper.getView(R.id.price_tv) as TextView).text = price
        (helper.getView(R.id.discount_tv) as TextView).text = "(" + (if (price == "***") "***" else if (item.discount.isNullOrEmpty()) "--" else item.discount.formatNumber()) + "折)"
        // Quantities are compared numerically against "0"; any nonzero value, including a negative
        // one, counts as present.
        val isExistSaleQty = NumberUtils.compareTo(item.saleQty, "0") != 0
        val isExistReturnQty = NumberUtils.compareTo(item.returnQty, "0") != 0
        val count: String
        // When both quantities are present they are joined as sale/return, for example 5/2; when
        // only one is present it is shown alone; when neither is present the text is "0".
        count = if (isExistSaleQty && isExistReturnQty) {
            item.saleQty.formatNumber() + "/" + item.returnQty.formatNumber()
        } else if (isExistSaleQty) {
            item.saleQty.formatNumber()
        } else if (isExistReturnQty) {
            item.returnQty.formatNumber()
        } else {
            "0"
        }
        (helper.getView(R.id.count_tv) as TextView).text = count
    }

}
