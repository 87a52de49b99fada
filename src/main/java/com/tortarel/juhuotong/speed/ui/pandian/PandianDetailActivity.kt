/*
 * Shows one order looked up by the ioId extra: a header of order fields above a paged, grouped
 * list of goods and their SKU rows. getDetail loads one page from InOutApi; a refresh clears
 * mAllProduceList and rebinds the header through bindData, while a load-more appends only the new
 * page through bindAdapterData. mAllProduceList keeps every page loaded so far, and both the "show
 * all" checkbox and gotoModify read from it. Confirm, void and remark edits go through OkHttp
 * callbacks and then reload from the first page. The isWarehouse extra decides whether the search
 * box is shown and which edit flow gotoModify takes.
 */
package com.tortarel.juhuotong.speed.ui.pandian

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFSearchKeyboard
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.modifyorder.ModifyOrderActivity
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingAddTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianOrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PdGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PdSkuModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.functions.Consumer

class PandianDetailActivity : BaseActivity() {

    /**
     * Header views stay null until initHeaderView fills them from the inflated header, so every
     * use goes through a safe call or runs after initView.
     */
    private var mStatusText: TextView? = null
    private var mIoIdText: TextView? = null
    private var mStockTypeText: TextView? = null
    private var mWmsText: TextView? = null
    private var mTotalQtyText: TextView? = null
    private var mDateText: TextView? = null
    private var mCreatorText: TextView? = null
    private var mRemarkText: TextView? = null
    private var mCheckRemarkBox: CheckBox? = null
    private var mEditRemarkBtn: View? = null
    private var mShowAllSkuBox: CheckBox? = null
    private var mSearchV: RelativeLayout? = null
    private var mSearchDotV: View? = null


    /**
     * Defaults to false when the extra is absent. It hides the search box, is sent with every load
     * request, and picks the edit path in gotoModify.
     */
    private val mPutIsWarehouse by lazy { intent.getBooleanExtra("isWarehouse", false) }
    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private val mRecycleView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mBottomLayout by lazy { findViewById<View>(R.id.layout_bottom) }
    private val mCheckLogLayout by lazy { findViewById<View>(R.id.layout_bottom2) }
    private val mMoreBtn by lazy { findViewById<View>(R.id.layout_more) }
    private val mUpdateBtn by lazy { findViewById<View>(R.id.btn_update) }
    private val mCommitBtn by lazy { findViewById<View>(R.id.btn_commit) }
    private val mCheckLogBtn by lazy { findViewById<View>(R.id.btn_log) }

    /**
     * Each loaded page arrives flattened into GroupItem rows by bindAdapterData; the adapter never
     * holds PdGoodsModel lists directly.
     */
    private val mAdapter by lazy { PdDetailAdapter() }
    /**
     * May be null or empty, in which case getDetail, handleStockInout and addRemark all do
     * nothing.
     */
    private val ioId by lazy { intent.getStringExtra("ioId") }
    /**
     * Holds the goods of every page loaded since the last refresh; only a refresh clears it.
     */
    private val mAllProduceList: ArrayList<PdGoodsModel> = ArrayList()
    /**
     * Current search keyword. It is kept across refreshes, sent with every page request and used
     * to prefill the search dialog.
     */
    private val mSearchSb by lazy { StringBuilder("") }
    private var mShowAllSku: Boolean = false

