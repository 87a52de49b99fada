/*
 * Wraps one nullable isUsed flag that defaults to false, so callers must still handle an explicit
 * null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

data class UsedLabelCustomerModel(
    val isUsed: Boolean? = false
)
