/*
 * Shows one customer statement: a header of totals and status, two tabs that host an order list
 * fragment and a sku list fragment, and actions to collect or refund, export a spreadsheet, share,
 * push and void. Which tab text view is selected is the one shared flag; refreshNet,
 * setEnableLoadMore and the fragment transactions all read it to pick the target fragment. Header
 * figures, dates and mModel stay empty until other code hands a model to updateShowInfo, and pay,
 * export and share depend on that having happened. Network calls run through Rx chains tied to
 * this activity, and each one shows progress and hides it on both success and error.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.fileConversion
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPay
import com.tortarel.jht.midappfeaturesmodule.model.response.ExportSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PushSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementOrderDimensionModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.netservice.file.ExportApi
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareSettleBillView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFStatementPushHint
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.setting.activity.StatementExportContentSettingActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeEmitter

class CustomerAccountStatementOrderDimensionActivity : BaseActivity() {

    companion object {

        /**
         * Both entry points launch with this request code. Voiding a statement sets RESULT_OK, so
         * the caller's result handler can use this code to tell when to reload.
         */
        const val REQUEST_CODE = 10010

        /**
         * Launches from an activity; the result comes back to that activity.
         */
        fun startActivity(
            activity: BaseActivity,
            cusName: String,
            cusId: String,
            statementId: String,
        ) {
            getNew(
                activity,
                null,
                cusName,
                cusId,
                statementId
            )
        }

        /**
         * Launches from a fragment, so the result is delivered to that fragment rather than to its
         * host activity.
         */
        fun startActivity(
            fragment: Fragment,
            cusName: String,
            cusId: String,
            statementId: String,
        ) {
            getNew(null, fragment, cusName, cusId, statementId)
        }

        /**
         * Exactly one of activity or fragment must be non-null. The intent's context falls back to
         * the fragment's activity, and the fragment path is checked first, so when both are given
         * the fragment receives the result.
         */
        private fun getNew(
            activity: BaseActivity?, fragment: Fragment?,
            cusName: String?,
            cusId: String?,
            statementId: String?,
        ) {
            val intent =
                Intent(activity ?: fragment!!.activity, CustomerAccountStatementOrderDimensionActivity::class.java).apply {
                    putExtra("cusName", cusName)
                    putExtra("cusId", cusId)
                    putExtra("statementId", statementId)
                }
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE)
            } else {
                activity!!.startActivityForResult(intent, REQUEST_CODE)
            }
        }

    }

    /**
     * A missing extra becomes an empty string, so later code never handles null ids or names.
     */
    private val mCusName by lazy { intent.getStringExtra("cusName") ?: "" }
    private val mCusId by lazy { intent.getStringExtra("cusId") ?: "" }
    private val mStatementId by lazy { intent.getStringExtra("statementId") ?: "" }

    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private val mOrderPayStatusTv by lazy { findViewById<TextView>(R.id.order_pay_status_tv) }
    private val mCusNameTv by lazy { findViewById<TextView>(R.id.cus_name_tv) }
    private val mBalanceTv by lazy { findViewById<TextView>(R.id.balance_tv) }
    private val mDateTv by lazy { findViewById<TextView>(R.id.date_tv) }
    private val mReceivableLl by lazy { findViewById<LinearLayout>(R.id.receivable_ll) }
    private val mReceivableTv by lazy { findViewById<TextView>(R.id.receivable_tv) }
    private val mActuallyReceivableLl by lazy { findViewById<LinearLayout>(R.id.actually_receivable_ll) }
    private val mActuallyReceivableTv by lazy { findViewById<TextView>(R.id.actually_receivable_tv) }

    private val mFreeLl by lazy { findViewById<LinearLayout>(R.id.free_ll) }
    private val mFreeTv by lazy { findViewById<TextView>(R.id.free_tv) }

    private val mBeginArLl by lazy { findViewById<LinearLayout>(R.id.begin_ar_ll) }
    private val mBeginArTv by lazy { findViewById<TextView>(R.id.begin_ar_tv) }

    private val mArLl by lazy { findViewById<LinearLayout>(R.id.ar_ll) }
    private val mArTv by lazy { findViewById<TextView>(R.id.ar_tv) }

    private val mEndArLl by lazy { findViewById<LinearLayout>(R.id.end_ar_ll) }
    private val mEndArTv by lazy { findViewById<TextView>(R.id.end_ar_tv) }

    private val mOrderSearchTv by lazy { findViewById<TextView>(R.id.order_search_tv) }
    private val mSkuSearchTv by lazy { findViewById<TextView>(R.id.sku_search_tv) }

    private val mOptionLl by lazy { findViewById<LinearLayout>(R.id.option_ll) }
    private val mOptionMoreLl by lazy { findViewById<LinearLayout>(R.id.option_more_ll) }
    private val mOptionShareLl by lazy { findViewById<LinearLayout>(R.id.option_share_ll) }

    private val mPayTv by lazy { findViewById<TextView>(R.id.pay_tv) }
    private val mPushTv by lazy { findViewById<TextView>(R.id.push_tv) }
    private val mRightTitleIv by lazy { findViewById<ImageView>(R.id.top_right_btn) }
    private val mRightTitleTextView by lazy { findViewById<TextView>(R.id.right_text_view) }

    /**
     * Assigned in onCreate before initEvent and showOrderSearch run; reading either one earlier
     * throws.
     */
    private lateinit var mOrderFragment: CustomerAccountStatementOrderDimensionOrderFragment
    private lateinit var mSkuFragment: CustomerAccountStatementOrderDimensionSkuFragment

    /**
     * Null until updateShowInfo runs. showDFPay treats null as "not loaded yet" and triggers a
     * refresh instead of opening the pay dialog.
     */
    private var mModel: CustomerAccountStatementOrderDimensionModel? = null

    /**
     * Hold the yyyy-MM-dd part of the statement's begin and end dates. They stay empty until the
     * first updateShowInfo, and handleExport uses an empty start date to refuse exporting.
     */
    private var mStartDate = ""
    private var mEndDate = ""

    /**
     * Created on first export or share and reused after that.
     */
    var mShareManager: WechatShareManager? = null

    /**
     * Syncs load-more on the refresh layout with the paging state of whichever tab is currently
     * selected.
     */
    fun setEnableLoadMore() {
        if (mOrderSearchTv.isSelected) {
            mSrl.setEnableLoadMore(mOrderFragment.getIsEnableLoaderMore())
        } else {
            mSrl.setEnableLoadMore(mSkuFragment.getIsEnableLoaderMore())
        }
    }

    fun closeHeaderOrFooter() {
        mSrl.closeHeaderOrFooter()
    }

    /**
     * Fills the header from a loaded statement and keeps the model for pay and void. It also
     * stores the two dates that export and share send to the server.
     */
    fun updateShowInfo(response: CustomerAccountStatementOrderDimensionModel) {
        mModel = response
        val ar = response.ar
        // The sign of ar picks the label: an ar of "12.5" compares above zero and gives "待收 " plus
        // the formatted amount, "-3" gives "待退 …", and "0" gives "已结清".
        val compareTo = NumberUtils.compareTo(ar, "0")
        val arResult = when {
            compareTo > 0 -> {
                "待收 ${(ar.formatNumberPrice())}"
            }

            compareTo < 0 -> {
                "待退 ${(ar.formatNumberPrice())}"
            }

            else -> {
                "已结清"
            }
        }
        // The status and the ar label share one text view, separated by two spaces.
        mOrderPayStatusTv.text = "${response.status}  $arResult"
        mCusNameTv.text = response.cusName
        mBalanceTv.text = response.amount.formatNumberPrice()

        // Keeps only the first 10 characters, the date part of the server value. A null date
        // becomes empty, which later blocks export.
        mStartDate = response.beginDate?.subSequence(0, 10)?.toString() ?: ""
        mEndDate = response.endDate?.subSequence(0, 10)?.toString() ?: ""
        // Shown with dots, so a yyyy-MM-dd pair reads yyyy.MM.dd - yyyy.MM.dd.
        mDateTv.text = "${mStartDate.replace("-", ".")} - ${mEndDate.replace("-", ".")}"

        mReceivableTv.text = response.payAmount.formatNumberPrice()
        mActuallyReceivableTv.text = response.paidAmount.formatNumberPrice()

        mFreeTv.text = response.freeAmount.formatNumberPrice()

        mBeginArTv.text = response.beforBeginDateAr.formatNumberPrice()
        mArTv.text = ar.formatNumberPrice()
        mEndArTv.text = response.endBeginDateAr.formatNumberPrice()

        // A zero balance falls into the collect branch. Both branches make the button visible and
        // differ only in its label.
        if (compareTo >= 0) {
            mPayTv.setNewVisibility(View.VISIBLE)
            mPayTv.text = "收款"
        } else {
            mPayTv.setNewVisibility(View.VISIBLE)
            mPayTv.text = "退款"
        }

        // Push is disabled while the status is "待确认" or "已确认" and enabled for any other status.
        mPushTv.isEnabled = "待确认" != response.status && "已确认" != response.status

        // A "已作废" statement hides the bottom options and both title buttons, so it can no longer
        // be exported, configured, shared, pushed or paid from here.
        val visibility = if ("已作废" == response.status) {
            View.GONE
        } else {
            View.VISIBLE
        }

        mOptionLl.setNewVisibility(visibility)
        mRightTitleIv.setNewVisibility(visibility)
        mRightTitleTextView.setNewVisibility(visibility)
    }

    /**
     * Order matters here. The layout is set before any lazy view lookup, and both fragments exist
     * before initEvent and showOrderSearch touch them. The order tab is selected before the
     * refresh listeners are set, so the first refresh already has a target.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_customer_account_statement_detail)
        initTitleLayout(mCusName)
        // Resizes the title image button to a 26dp square and restyles it as a settings button
        // that opens the export content settings.
        mRightTitleIv.layoutParams.width = 26.dp2px()
        mRightTitleIv.layoutParams.height = 26.dp2px()
        mRightTitleIv.setBackgroundResource(R.drawable.rectangle_basicthree_t_2dr)
        mRightTitleIv.setImageResource(R.drawable.icon_setting)
        mRightTitleIv.preventMultipoint(this).subscribe {
            StatementExportContentSettingActivity.startActivity(this,0)
        }

        // Turns the title text view into an "导出" button with margin, padding and background set in
        // code, and binds it to handleExport.
        mRightTitleTextView.text = "导出"
        mRightTitleTextView.textSize = 13.0f
        (mRightTitleTextView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(12.dp2px(), 0, 0, 0)
        mRightTitleTextView.setPadding(8.dp2px(), 4.dp2px(), 8.dp2px(), 4.dp2px())
        mRightTitleTextView.setBackgroundResource(R.drawable.rectangle_basicthree_t_2dr)
        mRightTitleTextView.setTextColor(Color.parseColor("#262A2E"))
        mRightTitleTextView.preventMultipoint(this).subscribe {
            handleExport()
        }

        // Both fragments are created up front, or taken from the manager after a restore, so tab
        // switches and refreshes can reach either one; they are attached to the container only
        // when first shown.
        mOrderFragment = supportFragmentManager.findFragmentByTag("order") as? CustomerAccountStatementOrderDimensionOrderFragment
            ?: CustomerAccountStatementOrderDimensionOrderFragment.newInstance(mCusId, mStatementId)
        mSkuFragment = supportFragmentManager.findFragmentByTag("sku") as? CustomerAccountStatementOrderDimensionSkuFragment
            ?: CustomerAccountStatementOrderDimensionSkuFragment.newInstance(mCusId, mStatementId)

        initEvent()
        showOrderSearch()
        initSrl()
    }

    private fun initSrl() {
        // Pull-down reloads the first page and load-more fetches the next page, both routed by
        // refreshNet to the selected tab.
        mSrl.setOnRefreshListener {
            refreshNet(true)
        }
        mSrl.setOnLoadMoreListener {
            refreshNet(false)
        }
    }

    /**
     * Binds each figure row to a hint dialog that explains how that figure is counted. It also
     * binds the tab switches and the more, share, pay and push actions.
     */
    private fun initEvent() {

        mReceivableLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("应收", "筛选时间段内的订单金额汇总。")
        }

        mActuallyReceivableLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("实收", "筛选时间段内的「已收金额-清账时的收款抹零金额」汇总。")
        }

        mFreeLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("收款抹零", "筛选时间段内的清账时的收款抹零金额汇总。")
        }

        mBeginArLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("期初欠款", "筛选起始时间前欠款金额。")
        }

        mArLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("本期欠款", "筛选时间段内订单未收金额汇总之和。")
        }

        mEndArLl.preventMultipoint(this).subscribe {
            // The hint defines the end balance as the opening debt plus the period's debt, so an
            // opening 100 plus a period 20 reads 120.
            showDfIKnowHint("期末欠款", "筛选时间段截止时间的欠款： 期末欠款=期初欠款+本期欠款。")
        }

        // The tab buttons use the preventMultipointNo variant, while every other click here uses
        // preventMultipoint.
        mOrderSearchTv.preventMultipointNo(this).subscribe {
            showOrderSearch()
        }

        mSkuSearchTv.preventMultipointNo(this).subscribe {
            showSkuSearch()
        }
        mOptionMoreLl.preventMultipoint(this).subscribe {
            showDfMore()
        }
        mOptionShareLl.preventMultipoint(this).subscribe {
            handleShare()
        }

        mPayTv.preventMultipoint(this).subscribe {
            showDFPay()
        }
        mPushTv.preventMultipoint(this).subscribe {
            handlePush()
        }
    }

    /**
     * Refuses to open the pay dialog when nothing is loaded or the statement is already marked
     * "已付款". Otherwise it passes the current ar, customer and statement ids to DFPay.
     */
    private fun showDFPay() {
        val model = mModel
        if (model == null) {
            refreshNet(true)
            return
        } else {
            if ("已付款" == (model.payStatus)) {
                showToast("对账单已收款，如需再次收款，请重新生成对账单。")
                return
            }
        }
        // A null ar becomes an empty string before the comparison. The sign is captured now so the
        // success toast says collect or refund to match the direction shown.
        val ar = (model.ar ?: "")
        val compareTo = NumberUtils.compareTo(ar, "0")
        DFPay.showAccountStatement(supportFragmentManager, ar, mCusId, mCusName, mStatementId, object : DFPay.Callback {
            override fun callback() {
                ToastUtil.getInstance().showSuccess(if (compareTo >= 0) "收款成功" else "退款成功")
                // Reloads so the header reflects the new payment.
                refreshNet(true)
            }
        })
    }

    /**
     * Three gates run in order: the version check may navigate away, the menu permission may be
     * missing, and the dates may not be loaded yet. Each one returns without exporting.
     */
    private fun handleExport() {
        if (VersionDetailManager.gotoVersionDetailActivity(this, "流水账单")) {
            return
        }

        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-客户管理-对账单导出")) {
            return
        }

        if (mStartDate.isEmpty()) {
            showToast("请先下拉刷新获取对账单信息")
            return
        }
        // Builds the name from start date, end date and customer name, then appends a timestamp
        // down to milliseconds so repeated exports do not share a name.
        val fileName = "${mStartDate}_${mEndDate}_${mCusName}销售对账单_${
            DateUtil.getNextDay("yyyy-MM-dd_HH-mm-ss-SSS", 0)
        }.xlsx"
        // The download only starts once write permission is granted; nothing happens while the
        // request is pending.
        PermissionsUtil.requestWritePermission(this, object : PermissionsUtil.PermissionsCallback {
            override fun success() {
                showProgress()
                // Two steps run in sequence: the server returns a model holding fileUrl, then that
                // URL is fetched over OkHttp and converted to a file under fileName. A failure in
                // either step reaches the single error handler.
                ExportApi.exportSettleBill(
                    mCusId,
                    mStatementId,
                    mStartDate,
                    mEndDate
                ).flatMap { exportModel: ExportSettleBillModel ->
                    OkHttpUtils.get().url(exportModel.fileUrl).build().rxJava.fileConversion(fileName)
                }.autoDispose2MainE(this@CustomerAccountStatementOrderDimensionActivity).subscribe({
                    dismissProgress()
                    if (mShareManager == null) mShareManager = WechatShareManager(this@CustomerAccountStatementOrderDimensionActivity)
                    // The downloaded file is handed to the share manager.
                    mShareManager?.shareFile(it, 0, fileName)
                }, {
                    dismissProgress()
                    showToast(it.message)
                })

            }
        })
    }

    /**
     * Fetches the shareable statement, then overwrites its customer name and dates with this
     * screen's values in dotted form before sharing.
     */
    private fun handleShare() {
        showProgress()
        SettlementApi.getDrpShareSettleBill(mCusId, mStatementId, mStartDate, mEndDate).autoDispose2MainE(this).subscribe({
            it.cusName = mCusName
            it.beginDate = mStartDate.replace("-", ".")
            it.endDate = mEndDate.replace("-", ".")
            doShare(it)
            dismissProgress()
        }, {
            dismissProgress()
            showToast(it.message)
        })
    }

    /**
     * Builds a mini-program share whose title embeds the customer name. The content carries a view
     * that ShareSettleBillView.createOrder produces from the model.
     */
    private fun doShare(model: SettleBillModel) {
        if (mShareManager == null) {
            mShareManager = WechatShareManager(this@CustomerAccountStatementOrderDimensionActivity)
        }
        mShareManager?.apply {
            shareByWebchat(getShareContentApplet("【$mCusName】的对账单", mCusName, model, ShareSettleBillView.createOrder(
                this@CustomerAccountStatementOrderDimensionActivity,
                false,
                model
            )),
                0)
        }
    }

    /**
     * Pushes the statement. When the server reports result true, the chain carries a null bitmap
     * and the model. Otherwise it needs the returned url, loads it as a bitmap, and emits the pair
     * for the hint dialog.
     */
    private fun handlePush() {
        showProgress()
        SettlementApi.pushSettleBill(mStatementId).other2Main()
            .flatMap {
                if (it.result == true) {
                    Maybe.just(Pair(null, it))
                } else {
                    if (it.url.isNullOrEmpty()) {
                        // The exception travels down the chain to the error handler, which shows
                        // its message as a toast.
                        throw ServerException(-10019, "获取二维码失败，请重试")
                    }
                    var emitter: MaybeEmitter<Pair<Bitmap?, PushSettleBillModel>>? = null
                    Maybe.create<Pair<Bitmap?, PushSettleBillModel>> { e ->
                        emitter = e
                        Glide.with(this@CustomerAccountStatementOrderDimensionActivity)
                            .asBitmap()
                            .load(it.url)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?,
                                ) {
                                    // Copies the bitmap as a mutable bitmap so the dialog holds
                                    // its own instance rather than the one Glide manages for this
                                    // load.
                                    val copy = resource.copy(resource.config!!, true)
                                    // The emitter is assigned inside Maybe.create before the load
                                    // starts, so even a synchronous delivery from the memory cache
                                    // finds it set.
                                    emitter!!.onSuccess(Pair(copy, it))
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    // A failed image load still emits success with a null bitmap,
                                    // so the hint dialog opens without the image instead of ending
                                    // in an error.
                                    emitter!!.onSuccess(Pair(null, it))
                                }

                            })
                    }
                }
            }.autoDispose2MainE(this).subscribe({
                dismissProgress()
                // A successful push refreshes the statement. Otherwise the hint dialog shows the
                // url, with an empty string when none is present, and the optional bitmap.
                if (it.second.result == true) {
                    showToast("推送成功")
                    refreshNet(true)
                } else {
                    DFStatementPushHint.showNow(
                        this@CustomerAccountStatementOrderDimensionActivity,
                        mCusName,
                        it.second.url ?: "",
                        it.first,
                    )
                }
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    /**
     * The sheet offers a single entry, so any item click leads to the void confirmation.
     */
    private fun showDfMore() {
        DFModelBottom.show(supportFragmentManager, "更多", arrayListOf(DFModelBeanImpl("作废")), object : DFModelBottom.Callback<DFModelBeanImpl> {
            override fun onItemClick(t: DFModelBeanImpl) {
                handleInvalid()
            }
        })
    }

    private fun handleInvalid() {
        // The warning depends on payStatus; a null model gets the plain confirmation.
        val message = if ("已付款" == mModel?.payStatus) {
            "对账单己操作收款，会同步作废收款单，确认作废？"
        } else {
            "确定作废该对账单？"
        }
        DFIosStyleHint.showNow(supportFragmentManager, message, "不作废", "作废", object : DFIosStyleHint.Callback {
            override fun rightClick() {
                super.rightClick()
                showProgress()
                // The void request starts only from the right-hand "作废" button.
                SettlementApi.cancelSettleBill(mStatementId).autoDispose2MainE(this@CustomerAccountStatementOrderDimensionActivity).subscribe({
                    dismissProgress()
                    showToast("作废成功")
                    // Marks the result OK so the screen that launched this one can reload. The
                    // refresh then reloads the now voided statement.
                    setResult(RESULT_OK)
                    refreshNet(true)
                }, {
                    dismissProgress()
                    showToast(it.message ?: "")
                })
            }
        })
    }

    /**
     * Public so other code can trigger a reload. It goes to the fragment of the tab whose text
     * view is selected.
     */
    fun refreshNet(isRefresh: Boolean) {
        if (mOrderSearchTv.isSelected) {
            mOrderFragment.getList(isRefresh)
        } else {
            mSkuFragment.getList(isRefresh)
        }
    }

    /**
     * Updates the selection flags first so refreshNet and setEnableLoadMore follow the new tab.
     * The sku fragment is added only when no fragment is tagged "sku", either on first show or
     * when none was restored.
     */
    private fun showSkuSearch() {
        mOrderSearchTv.isSelected = false
        mSkuSearchTv.isSelected = true

        val skuFrag = supportFragmentManager.findFragmentByTag("sku")
        val transaction = supportFragmentManager.beginTransaction()
        if (skuFrag == null) {
            transaction.add(R.id.fl, mSkuFragment, "sku")
        }
        transaction.show(mSkuFragment)

        // The order fragment is hidden only once it has been added.
        if (supportFragmentManager.findFragmentByTag("order") != null)
            transaction.hide(mOrderFragment)

        // commitNow applies the change synchronously, so the next tag lookup sees the fragment
        // just added.
        transaction.commitNow()
    }

    /**
     * Mirrors showSkuSearch for the order tab, and onCreate calls it to set the initial tab.
     */
    private fun showOrderSearch() {
        mOrderSearchTv.isSelected = true
        mSkuSearchTv.isSelected = false

        val orderFrag = supportFragmentManager.findFragmentByTag("order")
        val transaction = supportFragmentManager.beginTransaction()
        if (orderFrag == null) {
            transaction.add(R.id.fl, mOrderFragment, "order")
        }
        transaction.show(mOrderFragment)

        if (supportFragmentManager.findFragmentByTag("sku") != null)
            transaction.hide(mSkuFragment)

        transaction.commitNow()
    }

    /**
     * Shows an acknowledgement-only dialog with the figure's name and its explanation.
     */
    private fun showDfIKnowHint(oneContextStr: String, twoContextStr: String) {
        DFIosStyleHint.showIKnow(supportFragmentManager, oneContextStr, twoContextStr)
    }

}
