/*
 * Shows one customer statement: a header of totals, two child fragments switched by tabs, and
 * buttons to collect or refund, push, share, export and void. updateShowInfo takes a loaded
 * CustomerAccountStatementSendDimensionModel, fills the header, stores mModel and the trimmed
 * start and end dates, and shows or hides the tabs and buttons. mShowType, 0 or 1, picks which
 * fragment refreshNet asks for data and whose load-more flag setEnableLoadMore reads. Paying and
 * voiding clear mModel and call refreshNet with isResetShowType, so the screen goes back to tab 0
 * and reloads.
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

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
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
import com.tortarel.jht.midappfeaturesmodule.model.response.PushSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerAccountStatementSendDimensionModel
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

/**
 * Everything runs on the main thread. Network results come back through autoDispose2MainE, so they
 * are tied to this activity's lifecycle.
 */
class CustomerAccountStatementSendDimensionSendActivity: BaseActivity() {

    companion object{
        /**
         * Both launch paths use this code, and the caller gets RESULT_OK only after a void
         * succeeds (see handleInvalid).
         */
        const val REQUEST_CODE = 10010
        /**
         * @param any 请传递 BaseActivity 或 BaseFragment
         * @param cusName 客户名
         * @param cusId 客户id
         * @param statementId 对账单id
         */
        fun startActivityForResult(
            any: Any, cusName:String, cusId:String, statementId:String
        )
        {
            // Dispatches on the runtime type of any. Any other type throws
            // IllegalArgumentException. The extra keys must match the ones read by the lazy fields
            // below.
            when (any) {
                is BaseActivity -> {
                    val intent = Intent(any, CustomerAccountStatementSendDimensionSendActivity::class.java)
                    intent.putExtra("cusName", cusName)
                    intent.putExtra("cusId", cusId)
                    intent.putExtra("statementId", statementId)
                    any.startActivityForResult(intent, REQUEST_CODE)
                }
                is BaseFragment -> {
                    // A fragment launch uses the fragment's context and its own
                    // startActivityForResult, so Android delivers the result to that fragment, not
                    // to its host activity.
                    val intent = Intent(any.context, CustomerAccountStatementSendDimensionSendActivity::class.java)
                    intent.putExtra("cusName", cusName)
                    intent.putExtra("cusId", cusId)
                    intent.putExtra("statementId", statementId)
                    any.startActivityForResult(intent, REQUEST_CODE)
                }
                else -> {
                    throw IllegalArgumentException("any 请传递BaseActivity或BaseFragment")
                }
            }
        }
    }


    /**
     * Missing extras become empty strings, so these values are never null. They are lazy, so the
     * intent is read on first use, after the activity exists.
     */
    private val mCusName by lazy { intent.getStringExtra("cusName")?:"" }
    private val mCusId by lazy { intent.getStringExtra("cusId")?:"" }
    private val mStatementId by lazy { intent.getStringExtra("statementId")?:"" }


    /**
     * Null means nothing is loaded yet, or the statement was just paid or voided.
     * updateShowInfo(null) and showDFPay both trigger a reload when this is null.
     */
    internal var mModel: CustomerAccountStatementSendDimensionModel? = null


    private val mSrl by lazy<SmartRefreshLayout> { findViewById(R.id.srl) }

    private val mOrderPayStatusTv by lazy<TextView> { findViewById(R.id.order_pay_status_tv) }
    private val mCusNameTv by lazy<TextView> { findViewById(R.id.cus_name_tv) }
    private val mBalanceTv by lazy<TextView> { findViewById(R.id.balance_tv) }

    private val mDateTv by lazy<TextView> { findViewById(R.id.date_tv) }

    private val mReceivableLl by lazy<LinearLayout> { findViewById(R.id.receivable_ll) }
    private val mReceivableTv by lazy<TextView> { findViewById(R.id.receivable_tv) }
    private val mActuallyReceivableLl by lazy<LinearLayout> { findViewById(R.id.actually_receivable_ll) }
    private val mActuallyReceivableTv by lazy<TextView> { findViewById(R.id.actually_receivable_tv) }
    private val mFreeLl by lazy<LinearLayout> { findViewById(R.id.free_ll) }
    private val mFreeTv by lazy<TextView> { findViewById(R.id.free_tv) }


