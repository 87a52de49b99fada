/*
 * A bottom-anchored dialog for picking one date, with a DateSelectFragment wheel picker hosted as
 * a child fragment. show builds the dialog, puts the strings into its arguments and attaches the
 * callback. initView fills in the title and button texts, commits the child fragment synchronously
 * and posts initDate, which parses the start date and preselects it. The confirm button reads the
 * picker's date string and pads a year-month value to a full date. It hands the date to the
 * callback only when DateUtil.compareDate accepts it, and the callback's boolean result decides
 * whether the dialog closes.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.date

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.R.id as ViewId

class DFDateSingleSelect : DFBase() {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun show(
            fm: FragmentManager,
            titleStr: String? = "",
            startTime: String?,
            leftTvStr: String? = "取消",
            rightTvStr: String? = "确定",
            callback: Callback
        ) {
            // showNow attaches the dialog synchronously under the given tag, so its view lifecycle
            // starts before show returns.
            getNew(titleStr, startTime, leftTvStr, rightTvStr, callback).showNow(fm, "DFTimeSelect")
        }

            private fun getNew(
                titleStr: String?,
                startTime: String?,
                leftTvStr: String? = "取消",
                rightTvStr: String? = "确定",
                callback: Callback
            ): DFDateSingleSelect {
                val select = DFDateSingleSelect()
                val bundle = Bundle()
                // Null strings are stored as empty strings, so the lazy readers below only ever
                // see "" for a missing value.
                bundle.putString("titleStr", titleStr ?: "")
                bundle.putString("startTimeStr", startTime ?: "")
                bundle.putString("leftTvStr", leftTvStr ?: "")
                bundle.putString("rightTvStr", rightTvStr ?: "")
                select.arguments = bundle
                select.setCallback(callback)
                return select
            }


    }

    interface Callback {
        /**
         * The default returns true, and true makes the dialog dismiss itself after the click.
         */
        fun leftClick(dfDateSelect: DFDateSingleSelect): Boolean {
            return true
        }

        /**
         * Receives the picker's raw date string, which may be year-month only and is not padded
         * with a day; returning false keeps the dialog open.
         */
        fun rightClick(dateStr: String): Boolean {
            return true
        }
    }

    private var mCallback: Callback? = null
    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    /**
     * Argument readers are lazy, so they only work once arguments are set; an empty value means
     * the title row is hidden or the button keeps its layout text.
     */
    private val mTitleStr by lazy {
        arguments?.getString("titleStr", "") ?: ""
    }
    private val mStartTimeStr by lazy {
        arguments?.getString("startTimeStr", "") ?: ""
    }
    private val mLeftTvStr by lazy {
        arguments?.getString("leftTvStr", "") ?: ""
    }
    private val mRightTvStr by lazy {
        arguments?.getString("rightTvStr", "") ?: ""
    }

    /**
     * View lookups use requireView, so touching any of them before the view exists throws.
     */
    private val mTitleRl by lazy {
        requireView().findViewById<RelativeLayout>(ViewId.title_rl)
    }
    private val mCloseIv by lazy {
        requireView().findViewById<ImageView>(ViewId.close_iv)
    }
    private val mTitleTv by lazy {
        requireView().findViewById<TextView>(ViewId.title_tv)
    }
    private val mLeftTv by lazy {
        requireView().findViewById<TextView>(ViewId.left_tv)
    }
    private val mRightTv by lazy {
        requireView().findViewById<TextView>(ViewId.right_tv)
    }

    override fun createView(): Int {
        return R.layout.midm_df_time_single_select
    }

    /**
     * Separator used both to parse the start date and to split the picker's output.
     */
    private val mInputRule = "-"

    /**
     * Created with id 0, so DateSelectFragment's update methods always apply the first (start)
     * date triple here.
     */
    private val dateSelectFragment = DateSelectFragment.newInstance(0)
    override fun initView(view: View) {
        if (mTitleStr.isEmpty()) {
            mTitleRl.setNewVisibility(View.GONE)
        } else {
            mTitleRl.setNewVisibility(View.VISIBLE)
            mTitleTv.text = mTitleStr
        }
        if (mLeftTvStr.isNotEmpty()) mLeftTv.text = mLeftTvStr
        if (mRightTvStr.isNotEmpty()) mRightTv.text = mRightTvStr
        initEvent()
        // commitNow attaches the picker fragment synchronously, so its view exists by the time
        // initDate runs.
        childFragmentManager.beginTransaction()
            .replace(ViewId.fl, dateSelectFragment)
            .commitNowAllowingStateLoss()
        // Posting defers initDate to the view's message queue, so it runs after initView has
        // returned.
        mRightTv.post { initDate() }
    }

    fun initDate() {
        // With no start date, getNextDay with offset 0 in YMD format supplies the date to parse.
        val temStr = if (mStartTimeStr.isEmpty()) {
            DateUtil.getNextDay(DateUtil.YMD, 0)
        } else mStartTimeStr
        // The string must contain at least year and month separated by "-", because list[1] is
        // read unconditionally.
        val list = temStr.split(mInputRule)
        val y = list[0]
        val m = list[1]
        // For a value such as "2024-05", day "1" is selected and the end triple uses that month's
        // last day from DateUtil.
        if (list.size < 3) {
            // Year-month only: select the first day, range ends on the month's last day
            val od = DateUtil.getLastDayOfMonth(y.parseInt(), m.parseInt()).toString()
            dateSelectFragment.updateYMTime(y, m, "1", y, m, od)
        } else {
            val d = list[2]
            val od = DateUtil.getLastDayOfMonth(y.parseInt(), m.parseInt()).toString()
            dateSelectFragment.updateTime(y, m, d, y, m, od)
        }
    }

    private fun initEvent() {
        mCloseIv.preventMultipointNo(viewLifecycleOwner).subscribe { dismiss() }
        mLeftTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            mCallback?.let { callback ->
                val isClose = callback.leftClick(this)
                if (isClose) dismiss()
            } ?: dismiss()

        }

        mRightTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // A year-month result such as "2024-05" becomes "2024-05-01" for the comparison only.
            val date = dateSelectFragment.getDate()
            val list = date.split(mInputRule)
            val temDate = if (list.size < 3) {
                date + "-01"
            } else date
            // When compareDate of getNextDay(offset 0) against the padded date returns false, a
            // toast is shown and the dialog stays open.
            if (DateUtil.compareDate(DateUtil.getNextDay(DateUtil.YMD, 0), temDate)) {
                // With no callback set, the elvis falls back to true, so the dialog is dismissed.
                if (mCallback?.rightClick(dateSelectFragment.getDate()) ?: true) {
                    this.dismissAllowingStateLoss()
                }
            } else {
                ToastUtil.getInstance().showToast("不能超过当前时间")
            }
        }

    }

    /**
     * Full width, content height, anchored to the bottom with a slide animation style.
     */
    override fun setDialogParams(window: Window) {
        val lp = window.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = lp
    }

}
