/*
 * Shows the order-update screen as a grid of GroupItem cells from UpdateOrderAdapter, where header
 * cells and quantity cells get different widths. onCreate inflates the layout before initView, so
 * the RecyclerView exists when the grid and adapter are attached.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.order.adapter.UpdateOrderAdapter

/**
 * 更新订单页
 */
class UpdateOrderActivity : BaseActivity() {

    /**
     * Lazy, so the lookup first runs inside initView, after setContentView has inflated the layout
     * that holds the view.
     */
    private val mRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }
    private val mAdapter by lazy {
        UpdateOrderAdapter()
    }

    /**
     * A large span count lets a row be split into fine fractions of its width.
     */
    private val spanSize = 2000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_order)

        initView()
        bindData()
    }

    private fun initView() {
        mRecyclerView.layoutManager = GridLayoutManager(this, spanSize)
        mAdapter.bindToRecyclerView(mRecyclerView)
        // spec/color headers take a fixed width, size/sku cells share the rest by position
        mAdapter.setSpanSizeLookup { gridLayoutManager, i ->
            val item = mAdapter.data[i] as GroupItem
            // Example: a size or sku item whose position is 4 takes (2000 - 300) / 4 = 425 spans,
            // while any other type fills all 2000 spans, a full row.
            return@setSpanSizeLookup if (item.itemType == UpdateOrderAdapter.TYPE_SPEC
                || item.itemType == UpdateOrderAdapter.TYPE_COLOR) {
                300
            } else if (item.itemType == UpdateOrderAdapter.TYPE_SIZE
                || item.itemType == UpdateOrderAdapter.TYPE_SKU) {
                (spanSize - 300) / item.position
            } else {
                spanSize
            }
        }
    }


    private fun bindData() {

    }
}
