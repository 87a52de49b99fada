/*
 * Bottom-sheet dialog that shows a booking order's items, each followed by its skus, in one list.
 * The init block runs its steps in a fixed order: content view, view lookup and adapter binding,
 * sheet behaviour, then the close button. Callers then fill the list with bindData and set the
 * header with setTitleText. bindData flattens the nested models into a single row list for the
 * adapter.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.example.purchaselibrary.model.OnCommitListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderSkuModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.BookOrderSkuDetailAdapter

/**
 * 预定单商品信息弹窗
 */
class BookOrderSkuDetailDialog(context: Context) : BottomSheetDialog(context,R.style.BottomSheetDialogStyle) {
    private var mRecyclerView: RecyclerView? = null
    private var mTitleTv: TextView? = null
    private var mAdapter = BookOrderSkuDetailAdapter()
    private var parentContent: ViewGroup? = null
    init {
        // The layout must be set first, because initView looks up its views through findViewById.
        setContentView(R.layout.dialog_book_order_sku_detail)
        initView()
        initDialog()
        initListener()
    }

    private fun initView() {
        // This id is the Material bottom-sheet container; initDialog's height and behaviour tweaks
        // depend on it.
        parentContent = findViewById(R.id.design_bottom_sheet)
        mRecyclerView = findViewById(R.id.recyclerView)
        mTitleTv = findViewById(R.id.tv_title)
        mAdapter.bindToRecyclerView(mRecyclerView)
        // A fixed footer sits below the last row.
        mAdapter.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
    }

    private fun initDialog() {
        //禁止下滑隐藏弹窗
        parentContent?.post {
            behavior.isHideable = false
        }
        //设置弹窗事件
        setOnShowListener { dialog ->
            val viewGroup = (parentContent!!.parent as CoordinatorLayout)
            val bottomSheetBehavior = BottomSheetBehavior.from(parentContent!!)
            // Peek height equals the sheet's measured height, so the sheet opens fully expanded
            // rather than partly collapsed.
            bottomSheetBehavior.peekHeight = parentContent!!.height
            viewGroup.parent.requestLayout()
        }
    }

    private fun initListener() {
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Each item model becomes a type-0 row followed by one type-1 row per sku. For example, models
     * with 3 skus and with null skus produce 1+3+1 = 5 rows. Each call replaces the previous data.
     */
    fun bindData(models: ArrayList<BookOrderItemModel>) {
        val skuItems = arrayListOf<MultiItemEntity>()
        models.forEach { model ->
            skuItems.add(GroupItem().apply {
                setType(0)
                data = model
            })
            model.skus?.forEachIndexed { collorIndex, sku ->
                sku.index = collorIndex
                skuItems.add(GroupItem().apply {
                    setType(1)
                    data = sku
                })
            }
        }
        mAdapter.setNewData(skuItems)
    }

    var onCommitListener: OnCommitListener? = null

    fun setTitleText(drpName: String) {
        mTitleTv?.text = "商品信息($drpName)"
    }

    /**
     * 向上扫描找到对应的activity
     */
    private fun scanForActivity(cont: Context?): Activity? {
        // Walks the ContextWrapper chain through baseContext until it reaches an Activity, or
        // returns null if none is found.
        if (cont == null) return null
        when (cont) {
            is Activity -> return cont
            is ContextWrapper -> return scanForActivity((cont).baseContext)
            else -> return null
        }
    }

    private fun activity() = scanForActivity(context) as BaseActivity
}
