/*
 * Collects optional filter, search and sort criteria for a customer query. Every field except
 * isIncludeGuest starts null, so an unset criterion can be told apart from an explicit value,
 * while isIncludeGuest starts false.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

import com.tortarel.jht.midappfeaturesmodule.model.request.OrderByModel

class CustomerRequestModel {
    var arStatuss: ArrayList<String>? = null
    var cusLabels: ArrayList<String>? = null
    var levels: ArrayList<String>? = null
    var salesManId: String? = null
    var tradeDays: String? = null
    var searchText: String? = null
    var orderBy: OrderByModel? = null
    var enabled: Boolean? = null
    var isDeepBound: Boolean? = null
    var isMpBound: Boolean? = null
    var isIncludeGuest: Boolean = false
}
