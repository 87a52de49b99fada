/*
 * Error fallback for the customer-list fetch. It tells each waiting requester the failure message
 * on the Platform executor, clears the fetch flag and re-emits the same error.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.utils.Platform
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

internal object NotifyCustomerListError :
    Function<Throwable, ObservableSource<CustomerModel>> {
    override fun apply(t: Throwable): ObservableSource<CustomerModel> {
        for (it in CustomerApi.mRequestCustomerList) {
            // A null message is passed as an empty string.
            Platform.get().execute { it.third.invoke(t.message ?: "") }
        }
        CustomerApi.isRequestCustomerNet = false
        return Observable.error(t)
    }
}
