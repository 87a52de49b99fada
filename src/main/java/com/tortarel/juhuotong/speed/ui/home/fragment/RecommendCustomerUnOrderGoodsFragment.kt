/*
 * Shows the goods a customer has not ordered within a date range, and lets the user move chosen
 * goods into the billing flow. The customer id, name and day count come in through the arguments
 * bundle that newInstance builds. onViewCreated binds views and sets the start date, and
 * onLazyLoad runs the first query. After that, every filter change first updates the shared fields
 * and then calls getUnOrderGoods again: the date view, the sort popup, the category dialog, and
 * the label and brand pickers. Tapping an item hands its style id to GoodsDialogShowHelper, whose
 * callback stores the customer in BillingDataManager and sends local broadcasts to the billing
 * page.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseBrandActivity
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseLabelsActivity
import com.tortarel.juhuotong.speed.ui.home.activity.report.HorDateView
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendCustomerOrderGoodsAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.CategoryDialog
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendBillQtyDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener

/**
 * 描述：推荐客户未下单商品
 *
 **/
class RecommendCustomerUnOrderGoodsFragment : BaseFragment() {

    /**
     * The bundle keys written here are the same keys the lazy fields below read, so a fragment
     * built any other way falls back to their defaults.
     */
    companion object {
        fun newInstance(
            cusId: String,
            cusName: String,
            days: String,
        ): RecommendCustomerUnOrderGoodsFragment {
            val bundle = Bundle()
            bundle.putString("cusId", cusId)
            bundle.putString("cusName", cusName)
            bundle.putString("days", days)
            val fragment = RecommendCustomerUnOrderGoodsFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * These labels are shown in the sort popup and are also compared against the tapped text
         * to pick sortType and isAsc, so changing one string changes both.
         */
        const val SORT_DEFAULT = "默认排序 (创建时间从近到远)"
        const val SORT_STOCK_ASC = "本仓实际库存 (从小到大)"
        const val SORT_STOCK_DESC = "本仓实际库存 (从大到小)"
    }

    /**
     * This is read once on first access; a missing argument gives an empty string instead of null.
     */
    private val mCusId: String by lazy { arguments?.getString("cusId", "") ?: "" }
    private val mCusName: String by lazy { arguments?.getString("cusName", "") ?: "" }
    /**
     * This defaults to "1", and that value leaves beginDate at offset 0, the same offset endDate
     * uses.
     */
    private val days: String by lazy { arguments?.getString("days") ?: "1" }

    private var mHorDateView: HorDateView? = null

    private var mRecyclerView: RecyclerView? = null
    private var mRefreshLayout: SmartRefreshLayout? = null
    private val mAdapter = RecommendCustomerOrderGoodsAdapter()

    // 标记
    private var mLabelBtn: View? = null

    // 分类
    private var mCategoryBtn: View? = null

    // 选择品牌
    private var mBrandBtn: View? = null

    // 排序
    private var mSortBtn: View? = null

    /**
     * Both bounds come from the same offset-0 call, so the range is a single day until days or the
     * date view moves beginDate.
     */
    private var beginDate: String = DateUtil.getNextDay(DateUtil.YMD, 0)
    private var endDate: String = DateUtil.getNextDay(DateUtil.YMD, 0)

    /**
     * The only values assigned are "Created" and "Inventory", and both are sent to the server as
     * they are.
     */
    private var sortType: String = "Created"

    private var mSortPop: DropMenuPopu? = null

    /**
     * This is true only after SORT_STOCK_ASC is picked; the default and descending choices both
     * leave it false.
     */
    private var isAsc = false

    private var mCategoryDialog: CategoryDialog? = null

    private var goodsDialogShowHelper: GoodsDialogShowHelper? = null

    /**
     * These filters persist between queries, so each request combines the latest labels, category
     * ids and brands with the current sort and dates.
     */
    private var mLabels = ArrayList<String>()
    private var mBrands = ArrayList<String>()
    private var cIds = ArrayList<String>()
    /**
     * This holds the category display name after parsing; before parsing it briefly holds the raw
     * "name&&ids" result.
     */
    var cIdsName: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommed_customer_unorder_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The label the helper passes back decides how far to go: "立即结算" also jumps to the billing
        // page and closes this screen, and any other label only refreshes that page.
        goodsDialogShowHelper = GoodsDialogShowHelper(activity as BaseActivity) { count, label ->
            notifyBillPage(
                label == "立即结算"
            )
        }

        // These views are looked up through the host activity; this fragment's layout holds them
        // and is already in the activity's view tree here.
        mHorDateView = requireActivity().findViewById(R.id.hordateview2)
        mRecyclerView = requireActivity().findViewById(R.id.recyclerView2)
        mRefreshLayout = requireActivity().findViewById(R.id.refreshlayout2)
        mLabelBtn = requireActivity().findViewById(R.id.btn_label)
        mCategoryBtn = requireActivity().findViewById(R.id.btn_category)
        mBrandBtn = requireActivity().findViewById(R.id.btn_brand)
        mSortBtn = requireActivity().findViewById(R.id.btn_sort)

        mAdapter.type = "未下单商品-按款"
        mAdapter.bindToRecyclerView(mRecyclerView)

        // For days "7", the offset passed is 1 - 7 = -6. Only a positive value moves beginDate and
        // puts the date view into "Custom" mode with the new range.
        if (days.parseInt() > 0) {
            beginDate = DateUtil.getNextDay(DateUtil.YMD, 1 - days.parseInt())
            mHorDateView?.initData("Custom", 0, beginDate, endDate, 0)
        }

        // Listeners are attached after the initial dates are set, so initData does not feed back
        // through the date listener from here.
        initListener()
    }

