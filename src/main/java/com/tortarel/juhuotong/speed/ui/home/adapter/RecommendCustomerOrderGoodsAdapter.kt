/*
 * Binds one goods row in a customer's ordered or unordered goods list. It shows a rounded image
 * loaded through the hosting activity, the code, name and stock, and a sales line whose labels are
 * recoloured. The type string decides whether the spec and sales lines appear. It is read on every
 * bind, so a change affects only rows bound afterwards.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.graphics.Color
import android.widget.TextView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerOrderGoodsModel
import com.tortarel.juhuotong.speed.R

class RecommendCustomerOrderGoodsAdapter :
    BaseQuickAdapter<CustomerOrderGoodsModel.SkuItem, BaseViewHolder>(R.layout.item_recommend_order_goods) {

    /**
     * Compared by exact string in convert. The spec shows only for "下单商品-按sku", and the sales line
     * hides only for "未下单商品-按款".
     */
    var type: String = "下单商品-按款"//下单商品-按款 未下单商品-按款 下单商品-按sku
    override fun convert(
        helper: BaseViewHolder,
        item: CustomerOrderGoodsModel.SkuItem
    ) {
        (mContext as BaseActivity).gotoShowRoundImgActUrl(
            item.pic,
            helper.getView(R.id.iv_goods),
            2
        )
        helper.setText(R.id.tv_i_id, item.iId)
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_stock, "库存：" + StringUtil.filterEndZero(item.stockQty))

        helper.getView<TextView>(R.id.tv_msg).apply {
            text =
                "销量" + item.saleQty + "  退货量" + item.returnQty + "  退货率" + StringUtil.filterEndZero(
                    item.returnRate
                ) + "%"

            StringUtil.setSignedTxtSpan(this, 0,
                Color.parseColor("#626D7C"), 0, "销量", "退货量", "退货率")
        }

        val propertiesValue = item.propertiesValue
        // A null spec still gets "-" as text, though the view shows only in the sku type.
        helper.setText(R.id.tv_spec, propertiesValue ?: "-")
        helper.setVisible(R.id.tv_spec, type == "下单商品-按sku")
        helper.setVisible(R.id.tv_msg, type != "未下单商品-按款")
        helper.addOnClickListener(R.id.btn_order)
    }
}
