/*
 * Flattens a label response into one list for an RxJava map step, putting the system labels first
 * and the other labels after them.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelV2Model

import io.reactivex.rxjava3.functions.Function

/**
 * 包名：com.tortarel.jht.midappfeaturesmodule.netservice.customer
 */
internal object CustomerLabelsMapper : Function<CustomerLabelV2Model, List<CustomerLabelModel>> {

    override fun apply(it: CustomerLabelV2Model): List<CustomerLabelModel> {
        val list = ArrayList<CustomerLabelModel>()
        // A null or empty group is skipped, so a response with neither group gives an empty list
        // rather than null; with 2 system labels and 3 others, the result has 5 entries, and the
        // system ones sit at indexes 0 and 1.
        if (!it.sysLabels.isNullOrEmpty()) {
            list.addAll(it.sysLabels)
        }
        if (!it.labels.isNullOrEmpty()) {
            list.addAll(it.labels)
        }
        return list
    }


}