    private fun initListener() {
        // Pull-to-refresh reruns the query with the current filters; the spinner is stopped in
        // getUnOrderGoods on both success and error.
        mRefreshLayout?.setOnRefreshListener {
            getUnOrderGoods()
        }

        mLabelBtn?.setOnClickListener(View.OnClickListener {
            enterChooseLabelsActivity()
        })
        mCategoryBtn?.setOnClickListener(View.OnClickListener {
            showCategoryDialog()
        })
        mBrandBtn?.setOnClickListener(View.OnClickListener {
            chooseBrands()
        })
        mSortBtn?.setOnClickListener(View.OnClickListener {
            // This listener is attached only through mSortBtn?., so mSortBtn is non-null whenever
            // it runs.
            showSortPop(mSortBtn!!)
        })

        // An item's child click loads that style's SKUs for this customer through the helper,
        // which then drives the notifyBillPage callback.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            goodsDialogShowHelper?.getSkus(
                mAdapter.getItem(position)?.iId,
                mCusId
            )
        }
        // Both bounds are replaced before reloading, so the query always uses the range the view
        // reported last.
        mHorDateView?.setOnDateChooseListener { day, start, end ->
            beginDate = start
            endDate = end
            getUnOrderGoods()
        }
    }

    /**
     * The commit listener casts its first argument to String and passes it as the quantity to
     * doBilling, together with the given customer and style id.
     */
    private fun showQtyDialog(cusModel: DistributorModel, iId: String) {
        val dialog = RecommendBillQtyDialog(activity!!)
        dialog.onCommitListener = OnCommitListener { o, o2 -> doBilling(cusModel, iId, o as String) }
        dialog.show()
        dialog.setCommitText("去开单")
        dialog.setContent("已选商品:${iId}")
    }

    private fun doBilling(cusModel: DistributorModel, iId: String, qtyStr: String) {
        // When the current order type is not a sale order, the bill is reset before any new SKUs
        // are loaded into it.
        if (BillingDataManager.getInstance().orderType !== OrderType.SALE_ORDER)
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL)
        showProgress()

        val cusId: String = cusModel.cusId
        // A warehouse id is sent only when the warehouse switch is on and a warehouse is selected;
        // otherwise an empty string is sent.
        val wmsCoId = if (WarehouseManager.getIsWareHouseSwitchOpen() && null != WarehouseManager.getSelectWareHouseEntity()) {
            WarehouseManager.getSelectWareHouseEntity()!!.wmsCoId
        } else {
            ""
        }

        ItemApi.searchItemSkus(
            arrayListOf(iId),
            cusId,
            wmsCoId,
            null,
            object : OkHttpCallback<ArrayList<SkuModel>>() {
                override fun onResponse(code: Int, response: ArrayList<SkuModel>, id: Int) {
                    dismissProgress()
                    // The customer is stored before the SKU data, so the billing page sees the two
                    // together.
                    BillingDataManager.getInstance().setDrpModel(DrpModel(cusModel.cusId, cusModel.cusName))

                    // Serialising and reparsing converts each SkuModel into a SkuCheckModel by
                    // matching field names. Every SKU then gets the same quantity string and the
                    // SALE bill type.
                    val list = JSON.parseArray(JSON.toJSONString(response), SkuCheckModel::class.java)
                    for (item in list) {
                        item.checkQtyStr = qtyStr
                        item.billType = BillType.SALE
                    }
                    BillingDataManager.getInstance().handleData(list as ArrayList<SkuCheckModel>, BillType.SALE)
                    gotoBillPage()
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    // On failure the progress indicator is hidden and the server message is shown,
                    // and the billing data is left untouched.
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(activity as Activity?, errorMessage)
                }
            })
    }

    /**
     * The order matters: an optional reset, then a notice to refresh the billing page, then a jump
     * to search, and last the host activity is closed.
     */
    private fun gotoBillPage() {
        if (BillingDataManager.getInstance().orderType !== OrderType.SALE_ORDER)
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL)
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH)
        //开单页面
        activity?.finish()
    }

    // 通知开单页面去刷新客户
    private fun notifyBillPage(enterBillPage: Boolean) {
        // This uses the fragment's own customer id and name, not the ones on the chosen item.
        BillingDataManager.getInstance().setDrpModel(DrpModel(mCusId, mCusName))
        if (BillingDataManager.getInstance().orderType !== OrderType.SALE_ORDER)
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL)
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
        if (enterBillPage) {
            // 跳转开单页面
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH)
            // 立即结算时关闭当前页面
            activity?.finish()
        }
    }

    /**
     * This is the first load; after it, only refreshes, filter changes and activity results
     * trigger queries.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()

        getUnOrderGoods()
    }

    /**
     * All filter state is read at call time, so whichever field was changed last is already
     * included.
     */
    private fun getUnOrderGoods() {
        showProgress()

        val warehouseId = WarehouseManager.getCurrentSelectWarehouseId()

        ProductPromotionApi.getCusUnOrderItems(
            mCusId,
            warehouseId,
            beginDate,
            endDate,
            sortType,
            isAsc,
            mLabels,
            cIds,
            mBrands
        ).autoDispose2MainE(viewLifecycleOwner).subscribe({
            // 取消数据加载
            if (mRefreshLayout?.isRefreshing == true) {
                // The spinner is stopped only if a pull gesture started it; programmatic loads
                // rely on the progress dialog instead.
                mRefreshLayout?.finishRefresh()
            }
            dismissProgress()
            // The list is replaced with the new items, not appended to.
            mAdapter.setNewData(it.items)
        }, {
            dismissProgress()
            JhtDialog.showError(activity as Activity?, it.message)

            // 取消数据加载
            if (mRefreshLayout?.isRefreshing == true) {
                // The spinner is also stopped on error, so a failed pull does not leave it
                // running.
                mRefreshLayout?.finishRefresh()
            }
        })
    }

    fun showSortPop(dropView: View) {
        // The popup is built once and reused, so its listeners keep capturing the dropView from
        // the first call.
        if (mSortPop == null) {
            mSortPop = DropMenuPopu(activity)
            mSortPop?.initItems(SORT_DEFAULT, SORT_STOCK_ASC, SORT_STOCK_DESC)
            mSortPop?.addDimView(mRefreshLayout)
            mSortPop?.setOnDismissListener(PopupWindow.OnDismissListener {
                // After the popup closes, the button stays highlighted only for stock sorting;
                // while it is open, it is forced on below.
                dropView.isSelected = sortType == "Inventory"
            })
            // Mapping of choices: SORT_DEFAULT gives "Created" and false; SORT_STOCK_ASC gives
            // "Inventory" and true; SORT_STOCK_DESC gives "Inventory" and false.
            mSortPop?.setOnItemClickListener(DropMenuPopu.onItemClickListener { selectTxt, position ->
                sortType = if (selectTxt.equals(
                        SORT_DEFAULT,
                        ignoreCase = false
                    )
                ) "Created" else "Inventory"
                isAsc = selectTxt.equals(
                    SORT_STOCK_ASC,
                    ignoreCase = false
                )
                getUnOrderGoods()
            })
        }

        mSortPop?.showAsDropDown(dropView)
        dropView.isSelected = true
    }

    /*******************************************************************************************/
    /**************************************** 商品分类 ****************************************/
    /*******************************************************************************************/
    private fun showCategoryDialog() {
        // The dialog is created once, so the listener is registered only on the first call.
        if (mCategoryDialog == null) {
            mCategoryDialog = CategoryDialog(activity as Activity?)
            mCategoryDialog?.setOnIdResultListener {

                var selectCidStr = it

                cIdsName = null
                if (selectCidStr != null) {
                    cIdsName = selectCidStr as String?
                }

                // For example, "饮料&&12,15" splits into ["饮料", "12,15"], which gives cIdsName "饮料"
                // and cIds ["12","15"]. A result without "&&" leaves cIds empty and keeps the
                // whole string as the name.
                val cIdList = cIdsName!!.split("&&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                cIds.clear()

                // 格式：名称&&分类id列表
                if (cIdList.size > 1) {
                    cIdsName = cIdList[0]
                    cIds = StringUtil.stringToList(cIdList[1], ",") as ArrayList<String>
                }

                // 更新分类按钮状态
                val isAllSelected = "全部" == cIdsName
                // Choosing "全部" drops every id and unhighlights the button, so no category filter
                // is sent.
                if (isAllSelected) {
                    cIds.clear()
                }
                mCategoryBtn?.isSelected = !isAllSelected

                getUnOrderGoods()
            }
        }
        mCategoryDialog!!.show()
    }

    /*******************************************************************************************/
    /**************************************** 商品标签 ****************************************/
    /*******************************************************************************************/
    private fun enterChooseLabelsActivity() {
        val intent = Intent(activity, ChooseLabelsActivity::class.java)
        intent.putExtra("selectedLabels", mLabels as Serializable)
        // Request code 8 is matched in onActivityResult; the current labels are sent so the picker
        // can start from them.
        startActivityForResult(intent, 8)
    }

    private fun chooseBrands() {
        // The chosen brands come back under ChooseBrandActivity.REQUEST_CHOOSE_BRAND, with the
        // current selection passed in.
        ChooseBrandActivity.startActivity(this, false, mBrands)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results change nothing and do not reload. A RESULT_OK without the expected
        // extra clears that filter and unhighlights its button. Every RESULT_OK reloads, including
        // ones for other request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                8 -> {
                    mLabels = data?.getStringArrayListExtra("labels") ?: arrayListOf()
                    mLabelBtn?.isSelected = mLabels.isNotEmpty()
                }
                ChooseBrandActivity.REQUEST_CHOOSE_BRAND -> {
                    mBrands = data?.getStringArrayListExtra("brands") ?: arrayListOf()
                    mBrandBtn?.isSelected = mBrands.isNotEmpty()
                }
                else -> {}
            }
            getUnOrderGoods()
        }
    }
}
