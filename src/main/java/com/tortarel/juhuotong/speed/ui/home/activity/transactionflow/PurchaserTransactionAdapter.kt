/*
 * Binds a list of plain strings to rows of the given layout, writing each string into the row's
 * content_tv view, which that layout must contain.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.transactionflow

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.juhuotong.speed.R

/**
 * The transaction flow list: one row per entry text.
 */
class PurchaserTransactionAdapter(layoutResId: Int, data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.content_tv, item)
    }
}
