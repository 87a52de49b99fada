package com.tortarel.jht.basemodule.utils

import android.content.Context
import android.net.ConnectivityManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl
import com.tortarel.jht.basemodule.utils.net.cookie.GetApplication
import com.tortarel.jht.smallmodule.BaseApplication
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object NetUtils {

    /**
     * @return 是否存在网络
     */
    fun isNetworkAvailable(): Boolean {
        // Any exception while querying connectivity is treated as no network.
        var isConnected = false
        try {
            val connectivityManager =
                BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                isConnected = true
            }
        } catch (e: Exception) {
        }
        return isConnected
    }

    /**
     * Whether the host is one of the app's own servers: the old API address in use, or one of the
     * gateway and old API addresses that ApiUrlConstant names.
     */
    @JvmStatic
    fun isAppHost(host: String?): Boolean {
        val api = ApiUrlConstant.instance
        return !host.isNullOrEmpty() && listOf(ApiUrlConstant.apiUrl, api.WANG_GUAN_RELEASE, api.WANG_GUAN_PRE, api.WANG_GUAN_TEST,
            api.WANG_GUAN_DEV, api.OLD_API_RELEASE, api.OLD_API_PRE, api.OLD_API_TEST, api.OLD_API_DEV)
            .any { it.trim().toHttpUrlOrNull()?.host.equals(host, ignoreCase = true) }
    }

    // 注入cookie
    @JvmStatic
    fun injectionSpCookie2h5(url: String?) {
        // Null or empty URLs are ignored, and so is a URL (or bare host) of any other site than
        // the app's own servers; cookies are set only for the given URL.
        if (!url.isNullOrEmpty() && isAppHost(url.toHttpUrlOrNull()?.host ?: url)) {
            // The legacy sync manager is created before CookieManager is used.
            CookieSyncManager.createInstance(GetApplication.get())
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)

            // Every cookie in the OkHttp-side cookie store is copied into the WebView store for
            // this URL, whatever domain it was saved under.
            val cookieStore = CookieJarImpl.getInstance().cookieStore
            val allCookies = cookieStore.allCookie
            allCookies.forEach { cookie ->
                cookieManager.setCookie(url, cookie.toString())
            }

            // Writes the cookies to persistent storage so the WebView sees them before it loads.
            CookieManager.getInstance().flush()
        }
    }

    /**
     * 解码
     *
     * @param value
     * @return 解码结果
     */
    @JvmStatic
    fun urlDecode(value: String?): String {
        // Null or empty input gives "" rather than null.
        if (!value.isNullOrEmpty()) {
            var result: String = value
            try {
                // On UnsupportedEncodingException or malformed escapes the input is returned undecoded.
                result = URLDecoder.decode(value, "UTF-8")
            } catch (ex: IllegalArgumentException) {

            } catch (ex: UnsupportedEncodingException) {

            }
            return result
        }
        return ""
    }
}
