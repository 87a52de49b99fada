/*
 * Holds two counts, an amount and a replaceable list of DistributorModel entries.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class CustomerModel(
    val unsettledCount: Int,
    val arAmount: Double,
    var datas: List<DistributorModel>,
    val oweMeCount: Int? = 0
)