    /**
     * Replaced by each successful response, load-more included, so it always reflects the latest
     * page.
     */
    private var mDetailModel: PandianOrderDetailModel? = null

    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity, ioId: String,  isWarehouse: Boolean) {
            val intent = Intent(activity, PandianDetailActivity::class.java)
            intent.putExtra("ioId", ioId)
            intent.putExtra("isWarehouse", isWarehouse)
            // Opens with request code 10; handleStockInout sets RESULT_OK after a confirm or void,
            // so the caller can tell that something changed.
            activity.startActivityForResultAni(intent, 10)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled; a RESULT_OK for request code 10037 closes this
        // screen as well.
        if (Activity.RESULT_OK != resultCode) return
        if (10037 == requestCode) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pandian_detail)

        // initView must run before initListener: the header views are assigned in initView, and
        // the safe-call listener setup would silently skip any view that was still null.
        initView()
        initListener()
        getDetail()
    }

    private fun initView() {
        initTitleLayout("盘点详情")

        // Pull-to-refresh reloads from page one, and load-more asks for the next page, as the
        // counter in getDetail works out.
        mSrl.setOnRefreshListener { getDetail(true) }
        mSrl.setOnLoadMoreListener { getDetail(false) }

        mAdapter.bindToRecyclerView(mRecycleView)

        // The header and footer are added before the first request returns, so bindData always has
        // its views ready.
        val headerV = layoutInflater.inflate(R.layout.layout_pandian_detail_header, null)
        initHeaderView(headerV)
        mAdapter.setHeaderView(headerV)
        mAdapter.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
    }

    private fun initHeaderView(headerView: View) {
        mStatusText = headerView.findViewById(R.id.tv_status)
        mIoIdText = headerView.findViewById(R.id.tv_id)
        mStockTypeText = headerView.findViewById(R.id.tv_stock_type)
        mWmsText = headerView.findViewById(R.id.tv_wms)
        mTotalQtyText = headerView.findViewById(R.id.tv_qty)
        mDateText = headerView.findViewById(R.id.tv_date)
        mCreatorText = headerView.findViewById(R.id.tv_user)
        mRemarkText = headerView.findViewById(R.id.tv_remark)
        mCheckRemarkBox = headerView.findViewById(R.id.check_remark)
        mEditRemarkBtn = headerView.findViewById(R.id.btn_remark_edit)
        mShowAllSkuBox = headerView.findViewById(R.id.check_goods)
        mSearchV = headerView.findViewById(R.id.search_v)
        // The search box appears only in warehouse mode, which matches the keyword being sent to
        // loadStockInout.
        if (!mPutIsWarehouse) {
            mSearchV.setNewVisibility(View.GONE)
        }
        mSearchDotV = headerView.findViewById(R.id.search_dot)

    }

    private fun initListener() {
        mMoreBtn.setOnClickListener {
            showMoreDialog()
        }

        mUpdateBtn.setOnClickListener { gotoModify() }

        mCommitBtn.setOnClickListener { handleStockInout(true) }

        mCheckLogBtn.setOnClickListener { LogActionActivity.startActivity(this@PandianDetailActivity, "盘点单日志", ioId) }

        // Toggling remarks changes only how the adapter draws its rows; nothing is reloaded.
        mCheckRemarkBox?.setOnClickListener { mAdapter.setShowRemark(mCheckRemarkBox?.isChecked == true) }

        mShowAllSkuBox?.setOnClickListener {
            mShowAllSku = mShowAllSkuBox?.isChecked == true
            // Rebuilds from every page loaded so far, not just the last one, and replaces the
            // adapter data as a whole.
            bindAdapterData(true, mAllProduceList)
        }

        mEditRemarkBtn?.setOnClickListener {
            showAddRemarkDialog()
        }

        mRemarkText?.addTextChangedListener(object : FloatTextWatcher(500, 500) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // The edit button is shown only when a remark exists; with an empty remark,
                // tapping the text itself opens the dialog.
                mEditRemarkBtn!!.visibility = if (mRemarkText!!.text.toString() == "") View.GONE else View.VISIBLE
            }
        })

        mRemarkText?.setOnClickListener {
            if (mRemarkText?.text.toString() == "") {
                showAddRemarkDialog()
            }
        }


        mSearchV?.preventMultipoint(this)?.subscribe(Consumer {
            // The dialog opens with the current keyword. Its result replaces the buffer, the dot
            // marks a non-empty keyword, and the list reloads from page one.
            DFSearchKeyboard.showNow(supportFragmentManager, mSearchSb.toString()) { keyword ->
                mSearchSb.let {
                    it.clear()
                    it.append(keyword)
                    mSearchDotV.setNewVisibility(if (it.isEmpty()) View.GONE else View.VISIBLE)
                }
                this.getDetail(true)
            }
        })

    }

    private fun gotoModify() {

        var detail = mDetailModel
        // Does nothing until a detail has loaded with an ioId.
        if (detail == null) return
        val ioId = detail.ioId
        if (ioId == null) return

        if (mPutIsWarehouse) {
            ModifyOrderActivity.startActivityForResult(this, "盘点单", ioId)
        } else {
            // Non-warehouse path: it resets the shared BillingDataManager singleton, loads it with
            // this order's SKUs, remark and warehouse, broadcasts ACTION_EDIT_PAN_DIAN, and then
            // opens MainActivity.
            val billingDataManager: BillingDataManager = BillingDataManager.getInstance()
            billingDataManager.clear()
            billingDataManager.orderType = OrderType.STOCKTAKING
            billingDataManager.allocateOrderIOID = mDetailModel?.ioId ?: ""
            BillingDataManager.getInstance().stocktakingTypeEnum = StocktakingTypeEnum.INVENTORY_SKU
            BillingDataManager.getInstance().stocktakingAddTypeEnum = StocktakingAddTypeEnum.OVERRIDE
            billingDataManager.goodsRemarkMap.clear()

            mDetailModel?.let { model ->
                mAllProduceList.takeIf { it.isNotEmpty() }?.let {
                    val list = mAllProduceList
                    val skus = ArrayList<SkuCheckModel>()
                    list.forEach { itG ->
                        itG.items?.let { itGo ->
                            for (itI in itGo) {
                                val changeSkuCheckModel = itI.changeSkuCheckModel()
                                // Each SKU takes its parent goods' iId. Because goodsRemarkMap is
                                // keyed by that iId, several SKUs of one goods share one entry,
                                // and the last SKU's remark wins.
                                changeSkuCheckModel.iId = itG.iId
                                billingDataManager.goodsRemarkMap[changeSkuCheckModel.iId] = changeSkuCheckModel.remark ?: ""
                                skus.add(changeSkuCheckModel)
                            }
                        }
                    }
                    billingDataManager.addSkus(skus)
                }
            }

            val entity = WareHouseEntity()
            entity.wmsCoId = mDetailModel?.wmsCoId
            entity.wmsCoName = mDetailModel?.wmsCoName
            // Updates the globally selected warehouse, so it also affects other screens that read
            // WarehouseManager.
            WarehouseManager.updateSelectWareHouse(entity)
            billingDataManager.remark = mDetailModel?.remark ?: ""

            val intent = Intent()
            intent.putExtra("orderBillingEnum", OrderBillingEnum.UPDATE)
            intent.action = ActionConstant.ACTION_EDIT_PAN_DIAN
            LocalBroadcasts.sendLocalBroadcast(intent)
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private fun bindData() {
        mStatusText?.text = mDetailModel?.statusName
        mIoIdText?.text = mDetailModel?.ioId
        mStockTypeText?.text = mDetailModel?.stockType
        mWmsText?.text = mDetailModel?.wmsCoName

        // For example, totalStockQty 12, iIdCount 3 and skuCount 5 give "12件（3款，5sku）". A missing
        // value prints as "null" because toString is called on the nullable value.
        mTotalQtyText?.text = "${mDetailModel?.totalStockQty.toString()}件（${mDetailModel?.iIdCount.toString()}款，${mDetailModel?.skuCount.toString()}sku）"
        mDateText?.text = mDetailModel?.created
        mCreatorText?.text = mDetailModel?.creatorName
        mRemarkText?.text = mDetailModel?.remark
        mEditRemarkBtn?.visibility = if (mRemarkText?.text.toString() == "") View.GONE else View.VISIBLE

        // The status match ignores case. The action bar is shown only while the status is
        // WaitConfirm; in any other state the log button is shown instead.
        val isWaitCommit = "WaitConfirm".equals(mDetailModel?.status, true)
        mBottomLayout.visibility = if (isWaitCommit) View.VISIBLE else View.GONE

        mCheckLogLayout.visibility = if (isWaitCommit) View.GONE else View.VISIBLE

        val products = mDetailModel?.products ?: arrayListOf()
        // Called only on refresh, when mAllProduceList equals this first page, so both sources
        // give the same rows.
        bindAdapterData(true, products)
    }

    /**
     * Flattens the goods into type 0 rows, each followed by its type 1 SKU rows. For SKUs with
     * quantities 3, 0 and 2, you get one goods row and two SKU rows, or three with show-all. The
     * goods row is added even when every SKU is hidden, and a null qty counts as non-zero.
     */
    private fun bindAdapterData(refresh: Boolean, data: ArrayList<PdGoodsModel>?) {
        val list = ArrayList<GroupItem>()
        data?.forEach {
            val groupItem = GroupItem()
            groupItem.data = it
            groupItem.setType(0)
            list.add(groupItem)

            // SKUs with zero quantity are hidden unless "show all" is checked
            it.items?.forEach { skuItem ->
                if (mShowAllSku || skuItem.qty?.toInt() != 0) {
                    val groupItemSku = GroupItem()
                    groupItemSku.data = skuItem
                    groupItemSku.setType(1)
                    list.add(groupItemSku)
                }
            }
        }
        if (refresh) {
            mAdapter.setNewData(list)
        } else {
            mAdapter.addData(list)
        }
    }

    private var mCurrentSize = 1
    /**
     * Page counter sent to the server. A refresh resets it to 0 and the increment makes it 1; each
     * load-more adds one. The error path restores the counter from before the request, so a failed load-more retries
     * the same page.
     */
    private fun getDetail(isRefresh: Boolean = true) {
        if (ioId.isNullOrEmpty()) return
        // For example, a refresh sets the counter to 1 and two load-mores make it 3. If the
        // request for page 3 fails, it goes back to 2.
        val prevSize = mCurrentSize
        if (isRefresh) mCurrentSize = 0
        mCurrentSize++

        showProgress()
        InOutApi.loadStockInout(ioId!!, mCurrentSize, mSearchSb.toString(), mPutIsWarehouse)
            .autoDispose2MainE(this)
            .subscribe(Consumer {
                dismissProgress()

                // A refresh drops earlier pages before adding the new ones; a null or empty
                // products list adds nothing.
                if (isRefresh) mAllProduceList.clear()
                val listNew: ArrayList<PdGoodsModel> = it.data?.products ?: arrayListOf()
                if (it.data?.products?.isNotEmpty() == true) mAllProduceList.addAll(listNew)
                // Load-more stays enabled only while the response's page info reports pages after
                // the current counter.
                if (it.page?.hasNextPages(mCurrentSize) == true) {
                    mSrl.setEnableLoadMore(true)
                } else {
                    mSrl.setEnableLoadMore(false)
                }
                mSrl.closeHeaderOrFooter()

                // The header is not rebound on load-more, even though the model is replaced.
                mDetailModel = it.data
                if (isRefresh) {
                    bindData()
                } else {
                    // Load-more appends only the new page's rows after the existing ones.
                    bindAdapterData(false, listNew)
                }
            }, Consumer {
                dismissProgress()
                // Restores the counter from before the request, so the next load-more asks for the
                // same page again.
                mCurrentSize = prevSize
                mSrl.closeHeaderOrFooter()
                // The server's error message is shown in a dialog; the list keeps what it already
                // showed.
                DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
            })
    }

    private fun showMoreDialog() {
        val list = arrayListOf<DFModelBeanImpl>()
        list.add(DFModelBeanImpl("查看日志"))
        list.add(DFModelBeanImpl("作废"))
        DFModelBottom.show(supportFragmentManager, "更多", list, object : DFModelBottom.Callback<DFModelBeanImpl> {
            override fun onItemClick(t: DFModelBeanImpl) {
                // Items are matched by their display text, so these strings must stay identical to
                // the ones added to the list.
                if (t.name == "查看日志") {
                    LogActionActivity.startActivity(this@PandianDetailActivity, "盘点单日志", ioId)
                } else if (t.name == "作废") {
                    handleStockInout(false)
                }
            }
        })
    }

    private fun handleStockInout(doConfirm: Boolean) {
        if (doConfirm) {
            // Only confirming checks menu permission; voiding goes straight to the confirmation
            // dialog.
            if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@单据-盘点单-确认盘点")) {
                return
            }
        }
        // After the user agrees, the chosen action is sent. On success the page reloads from the
        // start, so the status and bottom bars update, and the result becomes RESULT_OK for the
        // caller.
        JhtDialog.showConfirm(this, if (doConfirm) "确认盘点？" else "确认作废？") {
            ioId?.let {
                showProgress()
                InOutApi.handleStockInout(it, doConfirm, object : OkHttpCallback<Any>() {
                    override fun onResponse(code: Int, response: Any?, id: Int) {
                        dismissProgress()
                        getDetail()
                        if (doConfirm) showToast("盘点成功") else showToast("作废成功")
                        setResult(Activity.RESULT_OK)
                    }

                    override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                        super.onError(code, errorMessage, id, okHttpRequest)
                        dismissProgress()
                        // On failure nothing changes locally; the error is shown and the current
                        // data stays.
                        JhtDialog.showError(this@PandianDetailActivity, errorMessage)
                    }
                })
            }
        }

    }

    private fun showAddRemarkDialog() {
        val remark = mRemarkText!!.text.toString()
        // The sheet is prefilled with the current remark. Its callback sends the edited text to
        // addRemark.
        DfBottomRemark.show(supportFragmentManager, remark, 500, "保存", object : DfBottomRemark.Callback {
            override fun callback(s: String) {
                addRemark(s)
            }
        })
    }


    private fun addRemark(edit: String) {
        ioId?.let {
            showProgress()
            // On success it reloads from page one, so the header shows the remark as the server
            // stores it.
            InOutApi.modifyStockInoutRemark(it, edit, object : OkHttpCallback<Any>() {

                override fun onResponse(code: Int, response: Any?, id: Int) {
                    dismissProgress()
                    showToast("操作成功")
                    getDetail()
                }

                override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(this@PandianDetailActivity, errorMessage)
                }
            })
        }
    }

}
