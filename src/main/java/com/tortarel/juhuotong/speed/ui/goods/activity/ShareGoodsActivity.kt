/*
 * Lists goods page by page from ItemApi using a keyword and filter criteria, lets the user tick
 * products one at a time or all loaded rows at once, and shares the chosen products as a WeChat
 * applet card. onCreate restores an earlier selection and request model from the intent, and
 * searchData then fetches page pageIndex and either replaces or appends the adapter data. The
 * click listeners keep mSelectedModels, each model's isSelected flag, the select-all icon and the
 * count label in step. Sharing asks for a remark, requests a share URL, loads a 150×150 bitmap of
 * the first selected product's picture, and hands both to WechatShareManager.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.ClearEditText
import com.tortarel.JustErp.lib.style.view.TextLengthFilter
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.kotlin.getThumbnailUrl
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.request.GoodsListRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.getPicPath
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.adapter.ProductAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.GoodsListFilterPopu
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import io.reactivex.rxjava3.functions.Function

import java.util.concurrent.ExecutionException

/**
 * 分享选品
 */
class ShareGoodsActivity : BaseActivity() {

    /**
     * The views are resolved lazily on first access, so none of them may be touched before
     * setContentView runs in onCreate.
     */
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.rv_product_list)  }
    private val mRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.refreshlayout) }
    private val mSearchEdit: ClearEditText by lazy { findViewById(R.id.ed_search) }
    private val mCommitBtn: Button by lazy {  findViewById(R.id.btn_commit)   }

    /**
     * Created in initView and null until then, which is why onCreate calls initView before
     * initListener registers the adapter listeners.
     */
    private var mAdapter: ProductAdapter? = null

    /**
     * Holds the selection across pages and searches, so it can keep products that are no longer in
     * the adapter. The item toggle matches entries by iId, while the select-all paths use contains
     * and therefore ProductModel equality.
     */
    private var mSelectedModels: ArrayList<ProductModel>? = ArrayList()
    private val mQtyText: TextView by lazy { findViewById(R.id.tv_qty_selected)   }
    private val mAllCheckIv: ImageView by lazy {   findViewById(R.id.all_check_iv) }

    private val mFilterBtn: ImageView by lazy { findViewById(R.id.iv_filter) }
    private var mFilterPopu: GoodsListFilterPopu? = null
    private val mBottomLayout: RelativeLayout by lazy {  findViewById(R.id.bottom_layout) }

    /**
     * initView makes this non-null, and the later `!!` uses depend on that. The filter popup
     * replaces the whole object rather than editing it.
     */
    private var mRequestModel: GoodsListRequestModel? = null
    /**
     * pageIndex is 1-based shared state. Each new search resets it to 1, load-more increments it,
     * and a failed later page decrements it.
     */
    private var pageIndex = 1
    /**
     * Not passed to getGoodsList2 here. It is only compared with the returned count to detect the
     * last page.
     */
    private val pageSize = 50
    /**
     * Both codes lead to a reload when the result is RESULT_OK. Because the first branch in
     * onActivityResult tests the literal 10 with result 7, code 10 falls through to the reload
     * only when the result is not 7.
     */
    val REQUEST_CODE_ADD = 10
    val REQUEST_CODE_ITEM = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order here matters: the layout must be set before the lazy views resolve, and the
        // models must be set before listeners and the first searchData, which dereferences
        // mRequestModel.
        setContentView(R.layout.activity_share_goods)
        initView()
        initListener()
        searchData()
    }
    private fun initView() {
        initTitleLayout("分享商品")

        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        mAdapter = ProductAdapter()
        mAdapter?.bindToRecyclerView(mRecyclerView)
        mAdapter?.setEmptyView(R.layout.layout_no_data)

        // A missing extra yields null, which falls back to an empty list. Restored models keep
        // their own isSelected flags, and getSelectedIIds filters on those flags.
        mSelectedModels = intent.getSerializableExtra("models") as ArrayList<ProductModel>?
        if (mSelectedModels == null) {
            mSelectedModels = ArrayList()
        }
        mRequestModel = intent.getSerializableExtra("requestModel") as GoodsListRequestModel?
        if (mRequestModel == null) {
            mRequestModel = GoodsListRequestModel()
        }
        // Pre-fills the box because searchData copies the box text back into keyword, so an empty
        // box would wipe a keyword passed in the intent.
        mSearchEdit.setText(mRequestModel!!.keyword)
    }

    private fun searchData() {
        // Pull-to-refresh already shows its own indicator, so the progress dialog appears only for
        // the other triggers.
        if (mRefreshLayout.state != RefreshState.Refreshing) {
            showProgress()
        }
        // The edit text is the source of truth for the keyword on every request, including filter
        // commits and load-more.
        mRequestModel!!.keyword = mSearchEdit.text.toString()
        ItemApi.getGoodsList2(pageIndex, mRequestModel!!, object : OkHttpCallback<GoodsManagerModel>() {
            override fun onResponse(code: Int, response: GoodsManagerModel?, id: Int) {
                if (mRefreshLayout.state == RefreshState.Refreshing) {
                    mRefreshLayout.finishRefresh()
                }
                dismissProgress()
                if (response != null) {
                    val itemList = response.itemList
                    // A short page marks the end. For example, 12 items end loading, while 50
                    // items on page 2 complete it so that page 3 can load. When page 1 returns
                    // exactly 50 items, neither call is made.
                    if (itemList.size < pageSize) {
                        mAdapter?.loadMoreEnd()
                    } else if (pageIndex > 1) {
                        mAdapter?.loadMoreComplete()
                    }
                    // While select-all is on, each newly loaded row is marked selected and added,
                    // so appended pages stay fully selected. When the layout still reports
                    // refreshing, the old selection is cleared first and rebuilt from this page.
                    if (mAllCheckIv.isSelected) {
                        if (mRefreshLayout.isRefreshing) {
                            mSelectedModels?.clear()
                        }
                        for (model in itemList) {
                            model.isSelected = true
                            if (!mSelectedModels!!.contains(model)) {
                                mSelectedModels?.add(model)
                            }
                        }
                    }
                    mQtyText.text = "已选 " + mSelectedModels?.size + " 款"
                    // Page 1 replaces the list, for example after a new keyword or filter, and
                    // later pages append to it.
                    if (pageIndex == 1) {
                        mAdapter?.setNewData(itemList as List<ProductModel>)
                    } else {
                        mAdapter?.addData(itemList)
                    }
                }
            }

            override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                super.onError(code, errorMessage, id, okHttpRequest)
                JhtDialog.showError(this@ShareGoodsActivity, errorMessage)
                dismissProgress()
                if (mRefreshLayout.state == RefreshState.Refreshing) {
                    mRefreshLayout.finishRefresh()
                }
                // Rolls back the increment made by load-more, so the next load-more retries the
                // same page. A failed page 1 leaves the current list as it was.
                if (pageIndex > 1) {
                    pageIndex--
                    mAdapter?.loadMoreFail()
                }
            }
        })
    }

    private fun initListener() {
        mFilterBtn.setOnClickListener { v: View? -> showFilterPopu() }

        // The listener always returns true, so every editor action is consumed even when no search
        // starts.
        mSearchEdit.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            //搜尋
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || isKeyEnter(actionId, event)) {
                pageIndex = 1
                searchData()
            }
            true
        })

        // Clearing the box starts a fresh page-1 search with the now-empty text as the keyword.
        mSearchEdit.setOnClearClickListener {
            pageIndex = 1
            searchData()
        }

        mRefreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout ->
            pageIndex = 1
            searchData()
        }
        // Increments pageIndex before fetching, and onError undoes this if the page fails.
        mAdapter?.setOnLoadMoreListener({
            pageIndex++
            searchData()
        }, mRecyclerView)

        // The toggle keeps at most one selection entry per iId. Selecting adds the model only when
        // no entry with that iId exists. Deselecting removes the stored entry with that iId, which
        // can be a different object, such as one restored from the intent.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val model = mAdapter?.getData()?.get(position)
            if (model != null) {
                val isSelected = model.isSelected
                model.isSelected = !isSelected //切换选中状态
                val iId = model.iId
                val sameModel = getSameIIdModel(iId)
                if (model.isSelected && sameModel == null) { //插入新数据
                    mSelectedModels?.add(model)
                } else if (!model.isSelected && sameModel != null) { //删除旧数据
                    mSelectedModels?.remove(sameModel)
                }

                // Select-all is shown as on only when every loaded row is selected.
                mAllCheckIv.isSelected = mAdapter?.getData()?.all { it.isSelected } == true
                // The count is the size of mSelectedModels, so it includes selected items that are
                // not in the current list.
                mQtyText.text = "已选 " + mSelectedModels?.size + " 款"
            }
        }

        // Sharing is gated only on the list being non-empty, and getSelectedIIds then sends only
        // entries whose isSelected flag is still true.
        mCommitBtn.setOnClickListener { v: View? ->
            if (!mSelectedModels!!.isEmpty()) {
                showShareDialog()
            } else {
                showToast("请至少选择一个商品")
            }
        }
        // Turning select-all off clears the entire selection, including items from earlier
        // searches or the intent, and not just the loaded rows. Turning it on adds each loaded row
        // not already contained.
        mAllCheckIv.setOnClickListener { v: View? ->
            if (mAllCheckIv.isSelected) {
                for (model in mAdapter!!.getData()) {
                    model.isSelected =false;
                }
                mSelectedModels?.clear()
                mAllCheckIv.isSelected = false
            } else {
                for (model in mAdapter!!.getData()) {
                    model.isSelected = true
                }
                for (model in mAdapter!!.getData()) {
                    if (mSelectedModels != null && mSelectedModels!!.contains(model)) {
                        continue
                    }
                    mSelectedModels?.add(model)
                }
                mAllCheckIv.isSelected = true
            }
            // Every loaded row's flag may have changed, so the whole list is redrawn.
            mAdapter?.notifyDataSetChanged()
            mQtyText.text = "已选 " + mSelectedModels?.size + " 款"
        }
    }

    private fun showShareDialog() {
        JhtDialog(this)
            .setType(JhtDialog.TYPE.INPUT)
            .setOnSureClickListener { v: View ->
                val inputEdit = v.tag as EditText
                // The dialog passes its input field through the clicked view's tag, and that text
                // becomes the share remark.
                getShareUrl(inputEdit.text.toString())
            }
            .setTitle("分享商品")
            .setEtCoustomLength(100)
            .setHint("添加分享说明(最多100字)")
            .setInputType(JhtDialog.INPUT_TYPE.TEXT)
            .setSureText("确定分享").apply {
                // The apply block reshapes the dialog's input before show: multi-line, top-start
                // text, a 100-character filter, 15dp padding and 120dp height.
                inputEdit.setBackgroundResource(R.drawable.shape_roundconer_graybg_2px)
                inputEdit.isSingleLine = false
                inputEdit.gravity = Gravity.START
                // Assigning filters replaces any filters already on the field, so TextLengthFilter
                // is the limit left in force.
                inputEdit.filters = arrayOf<InputFilter>(TextLengthFilter(this@ShareGoodsActivity, 100))
                inputEdit.setPadding(
                    ViewUtil.dp2px(
                        this@ShareGoodsActivity,
                        15f
                    ), ViewUtil.dp2px(
                        this@ShareGoodsActivity,
                        15f
                    ), ViewUtil.dp2px(
                        this@ShareGoodsActivity,
                        15f
                    ), ViewUtil.dp2px(
                        this@ShareGoodsActivity,
                        15f
                    )
                )
                // The layout params are assigned back so that the new height is applied.
                val lp = inputEdit.layoutParams
                lp.height = ViewUtil.dp2px(this@ShareGoodsActivity, 120f)
                inputEdit.layoutParams = lp
            }.show()
    }

    /**
     * Linear scan returning the first entry with a matching iId, or null when none matches or the
     * list is empty.
     */
    private fun getSameIIdModel(i_id: String): ProductModel? {
        for (model in mSelectedModels!!) {
            if (model.iId == i_id) {
                return model
            }
        }
        return null
    }

    /**
     * Keeps the order of mSelectedModels and skips entries whose isSelected flag is false, so it
     * can be shorter than the selection list.
     */
    private fun getSelectedIIds(): ArrayList<String> {
        val ids = ArrayList<String>()
        if (mSelectedModels != null && mSelectedModels!!.size > 0) {
            for (model in mSelectedModels!!) {
                if (model.isSelected) {
                    ids.add(model.iId)
                }
            }
        }
        return ids
    }

    private fun getShareUrl(remark: String) {
        showProgress()
        // The remark and the iId list go to the share request. The map step then pairs the
        // response with a picture for the card.
        ShareApi.loadShareProductsUrl(remark, getSelectedIIds())
            .map<Pair<ShareUrlModel, Bitmap?>>(object : Function<ShareUrlModel, Pair<ShareUrlModel, Bitmap?>> {
                override fun apply(shareUrlModel: ShareUrlModel): Pair<ShareUrlModel, Bitmap?> {
                    // Only the first selected model's picture is used. An empty path leaves
                    // mainUrl empty, so Glide loads default_logo instead.
                    var mainPic = ""
                    if (mSelectedModels != null && !mSelectedModels!!.isEmpty()) {
                        val model = mSelectedModels?.get(0)
                        if (model != null) {
                            mainPic = model.pic.getPicPath()
                        }
                    }
                    var mainUrl: Any? = mainPic
                    if (!TextUtils.isEmpty(mainPic)) { //缩略图
                        mainUrl = mainPic.getThumbnailUrl()
                    }
                    // Both caches are off and the size is fixed at 150×150, so each share decodes
                    // a fresh picture.
                    val futureTarget =
                        Glide.with(this@ShareGoodsActivity).asBitmap().load(
                            if (TextUtils.isEmpty(
                                    mainUrl as CharSequence?
                                )
                            ) R.drawable.default_logo else mainUrl
                        ).diskCacheStrategy(
                            DiskCacheStrategy.NONE
                        ).skipMemoryCache(true)
                            .submit(150, 150)
                    // Blocks until Glide finishes decoding, which is only allowed because this
                    // runs inside the RxJava map step and not on the main thread. If it throws an
                    // ExecutionException, the default_logo drawable is loaded instead.
                    var shareBitmap: Bitmap? = try {
                        futureTarget.get()
                    } catch (e: ExecutionException) {
                        Glide.with(this@ShareGoodsActivity).asBitmap().load(R.drawable.default_logo).diskCacheStrategy(
                            DiskCacheStrategy.NONE
                        ).skipMemoryCache(true)
                            .submit(150, 150).get()
                    }

                    // Watermarks only when the billing setting is on and the first selected iId is
                    // non-empty. The iId is drawn centered in white on a translucent black band.
                    if (BillingDataManager.getInstance().showImgWaterMark
                        && StringUtil.isNotEmpty(getSelectedIIds().get(0))
                    ) {
                        shareBitmap = ViewShotUtil.drawCenteredTextWatermarkWithBackground(
                            shareBitmap,
                            getSelectedIIds().get(0),
                            10,
                            Color.WHITE,
                            Color.parseColor("#60000000"),
                            2
                        ) //商家编码作为水印
                    }
                    try {
                        return Pair<ShareUrlModel, Bitmap?>(shareUrlModel, shareBitmap)
                    } catch (e: ExecutionException) {
                        val futureTarget1 =
                            Glide.with(this@ShareGoodsActivity).asBitmap().load(R.drawable.default_logo).diskCacheStrategy(
                                DiskCacheStrategy.NONE
                            ).skipMemoryCache(true)
                                .submit(150, 150)
                        return Pair<ShareUrlModel, Bitmap?>(shareUrlModel, futureTarget1.get())
                    }
                }
            })
            .autoDispose2MainE(this)
            .subscribe({ pair ->
                dismissProgress()
                // A response without shareUrl only shows a toast, and nothing is shared.
                if (pair.first!!.shareUrl != null) {
                    val shareManager =
                        WechatShareManager(this@ShareGoodsActivity)
                    // The title counts all mSelectedModels entries, while the request carried only
                    // the flagged ones from getSelectedIIds.
                    val appletContent = shareManager.getShareContentApplet(
                        "共给你推荐" + mSelectedModels?.size + "个款，快点开看看",
                        remark, pair.first,
                        pair.second
                    )
                    shareManager.shareByWebchat(appletContent as WechatShareManager.ShareContentApplet, 0)
                } else {
                    showToast("获取链接失败")
                }
            }, { throwable ->
                dismissProgress()
                // Failures from the URL request and from the map step, such as a default_logo load
                // that also fails, arrive here after the progress dialog is dismissed.
                JhtDialog.showError(
                    this@ShareGoodsActivity,
                    throwable.message
                )
            })
    }


    private fun showFilterPopu() {
        // The popup and its listeners are created once and reused. Later calls only show it again.
        if (mFilterPopu == null) {
            mFilterPopu = GoodsListFilterPopu(this)
            mFilterPopu?.addDimView(mRefreshLayout)
            mFilterPopu?.addDimView(mBottomLayout)
            mFilterPopu?.setOnDismissListener {
                mFilterBtn.setSelected(
                    false
                )
            }
            // A commit replaces mRequestModel with the popup's object and restarts at page 1, and
            // searchData then overwrites the keyword from the box.
            mFilterPopu?.setOnCommitListener { data: Any? ->
                pageIndex = 1
                mRequestModel = data as GoodsListRequestModel
                searchData()
            }
        }
        mFilterPopu?.showAsDropDown(mFilterBtn)
        // Runs on every show so that the popup reflects the current request model, including one
        // changed by a commit.
        mFilterPopu?.setRequestData(mRequestModel)
        mFilterBtn.setSelected(true)
    }

    /**
     * Routes results from screens started elsewhere. The supplier and label results are only
     * forwarded to the popup, and the `?.` calls drop them when the popup was never created.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == 7) {
            val text = data!!.getStringExtra("text")
            mSearchEdit.setText(text)
            pageIndex = 1
            searchData()
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            val supplierModel = data?.getSerializableExtra("supplierModel") as SupplierModel
            mFilterPopu?.setSupplierText(supplierModel)
        } else if ((requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_ITEM) && resultCode == RESULT_OK) {
            pageIndex = 1
            searchData()
        } else if (requestCode == GoodsListFilterPopu.REQUEST_CHOOSE_LABELS || requestCode == GoodsListFilterPopu.REQUEST_EXCLUDE_LABELS) {
            if (resultCode == RESULT_OK) {
                // The chosen labels are joined with commas and shown in the matching popup field,
                // depending on whether they are included or excluded.
                val labels = data!!.getStringArrayListExtra("labels")
                if (requestCode == GoodsListFilterPopu.REQUEST_CHOOSE_LABELS) {
                    mFilterPopu?.setChooseLabelsText(StringUtil.listToString(labels, ","))
                } else {
                    mFilterPopu?.setExcludeLabelsText(StringUtil.listToString(labels, ","))
                }
            }
        }
    }
}
