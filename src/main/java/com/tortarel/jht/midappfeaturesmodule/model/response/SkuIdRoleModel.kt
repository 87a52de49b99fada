/*
 * Groups rule strings with a selected flag and sort order.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

data class SkuIdRoleModel (
        var rules: ArrayList<String>? = null,
        var selected: Boolean? = false,
        var sort: Int? = 0
)
