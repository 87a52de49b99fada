/*
 * Shows one customer's data in five tabs, swiped in a ViewPager under a SlidingTabLayout. The
 * customer id, name and day range come from intent extras. onCreate sets the layout, and initView
 * builds the five fragments in the same order as the titles and binds them to the tab layout. On
 * destroy, the list is emptied and any fragment of those five types still held by the fragment
 * manager is removed.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.customer.CustomerClearAccountListFragment
import com.tortarel.juhuotong.speed.ui.customer.CustomerDetailFragment
import com.tortarel.juhuotong.speed.ui.customer.CustomerDetailOwingGoodsFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.RecommendCustomerOrderGoodsFragment
import com.tortarel.juhuotong.speed.ui.home.fragment.RecommendCustomerUnOrderGoodsFragment

class RecommendCustomerDetailActivity : BaseActivity() {
    private val mStl by lazy { findViewById<SlidingTabLayout>(R.id.stl_customer) }
    private val mVp by lazy { findViewById<ViewPager>(R.id.vp_customer) }
    /**
     * Titles are matched to mFragmentList by position, so reordering one requires reordering the
     * other.
     */
    private val mTitle = arrayOf("下单商品", "未下单商品", "欠货", "待收", "详情")
    private val cusId by lazy { intent.getStringExtra("cusId") }
    private val cusName by lazy { intent.getStringExtra("cusName") }
    /**
     * Falls back to "1" when the extra is absent, and is passed only to the first two fragments.
     */
    private val days by lazy { intent.getStringExtra("days") ?: "1" }
    private val mFragmentList = ArrayList<BaseFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_customer_detail)
        initView()
    }

    private fun initView() {
        // Clearing first keeps the list at exactly five entries if initView runs again.
        mFragmentList.clear()
        mFragmentList.add(RecommendCustomerOrderGoodsFragment.newInstance(cusId ?: "", cusName ?: "", days))
        mFragmentList.add(RecommendCustomerUnOrderGoodsFragment.newInstance(cusId ?: "", cusName ?: "", days))
        mFragmentList.add(CustomerDetailOwingGoodsFragment.newInstance(cusId ?: "", cusName ?: ""))
        mFragmentList.add(CustomerClearAccountListFragment.newInstance(2, cusId ?: "", cusName ?: ""))
        mFragmentList.add(CustomerDetailFragment.newInstance(cusId ?: "", cusName ?: ""))
        initTitleLayout(cusName ?: "")
        // The cast is unchecked because of generic erasure, so no element is checked at runtime
        // and the same list object is handed over.
        mStl.setViewPager(mVp, mTitle, this, mFragmentList as ArrayList<Fragment>)
    }

    override fun onDestroy() {
        super.onDestroy()
        mFragmentList.clear()
        val fragments = supportFragmentManager.fragments
        fragments.forEach {
            when (it) {
                is CustomerClearAccountListFragment,
                is RecommendCustomerOrderGoodsFragment,
                is RecommendCustomerUnOrderGoodsFragment,
                is CustomerDetailOwingGoodsFragment,
                is CustomerDetailFragment -> {
                    // commitAllowingStateLoss avoids the IllegalStateException that commit()
                    // throws once the activity's state has been saved, which can already be true
                    // by onDestroy.
                    supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                }
            }
        }
    }
}
