/*
 * Shows a paged list of goods with totals, sorting, searching and filtering, and lets the user
 * expand each product row into its SKUs. onCreateView inflates and caches the root view once.
 * onLazyLoad builds the GoodsListRequestModel from the fragment arguments and stored settings,
 * then asks for page 1. getGoodsList sends mRequestModel with pageIndex, fills the totals bar and
 * binds product rows (type 0). Tapping a row fetches its SKUs on demand through getSkus, then
 * expands them as one row per SKU (type 1) or as a single color/size grid (type 2), depending on
 * the stored setting. Search, filter, sort, settings and returning activities all change the
 * shared mRequestModel, set pageIndex back to 1 and reload.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConfigHelper
import com.tortarel.JustErp.lib.style.ClearEditText
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFModelLockIconBottom
import com.tortarel.jht.basemodule.model.ChildItem
import com.tortarel.jht.basemodule.model.DFLockIconModel
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.request.GoodsListRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.HandleGoodsEnum
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsListAdapter
import com.tortarel.juhuotong.speed.ui.goods.decoration.StickyHeaderDecoration
import com.tortarel.juhuotong.speed.ui.goods.dialog.GoodsListSettingWindow
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingTopPopu
import com.tortarel.juhuotong.speed.ui.home.popu.GoodsListFilterPopu
import com.tortarel.juhuotong.speed.util.GoodsSortUtil
import com.tortarel.juhuotong.speed.widget.UpDownArrowView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import java.util.ArrayList

class GoodsListFragment : BaseFragment() {

    /**
     * View references are filled by initView after inflation and stay null before that, so each
     * use goes through ?. calls.
     */
    private var mSearchTypeBtn: TextView? = null
    private var mSearchEdit: ClearEditText? = null
    private var mStockTipText: TextView? = null
    private var mScanBtn: View? = null
    private var mGotoSettingLayout: View? = null
    private var mGotoSettingBtn: View? = null
    private var mCloseGotoSettingBtn: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mMsgLayout: View? = null
    private var mFilterBtn: ImageView? = null
    private var mSettingBtn: ImageView? = null
    private var mBottomLayout: LinearLayout? = null

    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mQtyTotalText: TextView? = null
    private var mCostTotalText: TextView? = null
    private var mSaleTotalText: TextView? = null
    private var mKuanTotalText: TextView? = null
    private var mSkuTotalText: TextView? = null
    private var mStockArrowView: UpDownArrowView? = null
    private var mCostArrowView: UpDownArrowView? = null
    private var mSaleArrowView: UpDownArrowView? = null

    private var mAdapter: GoodsListAdapter? = null
    private var mRootView: View? = null
    /**
     * Holds all search, filter, stock-type and sort state sent with every page request. It stays
     * null until onLazyLoad, and the filter popup can replace the whole object on commit.
     */
    private var mRequestModel: GoodsListRequestModel? = null

    var mSettingDialog: GoodsListSettingWindow? = null
    var mFilterPopu: GoodsListFilterPopu? = null
    /**
     * Product row last tapped. When null, enterGoodsActivity opens the goods screen in create mode
     * with REQUEST_CODE_ADD; otherwise it opens in edit mode with REQUEST_CODE_ITEM.
     */
    private var mProductModel: GoodsManagerItemModel? = null

    /**
     * Read from the "onlyShowCombine" argument. When true, taps open CombineGoodsActivity instead
     * of the goods editor and the message layout is hidden.
     */
    private var onlyShowCombine = false

    private var isShowActualStock = true
    /**
     * Chooses how SKUs expand: true gives one type 1 row per SKU, false gives a single type 2
     * color/size grid.
     */
    private var isShowNormalSku = true
    /**
     * Sku display mode as of the previous initSetting call. A commit compares the new mode against
     * it to decide whether built child rows must be thrown away.
     */
    private var mLastSkuShowType = true
    /**
     * Page numbers are 1-based. Load-more increments this before the request, and onError
     * decrements it again so the same page is retried.
     */
    private var pageIndex = 1

    /**
     * onActivityResult reloads page 1 when either of these codes returns RESULT_OK.
     */
    val REQUEST_CODE_ADD = 10
    val REQUEST_CODE_ITEM = 11

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is inflated and wired only once, so a recreated view reuses the same views,
        // adapter and loaded rows. A view that still has a parent cannot be returned to a new
        // container, which is why the else branch detaches it.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_goods_list, container, false)
            initView()
            initSearchType()
            initLister()
        } else {
            // The cached root may have no parent at this point.
            val parent = mRootView?.getParent() as ViewGroup?
            parent?.removeView(mRootView)
        }
        return mRootView
    }

    private fun initView() {
        mSearchTypeBtn = mRootView?.findViewById(R.id.tv_filter_type)
        mSearchEdit = mRootView?.findViewById(R.id.ed_search)
        mStockTipText = mRootView?.findViewById(R.id.tv_stock_tip)
        mMsgLayout = mRootView?.findViewById(R.id.layout_msg)
        mScanBtn = mRootView?.findViewById(R.id.iv_scan)
        mGotoSettingLayout = mRootView?.findViewById(R.id.layout_goto_setting)
        mGotoSettingBtn = mRootView?.findViewById(R.id.btn_goto_setting)
        mCloseGotoSettingBtn = mRootView?.findViewById(R.id.iv_setting_close)
        mRecyclerView = mRootView?.findViewById(R.id.recyclerView)
        mFilterBtn = mRootView?.findViewById(R.id.iv_filter)
        mSettingBtn = mRootView?.findViewById(R.id.iv_setting)
        mBottomLayout = mRootView?.findViewById(R.id.layout_bottom)

        mRefreshLayout = mRootView?.findViewById(R.id.refreshlayout)
        mQtyTotalText = mRootView?.findViewById(R.id.tv_qty_total)
        mCostTotalText = mRootView?.findViewById(R.id.tv_cost_total)
        mSaleTotalText = mRootView?.findViewById(R.id.tv_sale_total)
        mKuanTotalText = mRootView?.findViewById(R.id.tv_qty_kuan)
        mSkuTotalText = mRootView?.findViewById(R.id.tv_qty_sku)
        mStockArrowView = mRootView?.findViewById(R.id.arrow_stock)
        mCostArrowView = mRootView?.findViewById(R.id.arrow_cost)
        mSaleArrowView = mRootView?.findViewById(R.id.arrow_sale)

        mAdapter = GoodsListAdapter()
        // The adapter is bound to the RecyclerView before setEmptyView and the load-more listener
        // in initLister, which both rely on that RecyclerView.
        mAdapter?.bindToRecyclerView(mRecyclerView)
        mAdapter?.setEmptyView(R.layout.layout_no_data)
        // The sticky header decoration is built from the adapter, so it can read the same row list
        // the adapter shows.
        mAdapter?.let { StickyHeaderDecoration(it) }?.let { mRecyclerView?.addItemDecoration(it) }

    }

    override fun onLazyLoad() {
        super.onLazyLoad()

        // Read on every lazy load, so both the message layout and the request model follow the
        // current arguments.
        onlyShowCombine = arguments?.getBoolean("onlyShowCombine") ?: false
        mMsgLayout?.visibility = if (onlyShowCombine) View.GONE else View.VISIBLE

        // A fresh request model replaces any earlier one. initSearchType is called again right
        // after this so isExactSearch is applied to the new object.
        mRequestModel = GoodsListRequestModel()
        initSearchType()
        mRequestModel?.wmsCoIds = arguments?.getString("wmsCoIds") ?: ""
        mRequestModel?.wmsStr = arguments?.getString("wmsNameText") ?: ""
        // getGoodsList rebuilds keyword from the search box, so the box is filled below; otherwise
        // the "iId" argument would be overwritten on the first request.
        mRequestModel?.keyword = arguments?.getString("iId") ?: ""
        if (mRequestModel?.keyword != null) {
            mSearchEdit?.setText(mRequestModel?.keyword)
        }

        mRequestModel?.onlyShowCombine = onlyShowCombine

        mRequestModel?.limitResultByBindInfo = true

        // Passing false only loads the stock type into the request model. This call never fetches
        // by itself.
        initSetting(false)
        // The first page is requested on the main looper 50 ms later, not inline.
        Handler().postDelayed({ getGoodsList() }, 50)
    }


    private fun initLister() {
        mSearchTypeBtn?.setOnClickListener {
            showSearchTypePop()
        }
        // Done, Search or an Enter key event start a new search from page 1. The listener returns
        // true for every action, so it consumes other IME actions too.
        mSearchEdit?.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || isKeyEnter(
                    actionId,
                    event
                )
            ) {
                pageIndex = 1
                getGoodsList()
            }
            true
        }
        mSearchEdit?.setOnClearClickListener {
            pageIndex = 1
            getGoodsList()
        }
        mScanBtn?.setOnClickListener {
            doScan()
        }
        mFilterBtn?.setOnClickListener {
            showFilterPopu()
        }
        mSettingBtn?.setOnClickListener {
            showSettingDialog()
        }

        // Pull-to-refresh reloads page 1. getGoodsList skips its progress dialog while the refresh
        // spinner is showing.
        mRefreshLayout?.setOnRefreshListener {
            pageIndex = 1
            getGoodsList()
        }
        mAdapter?.setOnLoadMoreListener({
            // pageIndex is advanced before the request, so bindGroupData sees a value above 1 and
            // appends instead of replacing.
            pageIndex++
            getGoodsList()
        }, mRecyclerView)
        // Child-view clicks on a product row. Rows whose children have not been built yet either
        // fetch the SKUs first (when none are cached) or build the children from the cached list.
        // Rows that already have children just toggle expand and collapse.
        mAdapter?.setOnItemChildClickListener { _, _, position ->
            val productModel = getProductModel(position)
            // While the request model's isDelSkuQty flag is set, rows only show a toast and never
            // expand.
            if (mRequestModel?.isDelSkuQty == true) showToast("商品已删除") else {
                val item = getMultiItem(position) as GroupItem
                if (!item.hasSubItem()) {
                    if (productModel?.skuList == null || productModel.skuList.isEmpty()) getSkus(position) else showChildData(
                        position
                    )
                } else {
                    if (item.isExpanded) {
                        mAdapter?.collapse(position)
                    } else {
                        mAdapter?.expand(position)
                    }
                }
            }
        }

        // A whole-row tap on a product row records mProductModel for onItemClick. In combine mode,
        // a tap on a SKU row opens that SKU's combine screen.
        mAdapter?.setOnItemClickListener { _, _, position ->
            val item = mAdapter?.getItem(position)
            if (null != item && item.itemType == 0) {
                mProductModel = getProductModel(position)
                if (null != mProductModel) {
                    if (mRequestModel?.isDelSkuQty == true) {
                        showToast("商品已删除")
                    } else {
                        onItemClick(position)
                    }
                }
            } else if (onlyShowCombine && null != item && item.itemType == 1) {
                val skuModel = item.data as GoodsManagerSkuModel?
                CombineGoodsActivity.startActivity(this, skuModel?.skuId)
            }
        }
        mGotoSettingBtn?.setOnClickListener {
            showFilterPopu()
        }
        mCloseGotoSettingBtn?.setOnClickListener {
            // The hidden state is stored, so onResume and setUserVisibleHint keep the banner
            // hidden from now on.
            SpConfigHelper.setGotoSettingLayoutHide()
            mGotoSettingLayout?.visibility = View.GONE
        }
        // Cell taps in the color/size grid act only in combine mode, where they open the tapped
        // SKU.
        mAdapter?.setOnCrossSkuClickListener { sku, _ ->
            if (onlyShowCombine) {
                val skuCheckModel: SkuCheckModel? = sku as SkuCheckModel?
                CombineGoodsActivity.startActivity(this, skuCheckModel?.skuId)
            }
        }
    }

    /**
     * In combine mode, a product with exactly one cached SKU opens it directly. More than one SKU
     * expands or collapses the row as the child-click handler does. An empty or missing SKU list
     * does nothing here, because this path never calls getSkus. Outside combine mode the row opens
     * the goods editor.
     */
    private fun onItemClick(position: Int) {
        if (onlyShowCombine) {
            if (mProductModel != null && mProductModel?.skuList?.size == 1) {
                CombineGoodsActivity.startActivity(this,mProductModel?.skuList?.get(0)?.skuId)
            } else if (mProductModel?.skuList?.size ?: 0 > 1) {
                val item = getMultiItem(position) as GroupItem
                if (!item.hasSubItem()) {
                    showChildData(position)
                } else {
                    if (item.isExpanded) {
                        mAdapter?.collapse(position)
                    } else {
                        mAdapter?.expand(position)
                    }
                }
            }
        } else
            enterGoodsActivity()
    }

    override fun onResume() {
        super.onResume()
        // The stored flag is read each time the page is shown, so a hide done elsewhere also takes
        // effect here.
        val isShow = SpConfigHelper.getIsGotoSettingLayoutHide()
        mGotoSettingLayout?.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before the view exists; then mGotoSettingLayout is still null and the ?.
        // call does nothing.
        val isShow = SpConfigHelper.getIsGotoSettingLayoutHide()
        mGotoSettingLayout?.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    // Item types: 0 = product group, 1 = sku row, 2 = color/size cross grid
    private fun bindGroupData(data: ArrayList<GoodsManagerItemModel>?, pagerIndex: Int) {
        // Each product becomes a type 0 GroupItem with no children yet. Page 1 replaces the
        // adapter data; later pages append. For example, page 3 with 50 products added to 100
        // existing rows gives 150 rows.
        val list: ArrayList<MultiItemEntity> = ArrayList<MultiItemEntity>()
        data?.forEach {
            val item = GroupItem()
            item.setType(0)
            item.data = it
            list.add(item)
        }
        if (pagerIndex == 1) {
            mAdapter?.setNewData(list)
        } else {
            mAdapter?.addData(list)
        }
    }

    private fun getSkus(position: Int) {
        val productModel = getProductModel(position)
        showProgress()
        // The product id is written into the shared request model, so the SKU query reuses the
        // current filters. The id stays set on that model after this call.
        mRequestModel?.iId = productModel?.iId
        val request = mRequestModel ?: return
        request.limitResultByBindInfo = true
        ItemApi.getIIdSkus(request,
            object : OkHttpCallback<ArrayList<GoodsManagerSkuModel>>() {
                override fun onResponse(code: Int, response: ArrayList<GoodsManagerSkuModel>?, id: Int) {
                    dismissProgress()
                    // The row is looked up again after the network round-trip, because the list
                    // may have been reloaded meanwhile.
                    productModel?.skuList = response
                    // The row is matched by object identity (===). If the list was reloaded, the
                    // rows hold new objects, nothing matches (-1) and nothing expands, even though
                    // the SKUs were stored on the old object.
                    val current = mAdapter?.data?.indexOfFirst { it.itemType == 0 && it.data === productModel } ?: -1
                    if (current > -1) showChildData(current)
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?,
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(activity, errorMessage)
                }
            })
    }

    /**
     * Dispatches on the stored SKU display mode. Both branches expect position to point at a
     * product row.
     */
    private fun showChildData(position: Int) {
        if (isShowNormalSku) {
            bindChildData(position)
        } else {
            bindChildCrossData(position)
        }
    }

    /**
     * Builds one type 1 ChildItem per cached SKU, numbering them 0, 1, 2… in list order. Existing
     * subItems are replaced before expanding. A null skuList gives a group with no children.
     */
    private fun bindChildData(position: Int) {
        val productModel = getProductModel(position)
        val item = getMultiItem(position)

        if (null != productModel && null != item && item.itemType == 0) {
            val groupItem = item as GroupItem
            val subItem: ArrayList<ChildItem> = ArrayList()
            var index = 0
            productModel.skuList?.forEach {
                val childItem = ChildItem()
                childItem.setType(1)
                childItem.data = it
                childItem.position = index++
                subItem.add(childItem)
            }
            groupItem.subItems = subItem
            mAdapter?.expand(position)
        }
    }

    /**
     * Builds a single type 2 child holding the color-by-size grid from GoodsSortUtil. Color and
     * size lists are computed only when both are still null, or always in combine mode. After
     * that, an empty list gets one "" entry, so a product whose SKU list is empty ends up with
     * colorList [""] and sizeList [""].
     */
    private fun bindChildCrossData(position: Int) {
        val productModel = getProductModel(position)
        val item = getMultiItem(position)
        if (null != productModel && null != item && item.itemType == 0) {
            productModel.skus = productModel.skuList as ArrayList<SkuModel>?
            if (productModel.skus != null) {
                if (productModel.sizeList == null && productModel.colorList == null || onlyShowCombine) {
                    setColorAndSizeList((productModel.skuList), productModel)
                }
                if (productModel.sizeList.isEmpty()) {
                    productModel.sizeList.add("")
                }
                if (productModel.colorList.isEmpty()) {
                    productModel.colorList.add("")
                }
                val crossListModel: ArrayList<ColorSkusModel> = GoodsSortUtil.getColorSkusModels(productModel)

                val groupItem = item as GroupItem
                var subItem: ArrayList<ChildItem> = ArrayList()
                val childItem = ChildItem()
                childItem.setType(2)
                childItem.data = crossListModel
                subItem.add(childItem)
                groupItem.subItems = subItem
                mAdapter?.expand(position)
            }
        }
    }

    /**
     * Fills each SKU's color and size through BillingDataManager, then collects colors and sizes
     * in first-seen order. A repeated propertiesValue appends its size again. For example, red/S
     * (p1), red/M (p2), red/S (p1) gives colors [red] and sizes [S, M, S].
     */
    private fun setColorAndSizeList(
        skuList: ArrayList<GoodsManagerSkuModel>?,
        productModel: GoodsManagerItemModel?,
    ) {
        val colorList: ArrayList<String> = ArrayList()
        val sizeList: ArrayList<String> = ArrayList()
        val listBefore: ArrayList<String?> = ArrayList()
        skuList?.forEach {
            BillingDataManager.getInstance().setSkuColorAndSize(it)
            if (!colorList.contains(it.color)) {
                colorList.add(it.color)
            }
            if (!sizeList.contains(it.size)) {
                sizeList.add(it.size)
            }
            if (!listBefore.contains(it.propertiesValue)) {
                listBefore.add(it.propertiesValue)
            } else {
                sizeList.add(it.size)
            }
        }
        productModel?.colorList = colorList
        productModel?.sizeList = sizeList
    }

    /**
     * Returns null for SKU or grid rows and for positions outside the data. The data of a type 0
     * row is expected to be a GoodsManagerItemModel.
     */
    private fun getProductModel(position: Int): GoodsManagerItemModel? {
        val item = getMultiItem(position)
        return if (null != item && item.itemType == 0) {
            item.data as GoodsManagerItemModel
        } else null
    }

    private fun getMultiItem(position: Int): MultiItemEntity? {
        val data = mAdapter?.data
        // Positions below 0 (such as -1) or at or beyond the row count return null instead of
        // throwing.
        if (position > -1 && position < (data?.size ?: 0)) {
            val item = data?.get(position)
            return item
        }
        return null
    }

    private fun getGoodsList() {
        // The progress dialog is skipped during pull-to-refresh so the spinner is not shown twice.
        // Every response and error path dismisses the dialog.
        if (mRefreshLayout?.state != RefreshState.Refreshing) {
            showProgress()
        }
        // When the text is null, Kotlin's toString gives "null", and the replace removes it. It
        // also removes "null" typed inside a keyword, so "annull" is sent as "an".
        mRequestModel?.keyword = mSearchEdit?.text.toString().replace("null", "")
        ItemApi.getIIdPage(
            pageIndex,
            onlyShowCombine,
            mRequestModel ?: GoodsListRequestModel(),
            object : OkHttpCallback<GoodsManagerModel>() {
                override fun onResponse(code: Int, response: GoodsManagerModel?, id: Int) {
                    if (mRefreshLayout?.state == RefreshState.Refreshing) {
                        mRefreshLayout?.finishRefresh()
                    }
                    dismissProgress()
                    // With the 公有库存 stock type the quantity total shows "--" instead of a number.
                    if (mRequestModel?.qtyType == "公有库存") {
                        mQtyTotalText?.text = "--"
                    } else {
                        mQtyTotalText?.text = response?.itemQty.formatNumber()
                    }
                    // Cost and sale totals are masked as "***" when the user's config hides those
                    // prices.
                    mCostTotalText?.text =
                        if (!UserConfigManager.getIsShowCostPrice()) "***" else response?.iIdQtyCostAmount.formatNumberPrice()
                    mSaleTotalText?.text =
                        if (!UserConfigManager.getIsShowSalePrice()) "***" else response?.iIdQtySaleAmount.formatNumberPrice()
                    mKuanTotalText?.text = response?.itemCount.formatNumber()
                    mSkuTotalText?.text = response?.skuCount.formatNumber()

                    if (null != response) {
                        bindGroupData(response.itemList, pageIndex)
                        if (null != response.itemList) {
                            // The paging check assumes 50 rows per page. Fewer than 50 ends
                            // load-more. Exactly 50 on page 2 or later marks load-more complete.
                            // Page 1 with 50 leaves the load-more state unchanged. For example,
                            // page 2 returning 37 rows ends paging.
                            if (response.itemList.size < 50) {
                                mAdapter?.loadMoreEnd()
                            } else if (pageIndex > 1) {
                                mAdapter?.loadMoreComplete()
                            }
                        } else {
                            // A null item list clears the list to the empty view on page 1, and
                            // ends paging on later pages. A null response binds nothing and leaves
                            // paging as it was.
                            if (pageIndex == 1) {
                                mAdapter?.setNewData(null)
                            } else {
                                mAdapter?.loadMoreEnd()
                            }
                        }
                    }
                }

                override fun onError(
                    code: Int,
                    errorMessage: String,
                    id: Int,
                    okHttpRequest: OkHttpRequest,
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    if (mRefreshLayout?.state == RefreshState.Refreshing) {
                        mRefreshLayout?.finishRefresh()
                    }
                    // Only a failed load-more rolls back the page and marks the footer failed. A
                    // failed page 1 keeps the rows already shown.
                    if (pageIndex > 1) {
                        pageIndex--
                        mAdapter?.loadMoreFail()
                    }
                    JhtDialog.showError(activity, errorMessage)
                    dismissProgress()
                }
            })
    }

    private fun showFilterPopu() {
        // The popup is built once and reused, so its filter fields survive between openings.
        // onActivityResult clears it when result 331 arrives.
        if (mFilterPopu == null) {
            mFilterPopu = GoodsListFilterPopu(activity)
            mFilterPopu?.addDimView(mRefreshLayout?.parent as ViewGroup?)
            mFilterPopu?.addDimView(mBottomLayout)
            mFilterPopu?.setOnDismissListener { mFilterBtn?.isSelected = false }
            mFilterPopu?.setOnCommitListener { o ->
                pageIndex = 1
                // The commit replaces the whole request model with the popup's object. Later sort,
                // search and settings changes then apply to that new object.
                mRequestModel = o as GoodsListRequestModel
                getGoodsList()
            }
        }
        mFilterPopu?.showAsDropDown(mFilterBtn)
        // The current request model is handed to the popup on each opening, so the popup starts
        // from the latest state.
        mFilterPopu?.setRequestData(mRequestModel)
        mFilterBtn?.isSelected = true
    }

    fun showMoreDialog() {
        // Called from outside this class. It returns early when the fragment is detached, because
        // the dialog and its actions need the host activity.
        if (activity == null) return
        val fragmentManager = childFragmentManager
        val list = arrayListOf(
            DFLockIconModel("新增普通商品", "新增普通商品"),
            DFLockIconModel("新增组合装商品", "新增组合装商品"),
            DFLockIconModel("分享商品", "分享商品"),
            DFLockIconModel("导出商品", "导出商品"),
            DFLockIconModel("打印条码", "打印条码"),
            DFLockIconModel("同步商品", "同步商品"),
            DFLockIconModel("商品仓位绑定及查询", "商品仓位绑定及查询", "", !UserConfigManager.getVersionIsSupper() && "12154692" != UserInfoManager.getUCoId()),
            DFLockIconModel("商品生产批次查询","商品生产批次查询"),
        )
        // Each entry is first checked against the menu permission "@更多-商品管理-" plus the entry name.
        // A denied entry shows a tip, plays the tip sound and stops.
        DFModelLockIconBottom.show(fragmentManager, "更多", list, null, object : DFModelLockIconBottom.LongCallback {

            override fun onItemClick(t: DFLockIconModel) {
                if (!MenuConfigManager.isShow("@更多-商品管理-" + t.name)) {
                    JhtDialog.showTip(activity as Activity?, "您没有【" + t.name + "】的权限，请联系管理员开通")
                    (activity as BaseActivity).playTip()
                    return
                }
                // Actions are chosen by idStr. For every entry in the list above, idStr is the
                // same as the displayed name.
                when (t.idStr) {
                    "新增普通商品" -> {
                        // Clearing the tapped product makes enterGoodsActivity open in create
                        // mode.
                        mProductModel = null
                        enterGoodsActivity()
                    }
                    "新增组合装商品" -> {
                        mProductModel = null
                        enterCombineGoodsActivity()
                    }
                    "设置推荐商品" -> {
                        val intent = Intent(activity, GoodsSetActivity::class.java)
                        intent.putExtra("handleGoodsEnum", HandleGoodsEnum.RECOMMEND_SET)
                        startActivityForResult(
                            intent,
                            REQUEST_CODE_ADD
                        )
                    }
                    "设置热销商品" -> {
                        val intent = Intent(activity, GoodsSetActivity::class.java)
                        intent.putExtra("handleGoodsEnum", HandleGoodsEnum.HOT_SET)
                        startActivityForResult(
                            intent,
                            REQUEST_CODE_ADD
                        )
                    }
                    "设置供应商" -> {
                        val intent = Intent(activity, HandleGoodsActivity::class.java)
                        intent.putExtra("handleGoodsEnum", HandleGoodsEnum.SUPPLIER_SET)
                        startActivityForResult(
                            intent,
                            REQUEST_CODE_ADD
                        )
                    }
                    "商品生产批次查询" -> {
                        GoodsProductionBatchQueryActivity.startActivity(activity)
                    }
                    "分享商品" -> {
                        val intent = Intent(activity, ShareGoodsActivity::class.java)
                        // Shares the current filter state, so the share screen works on the same
                        // search criteria as the list.
                        intent.putExtra("requestModel", mRequestModel)
                        startActivityForResult(intent, REQUEST_CODE_ADD)
                    }
                    "同步商品" -> {
                        JustSP.getInstance().addJustSetting("goods_begin_date", "")
                        showProgress()
                        // Shows progress until the download callback reports success or failure.
                        // This list is not reloaded afterward.
                        GoodsDbHelper().downloadSelfGoods(activity as AppCompatActivity?,
                            object : RequestCallBack<Any?>() {
                                override fun onFailure(code: Int, msg: String) {
                                    JhtDialog.showError(activity as Activity?, msg)
                                    dismissProgress()
                                }

                                override fun onSuccess(t: Any?, msg: String?) {
                                    showToast("同步成功")
                                    dismissProgress()
                                }
                            })
                    }
                    "导出商品" -> {
                        val intent = Intent(activity, ExportGoodsActivity::class.java)
                        startActivity(intent)
                    }
                    "打印条码" -> {
                        val intent = Intent(activity, PrintGoodsActivity::class.java)
                        intent.putExtra(
                            "handleGoodsEnum",
                            HandleGoodsEnum.RPINT
                        )
                        // Passes the current filter's supplierId, which may be null when no
                        // supplier filter is set.
                        intent.putExtra("supplierId", mRequestModel?.supplierId)
                        startActivity(intent)
                    }

                    "商品仓位绑定及查询" -> {
                        SkuBinListActivity.startActivity(
                            this@GoodsListFragment
                        )
                    }
                }
            }

            override fun onItemLongClick(t: DFLockIconModel): Boolean {
                // A long press on the print entry opens printer selection for tag printing and
                // consumes the event. Other entries fall back to the default handling.
                if (t.name == "打印条码") {
                    PrintManager(activity as BaseActivity?, PrintTypeEnum.TAGS).showPrintersDialog()
                    return true
                }
                return super.onItemLongClick(t)
            }
        })
    }

    private fun showSettingDialog() {
        // The settings window is created lazily once. Its commit re-reads the stored settings
        // through initSetting(true).
        if (mSettingDialog == null) {
            mSettingDialog = GoodsListSettingWindow(activity, onlyShowCombine)
            mSettingDialog?.setOnClickListener { initSetting(true) }
        }
        mSettingDialog?.show()
    }

    private fun initSetting(isDiolagCommit: Boolean) {
        // A non-empty stored stock-type text wins over the actual/sellable boolean.
        val stringSetting = JustSP.getInstance().getJustSetting(GoodsListSettingWindow.STOCK_SHOW_TYPE_TEXT)
        isShowActualStock = JustSP.getInstance().getJustSettingBoolean(
            GoodsListSettingWindow.STOCK_SHOW_TYPE,
            true
        )
        isShowNormalSku = JustSP.getInstance().getJustSettingBoolean(GoodsListSettingWindow.SKU_SHOW_TYPE, true)

        // On a commit, the list reloads only if the stock type really changed. For example, if
        // qtyType is "实际库存" and the user turned actual stock off, setStockShow switches it to
        // "可售库存" and page 1 reloads.
        if (isDiolagCommit) {
            if (mLastSkuShowType != isShowNormalSku) {
                // Built children are in the old SKU form, so they are dropped and rebuilt in the
                // new form on the next expand.
                clearChildItems()
            }
            if (TextUtils.isEmpty(stringSetting)) {
                if (mRequestModel?.qtyType == "实际库存" && !isShowActualStock) {
                    setStockShow()
                    pageIndex = 1
                    getGoodsList()
                } else if (mRequestModel?.qtyType == "可售库存" && isShowActualStock) {
                    setStockShow()
                    pageIndex = 1
                    getGoodsList()
                }
            } else {
                if (mRequestModel?.qtyType != stringSetting) {
                    pageIndex = 1
                    mRequestModel?.qtyType = stringSetting
                    getGoodsList()
                }
            }
        } else {
            // The initial (non-commit) path only sets qtyType and never requests data; onLazyLoad
            // requests afterward.
            if (TextUtils.isEmpty(stringSetting)) {
                setStockShow()
            } else {
                mRequestModel?.qtyType = stringSetting
            }
        }
        // Updated after the comparison above, so the next commit compares against this call's
        // mode.
        mLastSkuShowType = isShowNormalSku
        mStockTipText?.text = mRequestModel?.qtyType
    }

    private fun setStockShow() {
        mRequestModel?.qtyType = if (isShowActualStock) "实际库存" else "可售库存"
    }

    private fun clearChildItems() {
        // Collapses from the last index backward, because collapsing a row removes the child rows
        // below it and shifts later positions. Going forward would skip or miss rows. After that,
        // subItems is cleared so each group rebuilds its children on the next tap.
        val data = mAdapter?.data
        data?.indices?.reversed()?.forEach {
            mAdapter?.collapse(it)
        }
        data?.forEach {
            if (it.itemType == 0) {
                val groupItem = it as GroupItem
                groupItem.subItems = null
            }
        }
    }

    private fun doScan() {
        CaptureActivity.startActivityFragment(this,"js")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanned code becomes the search text, and page 1 reloads using it as the keyword.
        // The !! means a scan result without data throws.
        if (requestCode == CaptureActivity.REQUEST_CODE_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            val barcode = data!!.getStringExtra("text")
            mSearchEdit?.setText(barcode)
            pageIndex = 1
            getGoodsList()
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Result 12 carries the chosen supplier back into the filter popup. The cast fails if
            // the extra is missing.
            val supplier = data?.getSerializableExtra("supplierModel") as SupplierModel
            mFilterPopu?.setSupplierText(supplier)
        } else if ((requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_ITEM) && resultCode == Activity.RESULT_OK) {
            pageIndex = 1
            getGoodsList()
        } else if ((requestCode == GoodsListFilterPopu.REQUEST_CHOOSE_LABELS || requestCode == GoodsListFilterPopu.REQUEST_EXCLUDE_LABELS) && resultCode == Activity.RESULT_OK) {
            val labelList = data?.getStringArrayListExtra("labels")
            if (requestCode == GoodsListFilterPopu.REQUEST_CHOOSE_LABELS) {
                mFilterPopu?.setChooseLabelsText(StringUtil.listToString(labelList, ","))
            } else {
                mFilterPopu?.setExcludeLabelsText(StringUtil.listToString(labelList, ","))
            }
        } else if (requestCode == ChooseBrandActivity.REQUEST_CHOOSE_BRAND && resultCode == Activity.RESULT_OK) {
            val labelList = data?.getStringArrayListExtra("brands")
            mFilterPopu?.setChooseBrandsText(StringUtil.listToString(labelList, ","))
        } else if (requestCode == 331 && resultCode == Activity.RESULT_OK) {
            // Dropping the popup makes the next showFilterPopu build a fresh one.
            mFilterPopu = null
        }
    }

    private fun enterGoodsActivity() {
        val intent = Intent()
        // Does nothing while detached. Supplier extras are sent only in edit mode, and the request
        // code tells onActivityResult to reload page 1 when the screen returns RESULT_OK.
        activity?.let {
            intent.setClass(it, GoodsNewActivity::class.java)
            mProductModel?.let {
                intent.putExtra("id", mProductModel?.iId)
                intent.putExtra("supplier_id", mProductModel?.supplierId)
                intent.putExtra("supplier_name", mProductModel?.supplierName)
            }
            startActivityForResult(intent, if (null != mProductModel) REQUEST_CODE_ITEM else REQUEST_CODE_ADD)
        }
    }

    private fun enterCombineGoodsActivity() {
        activity?.let {
            CombineGoodsActivity.startActivity(this)
        }
    }

    /**
     * Called from outside this class with a view whose tag names the column. An unknown tag leaves
     * sortType null but still sets orderByStr and reloads page 1.
     */
    fun onSortClick(v: View) {
        var type: String? = null

        val orderBy = v.tag as String
        when (orderBy) {
            "qty" -> {
                val showType = doArrowClick(mStockArrowView)
                type = showType?.tag
            }
            "costAmount" -> {
                val showType = doArrowClick(mCostArrowView)
                type = showType?.tag
            }
            "saleAmount" -> {
                val showType = doArrowClick(mSaleArrowView)
                type = showType?.tag
            }
        }
        mRequestModel?.orderByStr = orderBy
        mRequestModel?.sortType = type

        pageIndex = 1
        getGoodsList()
    }

    private fun doArrowClick(arrowView: UpDownArrowView?): UpDownArrowView.ShowType? {
        // Saves the clicked arrow's state before all three arrows are reset, so only one column
        // shows a direction at a time. Cycle: NORMAL → DOWN, UP → DOWN, DOWN → UP. For example,
        // with cost at DOWN, clicking cost gives UP; clicking stock next gives stock DOWN and cost
        // NORMAL. A null arrow returns null.
        var showType = arrowView?.showType
        mStockArrowView?.showType = UpDownArrowView.ShowType.NORMAL
        mCostArrowView?.showType = UpDownArrowView.ShowType.NORMAL
        mSaleArrowView?.showType = UpDownArrowView.ShowType.NORMAL

        if (showType == UpDownArrowView.ShowType.NORMAL) {
            arrowView?.showType = UpDownArrowView.ShowType.DOWN
        } else if (showType == UpDownArrowView.ShowType.UP) {
            arrowView?.showType = UpDownArrowView.ShowType.DOWN
        } else if (showType == UpDownArrowView.ShowType.DOWN) {
            arrowView?.showType = UpDownArrowView.ShowType.UP
        }
        showType = arrowView?.showType
        return showType
    }

    private fun showSearchTypePop() {
        val popu = BillingTopPopu(activity)
        // The popup items carry the "搜索" suffix while the button shows only the prefix. The
        // checked item is rebuilt by appending that suffix.
        popu.initItems("模糊搜索", "精确搜索")
        popu.setFocusView(mSearchTypeBtn, 0)
        popu.show(Gravity.TOP)
        popu.setCheckItem("${mSearchTypeBtn?.text}搜索")
        popu.setOnItemClickListener(object : OnCommitListener {
            override fun onCommit(t: Any?, flag: String?) {
                // Strips the suffix so the button and the stored "goodsSearchType" hold "模糊" or
                // "精确". The list reloads only when there is search text for the new mode to apply
                // to.
                mSearchTypeBtn?.text = (t as String).replace("搜索", "")
                mRequestModel?.isExactSearch = "精确搜索" == t
                JustSP.getInstance().addJustSetting("goodsSearchType", "${mSearchTypeBtn?.text}")
                if (StringUtil.isNotEmpty(mSearchEdit?.text.toString())) {
                    pageIndex = 1
                    getGoodsList()
                }
            }
        })
    }

    /**
     * From onCreateView this runs before mRequestModel exists, so only the button text is set.
     * onLazyLoad calls it again to apply isExactSearch to the newly created request model.
     */
    fun initSearchType() {
        // The stored value is the button text written by showSearchTypePop, so "精确" here matches
        // the "精确搜索" choice there. An unset value falls back to fuzzy search.
        var type = JustSP.getInstance().getJustSetting("goodsSearchType")
        if (StringUtil.isEmpty(type)) {
            type = "模糊"
        }
        mSearchTypeBtn?.text = type
        mRequestModel?.isExactSearch = "精确" == type
    }
}
