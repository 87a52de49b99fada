/*
 * Handles a failed remark save by closing the activity's progress indicator and passing the error,
 * cast to Throwable, to showDFIKnow.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import io.reactivex.rxjava3.functions.Consumer

internal class RemarkSaveErrorConsumer(
    private val activity: TransferDetailActivity
) : Consumer<Any> {
    override fun accept(it: Any) {
        val error = it as Throwable
        activity.dismissProgress()
        activity.showDFIKnow(error)
    }


}
