/*
 * Handles a CustomerModel emission by writing one fixed debug line through Timber; the model
 * itself is not used.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

object CustomerListSuccessConsumer: Consumer<CustomerModel> {
    override fun accept(it: CustomerModel) {
        Timber.tag("123===").d("客户列表走错误逻辑：success")
    }
}
