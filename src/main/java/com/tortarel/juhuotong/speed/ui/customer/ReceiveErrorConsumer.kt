/*
 * Error path for the gift request: closes the loading dialog that ReceiveTaskCallback started,
 * then toasts the throwable's message.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import io.reactivex.rxjava3.functions.Consumer

/**
 * Class: [ReceiveErrorConsumer]
 */
object ReceiveErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        DialogJst.stopLoading()
        ToastUtil.getInstance().showToast(it.message)
    }

}
