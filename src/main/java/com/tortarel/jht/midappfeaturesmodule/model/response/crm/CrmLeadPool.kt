/*
 * Holds a success flag and optional message, defaulting to false and null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.crm

data class CrmLeadPool(
    val isSuccess: Boolean = false,
    val msg: String?= null,
)
