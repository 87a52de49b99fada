/*
 * Queues one canned response per test on the shared server, calls CustomerApi or SupplierApi, and
 * blocks on the result. It then checks the path and the JSON body of the recorded request. Bodies
 * are compared as parsed JSON, so key order and spacing do not matter.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.google.gson.JsonParser
import com.tortarel.jht.basemodule.utils.net.AppHostsServer
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveSupplierRequest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/**
 * Gateway calls of the supplier screens: the path and the JSON body each one posts.
 */
@RunWith(RobolectricTestRunner::class)
class SupplierRequestsNetTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = AppHostsServer.get()
        // requests that other tests of the shared server left unread
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
    }

    @Test
    fun supplierPageAsksForItsPageAndReadsThePageCount() {
        // No dispatcher is set here, so this response goes through the server's queue dispatcher.
        server.enqueue(MockResponse().setBody("""{"code":0,"act":0,"msg":"","data":{},"page":{"pages":4}}"""))
        val response = CustomerApi.getPageSuppliers(3).blockingFirst()
        // The page count is read from the envelope's "page" object, not from "data".
        assertEquals(4, response.page!!.pages)

        val sent = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/jht/webapi/jht/api/supplier/getpagesuppliers", sent.path)
        // Page 3 is sent as "current" with a page size of 5000, next to a data object with
        // supplierId "0" and loadLastDealInfo true.
        assertEquals(JsonParser.parseString("""{"data":{"supplierId":"0","loadLastDealInfo":true},"page":{"current":3,"pageSize":5000}}"""),
            JsonParser.parseString(sent.body.readUtf8()))
    }

    @Test
    fun modifiedSupplierIsPostedAsTheDataOfTheBody() {
        server.enqueue(MockResponse().setBody("""{"code":0,"act":0,"msg":"","data":true}"""))
        // Only the three fields given are expected in the body, nested under "data".
        SupplierApi.modifySupplier(SaveSupplierRequest(supplierId = "s1", coName = "新名称", enabled = true)).blockingGet()

        val sent = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/jht/webapi/jht/api/supplier/modifysupplier", sent.path)
        assertEquals(JsonParser.parseString("""{"data":{"supplierId":"s1","coName":"新名称","enabled":true}}"""),
            JsonParser.parseString(sent.body.readUtf8()))
    }
}
