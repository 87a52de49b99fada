/*
 * Responds to the right-button click of a DFIosStyleHint dialog by calling the activity's
 * handleModify with false.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint

class TransferDetailHandleModifyCallback(
    private val activity: TransferDetailActivity
) : DFIosStyleHint.Callback {
    override fun rightClick() {
        activity.handleModify(false)
    }
}
