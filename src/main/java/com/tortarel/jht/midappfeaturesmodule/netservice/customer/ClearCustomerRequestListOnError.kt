/*
 * On any Throwable, empties CustomerApi.mRequestCustomerList without invoking the waiting
 * callbacks.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import io.reactivex.rxjava3.functions.Consumer

internal object ClearCustomerRequestListOnError : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        CustomerApi.mRequestCustomerList.clear()
    }
}
