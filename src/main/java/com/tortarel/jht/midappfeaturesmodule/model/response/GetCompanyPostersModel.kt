/*
 * Response carrying the path of a company poster, which is empty by default.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

data class GetCompanyPostersModel(
    val postersPath: String? = ""
)
