/*
 * On a DFIosStyleHint right-button click, calls the activity's showDFRemark for the stored row
 * model and holder, passing false as the third argument. TransferDetailRemarkClickConsumer instead
 * uses the two-argument form.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.juhuotong.speed.model.transfer.TransferDetailChangeModel

class TransferDetailRemarkCallback(
    private val activity: TransferDetailActivity,
    private val model: TransferDetailChangeModel,
    private val holder: BaseViewHolder
) : DFIosStyleHint.Callback {
    override fun rightClick() {
        activity.showDFRemark(model, holder, false)
    }
}
