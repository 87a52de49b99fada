/*
 * Carries a nullable token string from a response, defaulting to empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.file

data class QiNiuTokenModel(
    val token:String? = "",
)
