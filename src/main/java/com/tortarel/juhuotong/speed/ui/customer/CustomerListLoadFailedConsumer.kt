/*
 * Handles a failed customer list load by logging the throwable, optionally hiding progress and
 * ending the refresh or load-more state, then toasting the message, with null shown as empty.
 */
package com.tortarel.juhuotong.speed.ui.customer

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

class CustomerListLoadFailedConsumer(private val isDismissProgress:Boolean, private val activity: CustomerManagerListActivity) :
    Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Timber.tag("123===").d(it,"客户管理界面--")
        if (isDismissProgress) {
            activity.dismissProgress()
            activity.mSrl.closeHeaderOrFooter()
        }
        activity.showToast(it.message?:"")

    }
}
