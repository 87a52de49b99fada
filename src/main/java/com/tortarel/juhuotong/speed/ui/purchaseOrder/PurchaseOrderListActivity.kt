/*
 * Hosts a two-page pager of purchase documents, incoming on page 0 and returns on page 1, and
 * guards its launch. Both companion launchers check two menu permissions and then a version gate
 * before starting it; only the activity overload passes the showReturnPage extra. onPostCreate
 * sets the layout, then initView builds the hint banner, tabs, fragments and adapter, and
 * initListener wires page changes and the "批量" button. fragmentList and titleArray share indexes,
 * so page changes, adapter lookups and the batch menu all resolve to the same PurchaseFragment by
 * position.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.tortarel.JustErp.lib.style.view.BottomItemWindow
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager

class PurchaseOrderListActivity : BaseActivity() {

    /**
     * Views resolve lazily on first access, so none may be touched before setContentView runs in
     * onPostCreate.
     */
    private val mHintLl by lazy { findViewById<LinearLayout>(R.id.hint_ll) }
    private val mHintTv by lazy { findViewById<TextView>(R.id.hint_tv) }
    private val mHintCloseIv by lazy { findViewById<ImageView>(R.id.hint_close_iv) }
    private val mHintClickTv by lazy { findViewById<TextView>(R.id.hint_click_tv) }
    private val mTabLayout by lazy { findViewById<TabLayout>(R.id.tabLayout) }
    private val mViewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val mRightBtn by lazy { findViewById<TextView>(R.id.right_title_text_view) }


    companion object {
        /**
         * 是否跳转到退货页面
         */
        @JvmStatic
        fun startActivity(activity: BaseActivity?, showReturnPage: Boolean) {
            // A null activity returns silently with no toast.
            activity ?: return
            if (!MenuConfigManager.isShow("@单据")) {
                ToastUtil.getInstance().showToast("您没有单据的权限，可以联系管理员开通")
                return
            }
            if (!MenuConfigManager.isShow("@单据-入库单")) {
                ToastUtil.getInstance().showToast("您没有进货单的权限，可以联系管理员开通")
                return
            }
            // A true result from the version gate aborts the launch; the context is the current
            // activity, or null when it is not a Context.
            if (VersionDetailManager.gotoVersionDetailActivity(
                    ActivityUtils.getCurrentActivity() as? Context,
                    "采购进货"
                )
            ) {
                return
            }
            // The extra is read in initView to decide whether to open on the return page.
            val intent = Intent(activity, PurchaseOrderListActivity::class.java)
            intent.putExtra("showReturnPage", showReturnPage)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startActivity(fragment: Fragment?) {
            fragment ?: return
            if (!MenuConfigManager.isShow("@单据")) {
                ToastUtil.getInstance().showToast("您没有单据的权限，可以联系管理员开通")
                return
            }
            if (!MenuConfigManager.isShow("@单据-入库单")) {
                ToastUtil.getInstance().showToast("您没有进货单的权限，可以联系管理员开通")
                return
            }
            if (VersionDetailManager.gotoVersionDetailActivity(
                    ActivityUtils.getCurrentActivity() as? Context,
                    "采购进货"
                )
            ) {
                return
            }
            // No showReturnPage extra is put here, so getBooleanExtra falls back to false and the
            // pager stays on page 0.
            fragment.startActivity(Intent(fragment.activity, PurchaseOrderListActivity::class.java))
        }
    }

    /**
     * The layout is set here rather than in onCreate; initView and initListener both depend on it,
     * and initView must run first because the listener reads mViewPager's adapter-backed pages.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_order_list)
        initView()
        initListener()
    }

    private val fragmentList = arrayListOf<BaseFragment<*>>()
    private val titleArray = arrayOf("进货","退货")
    private lateinit var mPageAdapter: FragmentPagerAdapter
    private fun initView() {
        initTitleLayout("进货单")
        // The banner shows while the flag is true; tapping the confirm text hides it and clears
        // the flag, so later initView calls take the else branch.
        if (LocalTagManager.purchaseOrderListHint) {
            mHintLl.setNewVisibility(View.VISIBLE)
            mHintCloseIv.setImageResource(R.drawable.ic_error_warning_line)
            mHintTv.text = "请勿同时使用「货通-进货/退货单」和「erp-采购入库/退货」，会出现库存和供应商欠款问题。"
            mHintClickTv.text = "我知道了"
            mHintClickTv.setOnClickListener {
                mHintLl.setNewVisibility(View.GONE)
                LocalTagManager.purchaseOrderListHint = false
            }
        } else {
            mHintLl.setNewVisibility(View.GONE)
        }

        //设置title
        for (title in titleArray) {
            // The second argument selects only the first tab ("进货").
            mTabLayout.addTab(mTabLayout.newTab().setText(title),title == titleArray[0])
        }
        // Fragments are added in the same order as titleArray: index 0 is IN, index 1 is OUT.
        val inFragment = PurchaseFragment()
        inFragment.setInOutEnum(InOutEnum.IN)
        val outFragment = PurchaseFragment()
        outFragment.setInOutEnum(InOutEnum.OUT)
        fragmentList.add(inFragment)
        fragmentList.add(outFragment)
        mPageAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleArray[position]
            }

            override fun getCount(): Int {
                return titleArray.size
            }

            // Ids equal positions, so each of the two pages keeps a fixed id across adapter
            // refreshes.
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }
        }
        mViewPager.adapter = mPageAdapter
        // A limit equal to the page count (2) keeps both fragments alive while switching.
        mViewPager.setOffscreenPageLimit(titleArray.size);
        mTabLayout.setupWithViewPager(mViewPager);


        mRightBtn.text = "批量"
        // The button shows only when split purchasing is enabled and page 0 is current; this is
        // evaluated before the optional jump to page 1 below.
        mRightBtn.visibility =
            if (UserConfigManager.isOrderSplitPurchase && mViewPager.currentItem == 0) View.VISIBLE else View.GONE
        if (intent.getBooleanExtra("showReturnPage", false)) {
            mViewPager.setCurrentItem(1, false)
        }
    }

    private fun initListener() {
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Recomputes the batch button on every page switch with the same rule as initView.
            override fun onPageSelected(position: Int) {
                mRightBtn.visibility =
                    if (UserConfigManager.isOrderSplitPurchase && mViewPager.currentItem == 0) View.VISIBLE else View.GONE
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        mRightBtn.setOnClickListener {
            showMuchHandleDialog()
        }
    }


    /**
     * Choosing "批量入库" sends 1 to the current fragment, and any other item, here "同步发货", sends 2;
     * the cast holds because fragmentList holds only PurchaseFragment instances.
     */
    private fun showMuchHandleDialog() {
        BottomItemWindow(this, object : BottomItemWindow.OnItemClickListener {
            override fun onItemClick(str: String) {
                (fragmentList[mViewPager.currentItem] as PurchaseFragment).setItemStatus(
                    if (str == "批量入库") 1 else 2
                )
            }

            override fun onItemLongClick(str: String): Boolean {
                return false
            }
        }, "批量入库", "同步发货").showTopTip("批量").show()
    }
}
