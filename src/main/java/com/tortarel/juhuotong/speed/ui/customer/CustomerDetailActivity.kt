/*
 * Shows one customer's screen as three tabs (owing goods, receivables, detail) inside a swipeable
 * pager. Callers enter through startActivityForResult, which checks a menu permission and passes
 * the id, name and starting tab as extras. onCreate sets the layout, listens for detail events and
 * wires the "更多" title button. It builds the tabs only after CustomerClearModelManager's callback
 * fires. The "更多" sheet and the disable confirmation both go through the fragment at INDEX_DETAIL,
 * and on a non-super version the first tab is locked behind a version page.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.NoScrollViewPager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.net.utils.Platform
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.event.CustomerDetailFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity
import timber.log.Timber

//客户详情
class CustomerDetailActivity : BaseActivity() {

    companion object {
        /**
         * Tab positions; they must match the order of mTitle and mFragmentList, because showDFMore
         * and showDFDisableCus cast the entry at INDEX_DETAIL.
         */
        const val INDEX_LESS_CARGO = 0
        const val INDEX_RECEIVE = 1
        const val INDEX_DETAIL = 2

        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(
            activity: BaseActivity,
            cusId: String,
            cusName: String,
            index: Int = INDEX_RECEIVE
        ) {
            // Without the view permission it returns without starting anything, so the caller gets
            // no result callback.
            if (!MenuConfigManager.isMenuPermissions(
                    activity.supportFragmentManager,
                    "@更多-客户管理-采购商查看"
                )
            ) return
            val intent = Intent(activity, CustomerDetailActivity::class.java)
            intent.putExtra("cusId", cusId)
            intent.putExtra("cusName", cusName)
            intent.putExtra("index", index)
            // Result code 10 is what the calling activity receives in onActivityResult.
            activity.startActivityForResult(intent, 10)
            ActivityUtils.finishSingleTask(CustomerDetailActivity::class.java)
        }
    }

    //客户id
    private val mCusId by lazy {
        // A missing extra becomes an empty string rather than null, and the fragments are built
        // with that value.
        intent.getStringExtra("cusId") ?: ""
    }

    //客户名称
    private val mCusName by lazy {
        intent.getStringExtra("cusName") ?: ""
    }

    //默认展示第几页（0欠货 1待收 2详情）
    private val mIndex by lazy {
        // When no index is passed, the receivables tab is shown.
        intent.getIntExtra("index", INDEX_RECEIVE)
    }


    private val mRightTitleTextView by lazy {
        findViewById<TextView>(R.id.right_title_text_view)
    }

    private val mStl by lazy { findViewById<SlidingTabLayout>(R.id.stl) }
    private val mVp by lazy { findViewById<NoScrollViewPager>(R.id.vp) }

    private val mTitle = arrayOf("欠货", "待收", "详情")

    /**
     * Built on first access, which reads the intent extras. List order defines the tab order.
     */
    private val mFragmentList by lazy {
        arrayListOf<Fragment>(
            CustomerDetailOwingGoodsFragment.newInstance(mCusId, mCusName),
            CustomerClearAccountListFragment.newInstance(2, mCusId, mCusName),
            CustomerDetailFragment.newInstance(mCusId, mCusName)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_customer_detail)
        initRxBus()
        initTitle()
        // The pager stays empty until this callback runs, so initTab must not be called before the
        // clear model has loaded.
        CustomerClearModelManager.getClearModelNet { initTab() }
    }

    private fun initRxBus() {
        // Events whose source is not this activity are ignored. The event model only acts as a
        // non-null trigger, and showDFMore reads the current model from the detail fragment.
        RxBus.get().register(CustomerDetailFragmentEvent::class.java, this,
            { event ->
                if (event.from != "CustomerDetailActivity") return@register
                val model = event.model as DistributorModel?
                if (model == null) return@register

                showDFMore()
            }, {})
    }

    private fun initTitle() {
        initTitleLayout(mCusName)
        mRightTitleTextView.text = "更多"
        mRightTitleTextView.setTextColor(Color.parseColor("#262A2E"))
        mRightTitleTextView.preventMultipoint(this).subscribe {
            showDFMore()
        }
    }

    private fun showDFMore() {
        // A null model, for example before the detail has loaded, means no sheet is shown.
        val model =
            (mFragmentList[INDEX_DETAIL] as CustomerDetailFragment).getDetailModel("CustomerDetailActivity")
        if (model == null) return
        val beans = arrayListOf<DFModelBeanImpl>()
        beans.add(DFModelBeanImpl("客户日志", "0"))
        // "停用客户" is offered only while enabled parses as true, so an already disabled customer
        // only gets the log entry.
        if (model.enabled.parseBoolean()) {
            beans.add(DFModelBeanImpl("停用客户", "1", "#F95757"))
        }

        DFModelBottom.show(
            supportFragmentManager,
            "更多",
            beans,
            object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    // Id "0" opens the customer log; any other id can only be the disable entry
                    // added above.
                    if (t.id == "0") {
                        LogActionActivity.startActivity(
                            this@CustomerDetailActivity,
                            "客户日志",
                            mCusId
                        )
                    } else {
                        showDFDisableCus()
                    }
                }
            })
    }

    private fun showDFDisableCus() {
        // Disabling needs its own permission, separate from the view permission checked on entry.
        if (!MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@更多-客户管理-采购商启用/停用"
            )
        ) return
        DFIosStyleHint.showNow(
            supportFragmentManager,
            "确定停用该客户吗？",
            "取消",
            "<font color='#F95757'>停用</font>",
            object : DFIosStyleHint.Callback {
                override fun leftClick() {
                    super.leftClick()
                }

                // Confirming delegates the save of enabled = false to the detail fragment.
                override fun rightClick() {
                    (mFragmentList[INDEX_DETAIL] as CustomerDetailFragment).saveEnable(false)
                }
            })
    }

    private fun initTab() {
        val isFree = !UserConfigManager.getVersionIsSupper()
        // A limit of 3 keeps all three fragments alive, so the detail fragment keeps its loaded
        // model while other tabs are shown.
        mVp.offscreenPageLimit = 3
        mStl.setViewPager(
            mVp,
            mTitle,
            this,
            mFragmentList
        )

        var tabIndex = mIndex

        if (isFree) {
            // Example: a free version opened with index 0 lands on tab 2 (detail) instead of the
            // locked owing-goods tab.
            if(mIndex == 0 ){
               tabIndex = 2
            }
            ViewUtil.setRightBtnImg(
                mStl.getTitleView(0),
                resources.getDrawable(R.drawable.icon_lock),
                0, 0,14,14
            )
            (mStl.getTitleView(0).parent as View).setOnClickListener {
                VersionDetailManager.gotoVersionDetailActivity(
                    this@CustomerDetailActivity, "出库报表"
                )
            }
        }
        mStl.currentTab = tabIndex

        var isChangeVp = false
        mVp.setCanSwipe(true)
        mVp.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Timber.tag("123===").e("position = $position === positionOffset=$positionOffset")
                // Paid versions swipe freely; the lock logic below only applies when isFree is
                // true.
                if (!isFree) return
                // While the pager is between pages 0 and 1, an offset above 0.5 means page 0
                // covers less than half the screen. isChangeVp makes the redirect fire once per
                // drag instead of on every scroll frame.
                if (position == 0 && positionOffset > 0.5 && !isChangeVp) {
                    isChangeVp = true
                    mVp.setCanSwipe(false)
                    if (VersionDetailManager.gotoVersionDetailActivity(
                            this@CustomerDetailActivity,"出库报表"
                        )
                    ) {
                        // Only when the version page opens does this run after 1000 ms. It
                        // re-enables swiping, sets tab 2 and then tab 1 so the pager ends on
                        // receivables, and clears the guard.
                        Platform.get().executeDelay(
                            {
                                mVp.setCanSwipe(true)
                                mStl.currentTab = 2
                                mStl.currentTab = 1
                                isChangeVp = false
                            }, 1000
                        )
                    }
                }

            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })


    }
}