    private val mBeginArLl by lazy<LinearLayout> { findViewById(R.id.begin_ar_ll) }
    private val mBeginArTv by lazy<TextView> { findViewById(R.id.begin_ar_tv) }
    private val mArLl by lazy<LinearLayout> { findViewById(R.id.ar_ll) }
    private val mArTv by lazy<TextView> { findViewById(R.id.ar_tv) }
    private val mEndArLl by lazy<LinearLayout> { findViewById(R.id.end_ar_ll) }
    private val mEndArTv by lazy<TextView> { findViewById(R.id.end_ar_tv) }

    private val mTitleDetailLl by lazy<LinearLayout> { findViewById(R.id.title_detail_ll) }
    private val mSendSearchTv by lazy<TextView> { findViewById(R.id.send_search_tv) }
    private val mSkuSearchTv by lazy<TextView> { findViewById(R.id.sku_search_tv) }

    private val mTabLayout by lazy<LinearLayout> { findViewById(R.id.tab_layout) }
    private val mTabLayout1 by lazy<LinearLayout> { findViewById(R.id.tab_layout1) }
    private val mTabIndicator1 by lazy<View> { findViewById(R.id.tab_indicator1) }
    private val mTabLayout2 by lazy<LinearLayout> { findViewById(R.id.tab_layout2) }
    private val mTabIndicator2 by lazy<View> { findViewById(R.id.tab_indicator2) }

    private val mOptionLl by lazy<LinearLayout> { findViewById(R.id.option_ll) }

    private val mOptionMoreLl by lazy<LinearLayout> { findViewById(R.id.option_more_ll) }
    private val mOptionShareLl by lazy<LinearLayout> { findViewById(R.id.option_share_ll) }
    private val mPayTv by lazy<TextView> { findViewById(R.id.pay_tv) }
    private val mPushTv by lazy<TextView> { findViewById(R.id.push_tv) }

    private val mRightTitleIv by lazy<ImageView> { findViewById(R.id.top_right_btn) }
    private val mRightTitleTextView by lazy<TextView> { findViewById(R.id.right_text_view) }
    /**
     * 0 selects the send fragment and 1 the drp-plus-order fragment. It is set by showTab and
     * forced back to 0 by refreshNet when isResetShowType is true.
     */
    private var mShowType = 0

    /**
     * Both stay empty until updateShowInfo runs. handleExport refuses to run while mStartDate is
     * empty. Share and export send both dates to the server.
     */
    private var mStartDate = ""
    private var mEndDate = ""

