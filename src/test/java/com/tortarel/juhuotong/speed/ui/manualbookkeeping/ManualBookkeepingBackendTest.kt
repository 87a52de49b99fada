/*
 * Drives the manual bookkeeping screens on Robolectric against the shared backend server. The
 * entry screen gets a photo result, a subject from its picker and a customer from a result intent,
 * then saves, and the test reads the record straight out of the server's fee list. A fresh list
 * screen shows that record and its detail screen approves it. A second list screen then recomputes
 * 应收 after an approved 应付单 is pushed into the same live list, which every step here reads and
 * appends to.
 */
package com.tortarel.juhuotong.speed.ui.manualbookkeeping

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.tools.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Bookkeeping against the backend stand-in: a new record, its photo sent for recognition, is saved with what was entered, listed afterwards as 已确认, and approved from its detail; the list's 应收 counts it once approved. */
@RunWith(RobolectricTestRunner::class)
class ManualBookkeepingBackendTest {
    /**
     * Each pass runs the main looper for 20 ms of virtual time and sleeps 10 ms of real time,
     * until the condition holds or 5000 ms of wall clock pass. It returns one last check of the
     * condition, so callers can assert on it.
     */
    private fun idle(until: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 5000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        return until()
    }

    private fun tagged(activity: Activity, tag: String): View = activity.window.decorView.findViewWithTag(tag)

    @Test
    fun aNewRecordIsSavedWithItsSubjectCustomerAndAmountAndListed() {
        // This is a live list that the server appends to. Its size before saving is the index the
        // new record takes, and the list screen is expected to show the record at that same row
        // position.
        val fees = BackendServer.shared().records("fee")
        val before = fees.size
        val activity = Robolectric.buildActivity(DoManualRecordActivity::class.java).setup().get()
        SignedIn.forgetPictureTaps()
        // 拍照识别: the picture goes to the recognition service, which reads no text in it; the form carries on as typed
        activity.findViewById<View>(R.id.iv_take_photo).performClick()
        // Peeking leaves the started picker activity queued, so the result below can still take it
        // with nextStartedActivity.
        assertTrue(idle { shadowOf(activity).peekNextStartedActivity() != null })
        val photo = File.createTempFile("photo", ".jpg")
        FileOutputStream(photo).use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val media = LocalMedia.create().apply { realPath = photo.path; size = photo.length(); mimeType = "image/jpeg" }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        assertTrue(idle { !SignedIn.loading() })
        assertTrue("no error shown", ShadowDialog.getShownDialogs().none { it.isShowing })
        // subject: the picker lists the server's subjects of the record's type
        tagged(activity, "科目名称").performClick()
        idle { activity.supportFragmentManager.findFragmentByTag("规则")?.view?.findViewById<View>(R.id.tv_tag) != null }
        // findViewById returns the first tv_tag in the picker, so its parent is the first subject
        // row; the row is what gets tapped, not the text.
        val picker = activity.supportFragmentManager.findFragmentByTag("规则") as DialogFragment
        (picker.requireView().findViewById<TextView>(R.id.tv_tag).parent as View).performClick()
        assertEquals("货款", activity.findViewById<TextView>(R.id.tv_type).text.toString())
        // customer: chosen on the customer screen
        tagged(activity, "往来单位").performClick()
        // This takes the customer screen's start, so the result below answers that exact intent.
        // The DrpModel's first argument, 3001, is what the save must send as cusId.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().putExtra("drpModel", DrpModel("3001", "李记服装店")))
        activity.findViewById<EditText>(R.id.ed_amount).setText("128.5")
        activity.findViewById<EditText>(R.id.ed_summary).setText("五月货款")

        tagged(activity, "保存并确认").performClick()
        // The screen finishing is the sign that the save went through; only then is the server's
        // list read.
        assertTrue(idle { activity.isFinishing })
        val data = fees[before]
        assertEquals("应收单", data["feeType"].asString)
        assertEquals("客户", data["drpType"].asString)
        assertEquals("3001", data["cusId"].asString)
        assertEquals("五月货款", data["summary"].asString)
        val item = data.getAsJsonArray("feeItems")[0].asJsonObject
        assertEquals("128.5", item["amount"].asString)
        assertEquals("货款", item["faName"].asString)
        // faCode is never typed: 6001 comes with the subject picked from the server's list.
        assertEquals("6001", item["faCode"].asString)

        val list = Robolectric.buildActivity(ManualBookkeepingListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        // Waits for both the row count to reach before + 1 and the new row to hold its type view,
        // so the reads below don't hit an unbound row.
        assertTrue(idle { rv.childCount == before + 1 && rv.getChildAt(before).findViewById<TextView>(R.id.type_tv) != null })
        assertEquals("应收", rv.getChildAt(before).findViewById<TextView>(R.id.type_tv).text.toString())
        assertEquals("已确认", rv.getChildAt(before).findViewById<TextView>(R.id.status_tv).text.toString())
        // 应收: the 已审核 应收单 less the 已审核 应付单, none while this one is 已确认
        assertEquals("0.00", list.findViewById<TextView>(R.id.receivable_tv).text.toString())

        // its detail: 审核确认, agreed in the dialog, makes it 已审核
        rv.getChildAt(before).performClick()
        // Built from the intent the list started, so the detail screen gets the same extras a real
        // tap hands it.
        val detail = Robolectric.buildActivity(ManualRecordDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertTrue(idle { detail.findViewById<View>(R.id.layout_btns_quering).visibility == View.VISIBLE })
        tagged(detail, "审核确认").performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_sure).performClick()
        assertTrue(idle { detail.findViewById<View>(R.id.tv_confirmed).visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layout_btns_confirmed).visibility)
        // approved, less an approved 应付单 of 66.00
        val payable = JsonParser.parseString("""{"feeId": "F9901", "feeType": "应付单", "status": "Approved", "statusName": "已审核", "amount": "66.00"}""").asJsonObject
        fees.add(payable)
        val again = Robolectric.buildActivity(ManualBookkeepingListActivity::class.java).setup().get()
        assertTrue(idle { again.findViewById<TextView>(R.id.receivable_tv).text.toString() == "62.50" })
        // Taken back out so later tests that read the fee list don't count it.
        fees.remove(payable)
    }
}
