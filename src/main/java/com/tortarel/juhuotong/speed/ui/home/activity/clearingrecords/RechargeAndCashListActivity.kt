/*
 * Shows a paged list of recharge and withdrawal records for one customer, fetched through
 * PayApi.getSupplierPayRecord. onCreate builds the views, seeds the shared request model with the
 * customer id and a date range, then loads page one. The top filter, pull-to-refresh and load-more
 * listeners all change that same mRequestModel (page index, dates, pay types) and then call
 * getData. getData first recomputes the date range from mSelectDateType, then sends the request.
 * Page 1 replaces the list and later pages append; a failed load-more rolls the page index back.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.model.model.TopFilterModel
import com.tortarel.jht.midappfeaturesmodule.model.request.SupplierPayRecordRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.PayApi
import com.tortarel.jht.midappfeaturesmodule.widget.TopFilterView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.RechargeAndCashAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class RechargeAndCashListActivity : BaseActivity() {

    /**
     * The one request model used by every fetch; its fields persist between calls, so chosen
     * filters carry over to refreshes and later pages.
     */
    private val mRequestModel = SupplierPayRecordRequestModel()
    private val mRecyclerView: RecyclerView by lazy {
        findViewById(R.id.recyclerView)
    }
    private val mAdapter: RechargeAndCashAdapter by lazy{
        RechargeAndCashAdapter()
    }

    private val mSrfl: SmartRefreshLayout by lazy{
        findViewById(R.id.srfl)
    }
    private val cusId : String by lazy {
        // Falls back to an empty string when the intent has no "cusId" extra, which startActivity
        // below always sets.
        intent?.getStringExtra("cusId") ?: ""
    }
    private val mTopFilterView: TopFilterView by lazy {
        findViewById(R.id.top_filter)
    }
    /**
     * getData turns "今日", "本周" and "本月" into date ranges; any other value, such as "自定义时间",
     * matches no branch, so dates already set by the custom-time filter are sent unchanged.
     */
    private var mSelectDateType = "本月"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_and_cash_list)
        initView()
        initRequestModel()
        getData()
    }

    private fun initView(){
        initTitleLayout("充值/提现记录")
        initTopFilterView()
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_empty)
        // Resetting to page 1 makes the response handler replace the list instead of appending.
        mSrfl.setOnRefreshListener {
            mRequestModel.pageIndex = 1
            getData()
        }
        mAdapter.setOnLoadMoreListener({
            // Incremented before the request; onError decrements it again if this page fails, so a
            // retry asks for the same page.
            mRequestModel.pageIndex += 1
            getData()
        }, mRecyclerView)
    }

    private fun initRequestModel(){
        mRequestModel.payTypes = arrayListOf()
        mRequestModel.cusId = cusId
        // Same calls getData makes for "本月", so the first request matches the filter's default
        // selection.
        mRequestModel.beginDate = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0)
        mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
    }

    private fun initTopFilterView(){
        val filterItem1 = TopFilterModel.TopFilterBuilder()
            .buildFlag("日期")
            .buildCheckItem("本月")
            .buildDefaultCheckItem("本月")
            .buildTitleText("本月")
            .buildFilterEnum(TopFilterModel.TopFilterEnum.CHOOSE_DATE)
            .build()

        val filterItem2 = TopFilterModel.TopFilterBuilder()
            .buildFlag("支付类型")
            .buildItemArray(arrayListOf(
                "账户充值",
                "账户提现"
            ))
            .buildTitleText("全部类型")
            .buildFilterEnum(TopFilterModel.TopFilterEnum.MUL_CHOOSE)
            .build()

        val arrayList = arrayListOf<TopFilterModel>()
        arrayList.add(filterItem1)
        arrayList.add(filterItem2)
        mTopFilterView.setData(arrayList)
        mTopFilterView.setDimView(mRecyclerView)
        // dataFlag names which filter fired; the "无可选数据" flag is ignored and triggers no reload.
        mTopFilterView.setOnItemClickListener { itemData, dataFlag ->
            if (dataFlag == "无可选数据") return@setOnItemClickListener

            when(dataFlag){
                "日期" -> {
                    // Only the label is stored here; the actual dates are computed in getData.
                    mSelectDateType = itemData as String
                }

                "支付类型" -> {
                    itemData as ArrayList<*>
                    // Rebuilt on every selection so earlier choices don't linger; for example,
                    // choosing both items gives ["1", "2"].
                    mRequestModel.payTypes = arrayListOf()
                    itemData.forEach {
                        when(it){
                            "账户充值" -> {
                                mRequestModel.payTypes.add("1")
                            }
                            "账户提现" -> {
                                mRequestModel.payTypes.add("2")
                            }
                        }
                    }
                    // An empty selection is treated as all types, so both codes are sent.
                    if (mRequestModel.payTypes.isEmpty()){
                        mRequestModel.payTypes.add("1")
                        mRequestModel.payTypes.add("2")
                    }
                }

                "自定义时间" -> {
                    itemData as String
                    // itemData holds "beginDate|endDate"
                    val dataArray = itemData.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    mRequestModel.beginDate = dataArray[0]
                    mRequestModel.endDate = dataArray[1]
                    // Setting this label keeps getData from overwriting the custom dates with a
                    // preset range.
                    mSelectDateType = "自定义时间"
                }
            }
            // Any filter change restarts paging from the first page.
            mRequestModel.pageIndex = 1
            getData()
        }
    }

    private fun getData(){
        when(mSelectDateType){
            "今日" -> {
                mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, 0)
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }

            "本周" -> {
                mRequestModel.beginDate = DateUtil.getNextMonday(DateUtil.YMD, 0)
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }

            "本月" -> {
                mRequestModel.beginDate = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0)
                mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
        }
        showProgress()
        PayApi.getSupplierPayRecord(mRequestModel, object : OkHttpCallback<ArrayList<WaterFlowItemModel>>(){
            override fun onResponse(
                code: Int,
                response: ArrayList<WaterFlowItemModel>?,
                id: Int
            ) {
                dismissProgress()
                // Page 1 comes from onCreate, a refresh or a filter change, so the refresh spinner
                // is stopped and the list is replaced.
                if (mRequestModel.pageIndex == 1){
                    mSrfl.finishRefresh()
                    mAdapter.setNewData(response)
                }else{
                    mAdapter.addData(response!!)
                    // A full page means more data may follow, so load-more stays enabled.
                    if (response.size >= mRequestModel.pageSize){
                        mAdapter.loadMoreComplete()
                    }
                }

                // Applies to page 1 as well: with pageSize 20 and 12 rows returned, load-more is
                // ended and the adapter stops asking for more.
                if (response!!.size < mRequestModel.pageSize){
                    mAdapter.loadMoreEnd()
                }
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@RechargeAndCashListActivity, errorMessage)
                if (mRequestModel.pageIndex == 1){
                    mSrfl.finishRefresh()
                }else{
                    // Undoes the increment from the load-more listener, so the page index again
                    // points at the last page that loaded.
                    mRequestModel.pageIndex -= 1
                    mAdapter.loadMoreFail()
                }
            }
        })
    }

    companion object{
        fun startActivity(context: BaseActivity, cusId: String){
            val intent = Intent(context, RechargeAndCashListActivity::class.java)
            intent.putExtra("cusId", cusId)
            // Opens for a result with request code 10, passing the customer id that the cusId
            // field reads.
            context.startActivityForResult(intent, 10)
        }
    }
}
