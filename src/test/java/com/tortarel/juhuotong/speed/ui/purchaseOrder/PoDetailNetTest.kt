/*
 * Tests receiving goods against a purchase order in PoDetailActivity. setUp answers the
 * order-items request with one style of two sizes, M ordered 3 and L ordered 2 at 35.40, and every
 * other path with an empty success. open waits for the order's rows and the tests scan codes
 * through the editor action. Commit then either writes the receipt into BillingDataManager and
 * starts MainActivity, asks to confirm an excess first, or refuses an empty receipt.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder

import android.content.Intent
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.net.AppHostsServer
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Goods receipt against a purchase order: the order's goods are scanned in and handed to the bill. */
@RunWith(RobolectricTestRunner::class)
class PoDetailNetTest {
    @Before
    fun setUp() {
        AppHostsServer.get().dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.path!!.endsWith("/purchaseorder/getpurchaseitemsnopage")) """{"code":0,"msg":"","data":[{"iId":"A1001",""" +
                    """"name":"纯棉T恤","qty":"5","skuList":[{"skuId":"A1001-1","iId":"A1001","color":"白色","size":"M","qty":"3",""" +
                    """"inQty":"0","price":"35.40","costPrice":"35.40"},{"skuId":"A1001-2","iId":"A1001","color":"白色","size":"L",""" +
                    """"qty":"2","inQty":"0","price":"35.40","costPrice":"35.40"}]}]}"""
                else """{"code":0,"msg":"","data":{}}""")
        }
        // Cleared for each test because commit writes into this singleton and the assertions read
        // it back.
        BillingDataManager.getInstance().clear()
    }

    @After
    fun tearDown() {
        // Restores the default queue dispatcher so later tests don't receive this stub's replies.
        AppHostsServer.get().dispatcher = QueueDispatcher()
    }

    /**
     * Starts the screen for order P1 and polls up to about 5000 ms, advancing the main looper 20
     * ms a round, until rows arrive; on timeout it returns anyway and the caller's assertions
     * fail.
     */
    private fun open(): PoDetailActivity {
        val intent = Intent().putExtra("supplierName", "广州源头服饰厂").putExtra("supplierId", "2001").putExtra("poId", "P1")
        val activity = Robolectric.buildActivity(PoDetailActivity::class.java, intent).setup().get()
        val rows = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        val deadline = System.currentTimeMillis() + 5000
        while (rows.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        return activity
    }

    @Test
    fun scannedGoodsGoToTheBillAsAReceiptOfTheOrder() {
        val activity = open()
        val scan = activity.findViewById<EditText>(R.id.ed_scan)
        // Each code is typed and sent with the done action, as a scanner's enter would; counts are
        // checked right after without idling, so scans are expected to be handled at once. M twice
        // and L once give 3 waiting.
        for (code in listOf("A1001-1", "A1001-1", "A1001-2")) {
            scan.setText(code)
            scan.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        assertEquals("3", activity.findViewById<TextView>(R.id.tv_wait_qty).text.toString())

        // Commit should start MainActivity and hand the bill a purchase-order receipt: order P1,
        // supplier 2001, M 2 and L 1, total 3 and amount 3 × 35.40 = 106.20.
        activity.findViewById<android.view.View>(R.id.btn_commit).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val bill = BillingDataManager.getInstance()
        assertEquals(OrderType.PURCHASE_ORDER, bill.orderType)
        assertEquals("P1", bill.poId)
        assertEquals("2001", bill.supplierModel.supplierId)
        assertEquals(listOf("A1001-1" to "2", "A1001-2" to "1"), bill.selectedSkus.map { it.skuId to it.checkQtyStr })
        assertEquals("3", bill.totalQty)
        assertEquals("106.20", bill.totalAmount)
    }

    @Test
    fun moreThanOrderedGoesToTheBillOnlyOnceConfirmed() {
        val activity = open()
        val scan = activity.findViewById<EditText>(R.id.ed_scan)
        // Three L scans against 2 ordered leave one over, so commit must first show a dialog
        // naming A1001 and 超出1 and start nothing.
        repeat(3) {
            scan.setText("A1001-2")
            scan.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        activity.findViewById<android.view.View>(R.id.btn_commit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val message = dialog.findViewById<TextView>(R.id.tv_content).text.toString()
        assertTrue(message, message.startsWith("以下商品，入库数量超出采购数量，是否确认入库？") && message.contains("A1001") && message.contains("超出1"))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Confirming then hands all three to the bill.
        dialog.findViewById<android.view.View>(R.id.btn_sure).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("3", BillingDataManager.getInstance().totalQty)
    }

    @Test
    fun nothingScannedIsRefused() {
        val activity = open()
        // With nothing scanned, commit shows a toast and starts nothing.
        activity.findViewById<android.view.View>(R.id.btn_commit).performClick()
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
