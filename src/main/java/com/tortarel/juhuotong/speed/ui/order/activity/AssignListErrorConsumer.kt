/*
 * Handles a failed assign request for BookOrderDetailActivity by hiding its progress and showing
 * the throwable's message in an error dialog.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import com.tortarel.jht.basemodule.old.dialog.JhtDialog

import io.reactivex.rxjava3.functions.Consumer

/**
 * 分派失败
 */
class AssignListErrorConsumer<T : Any?>(private val activity: BookOrderDetailActivity) :
    Consumer<Throwable> {
    override fun accept(it: Throwable) {
        activity.dismissProgress()
        JhtDialog.showError(activity, it.message)
    }
}
