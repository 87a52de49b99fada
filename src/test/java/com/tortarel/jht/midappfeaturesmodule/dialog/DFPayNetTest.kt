/*
 * Drives DFPay's buyer clearing dialog against the shared MockWebServer. The dispatcher offers a
 * cash kind and a balance kind, answers the customer-fund call with the current balance field, and
 * gives every other call a settlement id. A test sets balance, opens the dialog, and waits for the
 * rows with rows. It then types amounts, and ensureAndRead confirms and returns the "data" of the
 * request posted to the given action.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tortarel.jht.basemodule.utils.net.AppHostsServer
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The buyer's clearing dialog: the balance payment's share, the total and the ids by kind that it posts. */
@RunWith(RobolectricTestRunner::class)
class DFPayNetTest {
    private lateinit var server: MockWebServer
    /**
     * Read at dispatch time through the template, so a test must set it before showing the dialog.
     */
    private var balance = "0"
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    private val callback = object : DFPay.Callback {
        override fun callback() = Unit
    }

    @Before
    fun setUp() {
        server = AppHostsServer.get()
        // Drops requests that earlier tests on the shared server left unread.
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(when {
                request.path!!.endsWith("/user/getpayment") ->
                    """{"code":0,"act":0,"msg":"","data":[{"key":"cash","name":"现金"},{"key":"ye","name":"余额支付"}]}"""
                // Answered with whatever balance holds when the dialog asks.
                request.path!!.endsWith("/customerfund/getfund") -> """{"code":0,"act":0,"msg":"","data":{"amount":"$balance"}}"""
                else -> """{"code":0,"act":0,"msg":"","data":{"settlementId":"S2"}}"""
            })
        }
        // Only the buyer clearing entry is granted here.
        MenuConfigManager.updateMenu(listOf("@更多", "@更多-客户管理", "@更多-客户管理-采购商清账").map { AppMenuModel(name = it, has = true) })
    }

    @After
    fun tearDown() {
        server.dispatcher = QueueDispatcher()
    }

    private fun dialogView(): View = (activity.supportFragmentManager.findFragmentByTag("DFClearAccountPay") as DFPay).requireView()

    /**
     * Waits up to 5 s until exactly count children hold a price_et field. It then asserts that the
     * total child count equals count, so a row of any other layout also fails.
     */
    private fun rows(count: Int): RecyclerView {
        val rv = dialogView().findViewById<RecyclerView>(R.id.rv)
        val deadline = System.currentTimeMillis() + 5000
        while ((0 until rv.childCount).count { rv.getChildAt(it).findViewById<View>(R.id.price_et) != null } != count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertEquals(count, rv.childCount)
        return rv
    }

    /**
     * Unlike the posted helper in DFPayAllNetTest, the `!!` here fails the test outright when no
     * request arrives within 5 s.
     */
    private fun ensureAndRead(action: String): JsonObject {
        dialogView().findViewById<View>(R.id.ensure_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            val request = server.takeRequest(5, TimeUnit.SECONDS)!!
            if (request.path!!.endsWith(action)) {
                return JsonParser.parseString(request.body.readUtf8()).asJsonObject.getAsJsonObject("data")
            }
        }
    }

    @Test
    fun theBalanceTakesWhatItCoversAndTheIdsGoByTheirMarks() {
        balance = "120"
        // The three ids exercise the three marks. An ID_OID prefix goes to oIds without the
        // prefix, an unmarked id goes to ioIds, and the S_INOUT_CLEAR_OID_KEY suffix goes to
        // initialOid without the suffix.
        DFPay.showBuyersClearAccount(activity.supportFragmentManager, "300", "3001", "李记服装店",
            arrayListOf(DFPay.ID_OID + "o1", "io2", "o3" + DFPay.S_INOUT_CLEAR_OID_KEY), clearModel = true, callback = callback, isUserYe = true)
        val rv = rows(2)
        // The balance row is prefilled with the whole balance of 120, which is less than the 300
        // owed.
        assertEquals("120", rv.getChildAt(1).findViewById<EditText>(R.id.price_et).text.toString())
        // 180 in cash plus the 120 from the balance gives the settleFund of 300.
        rv.getChildAt(0).findViewById<EditText>(R.id.price_et).apply { requestFocus() }.setText("180")

        val data = ensureAndRead("/settlement/confirminoutsettle")
        assertEquals("300", data["settleFund"].asString)
        assertEquals("[\"o1\"]", data["oIds"].toString())
        assertEquals("[\"io2\"]", data["ioIds"].toString())
        assertEquals("o3", data["initialOid"].asString)
    }

    @Test
    fun withoutBalanceOnlyTheOtherPaymentsAreOfferedAndOrdersAreClearedByOrder() {
        // Without isUserYe only the cash row is offered. With clearModel false, the posting goes
        // to the order settle action, and "o5" goes to oIds unchanged.
        DFPay.showBuyersClearAccount(activity.supportFragmentManager, "300", "3001", "李记服装店", arrayListOf("o5"), clearModel = false, callback = callback)
        val row = rows(1).getChildAt(0)
        assertEquals("现金", row.findViewById<TextView>(R.id.name_tv).text.toString())
        row.findViewById<EditText>(R.id.price_et).apply { requestFocus() }.setText("300")

        val data = ensureAndRead("/settlement/confirmordersettle")
        assertEquals("300", data["settleFund"].asString)
        assertEquals("[\"o5\"]", data["oIds"].toString())
    }
}
