/*
 * Lists goods with their customer-level prices in pages, lets the user select one or many, and
 * saves new level prices through a dialog. getData loads pages into GoodsPriceLevelAdapter: page 1
 * replaces the data and resets the selection, and later pages are appended. Selection is held in
 * two places, each item's isSelect flag and mCheckSkuIdArray of sku ids, and checkItem, doCheckAll
 * and getData keep them in step. A row's own button or the batch button opens showPriceSetDialog,
 * whose save calls saveCusPriceRulesByPc and then reloads from page 1.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.style.ClearEditText
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.LevelPriceSkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.LevelPriceSettingDialog
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingTopPopu
import com.tortarel.juhuotong.speed.ui.setting.adapter.GoodsPriceLevelAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class GoodsPriceLevelSetActivity : BaseActivity() {
    private val mChooseTypeBtn: View by lazy { findViewById(R.id.btn_type_choose) }
    private val mChooseTypeTv: TextView by lazy { findViewById(R.id.tv_filter_type) }
    private val mCheckQtyTv: TextView by lazy { findViewById(R.id.tv_check_qty) }
    private val rightBtn: TextView by lazy { findViewById(R.id.right_title_text_view) }
    private val mCheckAllBtn: View by lazy { findViewById(R.id.select_all_ll) }
    private val mMuchSetBtn: View by lazy { findViewById(R.id.btn_much_set) }
    private val mSearchEt: ClearEditText by lazy { findViewById(R.id.ed_search) }
    private val mBottomLayout: View by lazy { findViewById(R.id.layout_bottom) }

    /**
     * Also decides when loading ends: a page that returns fewer than 40 items, say 25, marks the
     * list as fully loaded.
     */
    private val pageSize = 40
    /**
     * 1-based; every action that restarts the list sets it to 1 before getData, which uses 1 to
     * choose replacing over appending.
     */
    private var pageIndex = 1
    private val mAdapter = GoodsPriceLevelAdapter()
    private val mRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.swipe) }
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    /**
     * Sku ids of the selected rows, sent as the batch target; its size is the shown count, so it
     * must mirror the items' isSelect flags.
     */
    private val mCheckSkuIdArray = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_price_set)

        initView()
        initListener()

        getData()
    }

    private fun initView() {
        initTitleLayout("商品等级价格规则设置")
        rightBtn.text = "批量"
        mAdapter.bindToRecyclerView(mRecyclerView)
    }

    private fun initListener() {
        rightBtn.setOnClickListener {
            // The mode is read from the button's own label, so the label is what holds batch
            // state; the full refresh makes every row redraw its check state.
            mAdapter.showMuchStatus = rightBtn.text == "批量"
            rightBtn.text = if (mAdapter.showMuchStatus) "取消批量" else "批量"
            mBottomLayout.visibility = if (mAdapter.showMuchStatus) View.VISIBLE else View.GONE
            mAdapter.notifyDataSetChanged()
        }
        mMuchSetBtn.setOnClickListener { doMuchSet() }
        mCheckAllBtn.setOnClickListener { doCheckAll() }
        mChooseTypeBtn.setOnClickListener { showSearchTypePop() }
        // Returns true for every editor action, so the event is always consumed; only enter-type
        // actions restart the search at page 1.
        mSearchEt.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                pageIndex = 1
                getData()
            }
            true
        }
        mSearchEt.setOnClearClickListener {
            pageIndex = 1
            getData()
        }
        mRefreshLayout.setOnRefreshListener {
            pageIndex = 1
            getData()
        }
        mAdapter.setOnLoadMoreListener({
            pageIndex++
            getData()
        }, mRecyclerView)
        // A click on the row content toggles selection; any other child click opens the dialog for
        // that one sku, and only when the item has cusLevels.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view?.id == R.id.item_content) {
                checkItem(position)
            } else {
                mAdapter.getItem(position)?.run {
                    cusLevels?.let {
                        val skuId = mAdapter.getItem(position)?.skuId ?: ""
                        showPriceSetDialog(arrayListOf(skuId), it, false)
                    }
                }
            }
        }
    }

    private fun doMuchSet() {
        // With no rows loaded, the batch button only retries loading instead of opening a dialog.
        if (mAdapter.data.isNullOrEmpty()) {
            getData()
            return
        }
        if (mCheckSkuIdArray.isEmpty()) {
            showToast("请至少选择一个商品")
            return
        }
        // The level list for the dialog is taken from the first loaded item and applied to all
        // selected skus.
        mAdapter.getItem(0)?.cusLevels?.let {
            showPriceSetDialog(mCheckSkuIdArray, it, true)
        }
    }

    private fun checkItem(position: Int) {
        val item = mAdapter.getItem(position)
        // A null item gives false, and since contains(null) finds nothing here, the branches below
        // then do nothing.
        val isChecked = item != null && !item.isSelect
        item?.isSelect = isChecked
        mAdapter.notifyItemChanged(position)
        // The contains checks keep each sku id in the list at most once, however often a row is
        // toggled.
        if (isChecked && !mCheckSkuIdArray.contains(item?.skuId)) {
            mCheckSkuIdArray.add(item?.skuId!!)
        } else if (!isChecked && mCheckSkuIdArray.contains(item?.skuId)) {
            mCheckSkuIdArray.remove(item?.skuId!!)
        }
        mCheckQtyTv.text = mCheckSkuIdArray.size.toString()
        // Select-all shows as checked only when the selected count equals the loaded row count,
        // e.g. 40 of 40.
        mCheckAllBtn.isSelected = mCheckSkuIdArray.size == mAdapter.data.size
    }

    private fun doCheckAll() {
        mCheckAllBtn.isSelected = !mCheckAllBtn.isSelected
        // Rebuilds the id list from scratch: toggling off empties it, and toggling on skips items
        // with blank sku ids, so the count can be lower than the row count.
        mCheckSkuIdArray.clear()
        mAdapter.data?.forEach {
            it.isSelect = mCheckAllBtn.isSelected
            if (it.isSelect && StringUtil.isNotEmpty(it.skuId)) {
                mCheckSkuIdArray.add(it.skuId!!)
            }
        }
        mAdapter.notifyDataSetChanged()
        mCheckQtyTv.text = mCheckSkuIdArray.size.toString()
    }

    private fun showSearchTypePop() {
        val search = BillingTopPopu(this)
        search.initItems("款号", "商品编码")
        search.setFocusView(mChooseTypeBtn, Gravity.NO_GRAVITY)
        search.show(Gravity.TOP)
        // Preselects the type currently shown in the filter label.
        search.setCheckItem(mChooseTypeTv.text.toString())
        search.setOnItemClickListener { item, _ ->
            mChooseTypeTv.text = item as String
            // The search hint follows the chosen type.
            mSearchEt.hint = "搜索${item.toString()}/名称"
        }
    }

    private fun showPriceSetDialog(
        skuIds: ArrayList<String>,
        cusLevels: ArrayList<LevelPriceSkuModel.CusLevelModel>,
        isMuchSet: Boolean
    ) {
        val dialog = LevelPriceSettingDialog(this)
        dialog.show()
        dialog.setLevelList(cusLevels, isMuchSet)
        dialog.setOnSaveListener { setPrices, isPer ->
            val setType = if (isPer) "PriceRate" else "Price"
            saveCusPriceRulesByPc(setType, skuIds, setPrices!!)
        }
    }

    private fun saveCusPriceRulesByPc(
        setType: String,
        skuIds: ArrayList<String>,
        setPrices: ArrayList<LevelPriceSkuModel.CusLevelModel>
    ) {
        showProgress()
        ItemApi.saveCusPriceRulesByPc(setType, skuIds, setPrices)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
                // Reloading page 1 also clears the selection and the select-all state.
                pageIndex = 1
                getData()
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    private fun getData() {
        // Empty search text becomes null, so no filter value is sent.
        val searchContent = mSearchEt.text.toString().run {
            ifEmpty {
                null
            }
        }
        val type = mChooseTypeTv.text.toString()
        // The chosen type routes the search text to exactly one of the two query parameters, and
        // the other stays null.
        val styleNo = if (type == "商品编码") searchContent else null
        val skuCode = if (type == "款号") searchContent else null
        showProgress()
        ItemApi.getItemLevelPrices(styleNo, skuCode, pageIndex, pageSize)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                if (pageIndex == 1) {
                    mAdapter.setNewData(it)
                    mRefreshLayout.finishRefresh()
                    // A fresh first page discards all earlier selections and resets the count to
                    // 0.
                    mCheckSkuIdArray.clear()
                    mCheckAllBtn.isSelected = false
                    mCheckQtyTv.text = "0"
                } else {
                    mAdapter.addData(it)
                    // Newly loaded items follow the "select all" state
                    if (mCheckAllBtn.isSelected) {
                        // Each appended item is marked selected and its non-blank sku id added, so
                        // select-all still covers the whole list.
                        it.forEach { model->
                            model.isSelect = true
                            if (StringUtil.isNotEmpty(model.skuId)) {
                                mCheckSkuIdArray.add(model.skuId!!)
                            }
                        }
                        mCheckQtyTv.text = mCheckSkuIdArray.size.toString()
                    }
                }
                // A full page of 40 leaves loading open; a short page ends it.
                if (it.size < pageSize) {
                    mAdapter.loadMoreEnd()
                } else {
                    // Page 1 needs no loadMoreComplete because its refresh indicator was already
                    // finished above.
                    if (pageIndex > 1) mAdapter.loadMoreComplete()
                }
            }, {
                dismissProgress()
                // Closes whichever indicator the request started: the pull-to-refresh on page 1,
                // the load-more footer otherwise.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh()
                } else {
                    mAdapter.loadMoreFail()
                }
                JhtDialog.showError(this, it.message)
            })
    }
}
