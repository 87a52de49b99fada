/*
 * Holds a PDF reply as nullable string fields, each defaulting to empty, with no parceling.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.print

data class GetPdfModel(
    val base64: String? = "",
    val fileName: String? = "",
    val fileSizeInKB: String? = "",
    val filePath: String? = "",
    val status: String? = "",
    val msg: String? = "",
    val code: String? = ""
)
