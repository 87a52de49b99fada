/*
 * Lists, page by page, the customers that getUnOrderedCustomers returns for one item and date
 * range, filtered by a name typed into the search box. netList loads a page using the inherited
 * pageIndex: page 1 replaces the list, and later pages append to it. Tapping a child view of a row
 * opens a quantity dialog. Committing that dialog fetches the item's SKUs for that customer and
 * loads them into the shared BillingDataManager as a sale. It then sends billing broadcasts and
 * finishes the host activity.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.alibaba.fastjson.JSON
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.RecommendUnOrderedCustomerAdapter
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendBillQtyDialog
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener

class RecommendUnOrderedCustomerFragment : RecommendBaseFragment() {
    private val mAdapter = RecommendUnOrderedCustomerAdapter()
    /**
     * Name filter sent with every page; it stays empty until the user confirms a search and is
     * kept for later pages and refreshes.
     */
    private var cusName: String = ""
    /**
     * Looks the field up on each access; requireView throws if it is called while the fragment has
     * no view.
     */
    private val mSearchEdit get() = requireView().findViewById<EditText>(R.id.edit_product)

    companion object {
        fun newInstance(iId: String): RecommendUnOrderedCustomerFragment {
            val args = Bundle().apply {
                putString("iId", iId)
            }

            val fragment = RecommendUnOrderedCustomerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend_customer_unordered, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_no_data)
        // The page index is advanced before the request and stepped back if the load-more
        // fails.
        mAdapter.setOnLoadMoreListener({
            ++pageIndex
            netList()
        }, mRecyclerView)

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            item?.let {
                showQtyDialog(it)
            }
        }
        mSearchEdit.setOnEditorActionListener { v, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                // The confirmed text becomes the filter for all later pages, onRefresh then
                // reloads, and returning true marks the action as handled.
                cusName = mSearchEdit.text.toString()
                onRefresh()
                true
            } else {
                false
            }
        }
    }

    override fun netList() {
        showProgress()
        ProductPromotionApi.getUnOrderedCustomers(
            iId,
            beginDate,
            endDate,
            cusName,
            pageIndex
        ).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // Page 1 is a fresh load, so it ends the pull spinner and replaces the list; any
                // later page is appended.
                if (pageIndex == 1) {
                    mSrl.finishRefresh()
                    mAdapter.setNewData(it)
                } else {
                    mAdapter.addData(it)
                }
                // A full page means more data may follow
                if (it.size >= 40) {
                    // For example, 40 rows keep load-more armed for the next page, while 39 or 0
                    // rows mark the end, so exactly 80 customers cost one extra empty request.
                    mAdapter.loadMoreComplete()
                } else {
                    mAdapter.loadMoreEnd()
                }
            }, {
                if (pageIndex == 1) {
                    mSrl.finishRefresh()
                } else {
                    // This undoes the increment made by the load-more listener, so a failed page 3
                    // sets pageIndex back to 2, and the next attempt asks for page 3 again.
                    --pageIndex
                    mAdapter.loadMoreFail()
                }
                dismissProgress()
                JhtDialog.showError(activity, it.message)
            })
    }

    private fun showQtyDialog(cusModel: DistributorModel) {
        // activity!! throws if the fragment is detached when the row is tapped; the dialog's first
        // commit value must be a String, or the cast throws.
        val dialog = RecommendBillQtyDialog(activity!!)
        dialog.onCommitListener = OnCommitListener { data1, _ ->
            doBilling(cusModel, data1 as String)
        }
        dialog.show()
        dialog.setCommitText("去开单")
        dialog.setContent("已选客户:" + cusModel.cusName)
    }

    private fun doBilling(cusModel: DistributorModel, qty: String) {
        // When the shared billing state holds any other order type, a reset broadcast goes out
        // before the SKU lookup starts.
        if (BillingDataManager.getInstance()
                .orderType != OrderType.SALE_ORDER
        ) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL)
        }
        showProgress()
        val cusId: String = cusModel.cusId
        var wmsCoId = ""
        // The warehouse id stays empty unless the switch is on and a warehouse is selected.
        if (WarehouseManager.getIsWareHouseSwitchOpen() && WarehouseManager.getSelectWareHouseEntity() !== null) {
            wmsCoId =
                WarehouseManager.getSelectWareHouseEntity()!!
                    .wmsCoId
        }
        val filterList = ArrayList<String>()
        // The search is filtered by this one item id, together with the customer and warehouse
        // ids.
        filterList.add(iId)
        ItemApi.searchItemSkus(
            filterList,
            cusId,
            wmsCoId,
            null,
            object : OkHttpCallback<ArrayList<SkuModel>>() {

                override fun onResponse(code: Int, response: ArrayList<SkuModel>, id: Int) {
                    dismissProgress()

                    // The customer is set on the billing state before the SKUs are handed over.
                    BillingDataManager.getInstance().setDrpModel(
                        DrpModel(
                            cusModel.cusId,
                            cusModel.cusName
                        )
                    )

                    // A fastjson round trip copies each SkuModel into a SkuCheckModel by matching
                    // field names, giving objects that can carry a quantity and a bill type.
                    val skuList =
                        JSON.parseArray(
                            JSON.toJSONString(response), SkuCheckModel::class.java
                        )
                    for (checkModel in skuList) {
                        // Every SKU of the item gets the same quantity from the dialog. An empty
                        // response leaves nothing to bill, but the code still goes on to the
                        // billing page.
                        checkModel.setCheckQtyStr(qty)
                        checkModel.billType = BillType.SALE
                    }
                    BillingDataManager.getInstance()
                        .handleData(skuList as ArrayList<SkuCheckModel>, BillType.SALE)

                    BillingDataManager.getInstance().recommendIId = iId
                    gotoBillPage()
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    // On failure the customer and SKUs are not set, though any reset broadcast
                    // sent earlier has already gone out.
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(activity, errorMessage)
                }
            })
    }

    private fun gotoBillPage() {
        // The order type is checked again here, now after handleData has filled the billing state.
        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER
        ) {
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_RESET_BILL)
        }
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_SEARCH)
        // getActivity() is null once the fragment is detached; in that case the broadcasts are
        // still sent, but nothing is finished.
        getActivity()?.finish()
    }
}
