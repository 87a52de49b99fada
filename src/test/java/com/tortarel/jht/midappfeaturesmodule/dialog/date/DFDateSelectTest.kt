/*
 * Shows DFDateSelect and DFDateSingleSelect on the fragment manager of a freshly built activity.
 * The test then clicks right_tv in the fragment tagged "DFTimeSelect" and checks what reached the
 * callback, the toast text, and whether the dialog stayed. Each callback returns true, and an
 * accepted date is expected to remove the dialog.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.date

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.midappfeaturesmodule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The date dialogs: the range dialog refuses an end before the start, the single one a day after today. */
@RunWith(RobolectricTestRunner::class)
class DFDateSelectTest {

    /**
     * Stays null when the range dialog refuses, which is how the refusal test tells that the
     * callback was not called.
     */
    private var range: Pair<String, String>? = null

    /**
     * Each call builds a new activity, so every test starts with no dialog.
     */
    private fun fragmentManager(): FragmentManager =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager

    private fun showRange(start: String, end: String): FragmentManager {
        val fm = fragmentManager()
        DFDateSelect.show(fm, "选择时间", start, end, object : DFDateSelect.Callback {
            override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                range = startDateStr to endDateStr
                return true
            }
        })
        // Idling commits the fragment transaction, so the lookup by tag finds the dialog.
        ShadowLooper.idleMainLooper()
        return fm
    }

    private fun confirm(fm: FragmentManager) {
        (fm.findFragmentByTag("DFTimeSelect") as DialogFragment).requireView()
            .findViewById<android.view.View>(R.id.right_tv).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aRangeGoesToTheCallback() {
        val fm = showRange("2024-05-01", "2024-05-10")
        confirm(fm)
        assertEquals("2024-05-01" to "2024-05-10", range)
        assertNull(fm.findFragmentByTag("DFTimeSelect"))
    }

    @Test
    fun anEndBeforeTheStartIsRefused() {
        val fm = showRange("2024-05-10", "2024-05-01")
        confirm(fm)
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast())
        assertNull(range)
        assertNotNull(fm.findFragmentByTag("DFTimeSelect"))
    }

    @Test
    fun theSingleDateGoesToItsCallbackUnlessItIsAfterToday() {
        val fm = fragmentManager()
        var picked: String? = null
        val callback = object : DFDateSingleSelect.Callback {
            override fun rightClick(dateStr: String): Boolean {
                picked = dateStr
                return true
            }
        }
        // Tomorrow's date in the YMD format must be refused, so picked stays null.
        DFDateSingleSelect.show(fm, "选择日期", com.tortarel.jht.basemodule.utils.DateUtil.getNextDay(com.tortarel.jht.basemodule.utils.DateUtil.YMD, 1), callback = callback)
        ShadowLooper.idleMainLooper()
        confirm(fm)
        assertEquals("不能超过当前时间", ShadowToast.getTextOfLatestToast())
        assertNull(picked)
        (fm.findFragmentByTag("DFTimeSelect") as DialogFragment).dismissAllowingStateLoss()
        // Idling commits the dismissal, so the tag lookup after the next show finds only the new
        // dialog.
        ShadowLooper.idleMainLooper()

        // A past date is accepted and passed through unchanged.
        DFDateSingleSelect.show(fm, "选择日期", "2024-03-15", callback = callback)
        ShadowLooper.idleMainLooper()
        confirm(fm)
        assertEquals("2024-03-15", picked)
        assertNull(fm.findFragmentByTag("DFTimeSelect"))
    }
}