    /**
     * Assigned in onCreate before any listener or refresh is wired up, so every later call to
     * refreshNet, showSend or setEnableLoadMore finds them set.
     */
    private lateinit var mSendPFragment : CustomerAccountStatementSendDimensionSendPFragment
    private lateinit var mDrpPlusOrderPFragment : CustomerAccountStatementDrpPlusOrderPFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.appm_a_customer_account_statement_send_dimension_send)

        initTitleLayout(mCusName)

        // The existing layout params are changed in place. This is done in onCreate, before the
        // first layout pass, so it needs no requestLayout.
        mRightTitleIv.layoutParams.width = 26.dp2px()
        mRightTitleIv.layoutParams.height = 26.dp2px()
        mRightTitleIv.setBackgroundResource(R.drawable.rectangle_basicthree_t_2dr)
        mRightTitleIv.setImageResource(R.drawable.icon_setting)
        mRightTitleIv.preventMultipoint(this).subscribe {
            StatementExportContentSettingActivity.startActivity(this, 2)
        }
        mRightTitleTextView.text = "导出"
        mRightTitleTextView.textSize = 13f
        val params = mRightTitleTextView.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(12.dp2px(), 0, 0, 0)
        mRightTitleTextView.setPadding(8.dp2px(), 4.dp2px(), 8.dp2px(), 4.dp2px())
        mRightTitleTextView.setBackgroundResource(R.drawable.rectangle_basicthree_t_2dr)
        mRightTitleTextView.setTextColor(Color.parseColor("#262A2E"))
        mRightTitleTextView.preventMultipoint(this).subscribe {
            handleExport()
        }

        // Both fragments get the same statement and customer ids. Each one loads its own list when
        // refreshNet calls getList.
        mSendPFragment = CustomerAccountStatementSendDimensionSendPFragment.newInstance(mCusId, mStatementId)
        mDrpPlusOrderPFragment = CustomerAccountStatementDrpPlusOrderPFragment.newInstance(mCusId, mStatementId)

        // Both fragments are added hidden in one synchronous commitNow. They are attached before
        // showSend or showOrder tries to toggle them; without commitNow the show and hide
        // transactions could run against fragments that are not yet added.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fl, mSendPFragment, "sendP")
            .add(R.id.fl, mDrpPlusOrderPFragment, "drpPlusOrderP")
            .hide(mSendPFragment)
            .hide(mDrpPlusOrderPFragment)
            .commitNow()

        initTab()
        initEvent()
        initSrl()

        // Posted to the refresh layout's queue, so it runs after onCreate has returned and the
        // views are attached.
        mSrl.post {
            showSendSearch()
        }
    }


    /**
     * Each tab click first updates the selection state and indicator, then swaps which fragment is
     * visible. It does not reload data.
     */
    private  fun initTab(){
        mTabLayout1.setOnClickListener {
            showTab(0)
            showSend()
        }

        mTabLayout2.setOnClickListener {
            showTab(1)
            showOrder()
        }
    }

    /**
     * The default argument lets callers re-apply the current mShowType. A value other than 0 or 1
     * is stored but changes no view.
     */
    private fun showTab(showType : Int = mShowType){
        mShowType = showType
        when(showType){
            0 ->{
                mTabLayout1.isSelected = true
                mTabIndicator1.setNewVisibility(View.VISIBLE)

                mTabLayout2.isSelected = false
                mTabIndicator2.setNewVisibility(View.GONE)
            }

            1 ->{
                mTabLayout1.isSelected = false
                mTabIndicator1.setNewVisibility(View.GONE)

                mTabLayout2.isSelected = true
                mTabIndicator2.setNewVisibility(View.VISIBLE)
            }
        }
    }


    /**
     * Pull-down passes isRefresh true and load-more passes false. Both go through refreshNet,
     * which routes the request to the fragment chosen by mShowType.
     */
    private fun initSrl() {
        // 下拉刷新
        mSrl.setOnRefreshListener {
            refreshNet(true)
        }

        // 上拉加载
        mSrl.setOnLoadMoreListener {
            refreshNet(false)
        }
    }

    private fun initEvent(){
        // Each tile in the header opens a read-only hint that explains how that figure is
        // computed.
        mReceivableLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("应收", "筛选时间段内的出库单-退仓单金额汇总。"
            )
        }

        mActuallyReceivableLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("实收", "筛选时间段内的「出库单/退仓单已收金额-清账时的收款抹零金额」汇总。"
            )
        }

        mFreeLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("收款抹零", "筛选时间段内的清账时的收款抹零金额汇总。"
            )
        }

        mBeginArLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("期初欠款", "筛选起始时间前欠款金额。"
            )
        }

        mArLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("本期欠款", "筛选时间段内出库/退仓单未收金额汇总之和。"
            )
        }

        mEndArLl.preventMultipoint(this).subscribe {
            showDfIKnowHint("期末欠款", "筛选时间段截止时间的欠款： 期末欠款=期初欠款+本期欠款。"
            )
        }

        mSendSearchTv.preventMultipointNo(this).subscribe {
            showSendSearch()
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
     * Ends whichever refresh or load-more animation is running. It does not stop the request
     * itself.
     */
    fun closeHeaderOrFooter(){
        mSrl.closeHeaderOrFooter()
    }

    /**
     * Reads the flag from the fragment that matches mShowType. If the tab changes between a load
     * and this call, the flag comes from the other fragment.
     */
    fun setEnableLoadMore(){
        if (mShowType == 0) {
            mSrl.setEnableLoadMore(mSendPFragment.getIsEnableLoaderMore())
        } else {
            mSrl.setEnableLoadMore(mDrpPlusOrderPFragment.getIsEnableLoaderMore())
        }
    }


    /**
     * A null response reloads only when nothing has been loaded yet. If a model exists, the
     * current display is kept unchanged.
     */
    fun updateShowInfo(response:CustomerAccountStatementSendDimensionModel?){
        if (response == null) {
            if (mModel == null) {
                // 如果子fragment还没请求过来就再请求一次。
                refreshNet(true, true)
            }
            return
        }

        // The tab bar replaces the title row only when the statement has drp-plus orders.
        // showTab() with no argument re-applies the current selection to the newly shown bar.
        if (response.drpPlusOrderCount > 0) {
            mTitleDetailLl.setNewVisibility(View.GONE)
            mTabLayout.setNewVisibility(View.VISIBLE)
            showTab()
        } else {
            mTitleDetailLl.setNewVisibility(View.VISIBLE)
            mTabLayout.setNewVisibility(View.GONE)
        }

        mModel = response

        val rangAr = response.rangAr
        // The sign of rangAr compared with "0" picks the status text. A positive value such as
        // "12.5" gives the 待收 label with the formatted amount, a negative one gives 待退, and
        // exactly zero gives 已结清.
        val rangArCompareTo = NumberUtils.compareTo(rangAr, "0")

        val statusSb = when {
            rangArCompareTo > 0 -> {
                "待收 ${rangAr.formatNumberPrice()}"
            }

            rangArCompareTo < 0 -> {
                "待退 ${rangAr.formatNumberPrice()}"
            }

            else -> {
                "已结清"
            }
        }

        mOrderPayStatusTv.text = "${response.status}  $statusSb"

        mCusNameTv.text = response.cusName

        mBalanceTv.text =
            response.amount.formatNumberPrice()


        // Keeps the first ten characters of each date, the date part when the value starts in
        // yyyy-MM-dd form. A non-null date must therefore have at least ten characters. The
        // hyphens are swapped for dots only for display; the stored fields keep hyphens because
        // export and share send them.
        mStartDate = response.beginDate?.subSequence(0, 10)?.toString() ?: ""
        mEndDate = response.endDate?.subSequence(0, 10)?.toString() ?: ""
        mDateTv.text = "${mStartDate.replace("-", ".")} - ${mEndDate.replace("-", ".")}"

        mReceivableTv.text = response.payAmount.formatNumberPrice()
        mActuallyReceivableTv.text = response.paidAmount.formatNumberPrice()
        mFreeTv.text = response.freeAmount.formatNumberPrice()


        mBeginArTv.text = response.beginAr.formatNumberPrice()
        mArTv.text = rangAr.formatNumberPrice()
        mEndArTv.text = response.endAr.formatNumberPrice()

        // The pay button is hidden once the statement is paid. Otherwise a zero or positive rangAr
        // labels it 收款 and a negative one 退款, matching the sign test used in showDFPay.
        if ("已付款" == mModel?.payStatus) {
            mPayTv.setNewVisibility(View.GONE)
        } else {
            if (rangArCompareTo >= 0) {
                mPayTv.setNewVisibility(View.VISIBLE)
                mPayTv.text = "收款"
            } else {
                mPayTv.setNewVisibility(View.VISIBLE)
                mPayTv.text = "退款"
            }
        }
        // Push is disabled only for the statuses 待确认 and 已确认. Every other status, including 已作废,
        // leaves it enabled.
        mPushTv.isEnabled = response.status != "待确认" && response.status != "已确认"

        // A voided statement hides the whole action bar and both title buttons, so export and the
        // settings entry cannot be reached.
        if (response.status == "已作废") {
            mOptionLl.setNewVisibility(View.GONE)

            mRightTitleIv.setNewVisibility(View.GONE)
            mRightTitleTextView.setNewVisibility(View.GONE)
        } else {
            mOptionLl.setNewVisibility(View.VISIBLE)

            mRightTitleIv.setNewVisibility(View.VISIBLE)
            mRightTitleTextView.setNewVisibility(View.VISIBLE)
        }
    }



    /**
     * With no model yet, a tap only starts a reload and shows no dialog. The user has to tap again
     * after the data arrives.
     */
    private fun showDFPay() {
        val model = mModel
        if (model == null) {
            refreshNet(true, true)
            return
        }

        if ("已付款" == mModel?.payStatus){
            showToast("对账单已收款，如需再次收款，请重新生成对账单。")
            return
        }

        val rangAr = mModel?.rangAr ?: ""
        // The direction is computed before the dialog opens. The success toast therefore reflects
        // the sign at that moment, even if the data changes while the dialog is open.
        val arCompareTo = NumberUtils.compareTo(rangAr, "0")
        DFPay.showAccountStatement(supportFragmentManager, rangAr, mCusId, mCusName, mStatementId, object : DFPay.Callback {
            override fun callback() {
                // Clearing mModel before the reload means another pay tap during the reload only
                // requests data again and does not open a second dialog.
                mModel = null
                ToastUtil.getInstance().showSuccess(if (arCompareTo >= 0) "收款成功" else "退款成功")
                refreshNet(isRefresh = true, isResetShowType = true)
            }
        })
    }

    /**
     * Three checks run in order, and each one can stop the export silently or with a toast: the
     * version gate, the menu permission, and whether a statement has loaded.
     */
    private fun handleExport() {
        val context = this
        if (VersionDetailManager.gotoVersionDetailActivity(context, "流水账单")) return
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-客户管理-对账单导出")) {
            return
        }
        if (mStartDate.isEmpty()) {
            showToast("请先下拉刷新获取对账单信息")
            return
        }

        // The name combines the two dates, the customer name and a timestamp with milliseconds.
        // Repeated exports of the same range therefore get different file names.
        val fileName = "${mStartDate}_${mEndDate}_${mCusName}发货对账单_${DateUtil.getNextDay("yyyy-MM-dd_HH-mm-ss-SSS", 0)}.xlsx"
        PermissionsUtil.requestWritePermission(context, object : PermissionsUtil.PermissionsCallback {
            override fun success() {
                showProgress()
                // The server returns a fileUrl. That file is downloaded under fileName and the
                // resulting file is passed on to be shared. An error at any stage goes to the
                // error branch, which closes the progress dialog and shows the error message.
                ExportApi.exportSettleBill(mCusId, mStatementId, mStartDate, mEndDate).flatMap {
                    OkHttpUtils.get().url(it.fileUrl).build().getRxJava().fileConversion(fileName)
                }.autoDispose2MainE(this@CustomerAccountStatementSendDimensionSendActivity).subscribe({ file ->
                    dismissProgress()
                    // The share manager is created on first use, and export and share then reuse
                    // the same instance.
                    if (mShareManager == null) {
                        mShareManager = WechatShareManager(this@CustomerAccountStatementSendDimensionSendActivity)
                    }
                    mShareManager?.shareFile(file, 0, fileName)
                }, {
                    dismissProgress()
                    showToast(it.message)
                })
            }
        })
    }


    internal var mShareManager : WechatShareManager? = null
    /**
     * Uses whatever dates the last updateShowInfo stored. Before the first load they are empty
     * strings.
     */
    private fun handleShare() {
        showProgress()
        SettlementApi.getDrpShareSettleBill(mCusId, mStatementId, mStartDate, mEndDate)
            .autoDispose2MainE(this).subscribe({
                // The server model's name and dates are overwritten with the local values before
                // sharing. The dates use the dotted display form shown in the header.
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
     * Renders the statement through ShareSettleBillView from the response and shares it as applet
     * content. The 0 passed here is also used for the file share in handleExport.
     */
    private fun doShare(response: SettleBillModel) {
        if (mShareManager == null) {
            mShareManager = WechatShareManager(this)
        }
        mShareManager?.let { manager ->
            manager.shareByWebchat(
                manager.getShareContentApplet(
                    "【$mCusName】的对账单",
                    mCusName,
                    response,
                    ShareSettleBillView.createOrder(this, clearModel = false, settleModel = response)
                ),
                0
            )
        }
    }

    /**
     * A true result means the push went through. Otherwise the response must carry a url, which is
     * loaded as a bitmap for the hint dialog.
     */
    private fun handlePush() {
        showProgress()
        SettlementApi.pushSettleBill(mStatementId).other2Main().flatMap {
            if (it.result == true) {
                Maybe.just(Pair<Bitmap?, PushSettleBillModel>(null, it))
            } else {
                if (it.url.isNullOrEmpty()) {
                    // Throwing inside flatMap turns into an onError, so the user sees this message
                    // through the error branch below.
                    throw ServerException(-10019, "获取二维码失败，请重试")
                }
                // The emitter is captured from Maybe.create so the Glide callbacks can finish the
                // stream later. Glide is started on subscribe, after the emitter has been set.
                var maybeEmitter: MaybeEmitter<Pair<Bitmap?, PushSettleBillModel>>? = null
                val maybe = Maybe.create<Pair<Bitmap?, PushSettleBillModel>> { emitter ->
                    maybeEmitter = emitter
                Glide.with(this)
                    .asBitmap()
                    .load(it.url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The stream emits a mutable copy of the bitmap in the same config,
                            // not the resource object Glide passed in.
                            maybeEmitter!!.onSuccess(Pair(resource.config!!.let { config -> resource.copy(config, true) } , it))
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            // A failed image load still succeeds with a null bitmap. The hint
                            // dialog then opens without the image instead of the whole push
                            // failing.
                            maybeEmitter!!.onSuccess(Pair(null, it))
                        }
                    })
                }
                return@flatMap maybe
            }
        }.autoDispose2MainE(this@CustomerAccountStatementSendDimensionSendActivity).subscribe({
            dismissProgress()
            val bitmap = it.first
            val response = it.second
            // After a successful push, the list is reloaded with a reset so it reflects the new
            // status.
            if (response.result == true) {
                showToast("推送成功")
                refreshNet(true, true)
            } else {
                DFStatementPushHint.showNow(this, mCusName, response.url ?: "", bitmap)
            }
        }, {
            dismissProgress()
            showToast(it.message)
        })
    }

    private fun showDfMore() {
        // The sheet has a single item, so any item click leads to the void confirmation.
        DFModelBottom.show(supportFragmentManager, "更多", arrayListOf(DFModelBeanImpl("作废")), object : DFModelBottom.Callback<DFModelBeanImpl> {
            override fun onItemClick(t: DFModelBeanImpl) {
                handleInvalid()
            }
        })
    }

    /**
     * The confirmation text warns that the receipt will also be voided when the statement is
     * already paid.
     */
    private fun handleInvalid() {
        val context = this
        val hasReceived = "已付款" == mModel?.payStatus
        val text = if (hasReceived) "对账单己操作收款，会同步作废收款单，确认作废？" else "确定作废该对账单？"
        DFIosStyleHint.showNow(context.supportFragmentManager, text, "不作废", "作废", object : DFIosStyleHint.Callback {
            override fun rightClick() {
                super.rightClick()
                showProgress()
                // On success the model is cleared and RESULT_OK is set for the launching screen
                // before the reload. The result is set even though the activity stays open.
                SettlementApi.cancelSettleBill(mStatementId).autoDispose2MainE(context).subscribe({
                    mModel = null
                    dismissProgress()
                    showToast("作废成功")
                    setResult(RESULT_OK)
                    refreshNet(isRefresh = true,isResetShowType = true)
                }, {
                    dismissProgress()
                    showToast(it.message ?: "")
                })
            }
        })
    }


    /**
     * A reset forces tab 0 with the send search selected and the send fragment shown, then reloads
     * it. isResetShowType is only forwarded to the send fragment; the drp-plus-order fragment
     * receives just isRefresh.
     */
    internal fun refreshNet(isRefresh:Boolean, isResetShowType:Boolean = false){
        if (isResetShowType) {
            mShowType = 0
            mSendSearchTv.isSelected = true
            mSkuSearchTv.isSelected = false
            showTab()
            showSend()
        }
        if (mShowType == 0) {
            mSendPFragment.getList(isRefresh,isResetShowType)
        } else {
            mDrpPlusOrderPFragment.getList(isRefresh)
        }
    }



    /**
     * commitNow applies the change synchronously, so code that runs right after sees the send
     * fragment already visible.
     */
    private fun showSend(){
        supportFragmentManager
            .beginTransaction()
            .show(mSendPFragment)
            .hide(mDrpPlusOrderPFragment)
            .commitNow()
    }

    private fun showOrder(){
        supportFragmentManager
            .beginTransaction()
            .show(mDrpPlusOrderPFragment)
            .hide(mSendPFragment)
            .commitNow()
    }


    /**
     * Both search modes live in the send fragment, so it is shown first. mShowType and the tab bar
     * are not changed here.
     */
    private fun showSkuSearch(){

        mSendSearchTv.isSelected = false
        mSkuSearchTv.isSelected = true

        showSend()

        mSendPFragment.showSkuSearch()
    }

    private fun showSendSearch(){
        mSendSearchTv.isSelected = true
        mSkuSearchTv.isSelected = false

        showSend()
        mSendPFragment.showSendSearch()
    }


    /**
     * Shows a one-button hint dialog with a title and a body.
     */
    private fun showDfIKnowHint(
        oneContextStr: String,
        twoContextStr: String
    ) {
        DFIosStyleHint.showIKnow(
            supportFragmentManager,
            oneContextStr,
            twoContextStr
        )
    }
}
