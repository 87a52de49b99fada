/*
 * Supplier detail screen with two tabs, the pending-payment settle list and the supplier detail
 * fragment, both created once from intent extras. The 更多 title button and matching RxBus events
 * open a bottom menu. That menu is built from the detail fragment's model and can open the
 * supplier log or, after a second permission check and confirmation, ask the detail fragment to
 * disable the supplier.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.flyco.tablayout.SlidingTabLayout
import com.tortarel.JustErp.lib.style.view.NoScrollViewPager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.event.SupplierDetailFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity

import io.reactivex.rxjava3.functions.Consumer

class SupplierDetailActivity : BaseActivity() {
    companion object {
        /**
         * Passed to startActivityForResult so the caller can match the result.
         */
        const val REQUEST_CODE = 10036
        /**
         * Positions in mFragmentList and mTitle, and the allowed values of the index extra.
         */
        const val INDEX_RECEIVE = 0
        const val INDEX_DETAIL = 1

        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(
            activity: BaseActivity,
            supplierId: String,
            supplierName: String,
            index: Int = 0,
        ) {
            // Without the view permission the method returns without starting anything.
            if (!MenuConfigManager.isMenuPermissions(
                    activity.supportFragmentManager,
                    "@更多-客户管理-供应商查看"
                )
            ) {
                return
            }
            val intent = Intent(activity, SupplierDetailActivity::class.java)
            intent.putExtra("supplierId", supplierId)
            intent.putExtra("supplierName", supplierName)
            intent.putExtra("index", index)
            activity.startActivityForResult(intent, REQUEST_CODE)
            ActivityUtils.finishSingleTask(SupplierDetailActivity::class.java)
        }
    }

    /**
     * Lazy, so the intent is read on first access; missing extras fall back to an empty string.
     */
    private val mPutSupplierName: String by lazy {
        intent.getStringExtra("supplierName") ?: ""
    }
    private val mPutSupplierId: String by lazy {
        intent.getStringExtra("supplierId") ?: ""
    }
    private val mIndex: Int by lazy {
        // A missing index extra opens the first tab.
        intent.getIntExtra("index", INDEX_RECEIVE)
    }
    private val mRightTitleTextView: TextView by lazy {
        findViewById(R.id.right_title_text_view)
    }
    private val mStl: SlidingTabLayout by lazy {
        findViewById(R.id.stl)
    }
    private val mVp: NoScrollViewPager by lazy {
        findViewById(R.id.vp)
    }
    private val mTitle = arrayOf("待付", "详情")
    /**
     * Built once. The order must match mTitle and the INDEX constants, because showDFMore casts
     * the element at INDEX_DETAIL to SupplierDetailFragment.
     */
    private val mFragmentList: ArrayList<Fragment> by lazy {
        arrayListOf(
            SupplierClearAccountListFragment.newInstance(
                2,
                mPutSupplierId,
                mPutSupplierName
            ),
            SupplierDetailFragment.newInstance(mPutSupplierId, mPutSupplierName)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_supplier_detail)
        // The bus is registered before the tabs, so events sent by the fragments once they are
        // attached reach this activity.
        initRxBus()
        initTitle()
        initTab()
    }

    /**
     * 初始化RxBus
     */
    private fun initRxBus() {
        RxBus.get().register(
            SupplierDetailFragmentEvent::class.java,
            this,
            Consumer {
                // Only events tagged for this activity are handled, and events with a null model
                // are dropped.
                if (it.from != "SupplierDetailActivity") return@Consumer
                // The model serves only as a null check. A non-null value of another type would
                // throw here.
                it.model as SupplierModel? ?: return@Consumer
                showDFMore()
            },
            SupplierErrorConsumer
        )
    }

    /**
     * 初始化标题
     */
    private fun initTitle() {
        initTitleLayout(mPutSupplierName)

        mRightTitleTextView.text = "更多"
        mRightTitleTextView.setTextColor(Color.parseColor("#262A2E"))
        // The subscription is bound to this activity's lifecycle.
        mRightTitleTextView.preventMultipoint(this)
            .subscribe {
                showDFMore()
            }
    }

    /**
     * 更多弹窗
     */
    private fun showDFMore() {
        val fragment = mFragmentList[INDEX_DETAIL] as SupplierDetailFragment
        // With no detail model loaded yet, the menu is not shown.
        val detailModel = fragment.getDetailModel("SupplierDetailActivity") ?: return
        // The log entry (id 0) is always present; the stop entry (id 1) is added only when enabled
        // parses to true.
        val modelList = arrayListOf<DFModelBeanImpl>().apply {
            add(DFModelBeanImpl("供应商日志", "0"))
            if (detailModel.enabled.parseBoolean()) {
                add(DFModelBeanImpl("停用供应商", "1", "#F95757"))
            }
        }
        DFModelBottom.show(supportFragmentManager, "更多", modelList,
            object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    // Any id other than 0 leads to the disable confirmation.
                    if (t.id == "0") {
                        LogActionActivity.startActivity(this@SupplierDetailActivity, "供应商日志", mPutSupplierId)
                    } else {
                        showDFDisableCus()
                    }
                }
            })
    }

    private fun showDFDisableCus() {
        // Disabling needs its own permission, checked before the dialog opens.
        if (!MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@更多-客户管理-供应商启用/停用"
            )
        ) {
            return
        }
        DFIosStyleHint.showNow(supportFragmentManager, "确定停用该供应商吗？", "取消",
            "<font color='#F95757'>停用</font>",
            object : DFIosStyleHint.Callback {
                override fun leftClick() {
                    super.leftClick()
                }

                override fun rightClick() {
                    val fragment = mFragmentList[INDEX_DETAIL] as SupplierDetailFragment
                    // The detail fragment performs the disable request.
                    fragment.saveEnable(false)
                }
            }, false)
    }

    private fun initTab() {
        // With two pages, a limit of 2 keeps both fragments alive, so the detail fragment stays
        // available to showDFMore.
        mVp.offscreenPageLimit = 2
        mStl.setViewPager(mVp, mTitle, this, mFragmentList)
        // Opens on the tab passed in the index extra.
        mStl.currentTab = mIndex
        mVp.setCanSwipe(true)
    }
}
