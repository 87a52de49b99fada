/*
 * Success consumer for a customer model; it receives the model and takes no action on it.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import io.reactivex.rxjava3.functions.Consumer

/**
 * Class: [EnsureSuccessConsumer]
 */
object EnsureSuccessConsumer : Consumer<CustomerModel> {
    override fun accept(it: CustomerModel) {
    }
}
