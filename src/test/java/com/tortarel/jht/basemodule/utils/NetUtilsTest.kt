/*
 * Stores a u_sso_token cookie for the release old API address in the app's cookie jar and clears
 * the WebView CookieManager. It then checks that injectionSpCookie2h5 copies the jar's cookies
 * only for pages on the app's own server.
 */
package com.tortarel.jht.basemodule.utils

import android.webkit.CookieManager
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session cookies handed to a web page before it loads. */
@RunWith(RobolectricTestRunner::class)
class NetUtilsTest {

    @Before
    fun setUp() {
        val url = ApiUrlConstant.instance.OLD_API_RELEASE.toHttpUrl()
        CookieJarImpl.getInstance().cookieStore.saveCookie(url, Cookie.parse(url, "u_sso_token=token-1")!!)
        // Clearing the WebView store keeps cookies from an earlier test from showing up in the
        // next.
        CookieManager.getInstance().removeAllCookie()
    }

    @Test
    fun aPageOfTheAppsOwnServerGetsTheSessionCookies() {
        val page = ApiUrlConstant.instance.OLD_API_RELEASE + "/jht/h5/print/cloudPrint.html"
        NetUtils.injectionSpCookie2h5(page)
        assertTrue(CookieManager.getInstance().getCookie(page).contains("u_sso_token=token-1"))
    }

    @Test
    fun aPageOfAnotherSiteGetsNoCookies() {
        val page = "https://m.kuaidi100.com/app/query/?com=yt&nu=YT9001"
        NetUtils.injectionSpCookie2h5(page)
        // getCookie returns null when the store holds no cookie for the URL.
        assertNull(CookieManager.getInstance().getCookie(page))
    }
}
