/*
 * Shows a paged, filterable list of SKUs with their storage bins in one warehouse, and lets the
 * user bind SKUs to bins one at a time or in a batch, or unbind them. Each filter (warehouse, bind
 * status, sort order, search field) sets fields on one shared request model, saves its choice into
 * a per-user JSON preference, and then calls getBinSkuList with the page reset to 1. The list
 * loader fills the adapter or appends to it. It also trims the selection map, which the adapter
 * shares through its constructor. Scan results and successful bind or unbind dialogs all go back
 * through the same reload path.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP
import com.tortarel.JustErp.lib.style.ClearEditText
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.preference.PreferencesBy
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.model.request.SkuBinRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BinSkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity
import com.tortarel.jht.smallmodule.BaseApplication
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.SkuBinBindDialog
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.goods.adapter.SkuBinAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.DropMenu2Popu
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import java.util.LinkedHashMap

/**
 * Screen for querying SKU bins and binding them. onCreate must run initView before the first
 * getBinSkuList, because initView fills requestModel from the saved filters.
 */
class SkuBinListActivity : BaseActivity() {

    /**
     * JSON text of mSearchTypeHm, kept in shared preferences under a key that ends with the
     * current user id, so each user gets their own saved filters. It is empty until any refresh
     * method writes it.
     */
    private var mSearchTypeP by PreferencesBy(
        BaseApplication.getAppContext(),
        "", {
            "SkuBinListActivitySearchTypeHm" + UserInfoManager.getUId()
        }, AbstractSP.JUST_SYSTEM_CONFIG
    )

    private var mDateSortPopu: DropMenu2Popu? = null
    private var sortPopu: DropMenuPopu? = null
    private var statusPopu: DropMenuPopu? = null
    private var wsmPopu: DropMenuPopu? = null
    private var mAllNumberCount: Int = 0
    private var mAllBatchBindingStatus: Boolean = false // 是否是批量绑定状态
    /**
     * In-memory filter choices, keyed by the four pSearch* constants below. Every refresh method
     * writes this map back to mSearchTypeP in full after changing one entry.
     */
    private val mSearchTypeHm = HashMap<String, String>()
    /**
     * Keys into mSearchTypeHm for the search field, warehouse id, bind status and sort label.
     */
    private val pSearchType = "pSearchType";
    private val pSearchWmsCoIdType = "pSearchWmsCoIdType";
    private val pSearchBindType = "pSearchBindType";
    private val pSearchSortType = "pSearchSortType";

