/*
 * Shows one customer statement in the ledger-settlement flow: summary figures in a header, with
 * the itemised list held by a ledger fragment. The companion launches it only when
 * UserConfigManager.isStandingBookSettlement is true and otherwise hands off to the send-dimension
 * send activity. Pull-to-refresh and load-more go through refreshNet to the fragment.
 * updateShowInfo stores the returned model and fills the header. The dates it sets are sent by
 * export and share, and export is blocked until they exist. The bottom bar and title-bar actions
 * can void, print, share, push and export the statement.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Context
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
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.PushSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementSendDimensionModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.netservice.file.ExportApi
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareSettleBillView
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFStatementPushHint
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.setting.activity.StatementExportContentSettingActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.core.Maybe

/**
 * 客户详情-对账单-明细-发货维度
 * */
class CustomerAccountStatementSendDimensionActivity : BaseActivity() {

    companion object {
        /**
         * The same code is used whether launched from an activity or a fragment, so the caller
         * matches on it in its own onActivityResult; a successful void sets RESULT_OK.
         */
        const val REQUEST_CODE = 10010

        /**
         * Both overloads funnel into getNew with exactly one of activity and fragment non-null,
         * and that one decides where the result is delivered.
         */
        fun startActivity(
            activity: BaseActivity, cusName: String, cusId: String, statementId
            : String,
        ) {
            getNew(activity, null, cusName, cusId, statementId)
        }

        fun startActivity(
            fragment: Fragment, cusName: String, cusId: String, statementId: String,
        ) {
            getNew(null, fragment, cusName, cusId, statementId)
        }

        /**
         * Reads the mode flag first, so the extras and request code below apply only to this
         * activity; the other branch hands the same three values to the send activity and returns.
         */
        private fun getNew(
            activity: BaseActivity?, fragment: Fragment?, cusName: String, cusId: String,
            statementId: String,
        ) {
            if (UserConfigManager.isStandingBookSettlement.not()) {
                CustomerAccountStatementSendDimensionSendActivity.startActivityForResult(
                    activity ?: fragment!!, cusName, cusId, statementId
                )
                return
            }
            // With no activity given, the fragment must be attached so its host can serve as the
            // Intent context.
            val context: Context = activity ?: fragment!!.activity!!
            val intent = Intent(context, CustomerAccountStatementSendDimensionActivity::class.java)
            // These keys must match the lazy extras fields below, which read them back with an
            // empty-string fallback.
            intent.putExtra("cusName", cusName)
            intent.putExtra("cusId", cusId)
            intent.putExtra("statementId", statementId)
            // Launching through the fragment makes the result arrive in the fragment's
            // onActivityResult rather than the host activity's.
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE)
            } else activity!!.startActivityForResult(intent, REQUEST_CODE)
        }

    }

    /**
     * Missing extras become "", so later API calls and the export file name receive an empty
     * string instead of null.
     */
    private val mCusName: String by lazy {
        intent.getStringExtra("cusName") ?: ""
    }
    private val mCusId: String by lazy {
        intent.getStringExtra("cusId") ?: ""
    }
    private val mStatementId: String by lazy {
        intent.getStringExtra("statementId") ?: ""
    }
    /**
     * Views resolve on first access, which happens only after setContentView in onCreate; an
     * earlier access would find nothing and fail the non-null type.
     */
    private val mSrl: SmartRefreshLayout by lazy {
        findViewById(R.id.srl)
    }
    private val mOrderPayStatusTv: TextView by lazy {
        findViewById(R.id.order_pay_status_tv)
    }
    private val mCusNameTv: TextView by lazy {
        findViewById(R.id.cus_name_tv)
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
    private val mEndArLl: LinearLayout by lazy {
        findViewById(R.id.end_ar_ll)
    }
    private val mEndArTv: TextView by lazy {
        findViewById(R.id.end_ar_tv)
    }
    private val mOptionLl: LinearLayout by lazy {
        findViewById(R.id.option_ll)
    }
    private val mOptionMoreLl: LinearLayout by lazy {
        findViewById(R.id.option_more_ll)
    }
    private val mOptionShareLl: LinearLayout by lazy {
        findViewById(R.id.option_share_ll)
    }
    private val mPayTv: TextView by lazy {
        findViewById(R.id.pay_tv)
    }
    private val mPushTv: TextView by lazy {
        findViewById(R.id.push_tv)
    }
    private val mRightTitleIv: ImageView by lazy {
        findViewById(R.id.top_right_btn)
    }
    private val mRightTitleTextView: TextView by lazy {
        findViewById(R.id.right_text_view)
    }

    /**
     * Null until updateShowInfo runs; handleInvalid reads payStatus through a safe call, so before
     * the first load it shows the plain void prompt.
     */
    private var mModel: CustomerAccountStatementSendDimensionModel? = null
    /**
     * Created on first export or share and then reused by both; internal so other code in the
     * module can reach the same instance.
     */
    internal var mShareManager: WechatShareManager? = null

    private lateinit var mStatementFragment: CustomerAccountStatementSendDimensionLedgerFragment

    /**
     * The yyyy-MM-dd parts set by updateShowInfo, empty before the first load; export refuses to
     * run while the start date is empty, and share sends them as they are.
     */
    private var mStartDate = ""
    private var mEndDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_customer_account_statement_send_dimension)
        // The customer name passed in the launch intent becomes the page title.
        initTitleLayout(mCusName)
        // The title-bar icon is resized to 26dp and opens the export content settings screen with
        // type 1.
        mRightTitleIv.layoutParams.width = 26.dp2px()
        mRightTitleIv.layoutParams.height = 26.dp2px()
        mRightTitleIv.setBackgroundResource(R.drawable.rectangle_basicthree_t_2dr)
        mRightTitleIv.setImageResource(R.drawable.icon_setting)
        mRightTitleIv.preventMultipoint(this@CustomerAccountStatementSendDimensionActivity)
            .subscribe {
                StatementExportContentSettingActivity.startActivity(this, 1)
            }
        // A text button labelled for export is styled next to the icon and runs handleExport on
        // click.
        mRightTitleTextView.text = "导出"
        mRightTitleTextView.textSize = 13f
        val layoutParams = mRightTitleTextView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(12.dp2px(), 0, 0, 0)
        mRightTitleTextView.setPadding(8.dp2px(), 4.dp2px(), 8.dp2px(), 4.dp2px())
        mRightTitleTextView.setBackgroundResource(R.drawable.rectangle_basicthree_t_2dr)
        mRightTitleTextView.setTextColor(Color.parseColor("#262A2E"))
        mRightTitleTextView.preventMultipoint(this@CustomerAccountStatementSendDimensionActivity)
            .subscribe {
                handleExport()
            }

        // This must run before showOrderSearch, which adds it or swaps in a restored one, and
        // before initSrl, whose listeners call into it.
        mStatementFragment =
            CustomerAccountStatementSendDimensionLedgerFragment.newInstance(mCusId, mStatementId)

        initEvent()
        showOrderSearch()
        initSrl()
    }

    /**
     * Copies the fragment's own load-more flag onto the refresh layout, so the footer is offered
     * only while the fragment says more pages exist.
     */
    fun setEnableLoadMore() {
        mSrl.setEnableLoadMore(mStatementFragment.getIsEnableLoaderMore())
    }

    /**
     * Ends whichever refresh or load-more animation is running.
     */
    fun closeHeaderOrFooter() {
        mSrl.closeHeaderOrFooter()
    }

    private fun initSrl() {
        // Pull-down reloads from the start with true; load-more fetches the next page with false.
        mSrl.setOnRefreshListener {
            refreshNet(true)
        }
        mSrl.setOnLoadMoreListener {
            refreshNet(false)
        }
    }

    /**
     * Each figure row opens a two-line hint naming the figure and how it is formed; the end
     * arrears row states begin + receivable − received − write-off, so 100 + 50 − 30 − 5 gives
     * 115.
     */
    private fun initEvent() {
        mReceivableLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("本期应收", "筛选时间段内的出库单区间变动金额-退仓单区间变动金额汇总。")
        }
        mActuallyReceivableLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("本期到账", "筛选时间段内收付款单据金额汇总。")
        }
        mFreeLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("本期收款抹零", "筛选时间段内的清账时的收款抹零金额汇总。")
        }
        mBeginArLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("期初欠款", "筛选时间段前应收金额。")
        }
        mEndArLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("期末欠款", "期初应收+本期应收-本期到账-本期收款抹零")
        }
        // The more, share and push buttons open the bottom menu, build a share card and push the
        // statement; the pay button's handler does nothing.
        mOptionMoreLl.preventMultipoint(this).subscribe {
            showDfMore()
        }
        mOptionShareLl.preventMultipoint(this).subscribe {
            handleShare()
        }
        mPayTv.preventMultipoint(this).subscribe {
        }
        mPushTv.preventMultipoint(this).subscribe {
            handlePush()
        }
    }

    /**
     * Checks run in order: the version gate, menu permission, loaded dates, then storage write
     * permission; any failed check stops the export with no request sent.
     */
    private fun handleExport() {
        // A true result means gotoVersionDetailActivity took over for this feature, so the export
        // stops here.
        val isGona =
            VersionDetailManager.gotoVersionDetailActivity(this, "流水账单")
        if (isGona) {
            return
        }
        if (MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@更多-客户管理-对账单导出"
            )
                .not()
        ) {
            return
        }
        // An empty start date means updateShowInfo has not run yet, so there are no dates to send.
        if (mStartDate.isEmpty()) {
            showToast("请先下拉刷新获取对账单信息")
            return
        }
        // The name joins start date, end date, customer name, a fixed suffix and the current time
        // down to milliseconds in yyyy-MM-dd_HH-mm-ss-SSS (getNextDay with offset 0), so repeated
        // exports get distinct .xlsx names.
        val fileName = mStartDate + "_" + mEndDate + "_" + mCusName + "台账对账单_" + DateUtil.getNextDay("yyyy-MM-dd_HH-mm-ss-SSS", 0) + ".xlsx"
        PermissionsUtil.requestWritePermission(
            this,
            object : PermissionsUtil.PermissionsCallback {
                override fun success() {
                    showProgress()
                    // The server builds the workbook and returns its fileUrl; flatMap then
                    // downloads that URL into a file with the chosen name, which is handed to
                    // shareFile.
                    ExportApi.exportSettleBill(mCusId, mStatementId, mStartDate, mEndDate)
                        .flatMap {
                            OkHttpUtils.get()
                                .url(it.fileUrl)
                                .build()
                                .rxJava
                                .fileConversion(fileName)
                        }
                        .autoDispose2MainE(this@CustomerAccountStatementSendDimensionActivity)
                        .subscribe(
                            {
                                dismissProgress()
                                if (mShareManager == null) {
                                    mShareManager =
                                        WechatShareManager(this@CustomerAccountStatementSendDimensionActivity)
                                }
                                mShareManager?.shareFile(it, 0, fileName)
                            },
                            {
                                // A failure in either the export call or the download lands here
                                // and shows the error's message.
                                dismissProgress()
                                showToast(it.message)
                            })
                }
            }

        )
    }

    /**
     * Fetches the share model for the current statement and dates, then builds and sends a share
     * card; the progress dialog stays up until doShare returns.
     */
    private fun handleShare() {
        showProgress()
        SettlementApi.getDrpShareSettleBill(mCusId, mStatementId, mStartDate, mEndDate)
            .autoDispose2MainE(this)
            .subscribe(
                {
                    // The customer name from the intent and dotted dates replace the server
                    // values, matching the header's date format.
                    it.cusName = mCusName
                    it.beginDate = mStartDate.replace("-", ".")
                    it.endDate = mEndDate.replace("-", ".")
                    doShare(it)
                    dismissProgress()
                },
                {
                    dismissProgress()
                    showToast(it.message)
                }
            )
    }

    /**
     * ShareSettleBillView.createOrder renders the statement for the card, and
     * getShareContentApplet wraps it with a title built from the customer name.
     */
    private fun doShare(model: SettleBillModel) {
        if (mShareManager == null) {
            mShareManager = WechatShareManager(this)
        }
        mShareManager?.let {
            it.shareByWebchat(
                it.getShareContentApplet(
                    "【$mCusName】的对账单",
                    mCusName, model, ShareSettleBillView.createOrder(this, true, model)
                ), 0
            )

        }
    }

    /**
     * A true result from pushSettleBill means the push succeeded; otherwise the response must
     * carry a QR code URL, which is loaded into a bitmap before the hint dialog opens.
     */
    private fun handlePush() {
        showProgress()
        SettlementApi.pushSettleBill(mStatementId)
            .other2Main()
            .flatMap {
                // The success case carries a null bitmap so both branches emit the same Pair type
                // to the subscriber.
                if (it.result == true) {
                    Maybe.just(Pair<Bitmap?, PushSettleBillModel>(null, it))
                } else {
                    val url = it.url
                    if (url.isNullOrEmpty()) {
                        // Throwing inside flatMap turns into the error path, where the subscriber
                        // shows this message as a toast.
                        throw ServerException(-10019, "获取二维码失败，请重试")
                    } else Maybe.create<Pair<Bitmap?, PushSettleBillModel>> { emitter ->
                        // Load the QR code only once the emitter exists, so a cached bitmap delivered synchronously is not lost
                        Glide.with(this)
                            .asBitmap()
                            .load(it.url)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    // A copy is taken so the dialog holds its own bitmap rather
                                    // than the instance Glide manages.
                                    val bitmap = resource.copy(resource.config!!, true)
                                    emitter.onSuccess(Pair(bitmap, it))
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    // A failed image load still emits success with a null bitmap,
                                    // so the dialog opens without the picture instead of reporting
                                    // an error.
                                    emitter.onSuccess(Pair(null, it))
                                }
                            })
                    }
                }
            }
            .autoDispose2MainE(this)
            .subscribe(
                {
                    dismissProgress()
                    val model = it.second
                    // After a successful push the list reloads from the start so the header shows
                    // the new status.
                    if (model.result == true) {
                        showToast("推送成功")
                        refreshNet(true)
                        return@subscribe
                    }
                    // Reached only in the non-success branch, where the earlier check has already
                    // ensured the URL is non-empty.
                    DFStatementPushHint.showNow(this, mCusName, model.url ?: "", it.first)
                },
                {
                    dismissProgress()
                    showToast(it.message)
                }
            )

    }

    /**
     * Only PrintManager.PRINT_REQUEST with RESULT_OK retries printing; every other request code is
     * ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        if (requestCode == PrintManager.PRINT_REQUEST) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                printOrder()
            }
        }
    }

    private fun printOrder() {
        PrintManager(this, PrintTypeEnum.PRINT_SETTLE_BILL).printOrder(mStatementId)
    }

    private fun showDfMore() {
        // Two entries only; a tap on the void entry voids the statement and any other tap prints.
        var list = arrayListOf(DFModelBeanImpl("作废"), DFModelBeanImpl("打印对账单"))
        DFModelBottom.show(supportFragmentManager, "更多", list,
            object : DFModelBottom.LongCallback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    when (t.name) {
                        "作废" -> {
                            handleInvalid()
                        }

                        else -> {
                            printOrder()
                        }
                    }

                }

                // A long press on the print entry opens the printer chooser and consumes the
                // event; other entries fall back to the default handling.
                override fun onItemLongClick(t: DFModelBeanImpl): Boolean {
                    when (t.name) {
                        "打印对账单" -> {
                            PrintManager(
                                this@CustomerAccountStatementSendDimensionActivity,
                                PrintTypeEnum.PRINT_SETTLE_BILL
                            ).showPrintersDialog()
                        }

                        else -> {
                            return super.onItemLongClick(t)
                        }
                    }
                    return true
                }
            })
    }

    /**
     * The prompt depends on the loaded model: a paid statement warns that the linked receipt will
     * be voided too. Only the right-hand button sends the cancel request.
     */
    private fun handleInvalid() {
        val context = if ("已付款" == mModel?.payStatus) {
            "对账单己操作收款，会同步作废收款单，确认作废？"
        } else {
            "确定作废该对账单？"
        }
        DFIosStyleHint.showNow(
            supportFragmentManager,
            context,
            "不作废",
            "作废",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    super.rightClick()
                    showProgress()
                    SettlementApi.cancelSettleBill(mStatementId)
                        .autoDispose2MainE(this@CustomerAccountStatementSendDimensionActivity)
                        .subscribe(
                            {
                                dismissProgress()
                                showToast("作废成功")
                                // RESULT_OK lets the caller that used REQUEST_CODE know the
                                // statement changed; the reload then updates the header, which
                                // hides the actions once the status is voided.
                                setResult(Activity.RESULT_OK)
                                refreshNet(true)
                            },
                            {
                                dismissProgress()
                                showToast(it.message ?: "")
                            }
                        )
                }
            }
        )
    }

    /**
     * @param isRefresh true 为下拉刷新，反之，上拉加载
     */
    internal fun refreshNet(isRefresh: Boolean) {
        // Delegates entirely to the fragment, which loads the data and drives the header through
        // updateShowInfo and the refresh-layout helpers.
        mStatementFragment.getList(isRefresh)
    }

    //显示
    private fun showOrderSearch() {
        // After the activity is recreated, the fragment manager may already hold a fragment under
        // the "statement" tag.
        val fragmentManager = supportFragmentManager
        var supportFragment = fragmentManager.findFragmentByTag("statement")
        val transaction = fragmentManager.beginTransaction()
        if (supportFragment == null) {
            supportFragment = mStatementFragment
            transaction.add(R.id.fl, supportFragment, "statement")
        } else {
            // In that case the restored fragment replaces the freshly made one, so refreshNet and
            // setEnableLoadMore talk to the attached instance.
            mStatementFragment = supportFragment as CustomerAccountStatementSendDimensionLedgerFragment
        }
        transaction.show(mStatementFragment)
        // commitNow applies the add at once, so the fragment is attached before initSrl installs
        // listeners that call it.
        transaction.commitNow()
    }

    /**
     * 展示底部提示弹窗
     * @param oneContextStr 第一行文案提示
     * @param twoContextStr 第二行文案提示
     */
    private fun showDfIKnowHint(oneContextStr: String, twoContextStr: String) {
        DFIosStyleHint.showIKnow(supportFragmentManager, oneContextStr, twoContextStr)
    }

    fun updateShowInfo(response: CustomerAccountStatementSendDimensionModel) {
        // Stored for handleInvalid, which reads payStatus from it.
        mModel = response
        /**
         * 期末欠款大于0为待收，小于0为待退，等于0为已结清
         */
        val endAr = response.endAr
        // The sign of the end arrears picks the label: "-20" compares below zero and reads as
        // to-refund, "20" as to-collect, and "0" as settled.
        val compareTo = NumberUtils.compareTo(endAr, "0")
        val statue = when {
            compareTo > 0 -> "待收 ${endAr.formatNumberPrice()}"
            compareTo < 0 -> "待退 ${endAr.formatNumberPrice()}"
            else -> "已结清"
        }
        mOrderPayStatusTv.text = response.status + "  " + statue
        mCusNameTv.text = response.cusName
        mBalanceTv.text = response.amount.formatNumberPrice()
        // Keeps the first ten characters, the yyyy-MM-dd part when the server sends a date-time; a
        // null date leaves "", which keeps export blocked.
        mStartDate = response.beginDate?.subSequence(0, 10)?.toString() ?: ""
        mEndDate = response.endDate?.subSequence(0, 10)?.toString() ?: ""
        mDateTv.text = mStartDate.replace("-", ".") + " - " + mEndDate.replace("-", ".")
        mReceivableTv.text = response.payAmount.formatNumberPrice()
        mActuallyReceivableTv.text = response.paidAmount.formatNumberPrice()
        mFreeTv.text = response.freeAmount.formatNumberPrice()
        mBeginArTv.text = response.beginAr.formatNumberPrice()
        mEndArTv.text = response.endAr.formatNumberPrice()
        // The pay button is hidden on every update, whatever the status.
        mPayTv.setNewVisibility(View.GONE)

        val status = response.status

        // Push is disabled while the statement is in the to-be-confirmed or confirmed state.
        mPushTv.isEnabled = "待确认" != status && "已确认" != status

        // 作废后不可操作
        val statusVisibility = if ("已作废" == status) View.GONE else View.VISIBLE
        // A voided statement hides the bottom option bar and both title-bar actions, so export is
        // unavailable too.
        mOptionLl.setNewVisibility(statusVisibility)
        mRightTitleIv.setNewVisibility(statusVisibility)
        mRightTitleTextView.setNewVisibility(statusVisibility)
    }


}
