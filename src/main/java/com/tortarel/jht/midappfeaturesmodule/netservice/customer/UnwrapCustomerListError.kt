/*
 * Error fallback that unwraps a CompositeException, such as a delay-error merge produces, to its
 * first inner exception. It then notifies each waiting requester of that message on the Platform
 * executor, clears the fetch flag and re-emits the unwrapped error.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.utils.Platform
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.exceptions.CompositeException
import io.reactivex.rxjava3.functions.Function

internal object UnwrapCustomerListError :
    Function<Throwable, ObservableSource<CustomerModel>> {
    override fun apply(t: Throwable): ObservableSource<CustomerModel> {
        var throwable = t
        val isComposite = throwable is CompositeException
        if (isComposite) {
            // Only the first inner failure is reported; the others are dropped.
            throwable = (throwable as CompositeException).exceptions[0]
        }

        //通知等待中的请求失败
        for (it in CustomerApi.mRequestCustomerList) {
            Platform.get().execute { it.third.invoke(throwable.message ?: "") }
        }
        CustomerApi.isRequestCustomerNet = false
        // Both branches emit the same unwrapped throwable.
        return if (isComposite) Observable.error(throwable) else Observable.error(throwable)
    }
}
