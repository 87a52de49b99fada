/*
 * Shows one supplier statement: a summary header with the amount owed or to be refunded, the
 * supplier's balance, the date range and the period totals, above an order-list fragment inside a
 * pull-to-refresh layout. Callers open it through the companion startActivity overloads, which
 * pass the supplier name, supplier id and statement id as extras and start it for a result.
 * onCreate builds the fragment, wires up the hint taps and the export button, attaches the
 * fragment and then sets the refresh listeners, and both refresh and load-more call the fragment's
 * getList. The public updateShowInfo, setEnableLoadMore and closeHeaderOrFooter methods let
 * results be passed back in, and export works only after updateShowInfo has filled in the start
 * date.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.fileConversion
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.netservice.file.ExportApi
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SupplierAccountStatementOrderDimensionActivity: BaseActivity() {

    /**
     * A missing extra becomes an empty string, so these are never null.
     */
    private val mSupplierName by lazy {
        intent.getStringExtra("supplierName") ?: ""
    }
    private val mSupplierId by lazy {
        intent.getStringExtra("supplierId") ?: ""
    }
    private val mStatementId by lazy {
        intent.getStringExtra("statementId") ?: ""
    }

    /**
     * These lazy view lookups depend on setContentView, so the first access must come after it
     * runs in onCreate.
     */
    private val mSrl: SmartRefreshLayout by lazy {
        findViewById(R.id.srl)
    }
    private val mOrderPayStatusTv: TextView by lazy {
        findViewById(R.id.order_pay_status_tv)
    }
    private val mSupplierNameTv: TextView by lazy {
        findViewById(R.id.supplier_name_tv)
    }
    private val mBalanceTv: TextView by lazy {
        findViewById(R.id.balance_tv)
    }
    private val mDateTv: TextView by lazy {
        findViewById(R.id.date_tv)
    }
    private val mReceivableLl: LinearLayout by lazy {
        findViewById(R.id.receivable_ll)
    }
    private val mReceivableTv: TextView by lazy {
        findViewById(R.id.receivable_tv)
    }
    private val mActuallyReceivableLl: LinearLayout by lazy {
        findViewById(R.id.actually_receivable_ll)
    }
    private val mActuallyReceivableTv: TextView by lazy {
        findViewById(R.id.actually_receivable_tv)
    }
    private val mFreeLl: LinearLayout by lazy {
        findViewById(R.id.free_ll)
    }
    private val mFreeTv: TextView by lazy {
        findViewById(R.id.free_tv)
    }
    private val mBeginArLl: LinearLayout by lazy {
        findViewById(R.id.begin_ar_ll)
    }
    private val mBeginArTv: TextView by lazy {
        findViewById(R.id.begin_ar_tv)
    }
    private val mArLl: LinearLayout by lazy {
        findViewById(R.id.ar_ll)
    }
    private val mArTv: TextView by lazy {
        findViewById(R.id.ar_tv)
    }
    private val mEndArLl: LinearLayout by lazy {
        findViewById(R.id.end_ar_ll)
    }
    private val mEndArTv: TextView by lazy {
        findViewById(R.id.end_ar_tv)
    }
    private val mOptionLl: LinearLayout by lazy {
        findViewById(R.id.option_ll)
    }
    private val mExportTv: TextView by lazy {
        findViewById(R.id.export_tv)
    }

    /**
     * These stay empty until updateShowInfo runs, and handleExport treats an empty start date as
     * summary not loaded yet.
     */
    private var mStartDate = ""
    private var mEndDate = ""

    private var mModel: SupplierSettleBillModel? = null

    /**
     * This is assigned in onCreate and may be replaced in showOrderSearch by a fragment already
     * held by the fragment manager. Reading it before onCreate throws.
     */
    private lateinit var mOrderFragment: SupplierAccountStatementOrderDimensionOrderFragment

    /**
     * Whether load-more is on follows the fragment's getIsEnableLoaderMore answer.
     */
    fun setEnableLoadMore() {
        mSrl.setEnableLoadMore(mOrderFragment.getIsEnableLoaderMore())
    }

    fun closeHeaderOrFooter() {
        mSrl.closeHeaderOrFooter()
    }

    fun updateShowInfo(response: SupplierSettleBillModel) {
        mModel = response
        val currentWaitAmount = response.currentWaitAmount
        // The label depends on the sign of currentWaitAmount. For example "12.5" gives 待付 plus the
        // formatted amount, "-3" gives 待退 plus the formatted amount, and "0" gives 已结清.
        val currentWaitAmountStr = if (NumberUtils.compareTo(currentWaitAmount, "0") > 0) {
            "待付 " + currentWaitAmount.formatNumberPrice()
        } else if (NumberUtils.compareTo(currentWaitAmount, "0") < 0) {
            "待退 " + currentWaitAmount.formatNumberPrice()
        } else {
            "已结清"
        }
        mOrderPayStatusTv.text = currentWaitAmountStr
        mSupplierNameTv.text = response.supplierName
        mBalanceTv.text = response.supplierBalance.formatNumberPrice()
        // Only the first 10 characters of each date are kept, and a null date leaves the field
        // empty.
        mStartDate = response.beginDate?.subSequence(0, 10)?.toString() ?: ""
        mEndDate = response.endDate?.subSequence(0, 10)?.toString() ?: ""
        // Dashes become dots and the two dates are joined with " - ", so "2020-01-05" shows as
        // "2020.01.05".
        mDateTv.text = "${mStartDate.replace("-", ".")} - ${mEndDate.replace("-", ".")}"
        mReceivableTv.text = response.payAmount.formatNumberPrice()
        mActuallyReceivableTv.text = response.paidAmount.formatNumberPrice()
        mFreeTv.text = response.feeAmount.formatNumberPrice()
        mBeginArTv.text = response.firstWaitAmount.formatNumberPrice()
        mArTv.text = currentWaitAmount.formatNumberPrice()
        mEndArTv.text = response.lastWaitAmount.formatNumberPrice()

        // The option row and the export button appear only once a summary has been applied.
        mOptionLl.setNewVisibility(View.VISIBLE)
        mExportTv.setNewVisibility(View.VISIBLE)
    }

    companion object {

        /**
         * Both launch paths use this request code.
         */
        const val REQUEST_CODE = 10010


        fun startActivity(activity: BaseActivity, supplierName: String, supplierId: String, statementId: String) {
            getNew(activity, null, supplierName, supplierId, statementId)
        }

        fun startActivity(fragment: Fragment, supplierName: String, supplierId: String, statementId: String) {
            getNew(null, fragment, supplierName, supplierId, statementId)
        }

        private fun getNew(
            activity: BaseActivity?, fragment: Fragment?,
            supplierName: String,
            supplierId: String,
            statementId: String
        ) {
            // If both are given, the activity wins. Each public overload passes exactly one of
            // them as non-null.
            val context = activity ?: fragment!!.activity
            val intent = Intent(context, SupplierAccountStatementOrderDimensionActivity::class.java)

            intent.putExtra("supplierName", supplierName)
            intent.putExtra("supplierId", supplierId)
            intent.putExtra("statementId", statementId)
            // A launch from a fragment sends the result to that fragment's onActivityResult, not
            // to the host activity.
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE)
            } else {
                activity!!.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    /**
     * Any RESULT_OK from a started activity triggers a full refresh, whatever the request code.
     * Other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        refreshNet(true)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_supplier_account_statement_detail)

        initTitleLayout(mSupplierName)

        // The fragment is created before showOrderSearch, which may swap it for one the fragment
        // manager restored.
        mOrderFragment = SupplierAccountStatementOrderDimensionOrderFragment.newInstance(mSupplierId, mStatementId)

        initEvent()

        showOrderSearch()
        
        initSrl()
    }

    /**
     * The share manager is created on the first successful export and reused after that.
     */
    private var mShareManager: WechatShareManager? = null;

    private fun initSrl() {
        // A pull to refresh calls getList(true), and load-more calls getList(false).
        mSrl.setOnRefreshListener {
            refreshNet(true)
        }
        mSrl.setOnLoadMoreListener {
            refreshNet(false)
        }
    }

    private fun initEvent() {

        // Each summary row opens a hint dialog with that row's title and its definition.
        mReceivableLl.preventMultipoint(this)
            .subscribe {
                showDfIKnowHint("应付", "筛选时间段内的进货单-退货单金额汇总。")
            }

        mActuallyReceivableLl.preventMultipoint(this)
            .subscribe {
                showDfIKnowHint("实付", "筛选时间段内的进货单已付金额-退货单已付金额-抹零金额汇总。")
            }

        mFreeLl.preventMultipoint(this)
            .subscribe {
                showDfIKnowHint("付款抹零", "筛选时间段内的付款抹零金额汇总。")
            }

        mBeginArLl.preventMultipoint(this)
            .subscribe {
                showDfIKnowHint("期初欠款", "筛选起始时间前欠款金额。")
            }

        mArLl.preventMultipoint(this)
            .subscribe {
                showDfIKnowHint("本期欠款", "筛选时间段内出库/退仓单应付金额-出库/退仓单已付金额汇总之和。")
            }

        mEndArLl.preventMultipoint(this)
            .subscribe {
                showDfIKnowHint("期末欠款", "筛选时间段截止时间的欠款： 期末欠款=期初欠款+本期欠款。")
            }

        mExportTv.preventMultipoint(this)
            .subscribe {
                handleExport()
            }
    }

    //处理导出按钮点击
    private fun handleExport() {
        // Export stops here if the menu permission check for statement export fails.
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-供应商管理-导出对账单")) return
        // An empty start date means updateShowInfo has not run yet, so the user is asked to pull
        // to refresh first.
        if (mStartDate.isEmpty()) {
            showToast("请先下拉刷新获取对账单信息")
            return
        }

        // The file name joins the start date, the end date, the supplier name and a timestamp from
        // DateUtil.getNextDay with offset 0 in a pattern down to milliseconds.
        val fileName = mStartDate + "_" + mEndDate + "_" + mSupplierName +
                "供应商对账单_" + DateUtil.getNextDay("yyyy-MM-dd_HH-mm-ss-SSS", 0) + ".xlsx"

        // Export runs only after write permission is granted. It asks the server for a file URL
        // for this statement, downloads that URL into a file named fileName, and then hands the
        // result to the share manager.
        PermissionsUtil.requestWritePermission(this, object : PermissionsUtil.PermissionsCallback {
            override fun success() {
                showProgress()
                ExportApi.exportSupplierSettleBill(mStatementId)
                    .flatMap {
                        // flatMap chains the download onto the export response, so a failure in
                        // either step reaches the same error handler. There, the progress
                        // indicator is dismissed and the message is shown as a toast.
                        it.fileUrl.let { url ->
                            OkHttpUtils.get().url(url).build()
                                .rxJava.fileConversion(fileName)
                        }
                    }.autoDispose2MainE(this@SupplierAccountStatementOrderDimensionActivity)
                    .subscribe({
                        // The progress indicator is dismissed on both the success path and the
                        // error path, so it never stays on screen after the request ends.
                        dismissProgress()
                        if (mShareManager == null) mShareManager = WechatShareManager(this@SupplierAccountStatementOrderDimensionActivity)
                        mShareManager?.shareFile(it, 0, fileName)
                    }, {
                        dismissProgress()
                        showToast(it.message)
                    })
            }
        })
    }

    private fun refreshNet(isRefresh: Boolean) {
        // The activity does not load data itself; the order fragment does all the loading.
        mOrderFragment.getList(isRefresh)
    }

    private fun showOrderSearch() {
        // A fragment tagged "order" can already exist when the activity is recreated. In that case
        // it is reused, which avoids adding a second copy to the container.
        val fragment = supportFragmentManager.findFragmentByTag("order")
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (fragment == null) {
            beginTransaction.add(R.id.fl, mOrderFragment, "order")
        } else {
            mOrderFragment = fragment as SupplierAccountStatementOrderDimensionOrderFragment
        }
        beginTransaction.show(mOrderFragment)
        // commitNow attaches the fragment right away, so it is in place before initSrl registers
        // the refresh listeners.
        beginTransaction.commitNow()
    }

    private fun showDfIKnowHint(oneContextStr: String, twoContextStr: String) {
        // This shows a single-button hint dialog with a title and a body text.
        DFIosStyleHint.showIKnow(supportFragmentManager, oneContextStr, twoContextStr)
    }

}
