/*
 * Opens the purchase order detail screen for one settle-list item, passing its ioId, inOutEnum and
 * a forBidBtns flag of true. Rows built with isBeginArStatus true do nothing.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.content.Intent

import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListItemModel
import com.tortarel.juhuotong.speed.ui.purchaseOrder.StockOrderDetialActivity

import io.reactivex.rxjava3.functions.Consumer

class OpenDetailConsumer(private val isBeginArStatus: Boolean, private val fragment: SupplierClearAccountListFragment, private val model: SupplierSettleListItemModel) : Consumer<Unit> {
    override fun accept(it: Unit) {
        if (isBeginArStatus) {
            return
        }
        val intent = Intent(fragment.context, StockOrderDetialActivity::class.java)
        intent.putExtra("io_id", model.ioId)
        intent.putExtra("inOutType", model.inOutEnum)
        intent.putExtra("forBidBtns", true)
        // Request code 10 marks this launch when its result comes back to the fragment.
        fragment.startActivityForResult(intent, 10)
    }
}
