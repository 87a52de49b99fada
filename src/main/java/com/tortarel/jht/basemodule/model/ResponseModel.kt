/*
 * Generic response envelope carrying payload, message, cookies and paging.
 */
package com.tortarel.jht.basemodule.model

import okhttp3.Cookie

data class ResponseModel<T> @JvmOverloads constructor(
    val code: Int,
    val act: Int,
    val data: T?,
    val msg: String?,
    val cookie: CookieModel?,
    val page: PageModel?,
    val traceId: String? = null,
    val requestId : String? = null
) {
    /**
     * Only code 0 means success; act is not consulted.
     */
    val isSuccess: Boolean
        get() = code == 0

    /**
     * Returns an empty list when there is no cookie model.
     */
    fun getCookies(): List<Cookie> = cookie?.getList() ?: listOf()
}
