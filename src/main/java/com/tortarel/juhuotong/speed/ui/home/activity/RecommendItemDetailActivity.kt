/*
 * Shows one item, identified by iId, in five tabbed fragments with a horizontal date picker above
 * them. initView derives the starting date range from the "days" extra and pushes it to the
 * fragments. It fills the header from the ordered-customer fragment's result and wires tab, date
 * and page changes to the fragments. Every fragment is cast to RecommendBaseFragment, so each
 * entry must extend it. startActivity in the companion puts in the extras that the lazy fields
 * read.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCustomerModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.report.HorDateView
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendBaseFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendItemDetailSpecFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendLessGoodsFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendOrderedCustomerFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendPurchaseInFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.recommend.RecommendUnOrderedCustomerFragment
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener

class RecommendItemDetailActivity : BaseActivity() {
    private val iId by lazy { intent.getStringExtra("iId") ?: "" }
    /**
     * Tab to open after a 500 ms delay; 0 leaves the first tab showing.
     */
    private val index by lazy { intent.getIntExtra("index", 0) }
    private val days by lazy { intent.getStringExtra("days") ?: "1" }
    private val titleArray = arrayOf("规格", "下单客户", "未下单客户", "欠货", "入库")
    private val mViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val mStl by lazy { findViewById<SlidingTabLayout>(R.id.stl) }
    /**
     * Built on first access inside initView, in the same order as titleArray; index 1 must stay a
     * RecommendOrderedCustomerFragment because initView casts it to that type.
     */
    private val mFragmentList by lazy {
        arrayListOf<Fragment>(
            RecommendItemDetailSpecFragment.newInstance(iId),
            RecommendOrderedCustomerFragment.newInstance(iId),
            RecommendUnOrderedCustomerFragment.newInstance(iId),
            RecommendLessGoodsFragment.newInstance(iId),
            RecommendPurchaseInFragment.newInstance(iId)
        )
    }
    private val mGoodsImg by lazy { findViewById<ImageView>(R.id.iv_goods) } //商品图片
    private val mIIdTv by lazy { findViewById<TextView>(R.id.tv_i_id) }//款号
    private val mNameTv by lazy { findViewById<TextView>(R.id.tv_name) }//款名
    private val mMsgTv by lazy { findViewById<TextView>(R.id.tv_msg) }//退货率等

    private val mHorDateView by lazy { findViewById<HorDateView>(R.id.hor_date) }

    /**
     * Both dates start as yesterday, as offset -1 from today in YMD format, and endDate stays
     * yesterday on every path through initView.
     */
    private var beginDate = DateUtil.getNextDay(DateUtil.YMD, -1)
    private var endDate = DateUtil.getNextDay(DateUtil.YMD, -1)
    /**
     * Prefix of the return line built by bindData, rewritten by initView to match the chosen
     * range.
     */
    private var daysTip = "近30日退货量"//默认近30天

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_item_detail)
        initView()
    }

    private fun initView() {
        initTitleLayout("详情")
        mHorDateView.setNotIncludeToday(true)
        // The literal "昨" selects a one-day range of yesterday, given to the date view under the
        // key "Day".
        if (days == "昨") {
            daysTip = "昨日退货量"
            beginDate = DateUtil.getNextDay(DateUtil.YMD, -1)
            endDate = DateUtil.getNextDay(DateUtil.YMD, -1)
            mHorDateView.initData("Day", 1, beginDate, endDate, 0)
            mFragmentList.forEach {
                (it as RecommendBaseFragment).notifyDate(beginDate, endDate, true)
            }
        } else {
            // Otherwise days is read as a number: for "7", beginDate becomes today minus 7,
            // endDate stays yesterday, the key is "近7天" and all fragments are notified. A value of
            // zero or less keeps the defaults.
            val parseInt = days.parseInt()
            if (parseInt > 0) {
                daysTip = "近${parseInt}日退货量"
                beginDate = DateUtil.getNextDay(DateUtil.YMD, -parseInt)
                // Only 30 and 7 map to preset keys; any other count, such as 14, is shown as
                // "Custom".
                val key = when (parseInt) {
                    30 -> "近30天"
                    7 -> "近7天"
                    else -> "Custom"
                }
                mHorDateView.initData(key, 0, beginDate, endDate, 0)
                // For 1 the range equals the default yesterday range, so the fragments are not
                // notified.
                if (parseInt > 1) {
                    mFragmentList.forEach {
                        (it as RecommendBaseFragment).notifyDate(beginDate, endDate, true)
                    }
                }
            }
        }
        (mFragmentList[1] as RecommendOrderedCustomerFragment).onNetBackListener = OnCommitListener { o, _ ->
            bindData(o as RecommendCustomerModel)
        }
        // This runs after the ordered-customer fragment's result listener has been set; that
        // listener casts its result to RecommendCustomerModel and passes it to bindData.
        mStl.setViewPager(mViewPager, titleArray, this, mFragmentList)

        // A new range is pushed to all fragments, but only the visible page is refreshed; the !!
        // assumes the view never passes null dates.
        mHorDateView.setOnDateChooseListener { pos, beginDate, endDate ->
            mFragmentList.forEach {
                (it as RecommendBaseFragment).notifyDate(beginDate!!, endDate!!)
            }
            (mFragmentList[mViewPager.currentItem] as RecommendBaseFragment).onRefresh()
        }

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, pos: Float, posV: Int) {}
            // Calls onResume directly on the newly selected fragment each time its page is
            // selected, outside the normal lifecycle callbacks.
            override fun onPageSelected(position: Int) {
                (mFragmentList[position] as RecommendBaseFragment).onResume()
            }

        })

        if (index > 0) {
            // The requested tab is selected with a smooth scroll only after a 500 ms delay.
            mViewPager.postDelayed({
                mViewPager.setCurrentItem(index, true)
            }, 500)
        }
    }

    private fun bindData(model: RecommendCustomerModel) {
        gotoShowImgActUrl(model.pic, mGoodsImg)
        mIIdTv.text = "款号：" + model.iId
        mNameTv.text = "名称：" + model.name
        // firstReturnDate has "00:00:00" stripped, which leaves the date plus a trailing space; a
        // null date shows "--".
        val s = "$daysTip：${model.returnQty}（退货率${model.returnRateText}）\n近1年首次退货时间：${model.firstReturnDate?.replace("00:00:00", "") ?: "--"}"
        mMsgTv.text = s
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity, iId: String, index: Int? = 0, days: String? = "1") {
            val intent = Intent(activity, RecommendItemDetailActivity::class.java)
            intent.putExtra("iId", iId)
            intent.putExtra("index", index)
            intent.putExtra("days", days)
            activity.startActivity(intent)
        }
    }


}
