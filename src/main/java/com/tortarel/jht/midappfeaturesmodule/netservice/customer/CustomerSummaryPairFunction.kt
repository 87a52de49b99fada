/*
 * Pairs one customer summary, fixed at construction, with each distributor list an RxJava stream
 * emits, so later steps receive both values together.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

import io.reactivex.rxjava3.functions.Function

/**
 * 包名：com.tortarel.jht.midappfeaturesmodule.netservice.customer
 */
internal class CustomerSummaryPairFunction<T, R>(private val summary: CustomerModel) : Function<ArrayList<DistributorModel>, Pair<CustomerModel, ArrayList<DistributorModel>>> {
    /**
     * The same summary instance goes into every pair, and the list is placed in the pair as the
     * same object, not a copy.
     */
    override fun apply(customers: ArrayList<DistributorModel>): Pair<CustomerModel, ArrayList<DistributorModel>> {
        return Pair(summary, customers)
    }

}
