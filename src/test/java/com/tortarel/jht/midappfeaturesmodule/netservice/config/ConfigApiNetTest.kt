/*
 * Checks ConfigApi.getLoginData against the shared server. The dispatcher wraps the canned data
 * for each exact path of answers in a success envelope and returns 404 for any other path. The
 * test idles the main looper until the observer finishes. It then checks the one merged
 * UserConfigModel, the values the call stored in UserConfigManager, ShopGroupManager and
 * MenuConfigManager, and the set of paths requested.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import android.os.Looper
import com.tortarel.jht.basemodule.utils.net.AppHostsServer
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The login data (config, business config, shops, warehouses, menus) from a local server under
 * the app's host names.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigApiNetTest {
    private lateinit var server: MockWebServer
    /**
     * Keys are full request paths, including the gateway prefix. They are also the exact set of
     * paths the test expects to be requested.
     */
    private val answers = mapOf(
        "/jht/webapi/jht/api/setting/getapploginconfig" to """{"jhtV":"v9","isMainWareHouse":true,"allowLoginJht":true}""",
        "/jht/webapi/jht/api/setting/getappbusconfig" to """{"taxRate":"13","isShowShop":true,"giftDays":7}""",
        "/jht/webapi/jht/api/user/loadbindjhtshops" to """{"show":true,"items":[{"shopId":"s1","shopName":"一号店"}]}""",
        "/jht/webapi/jht/api/warehouse/getwarehouses" to """[{"wmsCoId":"10","wmsCoName":"主仓"}]""",
        "/jht/webapi/jht/api/menu/getuserappmenu" to """[{"name":"@单据-销售单","has":false}]""",
    )

    @Before
    fun setUp() {
        server = AppHostsServer.get()
        // requests that other tests of the shared server left unread
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                answers[request.path]?.let { MockResponse().setBody("""{"code":0,"act":0,"msg":"","data":$it}""") }
                    ?: MockResponse().setResponseCode(404)
        }
    }

    @After
    fun tearDown() {
        // Restores queue dispatching for tests on the shared server that enqueue responses.
        server.dispatcher = QueueDispatcher()
    }

    @Test
    fun loginDataZipsConfigBusinessConfigShopsWarehousesAndMenus() {
        val observer = ConfigApi.getLoginData().test()
        val deadline = System.currentTimeMillis() + 10000
        // Waits in 10 ms steps for up to 10 s, idling the main looper between steps so stages
        // delivered on the main thread can run.
        while (!observer.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        observer.assertNoErrors()
        // single() also fails if the stream emitted anything other than exactly one value.
        val config: UserConfigModel = observer.values().single()
        assertEquals("v9", config.jhtV)
        assertEquals("13", config.taxRate)
        assertEquals(7, config.giftDays)
        assertEquals("13", UserConfigManager.getUserConfigModel().taxRate)
        assertEquals("一号店", ShopGroupManager.getInstance().shopList[0].shopName)
        assertTrue(UserConfigManager.getIsShowShop())
        // The menu answer marks this entry as not granted.
        assertFalse(MenuConfigManager.isShow("@单据-销售单"))
        // Five blocking takes with no timeout. Comparing the set with the five keys shows that
        // each path was requested, with no other path among the five taken.
        val paths = (1..5).map { server.takeRequest().path }.toSet()
        assertEquals(answers.keys, paths)
    }
}
