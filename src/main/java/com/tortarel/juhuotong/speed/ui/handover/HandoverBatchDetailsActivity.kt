/*
 * Shows the goods items of one handover batch, split into a pending tab and a received tab whose
 * order matches mTitle. Callers start it through the companion helpers, which put the batch
 * number, the ghId and a source type into the intent; lazy fields read them back. onCreate builds
 * both fragments around the activity's two lists before initTab reads mFragmentList, then initData
 * loads the items. Each load, including pull-to-refresh, clears and refills those lists in place,
 * calls refreshUi on each fragment and updates the count badges, which refreshTabMsg recolours
 * whenever the selected page changes.
 */
package com.tortarel.juhuotong.speed.ui.handover

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.px2dp
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverScanModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HandoverBatchDetailsActivity : BaseActivity() {

    companion object {
        /**
         * 档口签收跳转
         */
        fun startActivity4DangKou(context: Context, batchNo: String = "", ghId: String = "") {
            val intent = Intent(context, HandoverBatchDetailsActivity::class.java)
            // Empty arguments are left out of the intent, so the lazy readers below turn them back
            // into empty strings.
            if (batchNo.isNotEmpty()) {
                intent.putExtra("batchNo", batchNo)
            }
            if (ghId.isNotEmpty()) {
                intent.putExtra("ghId", ghId)
            }
            intent.putExtra("from", HandoverTypeEnum.STALL_SIGNATURE)
            context.startActivity(intent)
        }

        /**
         * 客户签收跳转
         */
        fun startActivity4CustomerSignature(context: Context, batchNo: String = "", ghId: String = "") {
            val intent = Intent(context, HandoverBatchDetailsActivity::class.java)
            if (batchNo.isNotEmpty()) {
                intent.putExtra("batchNo", batchNo)
            }
            if (ghId.isNotEmpty()) {
                intent.putExtra("ghId", ghId)
            }
            intent.putExtra("from", HandoverTypeEnum.CUSTOMER_SIGNATURE)
            context.startActivity(intent)
        }
    }

    /**
     * 来源
     */
    private val mFrom: HandoverTypeEnum by lazy {
        // A missing extra, or one that is not a HandoverTypeEnum, falls back to HANDOVER, which
        // later takes the customer-status split in initData and the generic title.
        intent.getSerializableExtra("from") as? HandoverTypeEnum ?: HandoverTypeEnum.HANDOVER
    }

    /**
     * 外部传入 batchNo
     */
    private val mPutBatchNo: String by lazy {
        intent.getStringExtra("batchNo") ?: ""
    }

    /**
     * 外部传入 ghId
     */
    private val mPutGhId: String by lazy {
        intent.getStringExtra("ghId") ?: ""
    }

    private lateinit var mCollectedFragment: HandoverBatchDetailsFragment
    private lateinit var mUncollectedFragment: HandoverBatchDetailsFragment
    private val mStl by lazy {
        findViewById<SlidingTabLayout>(R.id.stl)
    }
    private val mSrl by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl)
    }
    private val mVp by lazy {
        findViewById<ViewPager>(R.id.vp)
    }
    private val mTitle = arrayOf(
        "待收",
        "已收"
    )
    private val mUncollectedShowList = ArrayList<HandoverScanModel>()
    private val mCollectedShowList = ArrayList<HandoverScanModel>()
    /**
     * Lazy and built from lateinit fields, so it must not be read before onCreate assigns both
     * fragments, or it throws; index 0 is the pending fragment and index 1 the received one,
     * matching mTitle.
     */
    private val mFragmentList: ArrayList<Fragment> by lazy {
        arrayListOf(
            mUncollectedFragment,
            mCollectedFragment
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_dang_kou_reveiving_details)
        // The fragments get the activity's own list instances, and initData clears and refills
        // those same lists instead of replacing them.
        mUncollectedFragment = HandoverBatchDetailsFragment.newInstance(mFrom, mUncollectedShowList, 1)
        mCollectedFragment = HandoverBatchDetailsFragment.newInstance(mFrom, mCollectedShowList, 2)

        // 根据来源显示对应标题
        val title = when (mFrom) {
            HandoverTypeEnum.STALL_SIGNATURE -> "收货详情"
            HandoverTypeEnum.CUSTOMER_SIGNATURE -> "签收详情"
            else -> "详情"
        }
        initTitleLayout(title)

        // initTab must run after the fragments above exist, because it is the first reader of
        // mFragmentList.
        initTab()
        initData()

        initSrl()
    }

    private fun initSrl() {
        mSrl.setOnRefreshListener {
            initData()
        }
    }

    private fun initData() {
        showProgress()
        HandoverApi.getGoodsHandItems(mPutBatchNo, mPutGhId)
            .autoDispose2MainE(this)
            .subscribe(
                {
                val items = it.items
                // Both lists are cleared before partitioning, so a refresh never duplicates items,
                // and an empty or null item list leaves both tabs empty with zero counts.
                mUncollectedShowList.clear()
                mCollectedShowList.clear()
                if (!items.isNullOrEmpty()) {
                    items.forEach { model ->
                        if (mFrom == HandoverTypeEnum.STALL_SIGNATURE) {
                            // For stall signing only an exact "Confirmed" stall status counts as
                            // received; any other value, null included, goes to pending.
                            if ("Confirmed" == model.stallStatus) {
                                mCollectedShowList.add(model)
                            } else {
                                mUncollectedShowList.add(model)
                            }
                        } else {
                            // In every other source only WaitConfirm and Refuse stay pending, so a
                            // null or unknown customer status counts as received.
                            if (model.customerStatus == "WaitConfirm" || model.customerStatus == "Refuse") {
                                mUncollectedShowList.add(model)
                            } else {
                                mCollectedShowList.add(model)
                            }
                        }
                    }
                }
                    dismissProgress()
                    // Passing the count without selectPosition makes refreshTabMsg compare against
                    // the tab that is currently selected; a count of zero hides the badge.
                    refreshTabMsg(0, mUncollectedShowList.size)
                    mUncollectedFragment.refreshUi()
                    refreshTabMsg(1, mCollectedShowList.size)
                    mCollectedFragment.refreshUi()
                    mSrl.closeHeaderOrFooter()
                },
                {
                    // On failure the lists and badges keep their previous contents; only the
                    // progress indicator and the refresh header are closed.
                    dismissProgress()
                    mSrl.closeHeaderOrFooter()
                }
            )
    }

    private fun initTab() {
        mStl.setViewPager(mVp, mTitle, this, mFragmentList)
        mStl.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Both tabs are recoloured because the old selection must lose its highlight while
                // the new one gains it; with no count, badge visibility is left unchanged.
                refreshTabMsg(0, selectPosition = position)
                refreshTabMsg(1, selectPosition = position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
        mVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                refreshTabMsg(0, selectPosition = position)
                refreshTabMsg(1, selectPosition = position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * 操作buble
     * @param refreshPosition 要操作的 position
     * @param number 要显示的数量
     * @param selectPosition 当前选择的 position
     */
    private fun refreshTabMsg(refreshPosition: Int, number: Int? = null, selectPosition: Int? = null) {
        // Posting defers the work until the tab layout has been measured, so the widths read below
        // are not still zero.
        mStl.post {
            // The explicit selectPosition wins, because during a selection callback currentTab may
            // not yet show the new page.
            val isSelectNow = refreshPosition == (selectPosition?.run { this } ?: run { mStl.currentTab })
            val tabTextView = mStl.getTitleView(refreshPosition)
            val msgView = mStl.getMsgView(refreshPosition)
            msgView.setBackgroundColor(
                if (isSelectNow)
                    ResourcesCompat.getColor(resources, R.color.button_two, null)
                else
                    ResourcesCompat.getColor(resources, R.color.bg_page_one, null)
            )
            msgView.setTextColor(
                if (isSelectNow)
                    ResourcesCompat.getColor(resources, R.color.accent_primary, null)
                else
                    ResourcesCompat.getColor(resources, R.color.basic_two, null)
            )
            if (number != null) {
                if (number == 0) {
                    mStl.hideMsg(refreshPosition)
                } else {
                    mStl.showMsg(refreshPosition, number)
                }
            }
            val textWidth = tabTextView.width
            val tabPanelHalf = mStl.width / 2
            // Integer arithmetic in pixels: with a tab strip 720 wide and a title 100 wide, half
            // is 360 and the margin is (360 - 100 + 10) / 2 = 135. That value is converted with
            // px2dp before it is applied.
            val marginDp = (tabPanelHalf - textWidth + 10) / 2
            // The vertical offset is a fixed -2, so only the horizontal margin follows the title
            // width.
            mStl.setMsgMargin(refreshPosition, marginDp.px2dp().toFloat(), -2f)
        }

    }
}
