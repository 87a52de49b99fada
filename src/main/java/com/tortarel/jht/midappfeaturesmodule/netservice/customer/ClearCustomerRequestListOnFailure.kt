/*
 * Has the same effect as the error variant: any Throwable clears CustomerApi.mRequestCustomerList
 * and leaves its callbacks uninvoked.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import io.reactivex.rxjava3.functions.Consumer

internal object ClearCustomerRequestListOnFailure : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        CustomerApi.mRequestCustomerList.clear()
    }
}
