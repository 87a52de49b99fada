/*
 * Error handler for a request: it stops the loading indicator and toasts the throwable's message,
 * falling back to an empty string when the message is null.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import io.reactivex.rxjava3.functions.Consumer

internal object DFPayGetPriceRuleConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        DialogJst.stopLoading()
        ToastUtil.getInstance().showToast(it.message ?: "")
    }
}
