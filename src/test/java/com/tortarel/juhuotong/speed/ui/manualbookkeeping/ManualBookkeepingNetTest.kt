/*
 * Checks the bookkeeping list and entry screens against a MockWebServer whose dispatcher answers
 * by path. It returns a one-record summary page, a one-subject account list, and an empty success
 * for anything else. Every request path goes into paths and every save body into saved, so tests
 * can wait for a request to have been made and check that nothing was saved. The dispatcher is
 * installed before each test and replaced by a QueueDispatcher afterwards, so it does not outlive
 * the test.
 */
package com.tortarel.juhuotong.speed.ui.manualbookkeeping

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tortarel.jht.basemodule.utils.net.AppHostsServer
import com.tortarel.juhuotong.speed.R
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
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Bookkeeping: the list shows the server's records and totals; a record with no amount is refused. */
@RunWith(RobolectricTestRunner::class)
class ManualBookkeepingNetTest {
    private lateinit var server: MockWebServer
    /**
     * Copy-on-write lists, because MockWebServer calls dispatch on its own threads while the test
     * thread reads them.
     */
    private val saved = CopyOnWriteArrayList<JsonObject>()
    private val paths = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        server = AppHostsServer.get()
        // Drains requests left from earlier use of the server; takeRequest with a zero timeout
        // returns null once none is queued.
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                paths.add(path)
                if (path.endsWith("/fee/savefee")) saved.add(JsonParser.parseString(request.body.readUtf8()).asJsonObject)
                return MockResponse().setBody(when {
                    path.endsWith("/fee/getsummarypage") -> """{"code":0,"msg":"","data":{"expectPayee":"300","actualPayee":"100",""" +
                        """"waitPayee":"200","fees":[{"feeId":"F1","feeType":"应收单","drpType":"客户","drpName":"李记服装店","amount":"300",""" +
                        """"feeDate":"2024-05-01 10:30:00","statusName":"草拟","faName":"货款"}]}}"""
                    // The single subject, code 6001 named 货款, is offered for both 应收单 and 收款单.
                    path.endsWith("/fee/getpageaccounts") -> """{"code":0,"msg":"","data":[{"id":"A1","code":"6001","name":"货款","feeType":"应收单,收款单"}]}"""
                    else -> """{"code":0,"msg":"","data":{}}"""
                })
            }
        }
    }

    @After
    fun tearDown() {
        server.dispatcher = QueueDispatcher()
    }

    private fun idle(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** Opens the entry screen once its subjects have come and been read. */
    private fun openEntry(): DoManualRecordActivity {
        val activity = Robolectric.buildActivity(DoManualRecordActivity::class.java).setup().get()
        // Waits until the entry screen has asked for its subjects, then idles 300 ms more of wall
        // clock so the answer is parsed before the form is used.
        idle { paths.any { it.endsWith("/fee/getpageaccounts") } }
        val end = System.currentTimeMillis() + 300
        idle { System.currentTimeMillis() > end }
        return activity
    }

    private fun tagged(activity: Activity, tag: String): View = activity.window.decorView.findViewWithTag(tag)

    @Test
    fun listShowsTheServersRecordsAndTotals() {
        val activity = Robolectric.buildActivity(ManualBookkeepingListActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        // The summary holds exactly one record, so a single row means the list has been bound.
        idle { rv.childCount == 1 }
        assertEquals("客户：李记服装店", rv.getChildAt(0).findViewById<TextView>(R.id.name_tv).text.toString())
        assertEquals("应收", rv.getChildAt(0).findViewById<TextView>(R.id.type_tv).text.toString())
        // The canned waitPayee of 200, shown with two decimals.
        assertEquals("200.00", activity.findViewById<TextView>(R.id.due_in_tv).text.toString())
    }

    @Test
    fun aRecordWithoutAnAmountIsRefused() {
        val activity = openEntry()
        tagged(activity, "保存").performClick()
        // Flushes the main looper so the toast raised by the tap is shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())
        // Nothing reached /fee/savefee, and no other screen was started.
        assertTrue(saved.isEmpty())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
