/*
 * Drives MainActivity's billing page under Robolectric through purchase orders, receipts, stock
 * counts and transfers, then checks both the records BackendServer stored and the list and detail
 * screens that read them back. Every test shares one state, BackendServer.shared()'s record lists:
 * tests append to them, edit them in place and poll them. Stock-bearing kinds are snapshotted when
 * the test instance is built and restored in back(), while logIn() switches the login config to
 * 高阶版 and back() reverts it. The helpers find and tap views by their text and pull the next
 * started activity of a given class. billingAs must run before scan, text or commit, which all
 * read main.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.model.request.PandianOrderSearchRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi
import com.tortarel.jht.midappfeaturesmodule.netservice.transfer.TransferApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.tools.SignedIn
import com.tortarel.juhuotong.speed.tools.SignedIn.idle
import com.tortarel.juhuotong.speed.tools.SignedIn.waitFor
import com.tortarel.juhuotong.speed.ui.CommonSuccessActivity
import com.tortarel.juhuotong.speed.ui.home.Screens
import com.tortarel.juhuotong.speed.ui.home.activity.CheckStockActivity
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity
import com.tortarel.juhuotong.speed.ui.modifyorder.ModifyOrderActivity
import com.tortarel.juhuotong.speed.ui.order.activity.PurchaseOrderSuccessActivity
import com.tortarel.juhuotong.speed.ui.pandian.PanDianListActivity
import com.tortarel.juhuotong.speed.ui.pandian.PandianDetailActivity
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoDetailActivity
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PurchaseOrderListActivity
import com.tortarel.juhuotong.speed.ui.purchaseOrder.StockOrderDetialActivity
import com.tortarel.juhuotong.speed.ui.transfer.TransferDetailActivity
import com.tortarel.juhuotong.speed.ui.transfer.TransferListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/**
 * The billing page switched to a purchase order, a stock count or a transfer (高阶版): each is sent
 * with the goods and quantities scanned and read back in its list (a transfer sent out and received
 * from its detail); the checks made before anything is sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class BillingStockJobsBackendTest {
    /**
     * lateinit: billingAs or a test body assigns it. text, scan, commit and receiptOf read it, so
     * calling any of them first throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    /**
     * A getter, so each use reads the shadow application afresh, for example the latest popup
     * window after a click.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Depth-first search in child order that returns the first TextView whose text equals text,
     * or, with whole = false, merely contains it. For example, "5001" matches "采购单号 5001" only
     * when whole is false.
     */
    private fun find(v: View, text: String, whole: Boolean = true): View? = when {
        v is TextView && (v.text.toString() == text || !whole && v.text.contains(text)) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text, whole) }
        else -> null
    }

    /** Taps the row (the nearest clickable parent) that shows the text. */
    private fun tap(v: View, text: String) {
        // Failing with AssertionError names the missing text in the test report instead of leaving
        // a null for a later call.
        val shown = find(v, text) ?: throw AssertionError("$text not shown")
        // The walk starts at the matched view itself, so a clickable TextView is clicked directly.
        // If no ancestor has a click listener, first() throws NoSuchElementException.
        generateSequence(shown) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle(300)
    }

    /**
     * Each poll drains Robolectric's queue of started activities until it finds one whose
     * component is this class. Intents for other classes drained along the way are dropped. Once
     * found, the intent is kept and later polls pass at once. The activity is then built from that
     * intent and run through setup().
     */
    private fun <T : Activity> next(type: Class<T>): T {
        var intent: Intent? = null
        waitFor { intent != null || generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == type.name }?.also { intent = it } != null }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Polls until some TextView in the window contains text, so a row's "采购单号 …" label matches a
     * bare id.
     */
    private fun shows(list: Activity, text: String) =
        waitFor { find(list.window.decorView, text, false) != null }

    /** The stock as the test found it (receipts and counts move it), and what receipts owe their supplier, put back after. */
    private val stock = listOf("sku", "item", "supplier", "settlement/suppliersettle").associateWith { kind -> BackendServer.shared().records(kind).map { it.deepCopy() } }

    /**
     * Returns the sku's qty as stored, a string, which is why assertions compare "12" rather than
     * 12. first() throws if the sku is absent.
     */
    private fun qty(skuId: String) = BackendServer.shared().records("sku").first { it["skuId"].asString == skuId }["qty"].asString

    /**
     * The same as qty, but for a style (item record keyed by iId).
     */
    private fun styleQty(iId: String) = BackendServer.shared().records("item").first { it["iId"].asString == iId }["qty"].asString

    /**
     * JUnit builds a new instance per test, so the stock snapshot above is taken fresh before this
     * runs.
     */
    @Before
    fun logIn() {
        BackendServer.shared().records("setting/apploginconfig")[0].addProperty("jhtV", "高阶版")
        SignedIn.logIn()
        // Clears the BillingDataManager singleton so no lines or order type carry over from an
        // earlier test into the new MainActivity.
        BillingDataManager.getInstance().clear()
    }

    /**
     * Only the four snapshotted kinds are restored. Purchase orders, receipts, counts and
     * transfers accumulate across tests, so tests read a kind's size before committing and index
     * the new record from there.
     */
    @After
    fun back() {
        // clear() then addAll() keeps the same list object that BackendServer hands out, filled
        // with the deep copies taken at construction.
        stock.forEach { (kind, records) -> with(BackendServer.shared().records(kind)) { clear(); addAll(records) } }
        BackendServer.shared().records("setting/apploginconfig")[0].addProperty("jhtV", "基础版")
        SignedIn.logIn()
        // billingAs changes the singleton's order type through the type menu, so it is set back to
        // a sale order for the next test.
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER
    }

    /** The main screen's billing page with the order type chosen from its type menu, then the codes scanned. */
    private fun billingAs(type: String, vararg codes: String) {
        // A fresh MainActivity each call, so one test can call billingAs several times, as the
        // last test does.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        main.findViewById<View>(R.id.layout_type).performClick()
        idle(300)
        tap(app.latestPopupWindow.contentView, type)
        idle(1000)
        // Both 采购单 and 无采购进货 contain 采购. For them, choosing the type starts a supplier chooser for
        // result, which is answered here with supplier 2001. If no such activity was started,
        // nextStartedActivityForResult is null and this line throws.
        if (type.contains("采购")) {
            val chooser = shadowOf(main).nextStartedActivityForResult
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra("supplierModel",
                SupplierModel().apply { supplierId = "2001"; name = "广州源头服饰厂" }))
            idle(1000)
        }
        // With no codes the bill stays empty, which the last test relies on.
        scan(*codes)
    }

    private fun scan(vararg codes: String) {
        for (code in codes) {
            // Looked up again for each code and fired with IME_ACTION_DONE, the action the billing
            // input submits on, with 600 ms idle between scans.
            val scan = main.findViewById<EditText>(R.id.ed_input)
            scan.setText(code)
            scan.onEditorAction(EditorInfo.IME_ACTION_DONE)
            idle(600)
        }
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun commit() {
        // Toasts, started activities and new backend records are read by the caller after this
        // idle.
        main.findViewById<View>(R.id.tv_goto_pay).performClick()
        idle(1000)
    }

    @Test
    fun aPurchaseOrderIsSentWithTheGoodsAtCostAndListed() {
        // Two scans of A1001-1 and one of A1002-1.
        billingAs("采购单", "A1001-1", "A1001-1", "A1002-1")
        assertEquals("3", text(R.id.tv_qty_billing))
        // 148.20 is 2 × 35.4 for A1001-1 plus 77.40 for A1002-1.
        assertEquals("148.20", text(R.id.tv_amount_billing))
        val orders = BackendServer.shared().records("purchaseorder")
        val before = orders.size

        commit()
        // Waiting for the success screen also means the save has landed, so orders[before] is the
        // new record.
        val success = next(CommonSuccessActivity::class.java)
        val saved = orders[before]
        assertEquals("2001", saved["supplierId"].asString)
        // associateBy keeps the last line per skuId, so the qty 2 check below also shows the two
        // scans were merged into one line.
        val lines = saved.getAsJsonArray("items").map { it.asJsonObject }.associateBy { it["skuId"].asString }
        assertEquals("2", lines.getValue("A1001-1")["qty"].asString)
        assertEquals("35.4", lines.getValue("A1001-1")["price"].asString)
        assertEquals("1", lines.getValue("A1002-1")["qty"].asString)

        // The success screen's option row opens the purchase order list.
        success.findViewById<View>(R.id.rv_option_ll).performClick()
        val listed = next(PoActivity::class.java)
        shows(listed, saved["poId"].asString)
        // the row's figures: 3 ordered, none received yet, at cost
        val row = Screens.row(listed.findViewById(R.id.recyclerView), "采购单号 " + saved["poId"].asString)!!
        assertEquals(listOf("3", "0", "3", "148.20"), listOf(R.id.tv_qty, R.id.tv_in_qty, R.id.tv_wait_qty, R.id.tv_amount).map { row.findViewById<TextView>(it).text.toString() })
        // a preset of the date filter reloads the list: 昨天 has none of today's orders, 近30天 has it
        for (preset in listOf("昨天", "近30天")) {
            listed.findViewById<View>(R.id.tv_choose_date).performClick()
            idle(300)
            tap(app.latestPopupWindow.contentView, preset)
            // Passes when the order's presence equals whether the preset is 近30天: absent after 昨天,
            // present after 近30天.
            waitFor { (find(listed.window.decorView, saved["poId"].asString, false) != null) == (preset == "近30天") }
        }
        assertEquals("近30天", listed.findViewById<TextView>(R.id.tv_choose_date).text.toString())
        // a search by 商品款号 lists only the orders with a line of that style
        listed.findViewById<View>(R.id.tv_filter_type).performClick()
        idle(300)
        tap(app.latestPopupWindow.contentView, "商品款号")
        // C1001 is a style this order has no line of, so its row must leave the list.
        listed.findViewById<EditText>(R.id.ed_search).apply { setText("C1001") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { find(listed.window.decorView, saved["poId"].asString, false) == null }

        // once confirmed (in the back office) 采购进货 lists it, and its receipt screen lists its lines
        saved.addProperty("status", "已确认")
        // Picking 采购进货 from the type menu opens the purchase order list rather than changing the
        // bill's type.
        main.findViewById<View>(R.id.layout_type).performClick()
        idle(300)
        tap(app.latestPopupWindow.contentView, "采购进货")
        val pos = next(PoActivity::class.java)
        shows(pos, saved["poId"].asString)
        tap(pos.window.decorView, "采购单号 " + saved["poId"].asString)
        val detail = next(PoDetailActivity::class.java)
        shows(detail, "直筒牛仔裤")
        shows(detail, "纯棉T恤")
        // its title menu switches the list to 加工单
        pos.findViewById<View>(R.id.top_title).performClick()
        idle(300)
        tap(app.latestPopupWindow.contentView, "加工单")
        assertEquals("加工单", pos.findViewById<TextView>(R.id.top_title).text.toString())
    }

    /** 采购进货's list of purchase orders, that order's receipt screen once it lists its lines. */
    private fun receiptOf(poId: String): PoDetailActivity {
        main.findViewById<View>(R.id.layout_type).performClick()
        idle(300)
        tap(app.latestPopupWindow.contentView, "采购进货")
        val pos = next(PoActivity::class.java)
        shows(pos, poId)
        // the seed's order too: dated in the list's default dates (近7天)
        shows(pos, "采购单号 5001")
        tap(pos.window.decorView, "采购单号 $poId")
        return next(PoDetailActivity::class.java).also { shows(it, "纯棉T恤") }
    }

    /** A confirmed purchase order is opened from 采购进货's list, its lines taken into the bill and received; it shows them received. */
    @Test
    fun aPurchaseOrdersLinesAreReceivedThroughTheBillAndShowAsReceivedOnIt() {
        SignedIn.closeEarlierScreens()
        // The nanoTime id keeps this order's id distinct from every other purchase order in the
        // shared list, since purchase orders are never restored. The order asks for 3 of A1001-1
        // and 1 of A1002-1.
        val po = JsonParser.parseString("""{"poId": "PO${System.nanoTime()}", "supplierId": "2001", "supplierName": "广州源头服饰厂",
            "status": "已确认", "wmsCoId": "10001", "wmsCoName": "主仓", "items": [
            {"skuId": "A1001-1", "iId": "A1001", "name": "纯棉T恤", "color": "白色", "size": "M", "propertiesValue": "白色;M", "qty": "3", "price": "35.4", "costPrice": "35.4"},
            {"skuId": "A1002-1", "iId": "A1002", "name": "直筒牛仔裤", "color": "浅蓝", "size": "29", "propertiesValue": "浅蓝;29", "qty": "1", "price": "77.4", "costPrice": "77.4"}]}""").asJsonObject
        BackendServer.shared().records("purchaseorder").add(po)
        val poId = po["poId"].asString
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        val receipt = receiptOf(poId)
        // The codes are scanned into the receipt screen's own input, two of A1001-1 and one of
        // A1002-1, with no idle between them.
        for (code in listOf("A1001-1", "A1001-1", "A1002-1")) {
            val scan = receipt.findViewById<EditText>(R.id.ed_scan)
            scan.setText(code)
            scan.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        // Commit here takes the scanned lines into main's bill; nothing is booked until commit()
        // below.
        receipt.findViewById<View>(R.id.btn_commit).performClick()
        // the bill's styles come back from the server with all their sizes
        shows(main, "XL")
        assertEquals("3", text(R.id.tv_qty_billing))
        // The same totals as the first test: 3 pieces at 2 × 35.4 + 77.40.
        assertEquals("148.20", text(R.id.tv_amount_billing))
        val receipts = BackendServer.shared().records("purchaseorder/inout")
        val before = receipts.size

        commit()
        next(PurchaseOrderSuccessActivity::class.java)
        // The new receipt carries the purchase order's id, which is what the second receipt screen
        // reads as received.
        assertEquals(poId, receipts[before]["poId"].asString)
        val again = receiptOf(poId)
        val lines = again.findViewById<RecyclerView>(R.id.recyclerView)
        // Only laid-out rows are read, and rows without tv_in_qty are skipped. A1001-1 shows 2 of
        // its 3 received and A1002-1 shows 1.
        val received = (0 until lines.childCount).mapNotNull { lines.getChildAt(it).findViewById<TextView>(R.id.tv_in_qty)?.text?.toString() }
        assertEquals(listOf("2", "1"), received)
    }

    @Test
    fun aReceiptWithAReturnLineIsBookedAsGoodsInAndAReturnAndReadBack() {
        billingAs("无采购进货", "A1001-1", "A1001-1")
        // check_return turns the following scan into a return line, so A1002-1 is booked as a
        // return.
        main.findViewById<View>(R.id.check_return).performClick()
        scan("A1002-1")
        val receipts = BackendServer.shared().records("purchaseorder/inout")
        val before = receipts.size

        commit()
        val success = next(PurchaseOrderSuccessActivity::class.java)
        // Destructuring needs at least two new receipts: goods in first, then the return; any
        // further ones are ignored.
        val (goodsIn, goodsBack) = receipts.drop(before)
        assertEquals("采购进仓" to "采购退货", goodsIn["type"].asString to goodsBack["type"].asString)
        // saved confirmed: the goods received are in stock, the returned ones out (seed: 10 each)
        assertEquals("12" to "9", qty("A1001-1") to qty("A1002-1"))
        // Each style moves by its sku's change: up 2 and down 1.
        assertEquals("212" to "209", styleQty("A1001") to styleQty("A1002"))
        assertEquals("2001", goodsIn["sellerId"].asString)
        val line = goodsIn.getAsJsonArray("items").single().asJsonObject
        assertEquals("A1001-1" to "2", line["skuId"].asString to line["qty"].asString)
        assertEquals("-1", goodsBack.getAsJsonArray("items").single().asJsonObject["qty"].asString)
        // -6.60 is 2 × 35.4 = 70.80 received less 77.40 returned.
        shows(success, "合计金额：-6.60")
        // received on credit: owed to the supplier (its 待付), less the return
        val supplier = BackendServer.shared().records("supplier").first { it["supplierId"].asString == "2001" }
        // The two checks differ by 70.80: after the void below, 64.20 drops to -6.60, the value of
        // the goods-in line.
        assertEquals("64.20", supplier["apAmount"].asString) // with the seed's R2001

        success.findViewById<View>(R.id.btn_history).performClick()
        val list = next(PurchaseOrderListActivity::class.java)
        shows(list, goodsIn["ioId"].asString)
        tap(list.window.decorView, goodsIn["ioId"].asString)
        val detail = next(StockOrderDetialActivity::class.java)
        waitFor { detail.findViewById<TextView>(R.id.tv_qty).text.toString() == "2" }
        // 70.80 is the goods-in line alone, 2 × 35.4; the return is booked separately.
        assertEquals("70.80", detail.findViewById<TextView>(R.id.tv_order_amount).text.toString())
        // its style's row counts the style's pieces
        shows(detail, "数量2")

        // 作废 from its detail's 更多: the goods received leave the stock again
        detail.findViewById<View>(R.id.btn_more).performClick()
        idle(300)
        // 作废 is tapped twice: first in the bottom menu (DFModelBottom), then in the confirmation
        // hint (DFIosStyleHint).
        tap((detail.supportFragmentManager.findFragmentByTag("DFModelBottom") as DialogFragment).requireView(), "作废")
        tap((detail.supportFragmentManager.findFragmentByTag("DFIosStyleHint") as DialogFragment).requireView(), "作废")
        // goodsIn is the stored JsonObject itself, so polling it sees the backend's status change.
        waitFor { goodsIn["status"].asString == "Cancelled" }
        // Only the goods in are undone: A1001-1 returns to 10 while the return's 9 stays.
        assertEquals("10" to "9", qty("A1001-1") to qty("A1002-1"))
        assertEquals("-6.60", supplier["apAmount"].asString)

        // its log, as 更多 › 日志 reads it: booked and confirmed, then voided
        var log: List<String>? = null
        // Calls the API directly; a step with a null name maps to an empty string, so it would
        // fail the list comparison visibly.
        PurchaseOrderApi.getPurchaseOrderLog(goodsIn["ioId"].asString).subscribe { steps -> log = steps.map { it.name ?: "" } }
        waitFor { log != null }
        assertEquals(listOf("新建", "确认", "作废"), log)
    }

    @Test
    fun aStockCountIsSentWithTheCountedQuantitiesAndListed() {
        // Counts 2 of A1001-2 and 1 of A1002-3.
        billingAs("盘点单", "A1001-2", "A1001-2", "A1002-3")
        // against the stock (20 and 30): 盘前 50, 盘后 3, 盘亏 47
        assertEquals(listOf("50", "3", "0", "-47"), listOf(R.id.pan_q_tv, R.id.pan_h_tv, R.id.pan_y_tv, R.id.pan_k_tv).map { text(it) })
        val counts = BackendServer.shared().records("inout/stockinout")
        val before = counts.size

        commit()
        val success = next(CommonSuccessActivity::class.java)
        val saved = counts[before]
        assertEquals("10001", saved["wmsCoId"].asString)
        val lines = saved.getAsJsonArray("items").map { it.asJsonObject }.associateBy { it["skuId"].asString }
        // afterStockQty is the counted quantity, not a difference from stock.
        assertEquals("2", lines.getValue("A1001-2")["afterStockQty"].asString)
        assertEquals("1", lines.getValue("A1002-3")["afterStockQty"].asString)

        // Opens the count list straight from main rather than from the success screen.
        PanDianListActivity.startActivity(main, PanDianListActivity.FROM_MINE)
        val list = next(PanDianListActivity::class.java)
        shows(list, saved["ioId"].asString)
        val row = Screens.row(list.findViewById(R.id.recyclerView), saved["ioId"].asString)!!
        // The list shows the loss as 47, while the billing page shows it signed, as -47.
        assertEquals(listOf("3", "0", "47"), listOf(R.id.tv_qty, R.id.tv_panying, R.id.tv_pankui).map { row.findViewById<TextView>(it).text.toString() })

        // its detail from the success screen: waiting, the counted lines against the stock; confirmed, the stock is what was counted
        success.findViewById<View>(R.id.rv_option_ll).performClick()
        val detail = next(PandianDetailActivity::class.java)
        // 3 pieces over 2 styles and 2 skus.
        shows(detail, "3件（2款，2sku）")
        // opened as a count of the whole warehouse, 覆盖盘点 submitted unchanged sends no line: the count keeps its lines
        val whole = Robolectric.buildActivity(PandianDetailActivity::class.java, Intent(detail.intent).putExtra("isWarehouse", true)).setup().get()
        shows(whole, "3件（2款，2sku）")
        whole.findViewById<View>(R.id.btn_update).performClick()
        val modify = next(ModifyOrderActivity::class.java)
        shows(modify, "纯棉T恤")
        modify.findViewById<View>(R.id.goto_pan_tv).performClick()
        next(CommonSuccessActivity::class.java)
        // A fresh detail from the original intent re-reads the count from the server, showing the
        // lines survived.
        shows(Robolectric.buildActivity(PandianDetailActivity::class.java, detail.intent).setup().get(), "3件（2款，2sku）")
        // Still 20: nothing reaches stock until the count is confirmed.
        assertEquals("20", qty("A1001-2"))
        detail.findViewById<View>(R.id.btn_commit).performClick()
        // Confirming needs the dialog's btn_sure as well as btn_commit.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        shows(detail, "已确认")
        assertEquals("2" to "1", qty("A1001-2") to qty("A1002-3"))
        // The styles drop by their skus' changes: 20 → 2 is 18 and 30 → 1 is 29.
        assertEquals("192" to "181", styleQty("A1001") to styleQty("A1002"))
        // the list as its filters ask: confirmed, it leaves 待确认 (the default) for 已确认, of 近7天 and not of 昨天
        val yesterday = DateUtil.getNextDay(DateUtil.YMD, -1)
        // One slot per request, filled by index from each callback, so results keep request order
        // whatever order responses arrive in.
        val found = arrayOfNulls<List<String?>>(3)
        listOf(PandianOrderSearchRequestModel(), PandianOrderSearchRequestModel(statuss = arrayListOf("Confirmed")),
            PandianOrderSearchRequestModel(statuss = arrayListOf("Confirmed"), beginDate = yesterday, endDate = yesterday)).forEachIndexed { i, request ->
            InOutApi.loadStockInouts(request, 1, 30, object : OkHttpCallback<ArrayList<PandianModel>>() {
                override fun onResponse(code: Int, counts: ArrayList<PandianModel>?, id: Int) { found[i] = counts!!.map { it.ioId } }
            })
        }
        waitFor { found.all { it != null } }
        // Default filter, confirmed, confirmed yesterday: only the second holds the count.
        assertEquals(listOf(false, true, false), found.map { it!!.contains(saved["ioId"].asString) })
    }

    @Test
    fun aStockCountOfTwoColoursOfOneStyleIsSentWithItsTwoLinesOnly() {
        // 黑色 L and 白色 M: the row's grid pads 黑色 M and 白色 L, cells that carry no count
        billingAs("盘点单", "A1001-5", "A1001-1")
        // against the stock (50 and 10): 盘前 60, 盘后 2, 盘亏 58
        assertEquals(listOf("60", "2", "0", "-58"), listOf(R.id.pan_q_tv, R.id.pan_h_tv, R.id.pan_y_tv, R.id.pan_k_tv).map { text(it) })
        val counts = BackendServer.shared().records("inout/stockinout")
        val before = counts.size

        commit()
        next(CommonSuccessActivity::class.java)
        val lines = counts[before].getAsJsonArray("items").map { it.asJsonObject }
        // Sorted by skuId so the check does not depend on line order; the padded cells add no
        // line.
        assertEquals(listOf("A1001-1" to "1", "A1001-5" to "1"), lines.map { it["skuId"].asString to it["afterStockQty"].asString }.sortedBy { it.first })
    }

    @Test
    fun aTransferIsSentToTheChosenWarehouseAndListed() {
        billingAs("调拨单", "A1001-3", "A1001-3")
        // The destination picker opens as the DFSearchModelBottom fragment, and its rows load
        // after it is shown, hence the wait.
        main.findViewById<View>(R.id.tv_wms_to).performClick()
        waitFor { main.supportFragmentManager.findFragmentByTag("DFSearchModelBottom")?.view?.let { find(it, "城东分仓") } != null }
        val picker = main.supportFragmentManager.findFragmentByTag("DFSearchModelBottom")!!.requireView()
        // The picker does not offer 主仓, the warehouse sending the goods (10001).
        assertEquals(null, find(picker, "主仓"))
        tap(picker, "城东分仓")
        val transfers = BackendServer.shared().records("allocate")
        val before = transfers.size

        commit()
        // No success screen is waited on here, so the new transfer is detected by the list
        // growing.
        waitFor { transfers.size > before }
        val saved = transfers[before]
        assertEquals("10001", saved["OutCoId"].asString)
        assertEquals("10002", saved["InCoId"].asString)
        val line = saved.getAsJsonArray("items")[0].asJsonObject
        assertEquals("A1001-3", line["SkuId"].asString)
        assertEquals("2", line["Qty"].asString)
        val list = next(TransferListActivity::class.java)
        shows(list, saved["ioId"].asString)

        // 调拨完成 on its detail sends it on its way; 城东分仓 then lists it to receive, and receiving completes it
        tap(list.window.decorView, "调拨单号：" + saved["ioId"].asString)
        val out = next(TransferDetailActivity::class.java)
        val status = out.findViewById<TextView>(R.id.status_tv)
        waitFor { status.text.toString() == "待发货" }
        tap(out.window.decorView, "调拨完成")
        waitFor { status.text.toString() == "调拨中" }
        // Sending moves stock: A1001-3 drops by the 2 sent, to 28.
        assertEquals("28", qty("A1001-3"))
        // The 调入 tab lists incoming transfers, labelled by 调出单号.
        tap(list.window.decorView, "调入")
        shows(list, "调出单号：" + saved["ioId"].asString)
        tap(list.window.decorView, "调出单号：" + saved["ioId"].asString)
        val arrival = next(TransferDetailActivity::class.java)
        waitFor { arrival.findViewById<TextView>(R.id.status_tv).text.toString() == "待收货" }
        tap(arrival.window.decorView, "完成收货")
        // Receiving needs a second confirmation from the DFIosStyleHint dialog.
        tap((arrival.supportFragmentManager.findFragmentByTag("DFIosStyleHint") as DialogFragment).requireView(), "确定")
        waitFor { arrival.findViewById<TextView>(R.id.status_tv).text.toString() == "已完成" }
        // saved is the stored record, so the status here is the backend's own.
        assertEquals("已完成", saved["status"].asString)

        // 查库存 lists the style's stock by warehouse: 主仓 sent 2, 城东分仓 received them
        CheckStockActivity.startActivity(main, "A1001", "可售库存", null, true)
        val stock = next(CheckStockActivity::class.java)
        shows(stock, "城东分仓")
        val rows = stock.findViewById<RecyclerView>(R.id.recyclerView)
        // The style's 主仓 stock shows 208 after the 2 sent; 城东分仓 shows the 2 received.
        assertEquals(listOf("208", "2"), listOf("主仓", "城东分仓").map { Screens.row(rows, it)!!.findViewById<TextView>(R.id.tv_qty).text.toString() })
    }

    /** The seed's transfer (主仓 → 城东分仓) found by the list's search and warehouse, opened from the list, picked whole: 完成拣货 sends it, its lines leave 主仓. */
    @Test
    fun theSeedTransferIsPickedAndSent() {
        // No bill is started here; main only serves to launch the transfer list.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TransferListActivity.startActivity(main)
        val list = next(TransferListActivity::class.java)
        shows(list, "调拨单号：6101")
        // the list's search (9999: none) and warehouses: 6101 is sent from 主仓, not from 城东分仓
        val found = arrayOfNulls<List<String?>>(4)
        // Each pair is a search key and an optional source warehouse id; a null id sends no
        // warehouse filter.
        listOf("9999" to null, "6101" to null, "" to "10002", "" to "10001").forEachIndexed { i, (key, from) ->
            TransferApi.searchAllocateOut(1, "", "", listOf("调拨出"), listOf(), from?.let { listOf(WareHouseEntity().apply { wmsCoId = it }) }, null, key)
                .subscribe { found[i] = it.data!!.map { t -> t.ioId } }
        }
        waitFor { found.all { it != null } }
        assertEquals(listOf(false, true, false, true), found.map { it!!.contains("6101") })
        // 9999 matches no transfer at all, not just not 6101.
        assertEquals(0, found[0]!!.size)
        val row = Screens.row(list.findViewById(R.id.rv), "调拨单号：6101")!!
        // the row's warehouse names are measured off the main thread and set after it
        waitFor { row.findViewById<TextView>(R.id.one_warehouse_tv).text.isNotEmpty() }
        // From 主仓 to 城东分仓, with 3 pieces applied for.
        assertEquals(listOf("主仓", "城东分仓", "3"), listOf(R.id.one_warehouse_tv, R.id.two_warehouse_tv, R.id.apply_number_tv).map { row.findViewById<TextView>(it).text.toString() })
        tap(list.window.decorView, "调拨单号：6101")
        val detail = next(TransferDetailActivity::class.java)
        waitFor { detail.findViewById<TextView>(R.id.status_tv).text.toString() == "待发货" }
        tap(detail.window.decorView, "拣货")
        // Committing the pick screen with nothing scanned sends the transfer.
        next(PickOrderActivity::class.java).findViewById<View>(R.id.btn_commit).performClick()
        val transfer = BackendServer.shared().records("allocate").first { it["ioId"].asString == "6101" }
        waitFor { transfer["status"].asString == "调拨中" }
        // A1001-2 drops from its restored 20 to 18.
        assertEquals("18" to "19", qty("A1001-2") to qty("A1002-2"))
    }

    @Test
    fun aReceiptOrCountWithNoGoodsOrATransferWithNoWarehouseIsNotSent() {
        // A supplier is chosen but no goods scanned, so the commit is refused with a toast.
        billingAs("无采购进货")
        commit()
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        billingAs("盘点单")
        commit()
        assertEquals("请先选择要盘点的商品", ShadowToast.getTextOfLatestToast())
        // One piece is scanned but no destination warehouse is picked.
        billingAs("调拨单", "A1001-4")
        commit()
        assertEquals("请选择调入仓", ShadowToast.getTextOfLatestToast())
        // The whole record is searched as a string, so any stored transfer mentioning A1001-4
        // fails the test.
        assertTrue(BackendServer.shared().records("allocate").none { it.toString().contains("A1001-4") })
    }
}