    private val mAllBatchBindingTv: TextView by lazy { findViewById(R.id.edit_tv) }
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.refreshlayout) }
    private val mSearchEdit: ClearEditText by lazy { findViewById(R.id.ed_search) }
    private val mSearchTypeText: TextView by lazy { findViewById(R.id.tv_serch_type) }
    private val mSearchTypeBtn: View by lazy { findViewById(R.id.layout_search_type) }
    private val mScanBtn: View by lazy { findViewById(R.id.iv_scan) }
    private val mWmsText: TextView by lazy { findViewById(R.id.tv_wms) }
    private val mBindStatusText: TextView by lazy { findViewById(R.id.tv_bind_status) }
    private val mSortText: TextView by lazy { findViewById(R.id.tv_sort) }
    private val mChooseWmsBtn: View by lazy { findViewById(R.id.layout_wms) }
    private val mChooseStatusBtn: View by lazy { findViewById(R.id.layout_status) }
    private val mSortBtn: View by lazy { findViewById(R.id.layout_sort) }
    private val mBottomLl: View by lazy { findViewById(R.id.bottom_ll) }
    private val mAllSelectLl: View by lazy { findViewById(R.id.all_select_ll) }
    private val mAllSelectTv: TextView by lazy { findViewById(R.id.all_select_tv) }
    private val mBottomEnsureTv: View by lazy { findViewById(R.id.bottom_ensure_tv) }


    /**
     * Copy of the search box text taken just before each edit, so mSearchTw can tell how long the
     * old text was.
     */
    private val mSearchInputBeforeSb = StringBuilder("")
    private var mWms: WareHouseEntity? = null
    /**
     * Selected SKUs keyed by skuId, in the order they were picked. The adapter gets this same map
     * instance, so changes here show up on the next notify without being passed again.
     */
    private val mSelectSkuLm = LinkedHashMap<String, BinSkuModel>()
    private val pageSize = 40
    /**
     * Page index starting at 1. It goes up for load-more and is reset to 1 by every filter change,
     * refresh, search or commit.
     */
    private var currentPage = 1
    /**
     * One request object reused for every page. The filter refresh methods and getBinSkuList set
     * its fields in place.
     */
    private var requestModel = SkuBinRequestModel()
    /**
     * Built while the field is still false, so later batch-mode changes reach the adapter only
     * through batchBindingStatus in refreshBottomUi.
     */
    private val mAdapter = SkuBinAdapter(mSelectSkuLm, mAllBatchBindingStatus)

    companion object {

        // Opens this screen from an activity or a fragment. Any other caller, or null, returns
        // without doing anything.
        fun startActivity(obj: Any?) {
            val context: Context?
            val fragmentManager: FragmentManager
            // An activity supplies itself and its supportFragmentManager. A fragment supplies its
            // context and its childFragmentManager.
            if (null == obj
            ) {
                return
            } else if (obj is BaseActivity) {
                context = obj
                fragmentManager = obj.supportFragmentManager
            } else if (obj is Fragment) {
                context = obj.context
                fragmentManager = obj.childFragmentManager
            } else {
                return
            }
            // When the version check returns true, the method stops here, unless the user's
            // company id equals the hard-coded value.
            if (VersionDetailManager.gotoVersionDetailActivity(
                    context,
                    "商品仓位绑定及查询"
                )
            ) {
                if ("12154692" != UserInfoManager.getUCoId()) {
                    return
                }
            }
            // The screen starts only if the permission check for this menu entry passes.
            if (MenuConfigManager.isMenuPermissions(
                    fragmentManager,
                    "@更多-商品仓位绑定及查询"
                )
            ) {
                context?.startActivity(Intent(context, SkuBinListActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_bin_list_new)

        initView()
        initListener()
        getBinSkuList()
    }

    /**
     * 初始视图
     */
    private fun initView() {
        initTitleLayout("商品仓位绑定及查询")

        // Attaches the adapter to the list and sets the no-data layout shown when the adapter's
        // data is empty.
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        // The warehouse filter is shown only when the version check in UserConfigManager returns
        // true.
        mChooseWmsBtn.visibility =
            if (UserConfigManager.getVersionIsSupperOrStall()) View.VISIBLE else View.GONE

        // Restores the saved filter map. When nothing has been saved yet, every refresh call below
        // gets null and uses its default.
        if (mSearchTypeP.isNotEmpty()) {
            mSearchTypeHm.clear()
            val temp: HashMap<String, String> = GsonFactory.getSingletonGson().fromJson(
                mSearchTypeP,
                object : TypeToken<HashMap<String, String>>() {}.type
            )
            mSearchTypeHm.putAll(temp)
        }

        val lis = WarehouseManager.getCurrentWarehouseList()
        val tempWmsId = mSearchTypeHm[pSearchWmsCoIdType]
        // A warehouse whose id matches the stored id always wins, because that match overwrites
        // mWms even after a default was picked. The default is taken only while nothing has
        // matched yet. For example, with [A default, B stored], A is set first and then B replaces
        // it.
        lis?.forEach {
            if (!tempWmsId.isNullOrEmpty() && it.wmsCoId == tempWmsId) {//储存的wmsCoId
                mWms = it
            }
            if (it.isDefault && null == mWms) {
                mWms = it
            }
        }
        // When there is neither a stored match nor a default, the first warehouse in the list is
        // used.
        if (null == mWms && !lis.isNullOrEmpty()) {
            mWms = lis[0]
        }

        refreshStatusWarehouseUi()

        //绑定状态
        refreshBindStatusUi(mSearchTypeHm[pSearchBindType])

        //排序规则
        refreshSortStatusUi(mSearchTypeHm[pSearchSortType])

        refreshSearchType(mSearchTypeHm[pSearchType])
    }

    /**
     * Copies the chosen warehouse into the request, shows its name with a fallback label, and
     * saves its id. With no warehouse, the id is an empty string.
     */
    private fun refreshStatusWarehouseUi() {
        requestModel.wmsCoId = mWms?.wmsCoId ?: ""
        mWmsText.text = mWms?.wareHouseName ?: "主仓"
        mSearchTypeHm[pSearchWmsCoIdType] = mWms?.wmsCoId ?: ""
        mSearchTypeP = GsonFactory.getSingletonGson().toJson(mSearchTypeHm)
    }

    /**
     * 初始化点击事件,输入框监听
     */
    private fun initListener() {
        // Turns batch mode on or off. Turning it off also clears the selection, inside
        // refreshBottomUi.
        mAllBatchBindingTv.preventMultipointNo(this).subscribe {
            mAllBatchBindingStatus = !mAllBatchBindingStatus
            refreshBottomUi()
        }

        // Select-all works as a toggle. When every loaded row is already selected it clears the
        // selection, and otherwise it selects every non-null row. For example, with 40 rows and 12
        // selected, the result is 40 selected. Pressing again then gives 0.
        mAllSelectLl.preventMultipointNo(this).subscribe {
            if (mAdapter.data.isNullOrEmpty()) {
                return@subscribe
            }
            if (mAdapter.data.size == mSelectSkuLm.size) {
                mSelectSkuLm.clear()
            } else {
                mSelectSkuLm.clear()
                mAdapter.data.forEach { model ->
                    if (model == null) {
                        return@forEach
                    }
                    mSelectSkuLm[model.skuId] = model
                }
            }
            // Redraws every loaded row, so the adapter shows the new check states from the shared
            // map.
            mAdapter.notifyItemRangeChanged(0, mAdapter.data.size)
            refreshBottomUiText()
        }

        // Batch binding needs at least one selected SKU. It then opens the dialog with the whole
        // selection.
        mBottomEnsureTv.preventMultipoint(this).subscribe {
            if (mSelectSkuLm.isEmpty()) {
                showToast("请选择绑定仓位商品")
                return@subscribe
            }
            showBindBinDialog()
        }

        mSearchTypeBtn.setOnClickListener { showSearchTypeDialog() }
        mScanBtn.setOnClickListener { doScan() }
        mChooseWmsBtn.setOnClickListener { showChooseWmsPopu() }
        mSortBtn.setOnClickListener { showSortPopu() }
        mChooseStatusBtn.setOnClickListener { showStatusPopu() }

        mSearchEdit.addTextChangedListener(mSearchTw)
        // Done, Search or the Enter key starts a fresh search from page 1. Other actions are
        // ignored.
        mSearchEdit.setOnEditorActionListener { v, actionId, e ->
            if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || isKeyEnter(actionId, e)
            ) {
                // 在此处处理按钮点击事件
                currentPage = 1
                getBinSkuList()
            }
            // The listener returns true for every action, so the action is consumed even when no
            // search runs.
            true
        }
        mSearchEdit.setOnClearClickListener {
            currentPage = 1
            getBinSkuList()
        }
        mRefreshLayout.setOnRefreshListener {
            currentPage = 1
            getBinSkuList()
        }
        // Load-more asks for the next page. If the request fails, the error handler in
        // getBinSkuList takes the page back down by one.
        mAdapter.setOnLoadMoreListener({
            currentPage++
            getBinSkuList()
        }, mRecyclerView)
        // Child clicks are checked against the current list size and skip null rows before acting.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val mList = mAdapter.data ?: return@setOnItemChildClickListener
            if (position >= 0 && position < mList.size) {
                val entity = mList[position] ?: return@setOnItemChildClickListener

                when (view.id) {
                    R.id.content -> {
                        // Toggles selection. remove returns null only when the SKU was not
                        // selected, and only then is it added.
                        if (null == mSelectSkuLm.remove(entity.skuId)) {
                            mSelectSkuLm[entity.skuId] = entity
                        }
                        mAdapter.notifyItemChanged(position)
                        refreshBottomUiText()
                    }

                    R.id.btn_bind -> {
                        showBindBinDialog(entity)
                    }

                    R.id.del_ll -> {
                        showCancelDialog(entity.skuId)
                    }
                }
            }
        }
    }

    /**
     * Refreshes the batch toolbar and the adapter's batch flag. Leaving batch mode clears the
     * selection before the rows are redrawn.
     */
    private fun refreshBottomUi() {
        if (mAllBatchBindingStatus) {
            mAllBatchBindingTv.text = "取消批量"
            mBottomLl.setNewVisibility(View.VISIBLE)
            refreshBottomUiText()
        } else {
            mSelectSkuLm.clear()
            mAllBatchBindingTv.text = "批量"
            mBottomLl.setNewVisibility(View.GONE)
        }
        mAdapter.batchBindingStatus = mAllBatchBindingStatus
        mAdapter.notifyItemRangeChanged(0, mAdapter.data.size)
    }

    /**
     * Marks select-all as checked only when at least one row is selected and the count matches the
     * loaded rows. The label shows selected count over the server's total, for example "40/153".
     */
    private fun refreshBottomUiText() {
        mAllSelectLl.isSelected =
            mSelectSkuLm.isNotEmpty() && mAdapter.data.size == mSelectSkuLm.size
        mAllSelectTv.text = "${mSelectSkuLm.size}/$mAllNumberCount"
    }

    /**
     * The popup is built once, on first use, with the warehouse names from that moment. Later
     * calls reuse it.
     */
    private fun showChooseWmsPopu() {
        if (null == wsmPopu) {
            val warehouseList = WarehouseManager.getCurrentWarehouseList()
            val warehouseArray =
                Array(warehouseList?.size ?: 0) {
                    warehouseList!![it].wareHouseName
                }
            wsmPopu = DropMenuPopu(this)
            wsmPopu?.run {
                addDimView(mRefreshLayout)
                initItems(*warehouseArray)
                setCheckItem(mWms?.wareHouseName ?: "")
                setOnDismissListener {
                    mWmsText.isSelected = false
                }
                // The tapped name is looked up back to a warehouse entity. The first match becomes
                // the current one and the list reloads from page 1.
                setOnItemClickListener { data, i ->
                    val list = WarehouseManager.getWareHouseEntityByWmsName(data)
                    if (!list.isNullOrEmpty() && list.size > 0) {
                        mWms = list[0]
                        refreshStatusWarehouseUi()
                        currentPage = 1
                        getBinSkuList()
                    }
                }
            }
        }
        mWmsText.isSelected = true
        wsmPopu?.showAsDropDown(mChooseWmsBtn)
    }

    /**
     * Built once. Picking an option sets the sort fields through refreshSortStatusUi and reloads
     * from page 1.
     */
    private fun showSortPopu() {
        if (null == sortPopu) {
            sortPopu = DropMenuPopu(this)
            sortPopu?.run {
                addDimView(mRefreshLayout)
                initItems("按仓位排序（由高到低）", "按仓位排序（由低到高）", "按款号排序")
                setOnItemClickListener { data, i ->
                    refreshSortStatusUi(data)
                    currentPage = 1
                    getBinSkuList()
                }
                setCheckItem(mSearchTypeHm[pSearchSortType])
            }
        }
        mSortBtn.isSelected = true
        sortPopu?.showAsDropDown(mSortBtn)
    }

    /**
     * Maps a sort label to request fields, using the high-to-low bin order when the label is null.
     * The style-number option sets only sortFld, so sortType keeps whatever it held before.
     */
    private fun refreshSortStatusUi(item: String?) {
        val sortContent = item ?: "按仓位排序（由高到低）"
        when (sortContent) {
            "按款号排序" -> {
                requestModel.sortFld = "i_id"
            }

            "按仓位排序（由高到低）" -> {
                requestModel.sortFld = "bin"
                requestModel.sortType = "desc"
            }

            "按仓位排序（由低到高）" -> {
                requestModel.sortFld = "bin"
                requestModel.sortType = "asc"
            }
        }
        // The sort button is shown as highlighted only when a sort other than the default is
        // active.
        mSortBtn.isSelected = "按仓位排序（由高到低）" != sortContent
        mSearchTypeHm[pSearchSortType] = sortContent
        mSearchTypeP = GsonFactory.getSingletonGson().toJson(mSearchTypeHm)
    }

    private fun showStatusPopu() {
        if (null == statusPopu) {
            statusPopu = DropMenuPopu(this)
            statusPopu?.run {
                addDimView(mRefreshLayout)
                initItems("全部", "已绑定", "未绑定")
                setOnItemClickListener { data, i ->
                    refreshBindStatusUi(data)
                    currentPage = 1
                    getBinSkuList()
                }
                setCheckItem(mSearchTypeHm[pSearchBindType])
            }
        }
        mBindStatusText.isSelected = true
        statusPopu?.showAsDropDown(mChooseStatusBtn)
    }

    /**
     * Maps a status label to the request's bindStatus. "全部" becomes an empty string, and the other
     * two labels are passed through unchanged.
     */
    private fun refreshBindStatusUi(item: String?) {
        val statusContent = item ?: "全部"
        when (statusContent) {
            "全部" -> {
                requestModel.bindStatus = ""
            }

            "已绑定" -> {
                requestModel.bindStatus = "已绑定"
            }

            "未绑定" -> {
                requestModel.bindStatus = "未绑定"
            }
        }
        mBindStatusText.text = statusContent
        // The status text is highlighted only when a filter other than "全部" is active.
        mBindStatusText.isSelected = "全部" != statusContent
        mSearchTypeHm[pSearchBindType] = statusContent
        mSearchTypeP = GsonFactory.getSingletonGson().toJson(mSearchTypeHm)

    }

    /**
     * 扫码搜索
     */
    private fun doScan() {
        CaptureActivity.startActivity(this, "js")
    }

    /**
     * 获取商品仓位列表
     */
    private fun getBinSkuList() {
        // Only the request field that matches the chosen search type gets the text. The other
        // three are cleared, so exactly one search field is sent.
        val searchValue = mSearchEdit.text.toString()
        val searchType = mSearchTypeText.text.toString()
        requestModel.iIdOrSkuName = if (searchType == "款号") searchValue else ""
        requestModel.skuOrSkuName = if (searchType == "商品编码") searchValue else ""
        requestModel.skuCode = if (searchType == "国标码") searchValue else ""
        requestModel.bin = if (searchType == "仓位") searchValue else ""

        showProgress()
        // The progress indicator is closed in both the success handler and the error handler.
        ItemApi.getSkuBinAndQtyList(currentPage, pageSize, requestModel).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mAllNumberCount = it.page?.count ?: 0
                val mList = it.data
                // Page 1 replaces the list and clears the selection. It also ends the
                // pull-to-refresh animation.
                if (currentPage == 1) {
                    mSelectSkuLm.clear()
                    refreshBottomUiText()
                    mRefreshLayout.finishRefresh()
                    mAdapter.setNewData(mList)
                } else {
                    // Appending a page keeps full selection going. If all rows loaded so far were
                    // selected, for example 40 of 40, the new rows are also selected, giving 80 of
                    // 80.
                    val beforePageSize = mAdapter.data.size
                    mAdapter.addData(mList as List<BinSkuModel?>)
                    //之前的一页是全选被选中的状态，就跟随加载更多一并被全选
                    if (beforePageSize != 0 && beforePageSize == mSelectSkuLm.size) {
                        mList.forEach { model ->
                            mSelectSkuLm[model.skuId] = model
                        }
                        refreshBottomUiText()
                    }
                }
                // Tells the adapter whether more pages exist, so load-more either stays available
                // or shows the end of the list.
                if (it.page?.hasNextPages(currentPage) == true) {
                    mAdapter.loadMoreComplete()
                } else {
                    mAdapter.loadMoreEnd()
                }
            }, {
                dismissProgress()
                mRefreshLayout.finishRefresh()
                // Takes the page counter back down after a failed load-more, so the next attempt
                // asks for the same page again. A failed page 1 only ends the refresh.
                if (currentPage > 1) {
                    currentPage--
                    mAdapter.loadMoreFail()
                }
                JhtDialog.showError(this, it.message)
            })
    }

    /**
     * 绑定仓位弹窗
     */
    private fun showBindBinDialog(sku: BinSkuModel? = null) {
        // With no SKU given, the dialog gets a copy of all selected SKUs. With a SKU, it gets only
        // that one. In both cases it gets the current warehouse.
        val dialog: SkuBinBindDialog
        if (sku == null) {
            dialog = SkuBinBindDialog.showNow(
                supportFragmentManager,
                ArrayList(mSelectSkuLm.values),
                mWms
            )
        } else {
            dialog = SkuBinBindDialog.showNow(supportFragmentManager, sku, mWms)
        }
        dialog.setOnCommitListener {
            currentPage = 1
            getBinSkuList()
        }
    }

    /**
     * 搜索条件类型
     */
    private fun showSearchTypeDialog() {
        // Built once. After a new search type is picked, the list reloads only when the search box
        // has text.
        if (mDateSortPopu == null) {
            mDateSortPopu = DropMenu2Popu(this)
            mDateSortPopu?.run {
                addDimView(null)
                initItems("款号", "商品编码", "国标码", "仓位")
                setOnItemClickListener { data, i ->
                    refreshSearchType(data)
                    if (StringUtil.isNotEmpty(mSearchEdit.text.toString())) {
                        currentPage = 1
                        getBinSkuList()
                    }
                }
            }
        }
        mDateSortPopu?.setCheckItem(mSearchTypeText.text.toString())
        mDateSortPopu?.getmEasyPopup()?.showAsDropDown(mSearchTypeBtn)
    }

    /**
     * Shows the search type, using "款号" when it is null, and sets the matching hint. Any unknown
     * type gets an empty hint. The type is then saved.
     */
    private fun refreshSearchType(item: String?) {
        val searchType = item ?: "款号"
        mSearchTypeText.text = searchType
        val hintStr = when (searchType) {
            "款号" -> "搜索款号/名称"
            "商品编码" -> "搜索商品编码/名称"
            "国标码" -> "搜索国标码"
            "仓位" -> "搜索仓位"
            else -> ""
        }
        mSearchEdit.hint = hintStr
        mSearchTypeHm[pSearchType] = searchType
        mSearchTypeP = GsonFactory.getSingletonGson().toJson(mSearchTypeHm)
    }

    /**
     * 弹窗提示
     */
    private fun showCancelDialog(skuId: String?) {
        // Asks for confirmation first. The unbind runs only if the SKU id is not null.
        JhtDialog(this).setSureText("解除绑定").setType(JhtDialog.TYPE.CONFIRM)
            .setOnSureClickListener {
                cancelSkuBin(skuId ?: return@setOnSureClickListener)
            }.setContent("确定解除绑定吗？").show()
    }

    /**
     * 取消sku仓位绑定
     */
    private fun cancelSkuBin(skuId: String) {
        // Sends an empty bin for this SKU in the current warehouse.
        showProgress()
        val wmsCoId = mWms?.wmsCoId ?: ""
        ItemApi.setSkuBin(skuId, null, "", wmsCoId).autoDispose2MainE(this)
            .subscribe({
                DialogJst.stopLoading()
                var errorMsg = "返回异常，请检查"
                // errorMsg starts as a generic message. Only an explicit true result clears it and
                // reloads from page 1. A null result, or false without "msg", shows the generic
                // message, and false with "msg" shows the server's text.
                val result = it.getBoolean("result")
                if (result != null) {
                    if (result) {
                        ToastUtil.getInstance().showSuccess("解除绑定成功")
                        errorMsg = ""
                        currentPage = 1
                        getBinSkuList()
                    } else {
                        if (it.containsKey("msg")) {
                            errorMsg = it.getString("msg")
                        }
                    }
                }
                if (StringUtil.isNotEmpty(errorMsg)) {
                    JhtDialog.showError(this, errorMsg)
                }
            }, {
                DialogJst.stopLoading()
                JhtDialog.showError(this, it.message)
            })
    }

    /**
     * 输入判断
     */
    private val mSearchTw: TextWatcher = object : TextWatcher {
        // Saves the text as it was before the change.
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            mSearchInputBeforeSb.clear()
            mSearchInputBeforeSb.append(s.toString())
        }

        // An insertion of more than two characters with nothing replaced is treated as pasted or
        // scanned input. The old text is then deleted from the start, so the new input replaces
        // it. For example, "AB" followed by inserting "12345" at the end gives "AB12345", and
        // deleting 2 characters leaves "12345".
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (before == 0 && count > 2) {
                mSearchEdit.removeTextChangedListener(this)
                val lastIndex: Int
                // If the old text is longer than the new, that case is reported to crash reporting
                // and the whole text is deleted.
                if (mSearchInputBeforeSb.length > (s?.length ?: 0)) {//为true，说明出现错误操作上报错误
                    val errorMsg =
                        "SkuBinListActivity 扫描添加判断出错：开始文字：$mSearchInputBeforeSb 之后文字：${s?.toString()}"

                    CrashReport.postCatchedException(Throwable(errorMsg))
                    lastIndex = s?.length ?: 0
                } else {
                    lastIndex = mSearchInputBeforeSb.length
                }
                // Detaching the watcher around this delete stops the delete from calling
                // onTextChanged again.
                mSearchEdit.text?.delete(0, lastIndex)
                mSearchEdit.addTextChangedListener(this)
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * 接收回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles results from the scan screen. Only a scan request that returned a scan result is
        // used.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CaptureActivity.REQUEST_CODE_SCAN -> when (resultCode) {
                CaptureActivity.RESULT_CODE_SCAN -> {
                    val result = data!!.getStringExtra("text")
                    // The watcher is detached while the scanned text is set, so the scanned value
                    // fully replaces the box without being trimmed. Then a search runs from page
                    // 1.
                    mSearchEdit.removeTextChangedListener(this.mSearchTw)
                    mSearchEdit.setText(result)
                    mSearchEdit.addTextChangedListener(this.mSearchTw)
                    currentPage = 1
                    getBinSkuList()
                }
            }
        }
    }
}
