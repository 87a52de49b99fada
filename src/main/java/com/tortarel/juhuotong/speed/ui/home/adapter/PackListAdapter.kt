/*
 * Shows one row per packed box, with the box code from autoId, date, customer, order id, item id
 * and color.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.order.PackModel
import com.tortarel.juhuotong.speed.R

class PackListAdapter : BaseQuickAdapter<PackModel, BaseViewHolder>(R.layout.item_pack_list) {

    override fun convert(helper: BaseViewHolder, item: PackModel) {
        helper.setText(R.id.tv_pack, "箱码 ${item.autoId}")
        helper.setText(R.id.tv_date, item.ioDate)
        helper.setText(R.id.tv_customer, item.cusName)
        // The quantity label counts each record as one box, e.g. perPackTotal 12 renders
        // "12双(1箱)".
        helper.setText(R.id.tv_qty, "${item.perPackTotal}双(1箱)")
        helper.setText(R.id.tv_o_id,  item.oId)
        helper.setText(R.id.tv_i_id,  item.iId)
        helper.setText(R.id.tv_color,  item.color)
    }
}
