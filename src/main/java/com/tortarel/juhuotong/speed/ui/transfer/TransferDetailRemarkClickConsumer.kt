/*
 * Handles a tap on a label row. It calls the activity's showDFRemark for that row only when the
 * adapter marked the row editable and its label equals the remark literal. The two-argument call
 * relies on a default for showDFRemark's third parameter, which TransferDetailRemarkCallback
 * passes explicitly as false.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.juhuotong.speed.model.transfer.TransferDetailChangeModel

import io.reactivex.rxjava3.functions.Consumer

class TransferDetailRemarkClickConsumer(
    private val isCanEdit: Boolean,
    private val first: String,
    private val activity: TransferDetailActivity,
    private val model: TransferDetailChangeModel,
    private val holder: BaseViewHolder
) : Consumer<Unit> {
    override fun accept(it: Unit) {
        if (isCanEdit) {
            if (first == "备注") {
                activity.showDFRemark(model, holder)
            }
        }
    }
}
