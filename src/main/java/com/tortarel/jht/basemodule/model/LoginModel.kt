/*
 * Login result with risk flags, verification ids and a message; each field defaults to false or an
 * empty string.
 */
package com.tortarel.jht.basemodule.model

data class LoginModel(
    val hasRisk: Boolean = false,
    val href: String? = "",
    val idaasFid: String? = "",
    val idaasHasRisk: Boolean = false,
    val loginVerId: String? = "",
    val mobile: String? = "",
    val msg: String? = "",
    val safeLevel: String? = ""
)
