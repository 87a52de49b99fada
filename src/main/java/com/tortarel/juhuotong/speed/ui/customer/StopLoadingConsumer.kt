/*
 * For each customer-state model, closes the loading dialog first and then runs the given block;
 * the model itself is not read.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CusUserStateModel
import io.reactivex.rxjava3.functions.Consumer

/**
 * Class: [StopLoadingConsumer]
 */
class StopLoadingConsumer(val block: () -> Unit) : Consumer<CusUserStateModel> {
    override fun accept(it: CusUserStateModel) {
        DialogJst.stopLoading()
        block.invoke()
    }
}
