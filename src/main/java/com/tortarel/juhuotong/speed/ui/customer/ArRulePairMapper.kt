/*
 * Wraps a customer-label list in a pair with an empty string, so ArRuleConsumer can tell it apart
 * from the bare rule list by its type.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import io.reactivex.rxjava3.functions.Function

/**
 * Class: [ArRulePairMapper]
 */
object ArRulePairMapper : Function<ArrayList<CustomerLabelModel>, Pair<ArrayList<CustomerLabelModel>, String>> {
    override fun apply(it: ArrayList<CustomerLabelModel>): Pair<ArrayList<CustomerLabelModel>, String> {
        return Pair(it, "")
    }

}
