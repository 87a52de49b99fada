/*
 * Shows the goods a customer has ordered over a date range, as a paged list that can be switched
 * between two grouping modes, and turns a tapped row into billing data for a sales order. Every
 * reload goes through onRefresh and getData, which send the current mode, customer, warehouse,
 * dates and page number to the promotion API. The mode buttons, the date picker and
 * pull-to-refresh each reset paging to the first page before fetching. A tapped row either opens
 * the SKU picker through GoodsDialogShowHelper or opens a quantity dialog that leads to doBilling.
 * Both paths store the customer in BillingDataManager, broadcast to the billing page and may
 * finish the hosting activity.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerOrderGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.report.HorDateView
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendCustomerOrderGoodsAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendBillQtyDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener

class RecommendCustomerOrderGoodsFragment : BaseFragment() {
    companion object {
        /**
         * Packs the customer id, name and day count as string arguments; the lazy fields below
         * read them back under the same keys.
         */
        fun newInstance(cusId: String, cusName: String, days: String): RecommendCustomerOrderGoodsFragment {
            val bundle = Bundle()
            bundle.putString("cusId", cusId)
            bundle.putString("cusName", cusName)
            bundle.putString("days", days)
            val fragment = RecommendCustomerOrderGoodsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created in onViewCreated; its callback string decides in notifyBillPage whether to jump away
     * after the bill is updated.
     */
    private var goodsDialogShowHelper: GoodsDialogShowHelper? = null

    private var mHorDateView: HorDateView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mIIdBtn: View? = null
    private var mSkuBtn: View? = null

    private val mCusId: String by lazy {
        arguments?.getString("cusId", "") ?: ""
    }

    private val mCusName: String by lazy {
        arguments?.getString("cusName", "") ?: ""
    }

    /**
     * Defaults to "1" when the argument is absent, which keeps the range to a single day.
     */
    private val days: String by lazy {
        arguments?.getString("days") ?: "1"
    }

    private val mAdapter = RecommendCustomerOrderGoodsAdapter()

    /**
     * Grouping mode sent to the API and shared with the adapter; it also decides which click path
     * a row takes.
     */
    private var type: String = "下单商品-按款"
    /**
     * Page number, starting at 1; getData replaces the list on page 1 and appends on any later
     * page.
     */
    private var current = 1
    /**
     * Both dates start as today in YMD format, so the default range is a single day.
     */
    private var beginDate = DateUtil.getNextDay(DateUtil.YMD, 0)
    private var endDate = DateUtil.getNextDay(DateUtil.YMD, 0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recommed_customer_order_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        goodsDialogShowHelper = GoodsDialogShowHelper(activity as BaseActivity?) { _, s ->
            notifyBillPage("立即结算" == s)
        }

        mHorDateView = requireActivity().findViewById(R.id.hordateview)

        mRecyclerView = requireActivity().findViewById(R.id.recyclerView)
        mRefreshLayout = requireActivity().findViewById(R.id.refreshlayout)
        mAdapter.bindToRecyclerView(mRecyclerView)

        mIIdBtn = requireActivity().findViewById(R.id.btn_iid)
        mSkuBtn = requireActivity().findViewById(R.id.btn_sku)

        // A day count of N gives a begin date N-1 days back, so the range includes today; for
        // example, "7" starts six days ago and ends today. When the count is not above zero, both
        // dates stay at today and the date view is not initialised.
        val time = days.parseInt()
        if (time > 0) {
            beginDate = DateUtil.getNextDay(DateUtil.YMD, 1 - time)
            val s = beginDate
            mHorDateView?.initData("Custom", 0, s, endDate, 0)
        }

        initListener()
    }

    /**
     * Every trigger that changes the query resets to page 1 through onRefresh, while load-more
     * only advances current.
     */
    private fun initListener() {
        mIIdBtn?.setOnClickListener {
            // The adapter gets the same type string so that its rows match the mode being
            // requested.
            type = "下单商品-按款"
            mAdapter.type = type
            onRefresh()
        }
        mSkuBtn?.setOnClickListener {
            type = "下单商品-按sku"
            mAdapter.type = type
            onRefresh()
        }

        mAdapter.setOnLoadMoreListener({
            current++
            getData()
        }, mRecyclerView)

        mRefreshLayout?.setOnRefreshListener { onRefresh() }

        mAdapter.setOnItemChildClickListener { _, _, position ->
            if (type == "下单商品-按款") {
                goodsDialogShowHelper?.getSkus(mAdapter.getItem(position)?.iId, mCusId)
            } else {
                val cusModel = DistributorModel()
                cusModel.cusName = mCusName
                cusModel.cusId = mCusId
                showQtyDialog(cusModel, mAdapter.getItem(position)?.iId ?: "", mAdapter.getItem(position)?.skuId)
            }
        }

        // The listener parameters shadow the fields, so the fields are assigned through this
        // explicitly.
        mHorDateView?.setOnDateChooseListener { _, beginDate, endDate ->
            this.beginDate = beginDate
            this.endDate = endDate
            onRefresh()
        }
    }

    private fun showQtyDialog(cusModel: DistributorModel, iId: String, skuId: String?) {
        // The dialog shows the SKU id when there is one and falls back to the style id.
        val content = if (skuId != null && skuId.isNotEmpty()) {
            skuId
        } else {
            iId
        }

        RecommendBillQtyDialog(activity!!).apply {
            // The committed value is cast to String and passed through as the billing quantity.
            onCommitListener = OnCommitListener { value, position ->
                doBilling(cusModel, iId, skuId, value as String)
            }

            show()
            setCommitText("去开单")
            setContent("已选商品:$content")
        }
    }

    private fun doBilling(cusModel: DistributorModel, iId: String, skuId: String?, qty: String) {
        // Any order type other than a sales order triggers a broadcast to reset the bill before
        // new SKUs are added.
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL)
        }

        showProgress()

        val cusId = cusModel.cusId
        // The warehouse id is sent only when warehouse switching is on and a warehouse is
        // selected; otherwise it is an empty string.
        val wmsCoId = if (WarehouseManager.getIsWareHouseSwitchOpen() && WarehouseManager.getSelectWareHouseEntity() != null) {
            WarehouseManager.getSelectWareHouseEntity()!!.wmsCoId
        } else {
            ""
        }
        ItemApi.searchItemSkus(arrayListOf(iId), cusId, wmsCoId, null, object : OkHttpCallback<ArrayList<SkuModel>>() {
            override fun onResponse(code: Int, response: ArrayList<SkuModel>, id: Int) {
                dismissProgress()
                BillingDataManager.getInstance().setDrpModel(DrpModel(cusModel.cusId, cusModel.cusName))
                // With a SKU id, the result is narrowed to SKUs whose id matches it, ignoring
                // case. If none match, the full list of SKUs for the style is kept.
                if (StringUtil.isNotEmpty(skuId)) {
                    val list = response.filter { it.skuId.equals(skuId, ignoreCase = true) }.toCollection(ArrayList())
                    if (list.isNotEmpty()) {
                        response.clear()
                        response.addAll(list)
                    }
                }
                // A JSON round trip converts the SkuModel list into SkuCheckModel objects so that
                // the quantity and bill type can be set on each.
                val list = JSON.parseArray(JSON.toJSONString(response), SkuCheckModel::class.java)
                for (sku in list) {
                    sku.checkQtyStr = qty
                    sku.billType = BillType.SALE
                }
                BillingDataManager.getInstance().handleData(list as ArrayList<SkuCheckModel>, BillType.SALE)
                gotoBillPage()
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(activity as Activity?, errorMessage)
            }
        })
    }


    /**
     * Repeats the order-type check, refreshes the billing page, asks the main screen to jump, and
     * closes this activity.
     */
    private fun gotoBillPage() {
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL)
        }

        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH)
        activity?.finish()
    }

    /**
     * The first fetch happens on lazy load, not at view creation.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        onRefresh()
    }

    private fun onRefresh() {
        current = 1
        getData()
    }

    private fun getData() {
        showProgress()
        val currentSelectWarehouseId = WarehouseManager.getCurrentSelectWarehouseId()
        ProductPromotionApi
            .getCusOrderItems(type, mCusId, currentSelectWarehouseId, beginDate, endDate, current)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // The refresh spinner is stopped only when a pull-to-refresh started this load.
                if (mRefreshLayout != null && mRefreshLayout!!.isRefreshing) {
                    mRefreshLayout?.finishRefresh()
                }
                dismissProgress()
                if (current == 1) {
                    mAdapter.setNewData(it.items)
                } else {
                    mAdapter.addData(it.items ?: ArrayList())
                }
                // Forty items are taken as a full page. With 40 or more, load-more stays enabled;
                // with 39 or fewer, or no items at all, the list is marked as ended.
                if (it.items?.size ?: 0 >= 40) {
                    mAdapter.loadMoreComplete()
                } else {
                    mAdapter.loadMoreEnd()
                }
            }, {
                dismissProgress()
                JhtDialog.showError(activity as Activity?, it.message)
                // A failed load-more steps current back so that the next attempt asks for the same
                // page. A failure on page 1 leaves paging unchanged.
                if (current > 1) {
                    current--
                    mAdapter.loadMoreFail()
                }
                if (mRefreshLayout != null && mRefreshLayout!!.isRefreshing) {
                    mRefreshLayout?.finishRefresh()
                }
            })
    }

    /**
     * Called from the SKU helper's callback. The bill always gets the current customer and a
     * refresh broadcast, and it jumps and finishes only when jump is true.
     */
    private fun notifyBillPage(jump: Boolean) {
        BillingDataManager.getInstance().setDrpModel(DrpModel(mCusId, mCusName))
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL)
        }
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
        if (jump) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH)
            activity?.finish()
        }
    }
}
