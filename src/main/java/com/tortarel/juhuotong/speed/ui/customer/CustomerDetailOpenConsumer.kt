/*
 * Reacts to a Unit event by opening the customer detail screen for one bound customer, passing its
 * cusId and showNameStr() through startActivityForResult on the list activity.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

import io.reactivex.rxjava3.functions.Consumer

class CustomerDetailOpenConsumer(private val activity: CustomerManagerListActivity,private val model: DistributorModel) : Consumer<Unit> {
    override fun accept(it: Unit) {
        CustomerDetailActivity.startActivityForResult(
            activity,
            model.cusId, model.showNameStr()
        )
    }
}
