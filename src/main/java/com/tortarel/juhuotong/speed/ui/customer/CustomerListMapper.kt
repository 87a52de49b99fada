/*
 * Ignores the incoming string list and returns the customer list captured at construction, the
 * same instance on every call.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

import io.reactivex.rxjava3.functions.Function

class CustomerListMapper(private val cusModel: ArrayList<DistributorModel>): Function<ArrayList<String>, ArrayList<DistributorModel>>{
    override fun apply(it: ArrayList<String>): ArrayList<DistributorModel> {
        return cusModel
    }
}
