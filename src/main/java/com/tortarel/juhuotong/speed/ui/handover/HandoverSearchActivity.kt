/*
 * Runs a package scanning screen in one of two modes, chosen by the "from" extra: freight
 * handover, where packages scanned under a chosen shipping company build up one batch, and stall
 * receiving, where scanned packages are checked in against a batch. A code can come from the
 * hardware scanner field, the input dialog or the camera scan result. Each passes through
 * handleInputLid into netCommit, which sends it to HandoverApi.scanGoodsHand and, on success, puts
 * the returned HandoverScanModel at the head of mDataList through handleShowData. The RecyclerView
 * adapter holds that same list, so each change is followed by an adapter notify, and the head item
 * is read as the batch's current state for counts, remark saving and completion. Batch number,
 * group id, code and remark are kept in StringBuilders that their setters keep in step with the
 * matching TextViews, and on back the screen may post HandoverBatchListEvent("refresh") before
 * finishing.
 */
package com.tortarel.juhuotong.speed.ui.handover

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.view.longClicks
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFIosStyleNoAgainHint
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.preference.PreferencesBy
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.event.HandoverBatchListEvent
import com.tortarel.jht.midappfeaturesmodule.event.HandoverSearchEvent
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverScanModel
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.DFOnlyInputText
import com.tortarel.jht.smallmodule.BaseApplication
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.handover.customersignature.HandoverCustomerSignaturePackageActivity
import com.tortarel.juhuotong.speed.ui.handover.customersignature.HandoverCustomerSignatureSearchActivity
import com.tortarel.juhuotong.speed.ui.handover.dialog.DFHandoverShippingCompany
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity
import io.reactivex.rxjava3.functions.Consumer

/**
 * Mutable screen state lives in the fields below and is set up in onCreate; nothing is read back
 * from savedInstanceState, so a recreated activity starts again from its intent extras.
 */
class HandoverSearchActivity : BaseActivity() {

    /**
     * Falls back to HANDOVER when the extra is absent or is not a HandoverTypeEnum, so every mode
     * check below sees a non-null value.
     */
    internal val mFrom by lazy {
        intent.getSerializableExtra("from") as? HandoverTypeEnum
            ?: HandoverTypeEnum.HANDOVER
    }
    /**
     * The companion starters put these extras only when they are non-empty, so an empty string
     * means no value was passed. netBatchDetail runs only for a non-empty mPutBatchNo, and a
     * non-empty mPutGhId lifts the shipping-company requirement in handover mode.
     */
    private val mPutBatchNo by lazy { intent.getStringExtra("batchNo") ?: "" }
    private val mPutGhId by lazy { intent.getStringExtra("ghId") ?: "" }

