/*
 * Tests that post recharges and withdrawals from RechargeWithdrawalFragment to the MockWebServer
 * that AppHostsServer.get() shares, and check the JSON they send and what the screen does next.
 * setUp drains requests left by earlier tests and installs a dispatcher: the payment list gets two
 * payment types, and every other path gets a success body carrying payId P1. setUp also marks the
 * recharge/withdrawal menu entries as held. open builds the activity on a chosen tab, and submit
 * drives that tab to its confirm dialog and returns the "data" object of the posted body. tearDown
 * puts back a QueueDispatcher.
 */
package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Recharge and withdrawal: the amount each sends, where, and when a withdrawal is not offered. */
@RunWith(RobolectricTestRunner::class)
class RechargeWithdrawalNetTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = AppHostsServer.get()
        // takeRequest with a 0 ms timeout returns null once nothing is queued, so this loop
        // empties the shared server and submit later sees only this test's requests.
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(when {
                // Lists 现金 first and 余额支付 second; submit checks that the first row shown is 现金.
                request.path!!.endsWith("/user/getcompanypayment") -> """{"code":0,"act":0,"msg":"","data":{"items":[""" +
                    """{"name":"现金","payment":"现金","hasBind":true},{"name":"余额支付","payment":"余额支付","hasBind":true}]}}"""
                else -> """{"code":0,"act":0,"msg":"","data":{"payId":"P1","modified":"2024-05-01 10:00:00","payDate":"2024-05-01 10:00:00"}}"""
            })
        }
        // Each entry path and its parents are marked held, for both the customer and the supplier
        // recharge/withdrawal entries.
        MenuConfigManager.updateMenu(listOf("@更多", "@更多-客户管理", "@更多-客户管理-采购商充值/提现", "@更多-供应商管理", "@更多-供应商管理-供应商充值/提现")
            .map { AppMenuModel(name = it, has = true) })
    }

    @After
    fun tearDown() {
        // Restores the default dispatcher, so the shared server no longer answers with this test's
        // bodies.
        server.dispatcher = QueueDispatcher()
    }

    /**
     * Polls up to 5000 ms, moving the main looper 20 ms and sleeping 10 ms of real time each round
     * so network threads can answer. It returns quietly on timeout and leaves the failure to the
     * asserts that follow.
     */
    private fun idle(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** Opens the screen as its callers do (the two-tab mode) and returns the tab's fragment. */
    private fun open(from: Int, balance: String, tab: Int): Pair<RechargeWithdrawalActivity, RechargeWithdrawalFragment> {
        val intent = Intent().putExtra("cusIdOrSupplierId", "3001").putExtra("name", "李记服装店").putExtra("from", from)
            .putExtra("balance", balance).putExtra("currentTableCount", tab).putExtra("type", RechargeWithdrawalActivity.TYPE_RECHARGE_WITHDRAWAL)
        val activity = Robolectric.buildActivity(RechargeWithdrawalActivity::class.java, intent).setup().get()
        // The fragment tag ends in the same position passed as currentTableCount.
        val fragment = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp}:$tab") as RechargeWithdrawalFragment
        return activity to fragment
    }

    /** Picks the first payment, types the amount, confirms, and returns the body posted to the action. */
    private fun submit(fragment: RechargeWithdrawalFragment, amount: String, action: String): JsonObject {
        val view = fragment.requireView()
        val rv = view.findViewById<RecyclerView>(R.id.pay_type_rv)
        idle { rv.childCount == 1 }
        assertEquals("现金", rv.getChildAt(0).findViewById<TextView>(R.id.name_tv).text.toString())
        val ensure = view.findViewById<TextView>(R.id.ensure_tv)
        // Confirm stays disabled while the amount field is empty and becomes enabled once text is
        // typed.
        assertFalse(ensure.isEnabled)
        view.findViewById<EditText>(R.id.price_et).apply { requestFocus() }.setText(amount)
        assertTrue(ensure.isEnabled)
        ensure.performClick()
        idle { fragment.childFragmentManager.findFragmentByTag("DFIosStyleHint") != null }
        (fragment.childFragmentManager.findFragmentByTag("DFIosStyleHint") as androidx.fragment.app.DialogFragment)
            .requireView().findViewById<View>(R.id.right_button_tv).performClick()
        // Takes requests in arrival order and skips others, such as the payment list, until a path
        // ends with the action; the !! fails the test if none comes within 5 s.
        while (true) {
            val request = server.takeRequest(5, TimeUnit.SECONDS)!!
            if (request.path!!.endsWith(action)) {
                return JsonParser.parseString(request.body.readUtf8()).asJsonObject.getAsJsonObject("data")
            }
        }
    }

    @Test
    fun aCustomerRechargeIsPostedAndItsSuccessShown() {
        val (activity, fragment) = open(RechargeWithdrawalActivity.FROM_CUS_DETAIL, "80", 0)
        val data = submit(fragment, "200", "/customerfund/recharge")
        assertEquals("3001", data["cusId"].asString)
        // The amount goes out as typed, "200", with the first payment row's name.
        assertEquals("200", data.getAsJsonArray("pays")[0].asJsonObject["amount"].asString)
        assertEquals("现金", data.getAsJsonArray("pays")[0].asJsonObject["payment"].asString)

        idle { activity.isFinishing }
        // After success the screen starts the success activity with the typed money and the payId
        // from the response, P1.
        val success = shadowOf(activity).nextStartedActivity
        assertEquals(RechargeWithdrawalSuccessActivity::class.java.name, success.component!!.className)
        assertEquals("200", success.getStringExtra("money"))
        assertEquals("P1", success.getStringExtra("payId"))
    }

    @Test
    fun aSupplierWithdrawalIsSentAsANegativeAmount() {
        // Tab 1 is withdrawal, and a supplier posts to the supplier endpoint with supplierId in
        // place of cusId.
        val (activity, fragment) = open(RechargeWithdrawalActivity.FROM_SUPPLIER_DETAIL, "80", 1)
        val data = submit(fragment, "50", "/supplier/rechargewithresult")
        assertEquals("3001", data["supplierId"].asString)
        // A withdrawal of 50 typed goes out negated, as "-50".
        assertEquals("-50", data.getAsJsonArray("pays")[0].asJsonObject["amount"].asString)
        idle { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNoBalanceThereIsNothingToWithdraw() {
        // A balance of "0" on the withdrawal tab shows a hint and hides both the confirm button
        // and the amount area.
        val (_, fragment) = open(RechargeWithdrawalActivity.FROM_CUS_DETAIL, "0", 1)
        val view = fragment.requireView()
        assertEquals("余额为 0，不可提现", view.findViewById<TextView>(R.id.hint_tv).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.ensure_tv).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.price_ll).visibility)
    }
}
