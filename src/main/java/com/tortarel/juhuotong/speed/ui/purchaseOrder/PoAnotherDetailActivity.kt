/*
 * Loads one purchase order by the "poId" extra and shows it as a flat list titled with the
 * "supplierName" extra. getData runs once from onCreate. On success the adapter gets the order's
 * styles, each followed by its skus. On error a dialog shows the message and the list stays empty,
 * showing the no-data view.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter.PoDetailAnotherAdapter

/**
 * 采购单详情（列表页进入，只读）：款式行与其 sku 行
 */
class PoAnotherDetailActivity : BaseActivity() {

    /**
     * Lazy, so the view is looked up on first use in onCreate, after setContentView has inflated
     * the layout.
     */
    private val mRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }

    private val mAdapter = PoDetailAnotherAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_po_another_detail)
        initTitleLayout(intent.getStringExtra("supplierName"))
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        getData()
    }

    private fun getData() {
        showProgress()
        // A missing poId is sent as an empty string rather than stopping the load.
        PurchaseOrderApi.getPurchaseDetail(intent.getStringExtra("poId") ?: "", object : OkHttpCallback<PoDetailModel>() {
            override fun onResponse(code: Int, response: PoDetailModel?, id: Int) {
                dismissProgress()
                // Each goods row (type 0) is followed by its sku rows (type 1).
                val items = ArrayList<GroupItem>()
                // A null response or a null style list gives an empty list and the no-data view.
                // Example: two styles with 3 and 2 skus give 7 rows, in the order goods, sku, sku,
                // sku, goods, sku, sku.
                response?.iIdList?.forEach { goods ->
                    items.add(GroupItem().also { it.setType(0); it.data = goods })
                    // A style with no sku list still gets its own goods row.
                    goods.skuList?.forEach { sku ->
                        items.add(GroupItem().also { it.setType(1); it.data = sku })
                    }
                }
                mAdapter.setNewData(items)
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, errorMessage, id, request)
                dismissProgress()
                JhtDialog.showError(this@PoAnotherDetailActivity, errorMessage)
            }
        })
    }
}
