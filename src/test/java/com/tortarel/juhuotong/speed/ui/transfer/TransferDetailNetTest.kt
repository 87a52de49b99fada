/*
 * Robolectric tests that open TransferDetailActivity against a fake server installed as the
 * dispatcher of AppHostsServer. The fake answers the order load with whatever `status` holds and
 * the ownership check with whatever `owner` holds. It records the body of each ConfirmAllocateOut
 * request and switches `status` to 已完成, so any load after a confirm reports the finished order.
 * Each test first calls open(), which waits for the load to be applied, and then reads views or
 * clicks the bottom right button. Between steps, idle() pumps the main looper.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.tortarel.jht.basemodule.utils.net.AppHostsServer
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel
import com.tortarel.juhuotong.speed.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Stock transfer: an order waiting to go out shows its goods and totals, and is confirmed out. */
@RunWith(RobolectricTestRunner::class)
class TransferDetailNetTest {
    /**
     * Holds the bodies of the ConfirmAllocateOut requests in the order they arrive. The dispatcher
     * adds to this list on the mock server's thread while the test reads it on its own thread, so
     * it uses a copy-on-write list.
     */
    private val confirmed = CopyOnWriteArrayList<String>()
    /**
     * Written on the server thread and read by later load responses, so it is volatile. It starts
     * as 待发货 and becomes 已完成 after the first confirm.
     */
    @Volatile private var status = "待发货"
    /**
     * This is the answer to isownerwarehouses. A test sets it to false before open() to get the
     * refusal.
     */
    @Volatile private var owner = true

    @Before
    fun setUp() {
        // Marks the 单据, 调拨单 and 调拨完成 menu entries as held (has = true) before any activity is
        // built. tearDown clears them again.
        MenuConfigManager.updateMenu(listOf("@单据", "@单据-调拨单", "@单据-调拨单-调拨完成").map { AppMenuModel(name = it, has = true) })
        // Every request the activity sends during these tests is answered here, chosen by the
        // path's suffix.
        AppHostsServer.get().dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                // The body is recorded and the status flipped before the response is built, so the
                // reply to this confirm and every later load already see 已完成.
                if (path.endsWith("/ConfirmAllocateOut")) {
                    confirmed.add(request.body.readUtf8())
                    status = "已完成"
                }
                // The load returns order T1, sent from 总仓 to 门店仓, with a total of 5 split into
                // sizes of 2 and 3. The ownership check returns `owner`. Any other path gets
                // success with an empty data object.
                return MockResponse().setBody(when {
                    path.endsWith("/allocate/loadallocateout") -> """{"code":0,"msg":"","data":{"ioId":"T1","status":"$status",""" +
                        """"wmsCoId":"601","warehouse":"总仓","linkWarehouse":"门店仓","rQty":"5","qty":"5","listItems":[{"iId":"A1001",""" +
                        """"name":"纯棉T恤","skus":[{"skuId":"A1001-1","qty":"2","rQty":"2"},{"skuId":"A1001-2","qty":"3","rQty":"3"}]}]}}"""
                    path.endsWith("/allocate/isownerwarehouses") -> """{"code":0,"msg":"","data":$owner}"""
                    else -> """{"code":0,"msg":"","data":{}}"""
                })
            }
        }
    }

    @After
    fun tearDown() {
        // Puts back a plain QueueDispatcher so this test's answers don't leak into later tests.
        AppHostsServer.get().dispatcher = QueueDispatcher()
        MenuConfigManager.updateMenu(null)
    }

    /**
     * Advances the main looper in 20 ms steps, with short real sleeps so responses from other
     * threads can post back. It stops when the condition holds or after 3 s. On timeout it returns
     * silently, so the caller's next assertion is what fails.
     */
    private fun idle(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 3000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * Collects the text of every TextView under v, depth-first in child order. Leaf views of any
     * other kind add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Opens order T1 as an outgoing transfer. The button reading 调拨完成 is taken as the sign that
     * the load response has been shown.
     */
    private fun open(): TransferDetailActivity {
        val intent = Intent().putExtra("ioId", "T1").putExtra("type", TransferDetailActivity.TYPE_OUT)
        val activity = Robolectric.buildActivity(TransferDetailActivity::class.java, intent).setup().get()
        val right = activity.findViewById<TextView>(R.id.bottom_right_tv)
        idle { right.text.toString() == "调拨完成" }
        return activity
    }

    @Test
    fun anOrderWaitingToGoOutIsConfirmed() {
        val activity = open()
        val rows = activity.findViewById<RecyclerView>(R.id.rv)
        // Scrolls to the last position and idles so that the rows are laid out before they are
        // read. childCount only counts rows that are laid out.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        // the goods' total row, then its sizes
        val qty = (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView>(R.id.order_number_tv)?.text?.toString() }
        // Rows without order_number_tv are dropped by mapNotNull. The load's total of 5 comes
        // first, then its sizes of 2 and 3.
        assertEquals(listOf("5", "2", "3"), qty)

        activity.findViewById<View>(R.id.bottom_right_tv).performClick()
        // The button changes to 拣货详情 only once the screen sees the status as 已完成.
        idle { activity.findViewById<TextView>(R.id.bottom_right_tv).text.toString() == "拣货详情" }
        // single() fails unless exactly one confirm was sent. Its JSON data object must carry the
        // order id and the wmsCoId 601 from the load.
        val data = JsonParser.parseString(confirmed.single()).asJsonObject.getAsJsonObject("data")
        assertEquals("T1", data["IoId"].asString)
        assertEquals("601", data["wmsCoId"].asString)
    }

    @Test
    fun aWarehouseNotTheUsersIsRefusedWithItsName() {
        // Must be set before open(), because the dispatcher reads it when the ownership request
        // arrives.
        owner = false
        val activity = open()
        activity.findViewById<View>(R.id.bottom_right_tv).performClick()
        // Waits until any fragment has a view, which is where the refusal text is looked for.
        idle { activity.supportFragmentManager.fragments.any { it.view != null } }
        val shown = activity.supportFragmentManager.fragments.flatMap { f -> f.view?.let { texts(it) } ?: emptyList() }
        // The message names 总仓, the order's warehouse. On failure, the texts that were found are
        // shown.
        assertTrue(shown.toString(), "暂无「总仓」的权限，无法操作" in shown)
        // A refused order must not reach the confirm endpoint.
        assertTrue(confirmed.isEmpty())
    }
}
