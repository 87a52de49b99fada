/*
 * Shared error handler: it stops the loading dialog and toasts the throwable's message, or empty
 * text when there is none.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import io.reactivex.rxjava3.functions.Consumer

object PriceRuleErrorConsumer : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        DialogJst.stopLoading()
        ToastUtil.getInstance().showToast(it.message ?: "")
    }

}
