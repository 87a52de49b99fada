/*
 * Searches production batches page by page and shows them in a list with pull-to-refresh and
 * load-more. The text in the search box becomes the key, and the selected type label decides
 * whether that key is sent as iId or as sku. Every trigger that changes the search calls
 * doRefresh, which resets pageIndex to 1. Load-more raises pageIndex before fetching, and a failed
 * later page lowers it again. getData replaces the list for page 1 and appends for later pages,
 * and any page shorter than pageSize ends load-more.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.style.ClearEditText
import com.tortarel.juhuotong.speed.R
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsProductionBatchAdapter
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingTopPopu
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 商品生产批次查询
 */
class GoodsProductionBatchQueryActivity :BaseActivity(){
    private val chooseTypeBtn by lazy { findViewById<View>(R.id.btn_type_choose) }
    private val mChooseTypeTv by lazy { findViewById<TextView>(R.id.tv_filter_type) }
    private val searchEt by lazy { findViewById<ClearEditText>(R.id.ed_search) }
    private val mRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.swipe) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    private val mAdapter = GoodsProductionBatchAdapter()
    /**
     * A response with fewer than 40 rows is treated as the last page.
     */
    private val pageSize = 40
    /**
     * The page number starts at 1 and is shared by the refresh, load-more and response callbacks.
     */
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_production_batch_query)
        initView()
        initListener()
        getData()
    }

    private fun initView(){
        initTitleLayout("商品生产批次查询")
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
    }

    private fun initListener(){
        chooseTypeBtn.setOnClickListener { showSearchTypePop() }
        searchEt.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                doRefresh()
            }
            // Returning true consumes every editor action, not just the enter key.
            true
        }
        searchEt.setOnClearClickListener { doRefresh() }
        mRefreshLayout.setOnRefreshListener { doRefresh() }
        // The page number is raised before fetching, and getData's error branch rolls it back.
        mAdapter.setOnLoadMoreListener({ pageIndex ++
            getData()},mRecyclerView)
    }

    /**
     * 选择搜索类型的pop
     */
    private fun showSearchTypePop(){
        val popu = BillingTopPopu(this)
        popu.initItems("商品编码","款号")
        popu.setFocusView(chooseTypeBtn, 0)
        popu.show(Gravity.TOP)
        // The item matching the current label text is shown as checked.
        popu.setCheckItem(mChooseTypeTv.text.toString())
        popu.setOnItemClickListener { item, _ ->
            mChooseTypeTv.text = item as String
            // The hint follows the chosen type, and the list reloads from page 1 with the new
            // filter.
            searchEt.hint = "搜索$item/名称"
            doRefresh()
        }
    }

    private fun doRefresh(){
        pageIndex = 1
        getData()
    }

    private fun getData(){
        var key: String? = searchEt.text.toString()
        // An empty box becomes null, so no key filter is sent.
        if(key?.length==0) key = null
        val type = mChooseTypeTv.text.toString()
        // Only the label "商品编码" routes the key to iId and only "款号" routes it to sku; any other
        // label sends both as null.
        val iId = if(type=="商品编码") key else null
        val sku = if(type=="款号") key else null

        showProgress()
        ItemApi.getBatchPageList(sku,iId,pageIndex,pageSize).autoDispose2MainE(this).subscribe(
            {
                dismissProgress()
                // Page 1 replaces the rows and ends the pull-refresh animation.
                if(pageIndex==1){
                    mAdapter.setNewData(it)
                    mRefreshLayout.finishRefresh()
                }else{
                    mAdapter.addData(it)
                }
                // For example, 25 rows on any page end load-more. A full 40 rows on page 1 leave
                // it idle, while a full later page marks it complete.
                if(it.size<pageSize){
                    mAdapter.loadMoreEnd()
                } else if(pageIndex>1){
                    mAdapter.loadMoreComplete()
                }
            },{
                dismissProgress()
                if(pageIndex==1){
                    mRefreshLayout.finishRefresh()
                } else {
                    // Lowering the page number makes a retry ask for the same page again.
                    pageIndex--
                    mAdapter.loadMoreFail()
                }
                // Every failure shows an error dialog with the exception message.
                JhtDialog.showError(this, it.message)
            }
        )
    }

    companion object {
        /**
         * A null context is ignored, and unlike the goods list no menu permission is checked here.
         */
        fun startActivity(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, GoodsProductionBatchQueryActivity::class.java)
            context.startActivity(intent)
        }
    }
}
