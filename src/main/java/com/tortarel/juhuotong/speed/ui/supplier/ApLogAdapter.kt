/*
 * Binds each ApLogModel row into item_ap_log, copying its created time, creator name, name and
 * remark into four text views.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.ApLogModel
import com.tortarel.juhuotong.speed.R

class ApLogAdapter : BaseQuickAdapter<ApLogModel, BaseViewHolder>(R.layout.item_ap_log) {

    /**
     * Runs once for each row being bound; note that name fills tv_content, and any null value is
     * passed straight to setText.
     */
    override fun convert(helper: BaseViewHolder, item: ApLogModel) {
        helper.setText(R.id.tv_date, item.created)
        helper.setText(R.id.tv_creator_name, item.creatorName)
        helper.setText(R.id.tv_content, item.name)
        helper.setText(R.id.tv_remark, item.remark)
    }
}
