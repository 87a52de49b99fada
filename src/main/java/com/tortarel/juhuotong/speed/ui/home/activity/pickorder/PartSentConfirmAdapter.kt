/*
 * Binds each SkuCheckModel row of the part-shipment confirmation list, showing item id, spec and
 * quantity, plus a second quantity. Which field that second quantity comes from depends on
 * pickTypeEnum, which the owning dialog sets after loading data.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.pickorder

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum

class PartSentConfirmAdapter :
    BaseQuickAdapter<SkuCheckModel, BaseViewHolder>(R.layout.item_part_sent_confirm) {

    var pickTypeEnum = YanhuoTypeEnum.NONE

    override fun convert(helper: BaseViewHolder, item: SkuCheckModel) {
        helper.setText(R.id.tv_i_id, item.iId)
        helper.setText(R.id.tv_spec, item.propertiesValue)
        helper.setText(R.id.tv_qty, item.qty)
        // With NONE the row shows check_show_modify_qty; any other type shows allocated_qty, and
        // the "0" fallback binds only to that else branch.
        val tvQty =
            if (pickTypeEnum == YanhuoTypeEnum.NONE) item.check_show_modify_qty else item.allocated_qty
                ?: "0"
        helper.setText(R.id.tv_check_qty, tvQty)
    }
}
