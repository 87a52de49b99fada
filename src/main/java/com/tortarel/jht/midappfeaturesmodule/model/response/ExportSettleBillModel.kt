/*
 * Response holding the URL of an exported settlement bill file.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

data class ExportSettleBillModel(
    val fileUrl: String
)
