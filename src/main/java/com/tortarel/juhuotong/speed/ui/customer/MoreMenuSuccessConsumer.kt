/*
 * RxJava consumer for a CustomerModel result that ignores the value, so subscribing with it only
 * runs the stream.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import io.reactivex.rxjava3.functions.Consumer

object MoreMenuSuccessConsumer : Consumer<CustomerModel> {
    override fun accept(t: CustomerModel) {
        //结果无需处理
    }
}
