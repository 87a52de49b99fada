/*
 * Expands the first customer page into all pages. It reads the page count from the first response,
 * reuses that response as page 1, requests the remaining pages from CustomerApi and merges
 * everything into one stream.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

internal object MergeCustomerPages : Function<ResponseModel<CustomerModel>, ObservableSource<ResponseModel<CustomerModel>>> {
    override fun apply(t: ResponseModel<CustomerModel>): ObservableSource<ResponseModel<CustomerModel>> {
        // A missing page block counts as one page.
        val pages = t.page?.pages ?: 1
        //单页不需要合并
        if (pages <= 1) {
            return Observable.just(t)
        }
        val list = mutableListOf<Observable<ResponseModel<CustomerModel>>>()
        for (i in 0 until (pages)) {
            // Index i maps to page number i + 1, so with pages = 3 the stream holds t, page 2 and
            // page 3.
            list.add(if (i == 0) Observable.just(t) else CustomerApi.getPageCustomersOb(i + 1))
        }
        // The delay-error merge lets every page finish before a failure is raised, and emissions
        // are not guaranteed to follow page order.
        return Observable.mergeArrayDelayError(*list.toTypedArray())
    }
}
