package com.tortarel.jht.midappfeaturesmodule.netservice.nethandle

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Handling of a login response's data beyond its parsing.
 */
class ParseDataImpl {

    /** Keeps the session cookies that a login response carries for the gateway's host. */
    fun handleCookie(response: ResponseModel<*>) {
        val cookies = response.getCookies()
        val url = ApiUrlConstant.apiUrl.toHttpUrlOrNull() ?: return
        if (cookies.isNotEmpty()) {
            CookieJarImpl.getInstance().cookieStore.saveCookie(url, cookies)
        }
    }
}