    private val mCloseIv: ImageView by lazy { findViewById(R.id.close_iv) }
    private val mTitleTv: TextView by lazy { findViewById(R.id.title_tv) }
    private val mShowBatchLl: LinearLayout by lazy { findViewById(R.id.show_batch_ll) }
    private val mPrintIv: ImageView by lazy { findViewById(R.id.print_iv) }
    private val mShippingCompanyLl: LinearLayout by lazy { findViewById(R.id.shipping_company_ll) }
    private val mShippingCompanyStrXTv: TextView by lazy { findViewById(R.id.shipping_company_str_x_tv) }
    private val mShippingCompanyTv: TextView by lazy { findViewById(R.id.shipping_company_tv) }
    private val mShippingCompanyIv: ImageView by lazy { findViewById(R.id.shipping_company_iv) }
    internal val mInputBatchLl: LinearLayout by lazy { findViewById(R.id.input_batch_ll) }
    private val mBatchDetailLl: LinearLayout by lazy { findViewById(R.id.batch_detail_ll) }
    private val mInputBatchTv: TextView by lazy { findViewById(R.id.input_batch_tv) }
    private val mContextLl: LinearLayout by lazy { findViewById(R.id.context_ll) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    private val mShowRemarkLl: LinearLayout by lazy { findViewById(R.id.show_remark_ll) }
    private val mShowRemarkTv: TextView by lazy { findViewById(R.id.show_remark_tv) }
    private val mRemarkRl: RelativeLayout by lazy { findViewById(R.id.remark_rl) }
    private val mRemarkTv: TextView by lazy { findViewById(R.id.remark_tv) }
    private val mRemarkDotV: View by lazy { findViewById(R.id.remark_dot_v) }
    private val mScanNumberTv: TextView by lazy { findViewById(R.id.scan_number_tv) }
    private val mSuccessScanTv: TextView by lazy { findViewById(R.id.success_scan_tv) }
    private val mInputLidTv: TextView by lazy { findViewById(R.id.input_lid_tv) }
    private val mScanQrcodeLl: LinearLayout by lazy { findViewById(R.id.scan_qrcode_ll) }
    private val mCustomerSearchLl: LinearLayout by lazy { findViewById(R.id.customer_search_ll) }
    private val mCustomerSearchTv: TextView by lazy { findViewById(R.id.customer_search_tv) }
    private val mCustomerScanQrCodeLl: LinearLayout by lazy { findViewById(R.id.customer_scan_qr_code_ll) }
    private val mScanGunEt: EditText by lazy { findViewById(R.id.scan_gun_et) }

    /**
     * Newest scan first: additions go in at index 0, which is what getLastModel returns. The
     * adapter holds this same list object, so every change must be followed by a notify call.
     */
    private val mDataList = ArrayList<HandoverScanModel>()
    /**
     * Text state is kept in StringBuilders so these val fields can be cleared and refilled in
     * place; setRemarkStr, setInputBatchStr and setInputLidStr keep each one in step with its
     * view.
     */
    private val mRemarkSb = StringBuilder("")
    /**
     * Filled by netShippingCompany; while it is empty, opening the picker fetches the list first.
     */
    private val mShippingCompanyList = ArrayList<String>()
    private val mInputBatchSb = StringBuilder("")
    /**
     * Group id sent with each scan. setInputBatchStr changes it only when given a non-null ghId,
     * and netCommit fills it from the first scan result when it is empty.
     */
    private val mGhIdSb = StringBuilder("")
    private val mInputLidSb = StringBuilder("")

    /**
     * Set after a successful scan or delete, or by a sticky "refreshList" event; the back callback
     * in initRxBus reads it to decide whether to post a refresh.
     */
    private var mRefreshHandoverBatchList = false
    /**
     * Set by every add or remove in handleShowData; read by the back callback registered in
     * initEvent.
     */
    private var mIsChangData = false

    /**
     * Null means no shipping company is chosen, which blocks scanning in handover mode unless a
     * ghId was passed. setShippingCompanyStr can store an empty string, for example from a null
     * lcName, and that counts as chosen for those null checks.
     */
    private var mSelectShippingCompany: String? = null
    /**
     * Operation codes for handleShowData; any other value makes it throw IllegalArgumentException.
     */
    private val TYPE_ADD = 1
    private val TYPE_REDUCE = 2

    /**
     * Per-user flag, default false, kept in the JUST_SYSTEM_CONFIG preferences. The key lambda
     * appends the current user id, so each user keeps a separate choice. When true, the pick-up
     * notice hint is skipped.
     */
    private var mDangKouIsNoShowSendHint: Boolean by PreferencesBy(
        BaseApplication.getAppContext(),
        false,
        { "DangKouIsNoShowSendHint" + UserInfoManager.getUId() },
        AbstractSP.JUST_SYSTEM_CONFIG
    )

    /**
     * Used as a set of codes scanned successfully in this session, with key and value the same.
     * netCommit rejects a code found here with playAir before any request, and handleDel removes a
     * code so it can be scanned again. Items loaded by netBatchDetail are not added here, so
     * repeats of those are caught by the lId check in netCommit's map step.
     */
    private val mSearchedLidHm = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_handover)

