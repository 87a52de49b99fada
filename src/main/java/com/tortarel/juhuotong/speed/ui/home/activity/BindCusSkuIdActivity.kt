/*
 * Lists SKUs page by page from ItemApi.getSkusWithMap for the current drp and lets the user bind a
 * customer SKU id to each row, typed or scanned, saving it through ItemApi.saveSkuMap. onCreate
 * sets drpModel, wires the views and listeners, then loads page 1. Refresh, keyboard search, the
 * clear button, a search-type change, a drp change and a successful save all reset pageIndex to 1
 * and reload, while load-more bumps it. The filter label picked in the popup decides which request
 * argument carries the search text, and scanPosition remembers which row started a scan until its
 * result returns in onActivityResult.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.ClearEditText
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BindCusSkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.BindCusSkuIdAdapter
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingTopPopu
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Description 商品绑定
 */
open class BindCusSkuIdActivity : BaseActivity() {
    private val mAdapter = BindCusSkuIdAdapter()
    private val mRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.srl) }
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mChooseTypeBtn by lazy { findViewById<View>(R.id.btn_type_choose) }
    private val mChooseTypeTv by lazy { findViewById<TextView>(R.id.tv_filter_type) }
    private val mSearchEt by lazy { findViewById<ClearEditText>(R.id.ed_search) }
    private val mTitleTv by lazy { findViewById<TextView>(R.id.top_title) }
    /**
     * Starts from the shared billing drp (unless a subclass set one first); changing the title
     * swaps it, and every query and save uses its value.
     */
    protected lateinit var drpModel: DrpModel
    /**
     * -1 means no row has started a scan, so scan results are ignored until a row's scan icon sets
     * it.
     */
    private var scanPosition = -1

    /**
     * Page 1 means a fresh load: getData shows progress, replaces the list and finishes the
     * refresh, while higher pages are appended.
     */
    private var pageIndex = 1
    private var pageSize = 50

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_cus_sku_id)
        if (!::drpModel.isInitialized) drpModel = BillingDataManager.getInstance().drpModel

        initView()
        initListener()
        getData()
        updateKeyboardEnable()
    }

    private fun initView() {
        initTitleLayout(drpModel.text)
        ViewUtil.setRightBtnImg(mTitleTv, 0, 1, 6, 9)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        // The skuId extra from startActivity pre-fills the search box, so the first getData call
        // already filters by it; with no extra the box starts empty.
        mSearchEt.setText(intent.getStringExtra("skuId") ?: "")
    }

    private fun initListener() {
        mChooseTypeBtn.setOnClickListener {
            showSearchTypePop()
        }

        mTitleTv.setOnClickListener {
            // A drp returned under request code 99 is read in onActivityResult.
            ChooseDrpActivity.startActivityForResult(this@BindCusSkuIdActivity, false, false)
        }

        mAdapter.setOnLoadMoreListener({
            // Bumped before loading so getData fetches the next page; it is rolled back when
            // the request fails.
            pageIndex++
            getData()
        }, mRecyclerView)

        mRefreshLayout.setOnRefreshListener {
            pageIndex = 1
            getData()
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            when (view.id) {
                R.id.btn_bind -> {
                    item?.apply {
                        bindCusSkuId(this, position)
                    }
                }
                R.id.iv_scan -> {
                    scanPosition = position
                    // The scanned text comes back in onActivityResult under
                    // CaptureActivity.REQUEST_CODE_SCAN, where it is written into the cusEditSkuId
                    // of the row saved in scanPosition.
                    CaptureActivity.startActivity(this, "js")
                }
                R.id.tv_cus_sku_id -> {
                    // Only the flag is set here; rebinding the row lets the adapter draw it in its
                    // edit state.
                    item?.isEditStatus = true
                    mAdapter.notifyItemChanged(position)
                }
            }
        }


        //清除点击事件
        mSearchEt.setOnClearClickListener {
            pageIndex = 1
            getData()
        }
        //键盘搜索事件
        mSearchEt.setOnEditorActionListener { v, actionId, event ->
            if (!isKeyEnter(actionId, event)) {
                return@setOnEditorActionListener false
            }
            pageIndex = 1
            getData()
            true
        }
    }

    private fun bindCusSkuId(skuModel: BindCusSkuModel, position: Int) {
        // Nothing is sent when the edited id equals the saved one, for example a second bind press
        // after a successful save, because cusSkuId was then copied from cusEditSkuId.
        if (skuModel.cusEditSkuId == skuModel.cusSkuId) {
            return
        }
        showProgress()
        ItemApi.saveSkuMap(
            skuModel.autoId, skuModel.skuId, skuModel.cusEditSkuId!!, drpModel.value
        ).autoDispose2MainE(this).subscribe({
                dismissProgress()
                // The row is updated locally so it shows the new id at once, before the page-1
                // reload replaces the whole list.
                skuModel.apply {
                    isEditStatus = false
                    cusSkuId = cusEditSkuId
                }
                mAdapter.notifyItemChanged(position)
                showToast("绑定成功")
                pageIndex = 1
                getData()
                // Lets the caller, which started this screen for result with code 996, know that a
                // binding was saved.
                setResult(Activity.RESULT_OK)
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    private fun getData() {
        if (pageIndex == 1) {
            showProgress()
        }
        val type = if (mChooseTypeTv != null) mChooseTypeTv.text else null
        val text = mSearchEt.text.toString()
        // At most one of query and status carries the text: with the label "款号" it goes out as
        // query and status is empty, with "商品编码" the reverse, and any other label sends both
        // empty.
        val query = if (type != null && type == "款号") {
            text
        } else {
            ""
        }
        val status = if (type != null && type == "商品编码") {
            text
        } else {
            ""
        }
        ItemApi.getSkusWithMap(
            query, status, drpModel.value, pageIndex, pageSize
        ).autoDispose2MainE(this).subscribe({
                dismissProgress()
                if (pageIndex == 1) {
                    mAdapter.setNewData(it)
                    mRefreshLayout.finishRefresh()
                } else {
                    mAdapter.addData(it)
                }

                // A short page ends paging: with pageSize 50, a page of 30 rows calls loadMoreEnd,
                // while a full page of 50 keeps load-more open; loadMoreComplete is only needed
                // after an appended page.
                if (it.size < pageSize) {
                    mAdapter.loadMoreEnd()
                } else {
                    if (pageIndex > 1) {
                        mAdapter.loadMoreComplete()
                    }
                }
            }, {
                // A failed first page only clears the refresh spinner and progress; a failed later
                // page rolls pageIndex back so the next load-more asks for the same page again.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh()
                    dismissProgress()
                } else {
                    pageIndex--
                    mAdapter.loadMoreFail()
                }
                JhtDialog.showError(this, it.message)
            })
    }

    private fun showSearchTypePop() {
        val popu = BillingTopPopu(this)
        popu.initItems("商品编码", "款号")
        popu.setFocusView(mChooseTypeBtn, 0)
        popu.show(Gravity.TOP)
        // Marks the label that is currently shown as the checked item.
        popu.setCheckItem(mChooseTypeTv?.text.toString())
        popu.setOnItemClickListener { o, s ->
            if (mChooseTypeTv != null) {
                mChooseTypeTv?.text = o as String
            }
            mSearchEt.hint = "搜索" + o.toString() + "/名称"

            // With an empty search box both request arguments are empty whatever the label, so a
            // reload would change nothing.
            if (StringUtil.isNotEmpty(mSearchEt.text.toString())) {
                pageIndex = 1
                getData()
            }
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The drp picked from the title replaces drpModel, whose value then feeds every later
        // query and save.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {//drp
            drpModel = data!!.getSerializableExtra("drpModel") as DrpModel
            mTitleTv.text = drpModel.text
            pageIndex = 1
            getData()
        } else if (requestCode == CaptureActivity.REQUEST_CODE_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // A scan that no row started is ignored.
            if (scanPosition > -1) {
                val item = mAdapter.getItem(scanPosition)
                val scanText = data!!.getStringExtra("text")
                item?.cusEditSkuId = scanText
                mAdapter.notifyItemChanged(scanPosition)
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(skuId:String?) {
            val curActivity: AppCompatActivity? = ActivityUtils.getCurrentActivity()
            // Without a current activity there is nothing to start from, so the call does nothing.
            if (curActivity == null) return

            val intent = Intent(curActivity, BindCusSkuIdActivity::class.java)
            intent.putExtra("skuId",skuId)
            // Code 996 is the request code under which the caller receives the RESULT_OK set after
            // a successful binding.
            curActivity.startActivityForResult(intent, 996)
            curActivity.overridePendingTransition(R.anim.anim_from_bottom_2, R.anim.anim_fade_out_2)
        }
    }
}
