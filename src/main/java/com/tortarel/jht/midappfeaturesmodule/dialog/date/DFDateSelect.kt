/*
 * Shows a bottom-sheet dialog for picking a start date and an end date, with one tab and one pager
 * page for each. The static show overloads pack the texts and flags into the arguments Bundle and
 * attach the callback, and the lazy fields read those arguments back. During initView the bus
 * listener, button handlers and pager are wired, and initDate runs after a post to seed both
 * pages. The confirm button reads both pages' dates and checks them with DateUtil.compareDate
 * before handing them to the callback.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.date

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.R

/**
 * 时间选择
 */
class DFDateSelect : DFBase() {

    /**
     * Set only through setCallback, not stored in the arguments, so an instance recreated by the
     * system has no callback; the left and right buttons then never dismiss, because null == true
     * is false.
     */
    private var mCallback: Callback? = null
    /**
     * Decides which tab and page are selected and shown in bold once initDate runs.
     */
    private val misSelectFirst: Boolean by lazy { arguments?.getBoolean("isSelectFirst") ?: false }
    private val mTitleStr: String by lazy { arguments?.getString("titleStr") ?: "" }
    private val mStartTimeStr: String by lazy { arguments?.getString("startTimeStr") ?: "" }
    private val mEndTimeStr: String by lazy { arguments?.getString("endTimeStr") ?: "" }
    private val mLeftTvStr: String by lazy { arguments?.getString("leftTvStr") ?: "" }
    private val mRightTvStr: String by lazy { arguments?.getString("rightTvStr") ?: "" }


    /**
     * Both methods return true by default, which means the dialog dismisses itself; an
     * implementation returns false to keep it open.
     */
    interface Callback {
        //左按钮被点击
        fun leftClick(dfDateSelect: DFDateSelect): Boolean {
            return true
        }

        //右按钮被点击
        fun rightClick(startDateStr: String, endDateStr: String): Boolean {
            return true
        }
    }

    fun setCallback(callback: Callback?) {
        mCallback = callback
    }

    companion object {
        /**
         * 展示
         * @param fm
         * @param titleStr 标题
         * @param startDateStr
         * @param endDateStr
         * @param isSelectFirst 是否选中左边
         * @param leftTvStr 左按钮文字
         * @param rightTvStr 右按钮文字
         * @param callback
         */
        @JvmStatic
        fun show(
            fm: FragmentManager,
            titleStr: String? = "",
            startDateStr: String?,
            endDateStr: String?,
            isSelectFirst: Boolean = true,
            leftTvStr: String? = "取消",
            rightTvStr: String? = "确定",
            callback: Callback
        ) {
            // showNow adds the dialog synchronously under the tag "DFTimeSelect".
            getNew(titleStr, startDateStr, endDateStr, isSelectFirst, leftTvStr, rightTvStr, callback)
                .showNow(fm, "DFTimeSelect")
        }

        private fun getNew(
            titleStr: String?, startTime: String?, endTime: String?, isSelectFirst: Boolean = true,
            leftTvStr: String? = "取消", rightTvStr: String? = "确定",
            callback: Callback
        ): DFDateSelect {
            val dfTimeSelect = DFDateSelect()
            val bundle = Bundle()
            // Null texts become "", so initView treats null and empty alike: an empty title hides
            // the title bar and empty button texts keep the layout's own text.
            bundle.putString("titleStr", titleStr ?: "")
            bundle.putString("startTimeStr", startTime ?: "")
            bundle.putString("endTimeStr", endTime ?: "")
            bundle.putBoolean("isSelectFirst", isSelectFirst)
            bundle.putString("leftTvStr", leftTvStr ?: "")
            bundle.putString("rightTvStr", rightTvStr ?: "")
            dfTimeSelect.arguments = bundle
            dfTimeSelect.setCallback(callback)
            return dfTimeSelect
        }

        /**
         * These overloads only fill in defaults: empty title, left tab selected, "取消" on the left,
         * "确定" on the right.
         */
        @JvmStatic
        fun show(fm: FragmentManager, startTime: String?, endTime: String?, callback: Callback) {
            show(fm, "", startTime, endTime, true, "取消", "确定", callback)
        }

        @JvmStatic
        fun show(
            fm: FragmentManager, titleStr: String?, startTime: String?, endTime: String?,
            callback: Callback
        ) {
            show(fm, titleStr, startTime, endTime, true, "取消", "确定", callback)
        }

        @JvmStatic
        fun show(
            fm: FragmentManager, titleStr: String?, startTime: String?, endTime: String?,
            isSelectFirst: Boolean,
            callback: Callback
        ) {
            show(fm, titleStr, startTime, endTime, isSelectFirst, "取消", "确定", callback)
        }

        @JvmStatic
        fun show(
            fm: FragmentManager, titleStr: String?, startTime: String?, endTime: String?,
            isSelectFirst: Boolean,
            leftTvStr: String?,
            callback: Callback
        ) {
            show(
                fm,
                titleStr,
                startTime,
                endTime,
                isSelectFirst,
                leftTvStr,
                "确定",
                callback
            )
        }
    }


    override fun createView(): Int {
        return R.layout.midm_df_time_select
    }

    /**
     * Makes the window full width with wrap-content height, anchors it to the bottom and applies
     * the slide animation style.
     */
    override fun setDialogParams(window: Window) {
        //设置弹窗的宽高及重心
        val wl = window.attributes
        wl.height = FrameLayout.LayoutParams.WRAP_CONTENT
        wl.width = FrameLayout.LayoutParams.MATCH_PARENT
        wl.gravity = Gravity.BOTTOM
        wl.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = wl
    }

