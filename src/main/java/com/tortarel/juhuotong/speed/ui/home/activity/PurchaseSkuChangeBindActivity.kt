package com.tortarel.juhuotong.speed.ui.home.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tortarel.JustErp.lib.style.ClearEditText
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BindCusSkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.BindCusSkuIdAdapter

/**
 * 商品换绑: this company's SKUs with the id each has in one purchaser's own goods (the "drpId"
 * extra); a row's id is edited and bound for that purchaser.
 */
class PurchaseSkuChangeBindActivity : BaseActivity() {
    private val mDrpId by lazy { intent.getStringExtra("drpId") ?: "" }
    private val mAdapter = BindCusSkuIdAdapter()
    private val mRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.srl) }
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mSearchEt by lazy { findViewById<ClearEditText>(R.id.ed_search) }
    private var pageIndex = 1
    private val pageSize = 50

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_cus_sku_id)
        initTitleLayout("商品换绑")
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        mAdapter.setOnLoadMoreListener({
            pageIndex++
            getData()
        }, mRecyclerView)
        mRefreshLayout.setOnRefreshListener {
            pageIndex = 1
            getData()
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.btn_bind -> bindCusSkuId(item, position)
                R.id.tv_cus_sku_id -> {
                    item.isEditStatus = true
                    mAdapter.notifyItemChanged(position)
                }
            }
        }
        mSearchEt.setOnEditorActionListener { _, actionId, event ->
            if (!isKeyEnter(actionId, event)) return@setOnEditorActionListener false
            pageIndex = 1
            getData()
            true
        }
        getData()
    }

    private fun bindCusSkuId(skuModel: BindCusSkuModel, position: Int) {
        if (skuModel.cusEditSkuId == skuModel.cusSkuId) return
        showProgress()
        ItemApi.saveSkuMap(skuModel.autoId, skuModel.skuId, skuModel.cusEditSkuId ?: "", mDrpId)
            .autoDispose2MainE(this).subscribe({
                dismissProgress()
                skuModel.isEditStatus = false
                skuModel.cusSkuId = skuModel.cusEditSkuId
                mAdapter.notifyItemChanged(position)
                showToast("绑定成功")
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    /**
     * The search box holds a goods code; page 1 replaces the list, later pages append.
     */
    private fun getData() {
        if (pageIndex == 1) showProgress()
        ItemApi.getSkusWithMap("", mSearchEt.text.toString(), mDrpId, pageIndex, pageSize)
            .autoDispose2MainE(this).subscribe({
                if (pageIndex == 1) {
                    dismissProgress()
                    mRefreshLayout.finishRefresh()
                    mAdapter.setNewData(it)
                } else {
                    mAdapter.addData(it)
                }
                if (it.size < pageSize) mAdapter.loadMoreEnd() else if (pageIndex > 1) mAdapter.loadMoreComplete()
            }, {
                if (pageIndex == 1) {
                    dismissProgress()
                    mRefreshLayout.finishRefresh()
                }
                JhtDialog.showError(this, it.message)
            })
    }
}
