/*
 * Drives the stock-count screens in Robolectric against the app's HTTP host, whose dispatcher is
 * swapped for a stub that answers by path suffix. setUp puts the billing singleton into count
 * mode, grants the menu entries and installs a dispatcher that builds each reply from the counts
 * and products fields at request time, so a test that reassigns them before opening a screen
 * changes what the server returns. Save requests are parsed and kept in saved for the assertions.
 * idle polls the main looper until a condition holds, and openCount walks list row, detail
 * fragment and 修改 to reach the count screen; tearDown restores the default dispatcher and clears
 * the menu.
 */
package com.tortarel.juhuotong.speed.ui.pandian

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tortarel.jht.basemodule.utils.net.AppHostsServer
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.PdGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.modifyorder.ModifyOrderActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Stock count: a count chosen from the list is opened for change, a size counted and the count saved. */
@RunWith(RobolectricTestRunner::class)
class PanDianNetTest {
    /**
     * Written by the stub on the mock server's thread and read on the test thread, hence a
     * copy-on-write list; each entry is one whole save request body.
     */
    private val saved = CopyOnWriteArrayList<JsonObject>()
    /**
     * One style holding only size M, counted at 3; a var so a test can replace it before opening
     * the screen, as aCountWithNoGoodsCannotBeSubmitted does with an empty array.
     */
    private var products = """[{"iId":"A1001","name":"纯棉T恤","items":[{"ioiId":"I1","iId":"A1001","skuId":"A1001-1",""" +
        """"name":"纯棉T恤","color":"白色","size":"M","afterStockQty":"3","remark":""}]}]"""
    /**
     * The single draft count the list shows; read anew at each list request, so
     * aCountWithDecimalProfitAndLossIsListed can swap in its own row.
     */
    private var counts = """[{"ioId":"C1","wmsCoId":"601","wmsCoName":"总仓","status":"草拟","stockType":"整仓盘点","label":"整仓"}]"""

