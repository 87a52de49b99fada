/*
 * Drives the DFPayAll settle dialog in Robolectric against the shared MockWebServer from
 * AppHostsServer. Its dispatcher answers the payment-kind list with two kinds, any path containing
 * "fund" with an amount of "0", and every other path with settlement id "S1". Each test opens the
 * dialog through one of its static show functions and fills the rows with pay. It then reads the
 * JSON "data" of the posted request with posted. tearDown puts back a QueueDispatcher, so later
 * tests on the same server can enqueue their own responses.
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The settle dialog: what it posts (payments, their total, the ids by kind) and when it refuses. */
@RunWith(RobolectricTestRunner::class)
class DFPayAllNetTest {
    /**
     * Shared across test classes, so setUp empties its request queue before each test.
     */
    private lateinit var server: MockWebServer
    /**
     * The activity is built on first access, which gives each test instance its own resumed
     * activity and fragment manager.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    /**
     * Set only by the dialog's callback; the first test waits on it.
     */
    private var paid = false
    private val callback = object : DFPayAll.Callback {
        override fun callback() {
            paid = true
        }
    }

    @Before
    fun setUp() {
        server = AppHostsServer.get()
        // takeRequest with a zero timeout returns null once the queue is empty, so posted later
        // sees only this test's requests.
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(when {
                // Matched by suffix, so the gateway prefix of the path does not matter; the two
                // kinds here give the dialog two rows.
                request.path!!.endsWith("/user/getpayment") ->
                    """{"code":0,"act":0,"msg":"","data":[{"key":"cash","name":"现金"},{"key":"wx","name":"微信支付"}]}"""
                request.path!!.contains("fund") -> """{"code":0,"act":0,"msg":"","data":{"amount":"0"}}"""
                else -> """{"code":0,"act":0,"msg":"","data":{"settlementId":"S1"}}"""
            })
        }
        // Grants the menu entries of both buyer and supplier clearing before any dialog is shown.
        MenuConfigManager.updateMenu(listOf("@更多", "@更多-客户管理", "@更多-客户管理-采购商清账", "@更多-客户管理-供应商清账")
            .map { AppMenuModel(name = it, has = true) })
    }

    @After
    fun tearDown() {
        server.dispatcher = QueueDispatcher()
    }

    /**
     * Polls for up to 5 s. Each round advances the main looper by 20 ms and sleeps 10 ms of real
     * time, so network threads can deliver. A timeout returns silently, and the caller's
     * assertions catch it.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * The cast fails if no dialog was shown under the tag "DFClearAccountPay".
     */
    private fun dialogView(): View = (activity.supportFragmentManager.findFragmentByTag("DFClearAccountPay") as DFPayAll).requireView()

    /** Types the amounts into the payment rows, once both lists have come. */
    private fun pay(vararg amounts: String) {
        val rv = dialogView().findViewById<RecyclerView>(R.id.rv)
        // Two rows appear once the payment kinds have loaded.
        waitFor { rv.childCount == 2 }
        // Amount i goes into row i. Passing fewer amounts than rows leaves the later rows empty,
        // as in the refusal and refund tests.
        amounts.forEachIndexed { i, amount -> rv.getChildAt(i).findViewById<EditText>(R.id.price_et).apply { requestFocus() }.setText(amount) }
        dialogView().findViewById<View>(R.id.ensure_tv).performClick()
        // Runs the work the confirm click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Skips requests whose path does not end with the action, waiting up to 5 s for each one. It
     * returns null when none arrives, which the refusal test relies on.
     */
    private fun posted(action: String): JsonObject? {
        while (true) {
            val request = server.takeRequest(5, TimeUnit.SECONDS) ?: return null
            if (request.path!!.endsWith(action)) {
                return JsonParser.parseString(request.body.readUtf8()).asJsonObject.getAsJsonObject("data")
            }
        }
    }

    @Test
    fun buyerPaymentsAreSummedAndTheIdsSplitIntoInOutsAndTheInitialDebt() {
        // "io1" is unmarked. "o9" carries the S_INOUT_CLEAR_OID_KEY suffix, which the assertions
        // below expect to be stripped into initialOid.
        DFPayAll.showBuyersClearAccount(activity.supportFragmentManager, "100", "3001", "李记服装店",
            arrayListOf("io1", "o9" + DFPayAll.S_INOUT_CLEAR_OID_KEY), true, callback)
        pay("60", "40")

        val data = posted("/settlement/confirminoutsettle")!!
        // 60 + 40 typed gives the 100 owed.
        assertEquals("100", data["settleFund"].asString)
        assertEquals(listOf("60" to "现金", "40" to "微信支付"),
            data.getAsJsonArray("pays").map { it.asJsonObject.let { pay -> pay["amount"].asString to pay["payment"].asString } })
        assertEquals("[\"io1\"]", data["ioIds"].toString())
        assertEquals("o9", data["initialOid"].asString)
        waitFor { paid }
        assertTrue(paid)
        // The settlement id from the response is passed on as the "id" extra of the next activity
        // started.
        assertEquals("S1", shadowOf(activity).nextStartedActivity.getStringExtra("id"))
    }

    @Test
    fun aWriteOffComesOffTheOnePaymentMadeNotOffTheFirstRow() {
        // 100.5 is owed, and only the second row gets the full 100.5.
        DFPayAll.showBuyersClearAccount(activity.supportFragmentManager, "100.5", "3001", "李记服装店", arrayListOf("io1"), true, callback)
        val rv = dialogView().findViewById<RecyclerView>(R.id.rv)
        waitFor { rv.childCount == 2 }
        rv.getChildAt(1).findViewById<EditText>(R.id.price_et).apply { requestFocus() }.setText("100.5")
        // 抹零: the popup's 角 digit cut off, keeping 100
        dialogView().findViewById<View>(R.id.free_price_ll).performClick()
        // The write-off popup is shown asynchronously, so the test waits until its cb_num5 view
        // exists.
        waitFor { shadowOf(activity.application).latestPopupWindow?.contentView?.findViewById<View>(R.id.cb_num5) != null }
        shadowOf(activity.application).latestPopupWindow.contentView.run {
            findViewById<View>(R.id.cb_num5).performClick()
            findViewById<View>(R.id.btn_sure).performClick()
        }
        dialogView().findViewById<View>(R.id.ensure_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val data = posted("/settlement/confirminoutsettle")!!
        // Only the row that was paid is posted, at 100.5 − 0.5 = 100.0, while settleFund keeps the
        // full 100.5.
        assertEquals(listOf("100.0" to "微信支付"),
            data.getAsJsonArray("pays").map { it.asJsonObject.let { pay -> pay["amount"].asString to pay["payment"].asString } })
        assertEquals("100.5", data["settleFund"].asString)
    }

    @Test
    fun whenAllMustBePaidAPartPaymentIsRefused() {
        // The call with the extra false flag leads the dialog to refuse 60 of 100. It shows the
        // toast below and sends no request ending in "settle" within posted's 5 s wait.
        DFPayAll.showBuyersClearAccount(activity.supportFragmentManager, "100", "3001", "李记服装店", arrayListOf("o1"), false, true, callback)
        pay("60")
        waitFor { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("支付金额与待付款金额不一致，请确认", ShadowToast.getTextOfLatestToast())
        assertNull(posted("settle"))
    }

    @Test
    fun aSupplierRefundIsPaidInNegativeAmounts() {
        // −50 owed to the supplier is a refund, so the title reads as a refund.
        DFPayAll.showSupplierClearAccount(activity.supportFragmentManager, "-50", "2001", "广州源头服饰厂", arrayListOf("io7"), callback)
        assertEquals("立即退款", dialogView().findViewById<TextView>(R.id.title_tv).text.toString())
        pay("30")

        val data = posted("/settlement/supplierconfirminout")!!
        // 30 typed is posted negated as −30, both per payment and in settleFund, to the supplier
        // action.
        assertEquals("-30", data.getAsJsonArray("pays")[0].asJsonObject["amount"].asString)
        assertEquals("-30", data["settleFund"].asString)
        assertEquals("[\"io7\"]", data["ioIds"].toString())
    }
}
