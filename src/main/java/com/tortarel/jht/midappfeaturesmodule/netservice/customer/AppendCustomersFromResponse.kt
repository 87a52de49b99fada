/*
 * Appends the distributors of one customer response page to a shared ArrayList, in the BiConsumer
 * shape RxJava uses to fold a stream of pages into a single list.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import io.reactivex.rxjava3.functions.BiConsumer

private object AppendCustomersFromResponse : BiConsumer<ArrayList<DistributorModel>, ResponseModel<CustomerModel>> {
    override fun accept(customers: ArrayList<DistributorModel>, response: ResponseModel<CustomerModel>) {
        // A null data aborts with IllegalStateException instead of skipping the page, so the
        // failure reaches the stream.
        val data = response.data ?: throw IllegalStateException("客户接口分页未返回数据")
        customers.addAll(data.datas)
    }
}
