/*
 * Drives the gateway client, OkHttpUtils.postString, against the shared HTTPS server under the
 * app's host names, both in its Rx form (dataConversion plus a blocking wait) and through an
 * OkHttpCallback. A login answer's cookie object sets the session token, which later calls to the
 * app's hosts send as a u_sso_token header. A call to another site keeps the app headers but drops
 * the cookies, token and device ids, and non-zero codes surface as ResponseException. Each test
 * takes its request from the shared server so none is left for the next.
 */
package com.tortarel.jht.basemodule.utils.net

import android.os.Looper
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.model.LoginModel
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.dataConversion
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The gateway client against a local server under the app's own host names.
 */
@RunWith(RobolectricTestRunner::class)
class OkHttpUtilsNetTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = AppHostsServer.get()
    }

    /**
     * Queues one answer; the shared server hands answers out in order, one per request.
     */
    private fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    @Test
    fun requestCarriesTheAppHeadersAndTheSessionTokenFromTheLoginAnswer() {
        // The cookie object in this answer carries the token that the second call below must send.
        answer("""{"code":0,"act":0,"msg":"","data":{"mobile":"13800000000","safeLevel":"2"},"cookie":{"u_sso_token":"token-1","u_id":"7"}}""")
        // Linked maps keep insertion order, so the body serializes exactly as checked below.
        val login = OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("usercenter/AuthApi/WebLogin/Passport"))
            .params(linkedMapOf<String, Any?>("data" to linkedMapOf("account" to "a", "password" to "p")))
            .build().rxJava
            .dataConversion<LoginModel>()
            .blockingGet()
        assertEquals("13800000000", login.mobile)

        val sent = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", sent.method)
        // A usercenter path reaches the server without a prefix, unlike webapi/jht paths.
        assertEquals("/usercenter/AuthApi/WebLogin/Passport", sent.path)
        assertEquals("""{"data":{"account":"a","password":"p"}}""", sent.body.readUtf8())
        assertEquals("jht_new", sent.getHeader("APP_NAME"))
        assertEquals("android-jht", sent.getHeader("jst-appkey"))
        assertTrue(sent.getHeader("User-Agent")!!.startsWith("JustErp/Jht Android/"))

        answer("""{"code":0,"act":0,"msg":"","data":"ok"}""")
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/user/getuserinfo"))
            .params("{}").build().rxJava.dataConversion<String>().blockingGet()
        val next = server.takeRequest(5, TimeUnit.SECONDS)!!
        // getWangGuanUrl puts jht/ in front of webapi/jht paths, as the recorded path shows, and
        // the token from the first answer is sent as a header.
        assertEquals("/jht/webapi/jht/api/user/getuserinfo", next.path)
        assertEquals("token-1", next.getHeader("u_sso_token"))
    }

    /** A request to another site (a plain local server) after a login answer that set the token and cookies. */
    @Test
    fun requestToAnotherSiteCarriesNoCookiesSessionTokenOrDeviceIds() {
        // Logs in first so that a token and cookies exist that could be sent to the other site.
        answer("""{"code":0,"act":0,"msg":"","data":{"mobile":"13800000000","safeLevel":"2"},"cookie":{"u_sso_token":"token-2","u_id":"7"}}""")
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("usercenter/AuthApi/WebLogin/Passport"))
            .params("{}").build().rxJava.dataConversion<LoginModel>().blockingGet()
        // Drains the login request from the shared server.
        server.takeRequest(5, TimeUnit.SECONDS)

        val other = MockWebServer()
        other.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            other.enqueue(MockResponse().setBody("""{"code":0,"act":0,"msg":"","data":"ok"}"""))
            OkHttpUtils.postString().url("http://127.0.0.1:${other.port}/v1/workflows/run")
                .params("{}").build().rxJava.dataConversion<String>().blockingGet()
            val sent = other.takeRequest(5, TimeUnit.SECONDS)!!
            // APP_NAME is still sent, while the session and device headers below must be absent.
            assertEquals("jht_new", sent.getHeader("APP_NAME"))
            assertNull(sent.getHeader("Cookie"))
            assertNull(sent.getHeader("u_sso_token"))
            assertNull(sent.getHeader("jst-devid"))
            assertNull(sent.getHeader("jst-devuuid"))
        } finally {
            other.shutdown()
        }
    }

    @Test
    fun serverErrorCodeReachesTheCallerAsResponseException() {
        // A non-zero code and its msg must reach the caller as the exception's code and message.
        answer("""{"code":10011,"act":0,"msg":"该账号未绑定","data":null}""")
        // test().await() blocks until the single ends, then assertError checks the exception's
        // type, code and message.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/customer/getcususerstate"))
            .params("{}").build().rxJava
            .dataConversion<Any>()
            .test().await()
            .assertError { it is ResponseException && it.code == 10011 && it.message == "该账号未绑定" }
        server.takeRequest(5, TimeUnit.SECONDS)
    }

    @Test
    fun callbackGetsTheDataParsedIntoItsOwnGenericType() {
        answer("""{"code":0,"act":0,"msg":"","data":[{"Wh_id":3,"Name":"主仓"}]}""")
        var result: ArrayList<WarehouseInfo>? = null
        var error: String? = null
        // The callback's own type argument, an ArrayList of WarehouseInfo, decides how data is
        // parsed.
        OkHttpUtils.postString().url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/warehouse/getwarehouses"))
            .params("{}").build()
            .execute(object : OkHttpCallback<ArrayList<WarehouseInfo>>() {
                override fun onResponse(code: Int, response: ArrayList<WarehouseInfo>, id: Int) {
                    result = response
                }

                override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                    error = errorMessage
                }
            })
        // Polls for up to 5 seconds, idling the main looper each round so callbacks posted there
        // run.
        val deadline = System.currentTimeMillis() + 5000
        while (result == null && error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(null, error)
        assertEquals(3, result!![0].Wh_id)
        assertEquals("主仓", result!![0].Name)
        server.takeRequest(5, TimeUnit.SECONDS)
    }
}
