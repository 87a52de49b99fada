/*
 * Runs report screens against AppHostsServer's MockWebServer, with a dispatcher that answers every
 * path containing /report/ with null data and every other path with an empty object. The
 * dispatcher logs the report paths into answered. open adds a single-day range to the intent and
 * builds the activity. It then pumps the main looper until the first report answer, for at most 5
 * seconds, and for 300 ms after that. The empty-report tests check that the screen stays open with
 * its bottom bar gone. The book-report test switches the edition and shop list, restores both in
 * finally, and reads the body of the request the filter sends.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.utils.net.AppHostsServer
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import com.tortarel.juhuotong.speed.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Reports whose first page the server answers with no data: the screen stays, with no totals bar; and what a report's filter asks of the server. */
@RunWith(RobolectricTestRunner::class)
class ReportsNetTest {
    /**
     * Written from the server's dispatcher thread and read on the test thread, so it needs a
     * thread-safe list.
     */
    private val answered = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        val server = AppHostsServer.get()
        // Drops requests recorded by earlier tests, so later takeRequest calls see only this
        // test's.
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                if (path.contains("/report/")) answered.add(path)
                return MockResponse().setBody(if (path.contains("/report/")) """{"code":0,"msg":"","data":null}""" else """{"code":0,"msg":"","data":{}}""")
            }
        }
    }

    @After
    fun tearDown() {
        // QueueDispatcher is MockWebServer's default, so later tests get the server back without
        // this dispatcher.
        AppHostsServer.get().dispatcher = QueueDispatcher()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent.putExtra("date_type", "Day").putExtra("date_type_str", "Day")
            .putExtra("begin_date", "2023-06-02").putExtra("end_date", "2023-06-02")).setup().get()
        val deadline = System.currentTimeMillis() + 5000
        while (answered.isEmpty() && System.currentTimeMillis() < deadline) {
            // Each pass advances the looper by 20 ms and sleeps for 10 ms, which lets the response
            // from the network thread be posted and handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // After the first answer, 300 ms more lets the screen apply the empty result before the
        // assertions run.
        val end = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        return activity
    }

    @Test
    fun aSuppliersGoodsWithNoDataShowNoTotals() {
        val activity = open(SupplierOrCategoryReportDetailActivity::class.java,
            Intent().putExtra("supplierId", "2001").putExtra("supplierName", "广州源头服饰厂"))
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_bottom).visibility)
    }

    @Test
    fun aSellerReportWithNoDataShowsNoTotals() {
        val activity = open(SellerReport2Activity::class.java, Intent())
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_bottom).visibility)
    }

    /** 订货报表's filter (高阶版): the shops chosen in its shop list are asked of the server with the report. */
    @Test
    fun theBookReportAsksForTheShopsChosenInItsFilter() {
        val config = UserConfigManager.getUserConfigModel()
        val version = config.jhtV
        // The filter's shop list is used here only with this edition, which the comment above
        // calls 高阶版.
        config.jhtV = UserConfigManager.VERSION_SUPPER
        // A copy, so the original list can be restored in finally.
        val shopsBefore = ArrayList(ShopGroupManager.getInstance().shopList)
        ShopGroupManager.getInstance().setBindShopList(listOf(ShopModel().apply { shopId = "501"; shopName = "演示商贸档口" }))
        try {
            val activity = open(GoodsReportOfBookOrderActivity::class.java, Intent().putExtra("bookReportShowType", "商品分析"))
            activity.findViewById<View>(R.id.layout_filter).performClick()
            val filter = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            filter.findViewById<View>(R.id.layout_shop).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val shops = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            // The first row is the only shop, 501.
            shops.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
            shops.findViewById<View>(R.id.btn_commit).performClick()
            // Clears the requests sent while the filter was open, so the next request taken is the
            // one sent on commit.
            while (AppHostsServer.get().takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
            filter.findViewById<View>(R.id.btn_commit).performClick()
            // Fails if no request arrives within 5 seconds.
            val report = AppHostsServer.get().takeRequest(5, TimeUnit.SECONDS)!!
            assertTrue(report.path!!.endsWith("/report/getpagefairiidreport"))
            // The body is JSON text, and the chosen shop must appear in it as shopIds ["501"].
            assertTrue(report.body.readUtf8().contains(""""shopIds":["501"]"""))
        } finally {
            config.jhtV = version
            ShopGroupManager.getInstance().setBindShopList(shopsBefore)
        }
    }

    @Test
    fun aGoodsDetailWithNoDataShowsNoTotals() {
        val activity = open(GoodsReportDetail2Activity::class.java, Intent().putExtra("i_id", "A1001"))
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_bottom).visibility)
    }
}
