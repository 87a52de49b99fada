/*
 * Model of an item's return statistics, such as return quantity, rate and first return date, with
 * a nested per-customer list of return and sale quantities.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

class RecommendCustomerModel {
    var iId: String? = null
    var name: String? = null
    var pic: String? = null
    var lastDays: String? = null
    var returnQty: String? = null
    var returnRate: String? = null
    var returnRateText: String? = null
    var firstReturnDate: String? = null
    var customers: ArrayList<RecommendCustomerItemModel>? = null

    class RecommendCustomerItemModel {
        @JvmField
        var returnQty: String? = null

        @JvmField
        var saleQty: String? = null

        @JvmField
        var returnRateText: String? = null

        @JvmField
        var cusName: String? = null
    }
}
