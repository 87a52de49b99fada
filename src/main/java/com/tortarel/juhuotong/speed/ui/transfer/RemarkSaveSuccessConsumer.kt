/*
 * Applies a saved remark in place: it closes the progress indicator, writes the remark into the
 * row model and the activity's mModel, redraws only that row, then dismisses mDFRemark.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.juhuotong.speed.model.transfer.TransferDetailChangeModel

import io.reactivex.rxjava3.functions.Consumer

internal class RemarkSaveSuccessConsumer(
    private val activity: TransferDetailActivity,
    private val model: TransferDetailChangeModel,
    private val first: String,
    private val remarkStr: String,
    private val holder: BaseViewHolder
) : Consumer<Any> {
    override fun accept(it: Any) {
        activity.dismissProgress()
        // The row keeps its label in first and swaps only the value part of its pair for the new
        // remark.
        model.data = Pair(first, remarkStr)
        activity.mModel?.remark = remarkStr
        // bindingAdapterPosition is read when the save completes, so the row refreshed is the one
        // the holder is bound to at that moment.
        activity.mRv.adapter?.notifyItemChanged(holder.bindingAdapterPosition)
        activity.mDFRemark?.dismissAllowingStateLoss()
    }


}
