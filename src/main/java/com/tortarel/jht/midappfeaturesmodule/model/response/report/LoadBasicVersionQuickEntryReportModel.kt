/*
 * Holds three nullable counts as strings, each defaulting to empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.report

data class LoadBasicVersionQuickEntryReportModel(
    val customerQty: String? = "",
    val itemQty: String? = "",
    val salesManQty: String? = ""
)