        mDataList.clear()
        // initTitle runs before initData so that, for a loaded batch, the detail-mode settings in
        // netBatchDetail replace the handover title and hide the batch list entry that initTitle
        // showed.
        initTitle()
        initEvent()
        initScanGun()
        initRv()
        initData()
        initRxBus()
    }

    private fun initRxBus() {
        // Posts a refresh only when the flag is set: in handover mode only if the page was opened
        // with a batch number or ghId, in stall mode whenever the flag is set. The activity then
        // finishes in every mode.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when (mFrom) {
                    HandoverTypeEnum.HANDOVER -> {
                        if (mRefreshHandoverBatchList) {
                            // In handover mode the list refresh is posted only when the page was
                            // opened for an existing batch or group id.
                            if (mPutGhId.isNotEmpty() || mPutBatchNo.isNotEmpty()) {
                                RxBus.get().post(HandoverBatchListEvent("refresh")) // 刷新批次列表
                            }
                        }
                    }

                    HandoverTypeEnum.STALL_SIGNATURE -> {
                        if (mRefreshHandoverBatchList) {
                            RxBus.get().post(HandoverBatchListEvent("refresh")) // 刷新批次列表
                        }
                    }

                    else -> {
                        // 其它页面
                    }
                }
                finish()
            }
        })

        // Type "finish" closes this page and "refreshList" only sets the flag the back callback
        // reads; other types are ignored, and removeAllStickyEvents runs after every event
        // whatever its type.
        RxBus.get().registerSticky(HandoverSearchEvent::class.java, this, Consumer<HandoverSearchEvent> {
            when (it.type) {
                "finish" -> finish()

                "refreshList" -> mRefreshHandoverBatchList = true

            }
            RxBus.get().removeAllStickyEvents()
        })
    }

    /**
     * 初始化状态
     */
    private fun initData() {
        // Only handover mode with a batch number loads existing items. A ghId alone does not
        // trigger a load, and stall mode starts with an empty list.
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                if (mPutBatchNo.isNotEmpty()) {
                    netBatchDetail()
                }
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                //HandoverSearchActivity.startActivity4DangKou(context)跳转入口已经校验过权限
            }

            else -> {
                //  其它页面
            }
        }
    }

    /**
     * Switches the page to a read-only detail view before the request: the shipping company and
     * batch rows are disabled and lose their hints and arrow, and the batch list entry is hidden.
     * These view changes stay even if the request fails.
     */
    private fun netBatchDetail() {
        showProgress()
        mTitleTv.text = "详情"
        mShippingCompanyStrXTv.setNewVisibility(View.INVISIBLE)
        mShippingCompanyIv.setNewVisibility(View.GONE)
        mShippingCompanyLl.isEnabled = false
        mShippingCompanyTv.hint = ""
        mInputBatchLl.isEnabled = false
        mInputBatchTv.hint = ""
        mShowBatchLl.setNewVisibility(View.GONE)

        // The response's batchNo and ghId take priority; the values passed in are used only when
        // either one is null.
        HandoverApi.getGoodsHandItems(mPutBatchNo, mPutGhId).autoDispose2MainE(this)
            .subscribe({
                setInputBatchStr(it.batchNo ?: mPutBatchNo, it.ghId ?: mPutGhId)
                mDataList.clear()
                mDataList.addAll(it.items ?: arrayListOf())
                // Content shows only when there is at least one item, while the remark row is made
                // visible in either case.
                mContextLl.setNewVisibility(if (mDataList.isEmpty()) View.INVISIBLE else View.VISIBLE)
                mRemarkRl.setNewVisibility(View.VISIBLE)
                setShippingCompanyStr(it.lcName ?: "")
                setRemarkStr(it.remark ?: "")
                // Full notify because the whole list was replaced.
                mRv.adapter?.notifyDataSetChanged()
                dismissProgress()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    /**
     * Stall mode hides the shipping company and batch rows with INVISIBLE, which keeps their
     * space; the success path in netCommit makes both rows visible after the first scan.
     */
    private fun initTitle() {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                mTitleTv.text = "货运交接"
                mShowBatchLl.setNewVisibility(View.VISIBLE)
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                mTitleTv.text = "扫描收货"
                mShippingCompanyLl.setNewVisibility(View.INVISIBLE)
                mShippingCompanyStrXTv.setNewVisibility(View.INVISIBLE)
                mShippingCompanyTv.hint = ""
                mShippingCompanyIv.setNewVisibility(View.INVISIBLE)
                mShippingCompanyLl.isEnabled = false
                mShowBatchLl.setNewVisibility(View.GONE)
                mInputBatchLl.setNewVisibility(View.INVISIBLE)
                mInputBatchLl.isEnabled = false
                mRemarkRl.setNewVisibility(View.GONE)
            }

            else -> {
                // 其它页面
            }
        }
    }

    private fun initRv() {
        // The adapter is given mDataList itself, which is why handleShowData edits the list before
        // notifying.
        mRv.adapter = HandoverSearchAdapter(this, mDataList)
    }

    /**
     * Asks for confirmation; only the right button, labelled delete, goes on to handleDel.
     */
    internal fun showDFDelHint(bean: HandoverScanModel) {
        DFIosStyleHint.showNow(
            supportFragmentManager, "确定删除该包裹？", "取消", "删除", object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    handleDel(bean)
                }
            })
    }

    private fun handleDel(bean: HandoverScanModel) {
        showProgress()
        // The mode id and the item's ghiId, not its ghId, identify what to delete; a null ghiId is
        // sent as an empty string.
        val type = mFrom.id
        val ghId = bean.ghiId
        HandoverApi.delGoodsHandItem(type, ghId ?: "").autoDispose2MainE(this)
            .subscribe({
                // On success the batch list is marked for refresh, the code is freed for
                // rescanning, and then the list and counters are updated.
                mRefreshHandoverBatchList = true
                mSearchedLidHm.remove(bean.lId)
                dismissProgress()
                handleShowData(TYPE_REDUCE, bean)
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun initScanGun() {
        // Hardware scanner input: when isKeyEnter accepts the action and key event, the field's
        // whole text is submitted as a code and the field is cleared for the next scan, and
        // returning true consumes the action. Other actions return false and are left to default
        // handling.
        mScanGunEt.setOnEditorActionListener { v, actionId, event ->
            if (!isKeyEnter(actionId, event)) {
                return@setOnEditorActionListener false
            } else {
                handleInputLid(mScanGunEt.text.toString())
                mScanGunEt.setText("")
            }
            true
        }
    }

    private fun initEvent() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Posts a refresh whenever handleShowData has changed the list, then finishes.
                if (mIsChangData) RxBus.get().post(HandoverBatchListEvent("refresh")) // 刷新批次列表
                finish()
            }
        })

        // The close icon goes through the back dispatcher, so the same refresh-then-finish logic
        // runs as for the system back.
        mCloseIv.preventMultipoint(this).subscribe {
            onBackPressedDispatcher.onBackPressed()
        }

        mShowBatchLl.preventMultipoint(this).subscribe { gotoShowAllBatch() }
        mPrintIv.preventMultipoint(this).subscribe { handlePrint() }
        // The printer picker opens inside the long-click handler, which returns true so the long
        // click counts as handled.
        mPrintIv.longClicks {
            PrintManager(this, PrintTypeEnum.PRINT_GOODSHAND).showPrintersDialog()
            true
        }.autoDispose2MainE(this)
            .subscribe(HandoverSearchInitEventConsumer)
        mShippingCompanyLl.preventMultipoint(this).subscribe { showDFShippingCompany() }
        // The batch row and the code text share showDfInput; the view passed in selects which text
        // is edited.
        mInputBatchLl.preventMultipoint(this).subscribe { showDfInput(mInputBatchLl) }
        mBatchDetailLl.preventMultipoint(this).subscribe {
            gotoBatchDetail()
        }
        mInputLidTv.preventMultipoint(this).subscribe { showDfInput(mInputLidTv) }
        mScanQrcodeLl.preventMultipoint(this).subscribe {
            gotoScanQrActivity()
        }
        mCustomerSearchTv.preventMultipoint(this).subscribe { gotoChooseCustomerActivity() }
        mCustomerScanQrCodeLl.preventMultipoint(this).subscribe { gotoScanQrActivity() }
        mRemarkTv.preventMultipoint(this).subscribe { showDFRemark() }
        mSuccessScanTv.preventMultipoint(this).subscribe { gotoHandoverSuccessActivity() }

    }

    private fun gotoChooseCustomerActivity() {
        ChooseDrpActivity.startActivityForResult(this, true, false)
    }

    /**
     * Handover mode does nothing here; stall mode opens the batch details with the current batch
     * number and ghId.
     */
    private fun gotoBatchDetail() {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                HandoverBatchDetailsActivity.startActivity4DangKou(
                    this,
                    mInputBatchSb.toString(),
                    mGhIdSb.toString()
                )
            }

            else -> {
                // 其它页面
            }
        }
    }

    /**
     * Does nothing until at least one package is in the list.
     */
    private fun gotoHandoverSuccessActivity() {
        if (mDataList.isEmpty()) {
            return
        }

        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                // Handover mode passes the head item's batch number, the local item count, the
                // chosen shipping company, the remark and the distinct ghIds joined by
                // joinToString's default comma-and-space separator. For example, ghIds A, A, B
                // give "A, B". This page then finishes.
                val model = getLastModel()
                val batchNo = model.batchNo
                val size = mDataList.size.toString()
                val shippingCompany = mSelectShippingCompany
                val remark = mRemarkSb.toString()
                val ghIds = mDataList.map {
                    it.ghId
                }.distinct().joinToString()
                HandoverSuccessActivity.startActivity4Handover(
                    this,
                    batchNo,
                    size,
                    shippingCompany,
                    remark,
                    ghIds
                )
                finish()
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                // 判断完成收货
                val model = getLastModel()
                // The head item's received and package counts are compared as NumberUtils numbers.
                // Equal means the batch is fully received and goes straight to the notice step;
                // otherwise the user first confirms finishing with packages still unreceived.
                if (NumberUtils.compareTo(model.stallReceiveQty, model.packQty) == 0) {
                    showDFDangKouReceiveHint(model)
                } else {
                    showDFDangKouNoReceive(model)
                }
            }

            else -> {
                // 其它页面
            }
        }
    }

    private fun showDFDangKouReceiveHint(model: HandoverScanModel) {
        // The hint dialog appears until the user ticks its no-show option. The tick is saved
        // before sending, and netDangKouSendMsg runs after the button press either way.
        if (mDangKouIsNoShowSendHint) {
            netDangKouSendMsg(model)
        } else {
            DFIosStyleNoAgainHint.showNow(supportFragmentManager,
                "已关注「聚货通采购商」公众号的客户将自动收到提货通知",
                "",
                "我知道了",
                object : DFIosStyleNoAgainHint.Callback {
                    override fun rightClick(isNoShow: Boolean) {
                        mDangKouIsNoShowSendHint = isNoShow
                        netDangKouSendMsg(model)
                    }
                })
        }
    }

    private fun netDangKouSendMsg(model: HandoverScanModel) {
        // Checks again that every package was received, because this is also reached after the
        // user confirmed finishing an incomplete batch. For example, packQty 10 with 10 received
        // calls sendPickUpMsg and opens the success page with true, while 7 received opens it with
        // false and makes no request. In neither case does this page finish.
        if (NumberUtils.compareTo(model.packQty, model.stallReceiveQty) == 0) {
            showProgress()
            HandoverApi.sendPickUpMsg(model.batchNo, model.ghId).autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    HandoverSuccessActivity.startActivity4DangKou(
                        this,
                        true,
                        model.batchNo,
                        model.packQty,
                        model.stallReceiveQty,
                        model.lcName,
                        model.remark
                    )
                }, {
                    dismissProgress()
                    showToast(it.message)
                })
        } else {
            HandoverSuccessActivity.startActivity4DangKou(
                this,
                false,
                model.batchNo,
                model.packQty,
                model.stallReceiveQty,
                model.lcName,
                model.remark
            )
        }
    }

    private fun showDFDangKouNoReceive(model: HandoverScanModel) {
        // The message shows the head item's unreceived count. The left button, labelled finish
        // receiving, goes on to the notice step, and only leftClick is overridden here.
        DFIosStyleHint.showNow(supportFragmentManager,
            "当前批次还有 " + model.stallUnReceiveQty.formatNumber() + " 个未收包裹，是否确定完成本批次收货？ ",
            "完成收货",
            "继续扫描",
            object : DFIosStyleHint.Callback {
                override fun leftClick() {
                    showDFDangKouReceiveHint(model)
                }
            })
    }

    private fun showDFRemark() {
        // Opens with the saved remark filled in; the text the dialog returns is saved through
        // netRemark.
        DfBottomRemark.show(supportFragmentManager,
            mRemarkSb.toString(),
            50,
            "保存",
            object : DfBottomRemark.Callback {
                override fun callback(remarkStr: String) {
                    netRemark(remarkStr)
                }
            })
    }

    private fun netRemark(remarkStr: String) {
        // Saves against the head item's ghId. With no items, or a head without a ghId, it returns
        // without a request or message. The local remark and its dot change only after the server
        // accepts the text.
        val model = getLastModel()
        if (model.ghId.isNullOrEmpty()) {
            return
        }
        showProgress()
        HandoverApi.saveGoodsHandRemark(model.ghId ?: "", remarkStr).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                setRemarkStr(remarkStr)
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun setRemarkStr(remarkStr: String) {
        mRemarkSb.clear()
        mRemarkSb.append(remarkStr)
        // The dot shows that a remark exists: visible for any non-empty text, INVISIBLE for empty
        // text.
        mRemarkDotV.setNewVisibility(if (mRemarkSb.isEmpty()) View.INVISIBLE else View.VISIBLE)
    }

    private fun gotoScanQrActivity() {
        // Same gate as showDfInput and netCommit: in handover mode with no shipping company and no
        // ghId passed in, the picker opens instead of the scanner. A scan result is handled in
        // onActivityResult under ScanActivity.REQUEST_CODE_SCAN.
        if (mFrom == HandoverTypeEnum.HANDOVER && mSelectShippingCompany == null) {
            if (mPutGhId.isEmpty()) {
                showToast("请先选择货运公司")
                showDFShippingCompany()
                return
            }
        }
        ScanActivity.startActivity(this, "请对准要扫描的二维码或条形码")
    }

    /**
     * Prints only in handover mode and only with at least one item. The ghId of every item is
     * joined with ", " in list order, repeats included, so A, A, B becomes "A, A, B".
     */
    private fun handlePrint() {
        if (mDataList.isEmpty()) {
            showToast("请先扫描")
            return
        }
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                PrintManager(
                    this,
                    PrintTypeEnum.PRINT_GOODSHAND
                ).printOrder(
                    mDataList.map {
                        it.ghId
                    }.joinToString(),
                    ""
                )
            }

            else -> {
                // 其它页面
            }
        }
    }

    private fun gotoShowAllBatch() {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                HandoverBatchListActivity.startActivity4Handover(this)
            }

            else -> {
                // 其它页面
            }
        }
    }

    private fun showDfInput(type: View) {
        if (mFrom == HandoverTypeEnum.HANDOVER && mSelectShippingCompany == null) {
            if (mPutGhId.isEmpty()) {
                showToast("请先选择货运公司")
                showDFShippingCompany()
                return
            }
        }
        val str: String
        // The batch number cannot be edited once any package is listed, because netCommit rejects
        // results from another batch; the code field has no such limit.
        if (type == mInputBatchLl) {
            if (mDataList.isNotEmpty()) {
                showToast("批次号已生成，无法修改")
                return
            }
            str = mInputBatchSb.toString()
        } else {
            str = mInputLidSb.toString()
        }
        DFOnlyInputText.showNow(supportFragmentManager, str, HandoverSearchDfInputCallback(type, this))
    }

    /**
     * 输入提货码或扫描条码时的回调
     */
    internal fun handleInputLid(str: String) {
        // Shared entry for the scanner field, the input dialog and the camera result. The code is
        // stored and shown first because netCommit reads it from mInputLidSb, not from a
        // parameter.
        playEnd()
        setInputLidStr(str)
        handleCommit()
    }

    private fun setInputLidStr(str: String) {
        mInputLidSb.clear()
        mInputLidSb.append(str)
        mInputLidTv.text = mInputLidSb.toString()
    }

    internal fun handleInputBatch(str: String) {
        // The new batch number keeps the current ghId, since null leaves mGhIdSb alone, and the
        // code already in mInputLidSb is resubmitted. If that code was scanned before, netCommit
        // stops at the duplicate check with playAir.
        setInputBatchStr(str, null)
        handleCommit()
    }

    /**
     * A null ghId leaves mGhIdSb unchanged, while an empty string clears it, as the stall-mode
     * reset in handleShowData does.
     */
    private fun setInputBatchStr(str: String, ghId: String?) {
        mInputBatchSb.clear()
        mInputBatchSb.append(str)
        ghId?.let {
            mGhIdSb.clear()
            mGhIdSb.append(it)
        }
        mInputBatchTv.text = mInputBatchSb.toString()
    }

    private fun showDFShippingCompany(isNet: Boolean = true) {
        // When the list is not loaded yet, the first call fetches it and netShippingCompany calls
        // back with isNet false. That way an empty server list shows an empty picker instead of
        // fetching again in a loop.
        if (isNet && mShippingCompanyList.isEmpty()) {
            netShippingCompany()
            return
        }
        // The company can only be chosen before the first package; after that the batch is fixed.
        if (mDataList.isEmpty()) {
            DFHandoverShippingCompany.showNow(supportFragmentManager,
                mSelectShippingCompany,
                mShippingCompanyList,
                object : DFHandoverShippingCompany.Callback {
                    override fun callback(model: String?) {
                        // A null choice clears the selection and stops. Any other pick resubmits
                        // the code in mInputLidSb, so a code stopped earlier for lack of a company
                        // goes through once a company is chosen.
                        setShippingCompanyStr(model)
                        if (model == null) {
                            return
                        }
                        handleCommit()
                    }
                })
        } else {
            showToast("批次号已生成，无法修改")
        }
    }

    private fun netShippingCompany() {
        showProgress()
        HandoverApi.getJhtLogistics()
            .map {
                for (info in it) {
                    if (mSelectShippingCompany == info) {
                        mSelectShippingCompany = info
                    }
                }
                // The fetched names replace the cached list; on success the picker reopens without
                // another fetch.
                mShippingCompanyList.clear()
                mShippingCompanyList.addAll(it)
            }.autoDispose2MainE(this).subscribe({
                dismissProgress()
                showDFShippingCompany(false)
            }, {
                dismissProgress()
                showToast(it.message ?: "")
            })
    }

    private fun setShippingCompanyStr(model: String?) {
        mSelectShippingCompany = model
        mShippingCompanyTv.text = mSelectShippingCompany
    }

    private fun handleCommit() {
        netCommit()
    }

    private fun netCommit() {
        val lId = mInputLidSb.toString()
        // Order of checks: a code already scanned here plays playAir and stops before anything
        // else. Then handover mode without a company and without a passed ghId opens the picker.
        // An empty code stops silently, but only after the company check.
        if (mSearchedLidHm.containsKey(lId)) {
            playAir()
            return
        }

        if (mFrom == HandoverTypeEnum.HANDOVER && mSelectShippingCompany == null) {
            if (mPutGhId.isEmpty()) {
                showToast("请先选择货运公司")
                showDFShippingCompany()
                return
            }
        }
        if (lId.isEmpty()) {
            return
        }
        showProgress()
        // Sends the shipping company (which can be null when a ghId was passed), the code, the
        // current batch number, the mode id and the ghId.
        HandoverApi.scanGoodsHand(
            mSelectShippingCompany,
            lId,
            mInputBatchSb.toString(),
            mFrom.id,
            mGhIdSb.toString()
        ).map {
            // The result is checked against the local list before use. A result from another
            // batch, or with a code already listed, becomes a ServerException, so it takes the
            // error path and is shown in the dialog instead of being added. This also catches
            // repeats of items loaded by netBatchDetail.
            mDataList.forEach { tempModel ->
                if (tempModel.batchNo != it.batchNo) {
                    throw ServerException(-99999, "货运单号不在一个批次")
                }
                if (tempModel.lId == it.lId) {
                    throw ServerException(
                        -99999, "快递单号/取件码（${it.lId}）已存在"
                    )
                }
            }
            return@map it
        }.autoDispose2MainE(this).subscribe({
            mRefreshHandoverBatchList = true
            // The code is recorded only on success, so a failed code can be tried again.
            mSearchedLidHm[lId] = lId

            // In stall mode these rows start hidden; the first successful scan shows them.
            if (!mShippingCompanyLl.isEqualsVisibility(View.VISIBLE)) {
                mShippingCompanyLl.setNewVisibility(View.VISIBLE)
                mInputBatchLl.setNewVisibility(View.VISIBLE)
            }
            // 批次号为空时，使用扫描结果的批次号
            if (mInputBatchSb.isEmpty()) {
                setInputBatchStr(it.batchNo ?: "", null)
            }

            // The first result supplies the ghId when none is known yet.
            if (mGhIdSb.isEmpty()) {
                mGhIdSb.append(it.ghId ?: "")
            }

            // The company shown comes from the first package of the batch; later results do not
            // change it.
            if (mDataList.isEmpty()) {
                setShippingCompanyStr(it.lcName ?: "")
            }
            dismissProgress()
            handleShowData(TYPE_ADD, it)
        }, {
            dismissProgress()
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message ?: "")
        })
    }

    /**
     * Applies one add or remove to mDataList, notifies the adapter, then refreshes the counter and
     * header for the current mode. dataSize is read before the change.
     */
    private fun handleShowData(type: Int, bean: HandoverScanModel?) {
        val dataSize = mDataList.size
        if (type == TYPE_ADD) {
            mIsChangData = true
            bean?.let { mDataList.add(0, it) }
            // Going from empty to one item uses a full notify. Otherwise the insert at 0 is
            // notified, every row is marked changed, and the list scrolls to the new top.
            if (dataSize == 0) { // 第一个item添加
                mRv.adapter?.notifyDataSetChanged()
            } else {
                mRv.adapter?.notifyItemInserted(0)
                mRv.adapter?.notifyItemRangeChanged(0, mDataList.size)
                mRv.scrollToPosition(0)
            }
        } else if (type == TYPE_REDUCE) {
            mIsChangData = true
            // The head before the delete carries the batch's latest counts.
            val lastModel = getLastModel()
            // With an empty list there is nothing to remove, but the count and visibility updates
            // below still run.
            if (dataSize == 0) {

            } else if (dataSize == 1) { // 最后一个item删除
                mDataList.remove(bean)
                mRv.adapter?.notifyDataSetChanged()
            } else {
                // Removes by equality; rows from index onward are marked changed because they all
                // moved up one place.
                val index = mDataList.indexOf(bean)
                mDataList.remove(bean)
                mRv.adapter?.notifyItemRemoved(index)
                mRv.adapter?.notifyItemRangeChanged(index, mDataList.size - index)
            }
            // After a delete, the new head package takes the batch's latest counts with the
            // received count lowered by one and the unreceived count raised by one, using
            // NumberUtils string arithmetic.
            if (mDataList.isNotEmpty()) {
                // Example: the head before removal had received "5" and unreceived "3", so the new
                // head gets "4" and "4". This holds whether the removed item was the head or
                // another row, since lastModel is the old head either way.
                val model = getLastModel()
                model.stallReceiveQty = NumberUtils.sub(lastModel.stallReceiveQty, "1")
                model.stallUnReceiveQty = NumberUtils.add(lastModel.stallUnReceiveQty, "1")
            }
        } else {
            throw IllegalArgumentException("HandoverActivity handleShowData传递错误的类型type")
        }
        // Handover mode counts local items, while stall mode shows the head item's packQty and
        // stallReceiveQty as sent by the server.
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                // Renders 共, then the local item count in bold accent color, then 个包裹.
                mScanNumberTv.setMoreStyle(
                    TextMoreStyle.builder("共")
                        .setTextColor(resources.getColor(R.color.basic_one))
                        .setTextStyle(Typeface.NORMAL)
                        .setTextSize(13.dp2px())
                        .build(),
                    TextMoreStyle.builder(mDataList.size.toString().formatNumber())
                        .setTextColor(resources.getColor(R.color.accent_primary))
                        .setTextStyle(Typeface.BOLD)
                        .setTextSize(16.dp2px())
                        .build(),
                    TextMoreStyle.builder("个包裹")
                        .setTextColor(resources.getColor(R.color.basic_one))
                        .setTextStyle(Typeface.NORMAL)
                        .setTextSize(13.dp2px())
                        .build()
                )
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                // An empty list resets the stall header: company and batch text are cleared, the
                // ghId is cleared through the empty-string argument, and the detail and remark
                // rows are hidden.
                if (mDataList.isEmpty()) {
                    setShippingCompanyStr("")
                    setInputBatchStr("", "")
                    mBatchDetailLl.setNewVisibility(View.GONE)
                    mShowRemarkLl.setNewVisibility(View.GONE)
                    mShowRemarkTv.text = ""
                } else {
                    mBatchDetailLl.setNewVisibility(View.VISIBLE)
                    val model = getLastModel()
                    // Company and batch are filled from the head only when their text is empty, so
                    // each is set once per batch.
                    if (mShippingCompanyTv.text.isEmpty()) {
                        setShippingCompanyStr(model.lcName ?: "")
                    }

                    if (mInputBatchTv.text.isEmpty()) {
                        setInputBatchStr(model.batchNo ?: "", model.ghId)
                    }

                    // The remark row is shown with the head item's remark when it has one.
                    if (!model.remark.isNullOrEmpty()) {
                        mShowRemarkLl.setNewVisibility(View.VISIBLE)
                        mShowRemarkTv.text = model.remark
                    }

                    // The line reads 共, packQty, 个, 已收, stallReceiveQty, 个, with the received
                    // count in the accent color.
                    mScanNumberTv.setMoreStyle(
                        TextMoreStyle.builder("共")
                            .setTextColor(resources.getColor(R.color.basic_one))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextSize(13.dp2px())
                            .build(),
                        TextMoreStyle.builder(model.packQty.formatNumber())
                            .setTextColor(resources.getColor(R.color.basic_one))
                            .setTextStyle(Typeface.BOLD)
                            .setTextSize(16.dp2px())
                            .build(),
                        TextMoreStyle.builder("个 ")
                            .setTextColor(resources.getColor(R.color.basic_one))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextSize(13.dp2px())
                            .build(),
                        TextMoreStyle.builder("已收")
                            .setTextColor(resources.getColor(R.color.basic_one))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextSize(13.dp2px())
                            .build(),
                        TextMoreStyle.builder(model.stallReceiveQty.formatNumber())
                            .setTextColor(resources.getColor(R.color.accent_primary))
                            .setTextStyle(Typeface.BOLD)
                            .setTextSize(16.dp2px())
                            .build(),
                        TextMoreStyle.builder("个")
                            .setTextColor(resources.getColor(R.color.basic_one))
                            .setTextStyle(Typeface.NORMAL)
                            .setTextSize(13.dp2px())
                            .build()
                    )
                }
            }

            else -> {
                // 其它页面
            }
        }
        // The content area is INVISIBLE with no items, keeping its space, and visible otherwise.
        if (mDataList.isEmpty()) {
            mContextLl.setNewVisibility(View.INVISIBLE)
        } else {
            mContextLl.setNewVisibility(View.VISIBLE)
        }
    }

    private fun getLastModel(): HandoverScanModel {
        // Returns the newest item, at index 0 because additions go there, or a new empty
        // HandoverScanModel when the list is empty, so callers never get null.
        return if (mDataList.isEmpty()) {
            HandoverScanModel()
        } else {
            mDataList[0]
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        // Request code 99 with data reads a DrpModel from the "drpModel" extra and opens the
        // customer signature package page with it.
        if (99 == requestCode && data != null) {
            val model = data.getSerializableExtra("drpModel") as DrpModel
            HandoverCustomerSignaturePackageActivity.startActivityForResult(this, model)
        } else if (ScanActivity.REQUEST_CODE_SCAN == requestCode) { // 手动点击扫码
            // A camera scan with empty text plays playAir and shows a toast. Otherwise the code
            // takes the same path as typed or scanner-field codes.
            var text = ""
            text = data?.getStringExtra("text") ?: ""
            if (text.isEmpty()) {
                playAir()
                showToast("扫描结果为空，请扫描正确码")
                return
            } else {
                handleInputLid(text)
            }
        }
    }

    /**
     * Launchers: each one checks the context and the menu permission before starting this
     * activity.
     */
    companion object {
        @JvmStatic
        fun startActivity4Handover(context: Context?) {
            startActivity4Handover(context, "", "")
        }

        @JvmStatic
        fun startActivity4Handover(context: Context?, batchNo: String?) {
            startActivity4Handover(context, batchNo, "")
        }

        @JvmStatic
        fun startActivity4Handover(context: Context?, batchNo: String?, ghId: String?) {
            // A null context returns without starting anything, and so does a missing 货运交接 menu
            // permission, which also shows a toast. An empty batchNo or ghId is not put as an
            // extra, so the lazy fields read it as an empty string.
            if (context == null) {
                return
            }

            if (!MenuConfigManager.isShow("@开单-货运交接")) {
                ToastUtil.getInstance().showToast("您没有货运交接的权限，可以联系管理员开通")
                return
            }

            val intent = Intent(context, HandoverSearchActivity::class.java)
            intent.putExtra("from", HandoverTypeEnum.HANDOVER)
            if (!batchNo.isNullOrEmpty()) {
                intent.putExtra("batchNo", batchNo)
            }

            if (!ghId.isNullOrEmpty()) {
                intent.putExtra("ghId", ghId)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity4CustomerSignature(context: Context?) {
            // Delegates to the customer signature search page; this activity is not started.
            HandoverCustomerSignatureSearchActivity.startActivity4CustomerSignature(context)
        }

        @JvmStatic
        fun startActivity4DangKou(context: Context?) {
            // Starts stall receiving mode after the same null and permission checks. No batch
            // extras are passed, so the page starts with an empty list.
            if (context == null) {
                return
            }
            if (!MenuConfigManager.isShow("@开单-档口收货")) {
                ToastUtil.getInstance().showToast("您没有档口收货的权限，可以联系管理员开通")
                return
            }
            val intent = Intent(context, HandoverSearchActivity::class.java)
            intent.putExtra("from", HandoverTypeEnum.STALL_SIGNATURE)
            context.startActivity(intent)
        }
    }
}
