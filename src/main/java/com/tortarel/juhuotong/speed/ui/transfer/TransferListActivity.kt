/*
 * Hosts two TransferListFragment pages in a ViewPager with sliding tabs, plus one filter bar for
 * search text, date, order status and two warehouses, which always acts on the page of the current
 * tab. The activity keeps no filter state of its own. Each pop or dialog reads and writes fields
 * of the current fragment, and the refresh helpers copy that fragment's state back into the bar's
 * text and highlights. When the tab or page changes, the bar is repainted from the newly shown
 * fragment, so each page keeps its own filters.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelFilterSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPop
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopCallback
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel
import com.tortarel.juhuotong.speed.R

class TransferListActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            // Uses a plain Intent with no extras, so the screen carries no preset filters from the
            // caller.
            context.startActivity(Intent(context, TransferListActivity::class.java))
        }
    }

    private val mSearchLl by lazy<LinearLayout> { findViewById(R.id.search_ll) }
    private val mSearchEt by lazy<CleanEditText> { findViewById(R.id.search_et) }
    private val mSearchTv by lazy<TextView> { findViewById(R.id.search_tv) }
    private val mStl by lazy<SlidingTabLayout> { findViewById(R.id.stl) }
    private val mDateLl by lazy<LinearLayout> { findViewById(R.id.data_ll) }
    private val mDateTv by lazy<TextView> { findViewById(R.id.data_tv) }
    private val mOrderStatusLl by lazy<LinearLayout> { findViewById(R.id.order_status_ll) }
    private val mWarehouseLl by lazy<LinearLayout> { findViewById(R.id.warehouse_ll) }
    private val mWarehouseTv by lazy<TextView> { findViewById(R.id.warehouse_tv) }
    private val mLinkWarehouseLl by lazy<LinearLayout> { findViewById(R.id.link_warehouse_ll) }
    private val mLinkWarehouseTv by lazy<TextView> { findViewById(R.id.link_warehouse_tv) }
    private val mVp by lazy<ViewPager> { findViewById(R.id.vp) }

    /**
     * Index order matters: position 0 is newInstance(2) and position 1 is newInstance(1), matching
     * the tab titles given in initTab, and every lookup by mStl.currentTab or by a listener
     * position indexes this list.
     */
    private val mFragmentList by lazy {
        arrayListOf<Fragment>(
            TransferListFragment.newInstance(2),
            TransferListFragment.newInstance(1)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_transfer_list)

        initTitle()
        initTab()
        initEvent()
    }

    private fun initEvent() {
        // Returns false for the search and done actions, so the editor's default handling still
        // runs after the reload, and true for every other action, which marks it as handled.
        mSearchEt.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE -> {
                    closeKeyboard()
                    netList()
                    return@OnEditorActionListener false
                }
            }
            return@OnEditorActionListener true
        })
        // The search button does the same as the keyboard's search action: hide the keyboard, then
        // reload the current page with the typed text.
        mSearchTv.preventMultipoint(this).subscribe {
            closeKeyboard()
            netList()
        }
        mDateLl.preventMultipoint(this).subscribe {
            showDatePop()
        }
        mOrderStatusLl.preventMultipoint(this).subscribe {
            showOrderStatus()
        }
        mWarehouseLl.preventMultipoint(this).subscribe {
            showWarehouse(false)
        }
        mLinkWarehouseLl.preventMultipoint(this).subscribe {
            showWarehouse(true)
        }
    }

    /**
     * isLinkW chooses between the incoming-warehouse list and selection (true) and the outgoing
     * ones (false), along with the matching row, hint and fragment update.
     */
    private fun showWarehouse(isLinkW: Boolean) {
        val currentItem = mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        // A list of size 1 is treated as not yet loaded. After a fetch of three warehouses it
        // holds 4 entries, so the second call skips this branch and opens the pop.
        if (!isLinkW && fragment.mShowWareHouseList.size == 1
            || isLinkW && fragment.mShowLinkWareHouseList.size == 1
        ) {
            // Loads the warehouses asynchronously, then calls this method again to show the pop
            // once entries exist.
            WarehouseManager.getDiaoBoWarehouseList(this) {
                it.forEach { entity ->
                    val model = TopModelSingleSelectPopModel(
                        entity.wareHouseName,
                        entity.wareHouseName,
                        false,
                        entity
                    )
                    // The same model instance goes into both lists, so one fetch fills the
                    // outgoing and incoming choices together.
                    fragment.mShowWareHouseList.add(model)
                    fragment.mShowLinkWareHouseList.add(model)
                }
                // If the fetch adds nothing, the size is still 1 and the pop is not opened.
                if (it.isNotEmpty()) showWarehouse(isLinkW)
            }
            return
        }
        // Highlights the row while the pop is open. The dismiss listener below resets the
        // highlight from the fragment's saved selection.
        if (isLinkW) {
            mLinkWarehouseLl.isSelected = true
        } else {
            mWarehouseLl.isSelected = true
        }
        val pop = TopModelSingleSelectPop.create(
            this,
            if (isLinkW) fragment.mShowLinkWareHouseList else fragment.mShowWareHouseList,
            if (isLinkW) fragment.mSelectLinkWareHouseModel else fragment.mSelectWareHouseModel,
            if (isLinkW) "搜索调入仓" else "搜索调出仓",
            object : TopModelSingleSelectPopCallback {
                // Only the fragment's stored selection is changed here, and the bar's highlight
                // follows on dismiss.
                override fun callback(selectModel: TopModelSingleSelectPopModel) {
                    if (isLinkW) {
                        fragment.updateLinkWarehouseModel(selectModel)
                    } else {
                        fragment.updateWarehouseModel(selectModel)
                    }
                }
            }
        )
        pop.addDimView(mVp)
        if (isLinkW) {
            pop.showAsDropDown(mLinkWarehouseLl)
        } else {
            pop.showAsDropDown(mWarehouseLl)
        }
        // Highlighting is reset for both warehouse rows, not just the one that opened the pop.
        pop.setOnDismissListener {
            refreshWarehouseIsSelect()
        }
    }

    private fun showOrderStatus() {
        val currentItem = mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        mOrderStatusLl.isSelected = true
        val pop = TopModelFilterSelectPop.create(
            this,
            fragment.mShowOrderStatusList,
            fragment.mSelectOrderStatusList,
            object : TopModelSelectPopCallback {
                override fun callback(selectList: ArrayList<TopModelSelectPopModel>) {
                    // Replaces the contents in place rather than the list object, because this
                    // same list was handed to the pop as the current selection.
                    fragment.mSelectOrderStatusList.apply {
                        clear()
                        addAll(selectList)
                    }
                    // isRefresh = true reloads the list from the start under the new filter.
                    fragment.netList(isRefresh = true)
                }
            }
        )
        pop.addDimView(mVp)
        pop.showAsDropDown(mOrderStatusLl)
        pop.setOnDismissListener {
            refreshOrderStatusIsSelect()
        }
    }

    private fun showDatePop() {
        val currentItem = mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        mDateLl.isSelected = true
        val pop = TopModelSingleSelectPop.create(
            this,
            fragment.mDateList,
            fragment.mSelectDateModel,
            callback = object : TopModelSingleSelectPopCallback {
                override fun callback(selectModel: TopModelSingleSelectPopModel) {
                    // The custom entry is not applied directly. It opens the date-range dialog,
                    // and the fragment's date changes only when that dialog confirms.
                    if (selectModel == fragment.mCustomDayDate) {
                        showDateSelect()
                        return
                    }
                    fragment.updateDate(selectModel)
                    refreshDateTv()
                }
            }
        )
        pop.addDimView(mVp)
        pop.showAsDropDown(mDateLl)
        // This runs when the pop closes, before any custom range is confirmed. rightClick
        // refreshes the highlight again afterwards.
        pop.setOnDismissListener {
            refreshDateIsSelect()
        }
    }

    /**
     * Prefills the dialog from the fragment's stored range. An empty builder falls back to
     * DateUtil.getNextDay in DateUtil.YMD with offset 0.
     */
    fun showDateSelect() {
        val currentItem = mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        val startDate = if (fragment.mStartDateSb.isEmpty()) {
            DateUtil.getNextDay(DateUtil.YMD, 0)
        } else {
            "${fragment.mStartDateSb}"
        }
        val endDate = if (fragment.mEndDateSb.isEmpty()) {
            DateUtil.getNextDay(DateUtil.YMD, 0)
        } else {
            "${fragment.mEndDateSb}"
        }
        DFDateSelect.show(
            supportFragmentManager, startDateStr = startDate, endDateStr = endDate,
            callback = object : DFDateSelect.Callback {
                override fun rightClick(startDateStr: String, endDateStr: String): Boolean {
                    // Clears before appending so the builders hold only the new date, not the old
                    // one followed by it.
                    fragment.mStartDateSb.apply {
                        clear()
                        append(startDateStr)
                    }
                    fragment.mEndDateSb.apply {
                        clear()
                        append(endDateStr)
                    }
                    // The fragment's selection is set to the custom entry only after both builders
                    // hold the chosen range, which refreshDateTv then formats.
                    fragment.updateDate(fragment.mCustomDayDate)
                    refreshDateTv()
                    refreshDateIsSelect()
                    // Returns whatever the interface's default rightClick returns, so the dialog's
                    // behaviour after confirming is unchanged.
                    return super.rightClick(startDateStr, endDateStr)
                }
            }
        )
    }

    /**
     * position lets the tab and page listeners name the incoming page directly, and null falls
     * back to the tab layout's current tab. This is the same for the other refresh helpers.
     */
    private fun refreshWarehouseIsSelect(position: Int? = null) {
        val currentItem = position ?: mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        mWarehouseLl.isSelected = !fragment.mSelectWareHouseModel.isDefault
        mLinkWarehouseLl.isSelected = !fragment.mSelectLinkWareHouseModel.isDefault
    }

    private fun refreshOrderStatusIsSelect(position: Int? = null) {
        val currentItem = position ?: mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        // Short-circuit evaluation means an empty selection gives false without indexing element
        // 0. Otherwise the row is highlighted only when the first selected model has a non-empty
        // nextNode.
        mOrderStatusLl.isSelected = fragment.mSelectOrderStatusList.isNotEmpty()
                && fragment.mSelectOrderStatusList[0].nextNode.isNotEmpty()
    }

    private fun refreshInput(position: Int? = null) {
        val currentItem = position ?: mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        // Restores the text this page last searched with, so switching tabs never shows the other
        // page's query.
        mSearchEt.setText("${fragment.mSearchInputSb}")
    }

    private fun refreshDateTv(position: Int? = null) {
        val currentItem = position ?: mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        // A preset shows its des text. For the custom range, each builder loses its first five
        // characters and its dashes become dots, so YYYY-MM-DD to YYYY-MM-DD reads MM.DD-MM.DD.
        // Both builders need at least five characters here.
        mDateTv.text = if (fragment.mSelectDateModel != fragment.mCustomDayDate) {
            fragment.mSelectDateModel.des
        } else {
            "${fragment.mStartDateSb.substring(5).replace("-", ".")}-${
                fragment.mEndDateSb.substring(
                    5
                ).replace("-", ".")
            }"
        }
    }

    private fun refreshDateIsSelect(position: Int? = null) {
        val currentItem = position ?: mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        // The date row stays highlighted whenever the stored preset is not the default one.
        mDateLl.isSelected = !fragment.mSelectDateModel.isDefault
    }

    /**
     * Only the current fragment receives the text and reloads. The other page keeps its previous
     * query until it is searched itself.
     */
    private fun netList() {
        val currentItem = mStl.currentTab
        val fragment = mFragmentList[currentItem] as? TransferListFragment ?: return
        fragment.updateSearchInput("${mSearchEt.text}")
        fragment.netList(isRefresh = true)
    }

    private fun closeKeyboard() {
        CommonUtils.closeKeyboard(this, mSearchEt)
    }

    private fun initTitle() {
        initTitleLayout("调拨单")
    }

    private fun initTab() {
        // Titles pair by index with mFragmentList, so reordering one requires reordering the
        // other.
        mStl.setViewPager(mVp, arrayOf("调出", "调入"), this, mFragmentList)
        mStl.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                closeKeyboard()
                // The tab listener and the page listener below run the same refresh sequence, so
                // both tapping and swiping repaint the bar from that page's fragment.
                refreshInput(position)
                refreshDateTv(position)
                refreshDateIsSelect(position)
                refreshOrderStatusIsSelect(position)
                refreshWarehouseIsSelect(position)
            }

            override fun onTabReselect(position: Int) = Unit
        })
        mVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            // The position passed in is the page being shown, so the bar is refreshed from that
            // page's fragment.
            override fun onPageSelected(position: Int) {
                closeKeyboard()
                refreshInput(position)
                refreshDateTv(position)
                refreshDateIsSelect(position)
                refreshOrderStatusIsSelect(position)
                refreshWarehouseIsSelect(position)
            }

            override fun onPageScrollStateChanged(state: Int) = Unit

        })
    }
}