    @Before
    fun setUp() {
        // the billing page in count mode, from which its count list is opened
        BillingDataManager.getInstance().clear()
        BillingDataManager.getInstance().orderType = OrderType.STOCKTAKING
        // Grants these menu entries for the test; tearDown clears them with updateMenu(null) so
        // later tests start without them.
        MenuConfigManager.updateMenu(listOf("@开单", "@开单-盘点单", "@选款", "@选款-按款搜").map { AppMenuModel(name = it, has = true) })
        AppHostsServer.get().dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                // Only save calls are recorded, each body parsed into a JsonObject whose data
                // member the first test inspects.
                if (path.endsWith("/inout/savestockinout")) saved.add(JsonParser.parseString(request.body.readUtf8()).asJsonObject)
                // The string templates read counts and products at each call, so replies follow
                // the fields' current values. loadstockinouts (the list) and loadstockinout (one
                // count) differ in their last letter, so neither suffix test catches the other's
                // path.
                return MockResponse().setBody(when {
                    path.endsWith("/inout/loadstockinouts") -> """{"code":0,"msg":"","data":$counts,"page":{"pages":1}}"""
                    path.endsWith("/inout/loadstockinout") -> """{"code":0,"msg":"","data":{"ioId":"C1","wmsCoId":"601",""" +
                        """"wmsCoName":"总仓","remark":"","products":$products},"page":{"pages":1}}"""
                    // The style search returns sizes M and L of one style; with only M in the
                    // count, the first test expects two size cells, M at 3 and L empty.
                    path.endsWith("/item/searchitemskus") -> """{"code":0,"msg":"","data":[""" +
                        """{"skuId":"A1001-1","iId":"A1001","name":"纯棉T恤","color":"白色","size":"M","propertiesValue":"白色;M"},""" +
                        """{"skuId":"A1001-2","iId":"A1001","name":"纯棉T恤","color":"白色","size":"L","propertiesValue":"白色;L"}]}"""
                    else -> """{"code":0,"msg":"","data":{}}"""
                })
            }
        }
    }

    @After
    fun tearDown() {
        // Puts back a queue dispatcher so the next test does not receive this stub's replies.
        AppHostsServer.get().dispatcher = QueueDispatcher()
        MenuConfigManager.updateMenu(null)
    }

    /**
     * Polls until the condition holds or about 5000 ms pass, each round advancing the main
     * looper's clock 20 ms and sleeping 10 ms of real time so replies from the server thread can
     * arrive. It returns quietly on timeout; the assertion after it then reports the failure.
     */
    private fun idle(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** The count screen, opened from the billing page's count list as the user picks 修改 on a count. */
    private fun openCount(): ModifyOrderActivity {
        // Opened from billing for a whole-warehouse count, matching the 整仓盘点 row in counts.
        val list = Robolectric.buildActivity(PanDianListActivity::class.java,
            Intent().putExtra("from", PanDianListActivity.FROM_BILLING).putExtra("stocktakingType", StocktakingTypeEnum.WAREHOUSE)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for both the adapter's data and a laid-out child, since the click needs a real row
        // view.
        idle { (rows.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() && rows.childCount > 0 }
        rows.getChildAt(0).performClick()
        // Tapping the row shows a fragment; the first fragment with a view is taken as the row's
        // detail and its modify_tv clicked.
        idle { list.supportFragmentManager.fragments.any { it.view != null } }
        list.supportFragmentManager.fragments.first { it.view != null }.requireView().findViewById<View>(R.id.modify_tv).performClick()
        // Robolectric records started activities without launching them, so the count screen is
        // built by hand from the recorded intent.
        idle { shadowOf(list).peekNextStartedActivityForResult() != null }
        val count = Robolectric.buildActivity(ModifyOrderActivity::class.java,
            shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        // Waits until the count's rows are bound from the server replies.
        idle { count.findViewById<RecyclerView>(R.id.rv).childCount > 0 }
        return count
    }

    /**
     * Scrolling to the last position makes the lower rows lay out; rows without a sku_tv are
     * dropped by mapNotNull, so the list holds only size cells in screen order. Callers fetch it
     * afresh after each change because rebinding can replace the views.
     */
    private fun skuCells(count: ModifyOrderActivity): List<TextView> {
        val rows = count.findViewById<RecyclerView>(R.id.rv)
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView>(R.id.sku_tv) }
    }

    @Test
    fun aCountedSizeIsSavedToTheCount() {
        val count = openCount()
        // M shows its counted 3 and L, absent from the count, shows empty.
        assertEquals(listOf("3", ""), skuCells(count).map { it.text.toString() })
        // Tapping the empty L cell is expected to count one.
        skuCells(count)[1].performClick()
        idle { skuCells(count)[1].text.toString() == "1" }

        // Saving should post one request holding only the changed size, L at 1, under count C1 and
        // warehouse 601, then close the screen.
        count.findViewById<View>(R.id.goto_pan_tv).performClick()
        idle { saved.isNotEmpty() && count.isFinishing }
        assertEquals("修改盘点成功", ShadowToast.getTextOfLatestToast())
        // single() fails if no save or more than one save was sent.
        val data = saved.single().getAsJsonObject("data")
        assertEquals("C1", data["ioId"].asString)
        assertEquals("601", data["wmsCoId"].asString)
        val item = data.getAsJsonArray("items").single().asJsonObject
        assertEquals("A1001-2", item["skuId"].asString)
        assertEquals("1", item["afterStockQty"].asString)
    }

    @Test
    fun aCountWithDecimalProfitAndLossIsListed() {
        // Profit 1.5 and loss -0.5 on a by-style count; the list is expected to show 1.5 and the
        // loss without its sign, 0.5.
        counts = """[{"ioId":"C2","wmsCoId":"601","wmsCoName":"总仓","status":"草拟","stockType":"按款盘点",""" +
            """"profitQty":"1.5","lossQty":"-0.5"}]"""
        val list = Robolectric.buildActivity(PanDianListActivity::class.java,
            Intent().putExtra("from", PanDianListActivity.FROM_BILLING).putExtra("stocktakingType", StocktakingTypeEnum.INVENTORY_SKU)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // the list's loading view stands first until the page comes
        idle { rows.childCount > 0 && rows.getChildAt(0).findViewById<TextView>(R.id.tv_panying) != null }
        assertEquals("1.5", rows.getChildAt(0).findViewById<TextView>(R.id.tv_panying).text.toString())
        assertEquals("0.5", rows.getChildAt(0).findViewById<TextView>(R.id.tv_pankui).text.toString())
    }

    @Test
    fun aCountWithNoGoodsCannotBeSubmitted() {
        // With no products the screen is expected to hide its bottom bar (INVISIBLE, not GONE) and
        // send nothing.
        products = "[]"
        val count = openCount()
        assertEquals(View.INVISIBLE, count.findViewById<View>(R.id.bottom_ll).visibility)
        assertTrue(saved.isEmpty())
    }

    @Test
    fun aLoadMoreAfterAFailedRefreshAppendsTheNextPage() {
        // a count of three pages, one style a page; the detail fails while failing is set
        var failing = false
        // Replaces setUp's dispatcher for this test; each detail request names its page in
        // page.current and gets one style P<page> of three pages, or an error reply while failing
        // is true.
        AppHostsServer.get().dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (!request.path!!.endsWith("/inout/loadstockinout")) return MockResponse().setBody("""{"code":0,"msg":"","data":{}}""")
                val page = JsonParser.parseString(request.body.readUtf8()).asJsonObject["page"].asJsonObject["current"].asInt
                return MockResponse().setBody(if (failing) """{"code":1,"msg":"网络异常"}""" else """{"code":0,"msg":"",""" +
                    """"data":{"ioId":"C1","status":"WaitConfirm","products":[{"iId":"P$page","items":[{"skuId":"P$page-1","qty":"1"}]}]},""" +
                    """"page":{"pages":3}}""")
            }
        }
        val detail = Robolectric.buildActivity(PandianDetailActivity::class.java,
            Intent().putExtra("ioId", "C1").putExtra("isWarehouse", true)).setup().get()
        val srl = detail.findViewById<SmartRefreshLayout>(R.id.srl)
        val rows = detail.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
        // Keeps only groups whose data is a PdGoodsModel, so the list compares as style ids in
        // order.
        val styles = { rows.data.map { ((it as GroupItem).data as? PdGoodsModel)?.iId }.filterNotNull() }
        // what the layout calls when the list is pulled up or down
        val loadMore = { ReflectionHelpers.getField<OnLoadMoreListener>(srl, "mLoadMoreListener").onLoadMore(srl) }
        // The first page loads on open, then load more appends page 2.
        idle { styles() == listOf("P1") }
        loadMore()
        idle { styles() == listOf("P1", "P2") }

        // The refresh fails and shows the error dialog; the list is expected to keep P1 and P2 and
        // its page position, so the next load more asks for page 3. Had the position fallen back
        // to page 1, load more would fetch P2 again, giving three styles but failing the final
        // check.
        failing = true
        ReflectionHelpers.getField<OnRefreshListener>(srl, "mRefreshListener").onRefresh(srl)
        idle { detail.supportFragmentManager.fragments.any { it is DFIosStyleHint } }
        failing = false
        loadMore()
        idle { styles().size == 3 }
        assertEquals(listOf("P1", "P2", "P3"), styles())
    }
}