    /**
     * Page 0 is the start page and page 1 the end page; these indexes match the tab indexes used
     * by getTitleView and by the bus events.
     */
    private val mFragmentList = arrayListOf<DateSelectFragment>(
        DateSelectFragment.newInstance(0),
        DateSelectFragment.newInstance(1)
    )
    /**
     * Used both as the adapter's page titles and as the tab labels.
     */
    private val mTitleList = arrayOf("开始", "结束")

    private val mTitleRl: RelativeLayout by lazy { requireView().findViewById<RelativeLayout>(R.id.title_rl) }
    private val mCloseIv: ImageView by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mTitleTv: TextView by lazy { requireView().findViewById<TextView>(R.id.title_tv) }
    private val mStl: SlidingTabLayout by lazy { requireView().findViewById<SlidingTabLayout>(R.id.stl) }
    private val mVp: ViewPager by lazy { requireView().findViewById<ViewPager>(R.id.vp) }
    private val mLeftTv: TextView by lazy { requireView().findViewById<TextView>(R.id.left_tv) }
    private val mRightTv: TextView by lazy { requireView().findViewById<TextView>(R.id.right_tv) }

    //选择时间的解析规则
    private val mInputRule: String = "-"


    override fun initView(view: View) {
        // The bus listener goes before initTab so that it can already update the tab titles.
        initRxBus()
        if (mTitleStr.isEmpty()) {
            mTitleRl.setNewVisibility(View.GONE)
        } else {
            mTitleRl.setNewVisibility(View.VISIBLE)
            mTitleTv.text = mTitleStr
        }
        if (mLeftTvStr.isNotEmpty()) {
            mLeftTv.text = mLeftTvStr
        }
        if (mRightTvStr.isNotEmpty()) {
            mRightTv.text = mRightTvStr
        }

        initEvent()
        initTab()
    }


    private fun initTab() {
        // getItem returns the pre-built instances from mFragmentList, so later calls on
        // mFragmentList[0] and [1] reach the pages that were created here.
        mVp.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return mFragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitleList[position]
            }

            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }
        }
        mStl.setViewPager(mVp, mTitleList)
        mStl.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
            }

            override fun onTabReselect(position: Int) {
            }

        })
        //开始数据设置
        mVp.post {
            initDate()
        }
    }

    private fun initRxBus() {
        RxBus.get()
            .register(
                DateTimeEvent::class.java,
                viewLifecycleOwner, {
                    // The event id is used as a tab index: 0 labels the start tab, and any other
                    // id gets the " 结束" suffix, so ids must be 0 or 1.
                    val id = it.id
                    val tv = mStl.getTitleView(id)
                    tv.text = it.dateStr + if (id == 0) " 开始" else " 结束"
                },
                { }
            )
    }

    fun initDate(){
        // An empty start or end string falls back to DateUtil.getNextDay(DateUtil.YMD, 0), which
        // must also split on "-" into three pieces.
        var startDateStr = mStartTimeStr
        if (startDateStr.isEmpty()) {
            startDateStr = DateUtil.getNextDay(DateUtil.YMD, 0)
        }
        val tv0 = mStl.getTitleView(0)
        tv0.text = "$startDateStr 开始"

        var endDateStr = mEndTimeStr
        if (endDateStr.isEmpty()) {
            endDateStr = DateUtil.getNextDay(DateUtil.YMD, 0)
        }

        val tv1 = mStl.getTitleView(1)
        tv1.text = "$endDateStr 结束"


        val startDataArray = startDateStr.split(mInputRule)
        val endDataArray = endDateStr.split(mInputRule)

        // Both pages get the same six values, start parts then end parts, so each page knows both
        // bounds; a start string a-b-c is passed as "a", "b", "c".
        mFragmentList[0].updateTime(
            startDataArray[0],
            startDataArray[1],
            startDataArray[2],
            endDataArray[0],
            endDataArray[1],
            endDataArray[2],
        )
        mFragmentList[1].updateTime(
            startDataArray[0],
            startDataArray[1],
            startDataArray[2],
            endDataArray[0],
            endDataArray[1],
            endDataArray[2],
        )

        // Bold is applied only to the chosen tab here and is never cleared by the empty
        // OnTabSelectListener.
        if (misSelectFirst) {
            mVp.currentItem = 0
            val tv = mStl.getTitleView(0)
            tv.paint.isFakeBoldText = true
        } else {
            mVp.currentItem = 1
            val tv = mStl.getTitleView(1)
            tv.paint.isFakeBoldText = true
        }
    }

    private fun initEvent() {

        //直接关闭弹窗
        mCloseIv.preventMultipointNo(viewLifecycleOwner).subscribe { dismiss() }

        mLeftTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            // The callback decides whether to close; the default leftClick returns true.
            if (mCallback?.leftClick(this) == true) {
                dismiss()
            }
        }

        mRightTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Each page reports its own date: page 0 gives the start and page 1 the end.
            val startDate = mFragmentList[0].getDate()
            val endDate = mFragmentList[1].getDate()
            //判断时间的大小是否满足条件
            if (!DateUtil.compareDate(endDate, startDate)) {
                ToastUtil.getInstance().showToast("结束时间不能小于开始时间")
                return@subscribe
            }
            // getDate is called again here rather than reusing the values already checked, and
            // dismissAllowingStateLoss lets the dismissal go through even after the state has been
            // saved.
            if (mCallback?.rightClick(mFragmentList[0].getDate(), mFragmentList[1].getDate()) == true) {
                dismissAllowingStateLoss()
            }
        }
    }

}
