/*
 * Shows one transfer document, either the inbound or the outbound side, and drives the actions
 * allowed on it. onCreate waits 500 ms, then netDetail loads the document, stores it in mModel and
 * flattens it into typed rows in mShowList for the RecyclerView adapter. The same call sets the
 * status badge, the two warehouse labels and the bottom buttons, and refreshBottomStatus chooses
 * those buttons from the side and the status. Button handlers act on mModel: print, pick, finish
 * receiving or shipping, void and edit. Most of them check a menu permission, then check that the
 * user owns the warehouse, then call TransferApi. After a successful change the screen sets
 * RESULT_OK and calls netDetail again.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.jakewharton.rxbinding4.view.longClicks
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.PickOrderTypeEnum
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.transfer.TransferDetailItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.transfer.TransferDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.transfer.TransferApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.AllocateWarehouseEntity
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.model.transfer.TransferDetailChangeModel
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 调入/调出单详情
 */
class TransferDetailActivity : BaseActivity() {

    /**
     * Type and origin codes travel as Int extras. REQUEST_CODE is the code the calling fragment
     * gets back with the result.
     */
    companion object {
        const val TYPE_IN = 1 // 调入单
        const val TYPE_OUT = 2 // 调出单
        const val REQUEST_CODE = 10014

        const val FROM_TRANSFER_LIST = 1 //来自调拨单列表
        const val FROM_BILLING_PAGE = 2 //来自开单页面

        /**
         * Writes the extras "ioId", "type" and "from" that the lazy fields below read back.
         * Starting through the fragment sends the result, including the RESULT_OK set after every
         * successful change, back to that fragment under REQUEST_CODE.
         */
        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(
            fragment: BaseFragment,
            ioId: String,
            type: Int,
            from: Int = FROM_TRANSFER_LIST
        ) {
            val intent = Intent(fragment.context, TransferDetailActivity::class.java)
            intent.putExtra("ioId", ioId)
            intent.putExtra("type", type)
            intent.putExtra("from", from)

            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * Lazy, so the intent is read only on first use, which is during or after onCreate. A missing
     * id becomes an empty string and is passed to the API as it is.
     */
    private val mPutIoId by lazy { intent.getStringExtra("ioId") ?: "" }
    /**
     * A missing or unknown type is read as TYPE_IN only when the extra is absent. Any other value
     * that is not TYPE_IN takes the outbound paths in the if/else checks below.
     */
    private val mPutTypeFrom by lazy { intent.getIntExtra("type", TYPE_IN) }
    private val mPutFrom by lazy { intent.getIntExtra("from", FROM_TRANSFER_LIST) }

    /**
     * Every view lookup is lazy and is valid only after setContentView in onCreate has run.
     */
    private val mTopBackV by lazy { findViewById<View>(R.id.top_back_btn) }

    private val mTitleInfoLl by lazy { findViewById<LinearLayout>(R.id.title_info_ll) }

    private val mStatusTv by lazy { findViewById<TextView>(R.id.status_tv) }

    private val mOneWarehouseTv by lazy { findViewById<TextView>(R.id.one_warehouse_tv) }
    private val mTwoWarehouseTv by lazy { findViewById<TextView>(R.id.two_warehouse_tv) }

    internal val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }

    private val mBottomLl by lazy { findViewById<LinearLayout>(R.id.bottom_ll) }
    private val mBottomMoreLl by lazy { findViewById<LinearLayout>(R.id.bottom_more_ll) }
    private val mBottomPrintLl by lazy { findViewById<LinearLayout>(R.id.bottom_print_ll) }
    private val mBottomLeftTv by lazy { findViewById<TextView>(R.id.bottom_left_tv) }
    private val mBottomTvspaceV by lazy { findViewById<Space>(R.id.bottom_tvspace_v) }
    private val mBottomRightTv by lazy { findViewById<TextView>(R.id.bottom_right_tv) }

    /**
     * Keeps the open remark dialog so that the save callback can dismiss it after the server
     * accepts the new remark.
     */
    internal var mDFRemark: DfBottomRemark? = null //备注编辑弹框

    /**
     * The adapter gets this exact list instance in initRv. Reloads therefore change its contents
     * in place and never replace the list.
     */
    private val mShowList = mutableListOf<TransferDetailChangeModel>()

    /**
     * Null before the first load and during every reload. Handlers that start with a null check do
     * nothing while it is null.
     */
    internal var mModel: TransferDetailModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initEvent and initRv, because both use the lazy findViewById fields.
        setContentView(R.layout.appm_a_transfer_detail)

        initTitleLayout(if (TYPE_IN == mPutTypeFrom) "调入单详情" else " 调出单详情")

        initEvent()
        initRv()

        // The first load waits 500 ms on a timer subscribed through autoDispose2MainE bound to
        // this activity. Later loads call netDetail directly.
        Observable
            .timer(500, TimeUnit.MILLISECONDS)
            .autoDispose2MainE(this)
            .subscribe({
                netDetail()
            }, {})
    }

    /**
     * Ignores every result that is not RESULT_OK. A finished print request prints again. Any other
     * OK result, such as one coming back from the picking screens, passes RESULT_OK on to this
     * screen's caller and reloads the document.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (RESULT_OK != resultCode) {
            return
        }

        if (requestCode == PrintManager.PRINT_REQUEST) {
            handlePrint()
        } else {
            setResult(RESULT_OK)

            netDetail()
        }
    }

    private fun netDetail() {
        // Clearing first means buttons that check mModel do nothing until the new response
        // arrives.
        mModel = null

        showProgress()

        TransferApi
            .loadAllocateOut(mPutIoId)
            .map {
                // Row type codes follow the existing comments: 1 is a section title, 2 is a
                // label/value Pair, 3 is a divider, 4 is an item group, 5 is that group's totals
                // and 6 is a pair of child SKU and index.
                val list = mutableListOf<TransferDetailChangeModel>()

                //基本信息
                list.add(TransferDetailChangeModel(1, "基本信息"))
                // The outbound view shows one document number. The inbound view shows its own
                // number and the linked outbound number from linkIoId.
                if (TYPE_OUT == mPutTypeFrom) {
                    list.add(TransferDetailChangeModel(2, "调拨单号" to it.ioId.orEmpty()))
                } else {
                    list.add(TransferDetailChangeModel(2, "调入单号" to it.ioId.orEmpty()))
                    list.add(TransferDetailChangeModel(2, "调出单号" to it.linkIoId.orEmpty()))
                }

                list.add(TransferDetailChangeModel(2, "创建时间" to it.created.orEmpty()))
                list.add(TransferDetailChangeModel(2, "创建人" to it.creatorName.orEmpty()))
                list.add(TransferDetailChangeModel(2, "总申请调拨数" to it.rQty.formatNumber()))
                list.add(TransferDetailChangeModel(2, "总调拨数" to it.qty.formatNumber()))
                list.add(TransferDetailChangeModel(2, "备注" to it.remark.orEmpty()))

                // With no listItems, only the basic-info section is returned, with no divider and
                // no goods section.
                if (it.listItems.isNullOrEmpty()) {
                    return@map it to list
                }

                //分割线
                list.add(TransferDetailChangeModel(3))
                //商品信息
                list.add(TransferDetailChangeModel(1, "商品信息"))
                it.listItems?.forEach { skuModel ->
                    list.add(TransferDetailChangeModel(4, skuModel))
                    // The running totals are kept as strings in StringBuilders so the
                    // forEachIndexed lambda can change them. Each step replaces the content with
                    // the NumberUtils.add result.
                    val mutableQty = StringBuilder("0")
                    val mutableRQty = StringBuilder("0")

                    // The totals row is added before its child rows, so it is listed above them.
                    // It starts with the formatted "0", and its data is swapped for the real
                    // totals once the children have been summed.
                    val totalModel =
                        TransferDetailChangeModel(5, mutableQty.toString().formatNumber())
                    list.add(totalModel)

                    skuModel.skus?.forEachIndexed { skuI, childSkuModel ->
                        list.add(TransferDetailChangeModel(6, childSkuModel to skuI))

                        val qtySum = NumberUtils.add(mutableQty.toString(), childSkuModel.qty)
                        mutableQty.clear()
                        mutableQty.append(qtySum)

                        val rQtySum = NumberUtils.add(mutableRQty.toString(), childSkuModel.rQty)
                        mutableRQty.clear()
                        mutableRQty.append(rQtySum)
                    }

                    // Replaces the totals row's data with a map holding the keys "qty" and "rQty".
                    // The row object was already added to the list, so the swap shows up there
                    // without another insert.
                    val map = hashMapOf<String, String>(
                        "qty" to mutableQty.toString().formatNumber(),
                        "rQty" to mutableRQty.toString().formatNumber()
                    )
                    totalModel.data = map

                    //分割线
                    list.add(TransferDetailChangeModel(3))
                }

                // Returns the raw model together with the rows, so the subscriber can set mModel
                // and the list in one step.
                it to list
            }
            .autoDispose2MainE(this)
            .subscribe({
                mModel = it.first
                setStatusTv(mStatusTv, mModel?.status.orEmpty())

                setTvTextStyle(mModel?.warehouse.orEmpty() to mModel?.linkWarehouse.orEmpty())

                // Changes the shared list in place before notifyDataSetChanged. mModel is set
                // earlier in the same block because refreshBottomStatus returns early when it is
                // null.
                mShowList.clear()
                mShowList.addAll(it.second)
                refreshBottomStatus()
                mRv.adapter?.notifyDataSetChanged()

                dismissProgress()
            }, {
                dismissProgress()
                // On failure mModel stays null, so the model-guarded actions do nothing until a
                // reload succeeds.
                showToast(it.message)
            })
    }

    private fun initRv() {
        // Binds the adapter to mShowList once. At this point the list is still empty, and later
        // loads fill it.
        mRv.adapter = TransferDetailAdapter(this, TransferDetailMultiTypeSupport(), mShowList)
    }

    /**
     * 更新备注
     * @param isJudge 是否判断仓库 true判断
     * */
    fun showDFRemark(
        model: TransferDetailChangeModel,
        holder: BaseViewHolder,
        isJudge: Boolean = true
    ) {

        // Stops without a message when the edit permission check fails.
        if (!MenuConfigManager.isMenuPermissions(
                supportFragmentManager, "@单据-调拨单-修改调拨单"
            )
        ) {
            return
        }

        // Returns when the row's data is not a Pair. The generic types are not checked at runtime.
        val (title, remark) = model.data as? Pair<String, String> ?: return

        // First pass: asks the server whether the user owns the source warehouse. Both success and
        // a confirmed warning call this method again with isJudge false, which goes straight to
        // the editor.
        if (isJudge) {
            showProgress()

            val warehouseName = mModel?.warehouse.orEmpty()
            TransferApi.isOwnerWarehouses(
                mModel?.wmsCoId.orEmpty(),
                warehouseName,
                "「${warehouseName}」不在你负责的仓库范围内，是否确定修改"
            )
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    showDFRemark(model, holder, false)
                }, {
                    dismissProgress()

                    // A failure message that contains the warehouse name is treated as the
                    // ownership warning and can be overridden. An empty warehouse name matches
                    // every message. Any other error gets the I-know dialog.
                    if ((it.message ?: "").contains(warehouseName)) {
                        DFIosStyleHint.showNow(
                            supportFragmentManager,
                            it.message ?: "",
                            "取消",
                            "确认",
                            object : DFIosStyleHint.Callback {
                                override fun rightClick() {
                                    showDFRemark(model, holder, false)
                                }
                            }
                        )
                    } else {
                        showDFIKnow(it)
                    }
                })

            return
        }

        // Opens the remark editor with the current remark and 500. Saving posts the text with the
        // document id from mModel.
        mDFRemark = DfBottomRemark.show(
            supportFragmentManager,
            remark,
            500,
            object : DfBottomRemark.OnCloseCallback {
                override fun callback(remarkStr: String): Boolean {
                    showProgress()

                    TransferApi
                        .saveRemark(mModel?.ioId.orEmpty(), remarkStr)
                        .autoDispose2MainE(this@TransferDetailActivity)
                        .subscribe({
                            dismissProgress()

                            mDFRemark?.dismiss()
                            // Updates the row's Pair in place so that the list shows the new
                            // remark without a full reload.
                            model.data = title to remarkStr
                            mRv.adapter?.notifyDataSetChanged()
                        }, {
                            dismissProgress()

                            showToast(it.message)
                        })

                    // Returns false here. The dialog is closed only by the explicit dismiss after
                    // the save succeeds.
                    return false
                }
            }
        )
    }

    /**
     * Formats the source and linked warehouse names off the main thread, then sets them as HTML on
     * the main thread.
     */
    private fun setTvTextStyle(t: Pair<String, String>) {
        val mOne = mOneWarehouseTv
        val mTwo = mTwoWarehouseTv

        val temp = Observable.just("")
            .subscribeOn(
                Schedulers.computation()
            )
            .map {
                var one = t.first
                var two = t.second

                val sb = StringBuilder()
                val maxLength = 14

                // Copies every character from index 14 on. For a 20-character name, the first 14
                // become bold and large, followed by a line break and the last 6 characters. Names
                // of 14 characters or fewer leave sb empty.
                for (i in maxLength until one.length) {
                    sb.append(one[i])
                }

                // The name is split only when the tail holds something other than whitespace. A
                // name whose characters after index 14 are all spaces stays unchanged.
                if (sb.isNotBlank()) {
                    one = "<b><big>${one.substring(0, maxLength)}</big></b><br/>${sb}"
                }

                sb.clear()

                for (i in maxLength until two.length) {
                    sb.append(two[i])
                }

                if (sb.isNotBlank()) {
                    two = "<b><big>${two.substring(0, maxLength)}</big></b><br/>${sb}"
                }

                one to two
            }

        // The error handler is empty, so the labels keep their previous text if formatting fails.
        temp
            .autoDispose2MainE(this)
            .subscribe({
                mOne.text = Html.fromHtml(it.first)
                mTwo.text = Html.fromHtml(it.second)
            }, {})
    }

    /**
     * Maps four known status strings to a badge background and a text colour. Any other status,
     * including an empty one, shows its raw text with the default style.
     */
    private fun setStatusTv(view: TextView, t: String) {
        // The title info block is made visible on every successful load, whatever the status.
        mTitleInfoLl.setNewVisibility(View.VISIBLE)

        when (t) {

            "拣货中" -> {
                view.text = "拣货中"
                view.setBackgroundResource(R.drawable.bg_status_blue)
                view.setTextColor(view.resources.getColor(R.color.accent_primary))
            }

            "调拨中" -> {
                view.text = "调拨中"
                view.setBackgroundResource(R.drawable.bg_status_green)
                view.setTextColor(view.resources.getColor(R.color.accent_green))
            }

            "待发货" -> {
                view.text = "待发货"
                view.setBackgroundResource(R.drawable.bg_status_red)
                view.setTextColor(view.resources.getColor(R.color.accent_red))
            }

            "待收货" -> {
                view.text = "待收货"
                view.setBackgroundResource(R.drawable.bg_status_orange)
                view.setTextColor(view.resources.getColor(R.color.accent_orange))
            }

            else -> {
                // Statuses such as completed or changing fall through to here unchanged.
                view.text = t
                view.setBackgroundResource(R.drawable.bg_status_default)
                view.setTextColor(view.resources.getColor(R.color.basic_one))
            }
        }
    }

    /**
     * 刷新底部
     * */
    private fun refreshBottomStatus() {
        // Keeps the buttons in their current state while no document is loaded.
        if (null == mModel) {
            return
        }

        // Hides everything first, so each branch below only turns on what it needs.
        mBottomLl.setNewVisibility(View.GONE)
        mBottomMoreLl.setNewVisibility(View.GONE)
        mBottomPrintLl.setNewVisibility(View.GONE)
        mBottomLeftTv.setNewVisibility(View.GONE)
        mBottomRightTv.setNewVisibility(View.GONE)
        mBottomTvspaceV.setNewVisibility(View.GONE)

        val status = mModel?.status.orEmpty()
        // Inbound side: "变更中" and "外部确认中" hide the bar. "待收货" shows print plus 完成收货 (finish
        // receiving). Every other status shows print only.
        if (TYPE_IN == mPutTypeFrom) { //调入入口
            when (status) {
                "变更中", "外部确认中" -> {
                    mBottomLl.setNewVisibility(View.GONE)
                }

                "待收货" -> {
                    mBottomLl.setNewVisibility(View.VISIBLE)

                    mBottomLeftTv.setNewVisibility(View.VISIBLE)
                    mBottomLeftTv.text = "打印"

                    mBottomTvspaceV.setNewVisibility(View.VISIBLE)
                    mBottomRightTv.setNewVisibility(View.VISIBLE)
                    mBottomRightTv.text = "完成收货"
                }

                else -> {
                    mBottomLl.setNewVisibility(View.VISIBLE)

                    mBottomLeftTv.setNewVisibility(View.VISIBLE)
                    mBottomLeftTv.text = "打印"

                    mBottomTvspaceV.setNewVisibility(View.GONE)
                    mBottomRightTv.setNewVisibility(View.GONE)
                }
            }
        } else { //调出入口
            // Outbound side: "待发货" shows more, the print row, 拣货 (pick) and 调拨完成 (transfer done).
            // "调拨中" shows more, print and 拣货详情 (picking details). "变更中" hides the bar. The
            // finished and "拣货中" states show print and picking details. Anything else shows print
            // only.
            when (status) {
                "待发货" -> {
                    mBottomLl.setNewVisibility(View.VISIBLE)
                    mBottomMoreLl.setNewVisibility(View.VISIBLE)
                    mBottomPrintLl.setNewVisibility(View.VISIBLE)

                    mBottomLeftTv.setNewVisibility(View.VISIBLE)
                    mBottomLeftTv.text = "拣货"

                    mBottomTvspaceV.setNewVisibility(View.VISIBLE)
                    mBottomRightTv.setNewVisibility(View.VISIBLE)
                    mBottomRightTv.text = "调拨完成"
                }

                "调拨中" -> {
                    mBottomLl.setNewVisibility(View.VISIBLE)
                    mBottomMoreLl.setNewVisibility(View.VISIBLE)

                    mBottomLeftTv.setNewVisibility(View.VISIBLE)
                    mBottomLeftTv.text = "打印"

                    mBottomTvspaceV.setNewVisibility(View.VISIBLE)
                    mBottomRightTv.setNewVisibility(View.VISIBLE)
                    mBottomRightTv.text = "拣货详情"
                }

                "变更中" -> {
                    mBottomLl.setNewVisibility(View.GONE)
                }

                "已完成", "归档", "拣货中" -> {
                    mBottomLl.setNewVisibility(View.VISIBLE)

                    mBottomLeftTv.setNewVisibility(View.VISIBLE)
                    mBottomLeftTv.text = "打印"

                    mBottomTvspaceV.setNewVisibility(View.VISIBLE)
                    mBottomRightTv.setNewVisibility(View.VISIBLE)
                    mBottomRightTv.text = "拣货详情"
                }

                else -> {
                    mBottomLl.setNewVisibility(View.VISIBLE)

                    mBottomLeftTv.setNewVisibility(View.VISIBLE)
                    mBottomLeftTv.text = "打印"

                    mBottomTvspaceV.setNewVisibility(View.GONE)
                    mBottomRightTv.setNewVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * The back callback stays enabled, so it handles every back press. When the screen was opened
     * from the billing page, it opens the transfer list before finishing.
     */
    private fun initEvent() {
        // 可以在任何处调用onBackPressed()这个分发器来分发回退事件，并视情况决定是否让系统进行处理：
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 回退事件在处理时，会从回调栈上从高到低依次检查，如果找到启用的回调，则该回调处理事件，分发结束；如果当前回调都是禁用的，则执行分发器默认行为。
                if (FROM_BILLING_PAGE == mPutFrom) {
                    TransferListActivity.startActivity(this@TransferDetailActivity)
                }
                finish()
            }
        })

        // Routes the top back button through the dispatcher, so it follows the same from-billing
        // logic as the system back key.
        mTopBackV.preventMultipoint(this)
            .subscribe {
                onBackPressedDispatcher.onBackPressed()
            }

        // With the rxbinding longClicks handler, the lambda runs on every long press and its
        // return value tells whether the press is consumed. Returning true here means
        // long-pressing the print row always opens the printer picker.
        mBottomPrintLl.longClicks {
            handleLongPrint()
            true
        }.autoDispose2MainE(this)
            .subscribe {}
        mBottomPrintLl.preventMultipoint(this)
            .subscribe {
                handlePrint()
            }

        mBottomMoreLl.preventMultipoint(this)
            .subscribe {
                showDfMore()
            }

        // handleLongLeftTv decides whether a long press is consumed. When the left button is the
        // pick action, it returns false and no printer picker appears.
        mBottomLeftTv.longClicks { handleLongLeftTv() }.autoDispose2MainE(this)
            .subscribe {}
        mBottomLeftTv.preventMultipoint(this)
            .subscribe {
                handleLeftTv()
            }

        mBottomRightTv.preventMultipoint(this)
            .subscribe {
                handleRightTv()
            }

    }

    /**
     * The right button's label depends on the status, so this handler branches the same way as
     * refreshBottomStatus.
     */
    private fun handleRightTv() {
        if (null == mModel) {
            return
        }

        //调入单
        val status = mModel?.status
        // Inbound: any status other than "待收货" or "调拨中" opens picking details.
        if (TYPE_IN == mPutTypeFrom) {
            if ("待收货" != status && "调拨中" != status) {
                gotoPickingActivity(true)
                return
            }

        } else { //调出单
            // On this branch, every case except an outbound document in "待发货" opens picking
            // details.
            if (TYPE_OUT != mPutTypeFrom || "待发货" != status) {
                gotoPickingActivity(true)
                return
            }
        }

        // An outbound document in "待发货" finishes shipping. Permission and warehouse checks happen
        // inside netTransferSuccessOut.
        if (TYPE_OUT == mPutTypeFrom) {
            netTransferSuccessOut()
            return
        }

        // Receiving needs its own permission, checked before the irreversible confirmation is
        // shown.
        if (!MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@单据-调拨单-确认收货"
            )
        ) {
            return
        }

        // Names both warehouses in the confirmation. The receive request is sent only from the
        // dialog's right button.
        DFIosStyleHint.showNow(
            supportFragmentManager,
            "是否已收到「${mModel?.warehouse.orEmpty()}」给「${mModel?.linkWarehouse.orEmpty()}」的调拨商品？确认后无法撤回",
            "取消",
            "确定",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    netTransferSuccessIn()
                }
            }
        )
    }

    /**
     * Checks ownership of the receiving warehouse in linkWarehouse, then confirms receipt. Unlike
     * shipping, a failure here has no override and only shows the I-know dialog.
     */
    private fun netTransferSuccessIn() {
        if (null == mModel) {
            return
        }

        showProgress()

        TransferApi
            .isOwnerWarehouses(mModel?.wmsCoId.orEmpty(), mModel?.linkWarehouse.orEmpty())
            .flatMap {
                TransferApi
                    .confirmAllocateIn(mModel?.ioId.orEmpty(), mModel?.wmsCoId.orEmpty())
            }
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()

                ToastUtil.getInstance().showSuccess("收货成功")

                setResult(RESULT_OK)
                netDetail()
            }, {
                dismissProgress()
                showDFIKnow(it)
            })
    }

    /**
     * @param isJudge 是否判断仓库 true判断
     * */
    internal fun netTransferSuccessOut(isJudge: Boolean = true) {
        if (null == mModel) {
            return
        }

        if (!MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@单据-调拨单-调拨完成"
            )
        ) {
            return
        }

        showProgress()

        // First attempt: the ownership check, a stock check with false, then confirmation. After
        // the user accepts the forced-transfer prompt, the retry skips the ownership check and
        // runs the stock check with true.
        val temp =
            if (isJudge) {
                TransferApi
                    .isOwnerWarehouses(mModel?.wmsCoId.orEmpty(), mModel?.warehouse.orEmpty())
                    .flatMap {
                        TransferApi.checkSkuStock(mModel?.ioId.orEmpty(), mModel?.wmsCoId.orEmpty(), false)
                    }
                    .flatMap {
                        TransferApi.confirmAllocateOut(
                            mModel?.ioId.orEmpty(),
                            mModel?.wmsCoId.orEmpty()
                        )
                    }
            } else {
                TransferApi
                    .checkSkuStock(mModel?.ioId.orEmpty(), mModel?.wmsCoId.orEmpty(), true)
                    .flatMap {
                        TransferApi.confirmAllocateOut(
                            mModel?.ioId.orEmpty(),
                            mModel?.wmsCoId.orEmpty()
                        )
                    }
            }

        temp
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()

                ToastUtil.getInstance().showSuccess("调拨成功")

                setResult(RESULT_OK)
                netDetail()
            }, {
                dismissProgress()

                var message = it.message.orEmpty()

                // Only an error whose text asks whether to force the transfer offers a retry, and
                // that retry calls this method with isJudge false. All other errors show the
                // I-know dialog.
                if (message.contains("是否确认强制调拨")) {
                    DFIosStyleHint.showNow(
                        supportFragmentManager,
                        message,
                        "取消",
                        "确认",
                        object : DFIosStyleHint.Callback {
                            override fun rightClick() {
                                netTransferSuccessOut(false)
                            }
                        }
                    )
                } else {
                    showDFIKnow(it)
                }
            })
    }

    /**
     * Returns whether the long press was consumed. For an outbound document in "待发货" the left
     * button is pick, so it returns false and shows no printer dialog.
     */
    private fun handleLongLeftTv(): Boolean {
        if (TYPE_OUT == mPutTypeFrom) {
            if (!(mModel?.status == "待发货")) {
                handleLongPrint()
                return true
            } else {
                return false
            }
        } else {
            handleLongPrint()
            return true
        }
    }

    /**
     * The left button means pick only for an outbound document in "待发货". In every other case it
     * prints, which matches its label.
     */
    private fun handleLeftTv() {
        if (TYPE_OUT == mPutTypeFrom) {
            if (mModel?.status == "待发货") {
                gotoPickingActivity(false)
                return
            }
        }

        handlePrint()
    }

    /**
     * true opens TransferPickingActivity for details. false starts a new pick through the overload
     * without parameters.
     */
    private fun gotoPickingActivity(isDetail: Boolean) {
        if (null == mModel) {
            return
        }

        if (isDetail) {
            TransferPickingActivity.startActivityForResult(
                this,
                mModel?.ioId.orEmpty(),
                isDetail
            )
        } else {
            gotoPickingActivity()
        }
    }

    /**
     * Reads the saved pick-order setting JSON and returns its sort tag. When nothing is saved, it
     * falls back to the stock-position order label.
     */
    private fun getSortType(): String {
        val json = JustSP.getInstance().getJustSetting("pick_order_setting")

        return if (!TextUtil.isEmpty(json)) {
            JSON.parseObject<PickOrderSettingModel>(
                json,
                PickOrderSettingModel::class.java
            ).sortEnum.tag
        } else {
            "库存仓位排序"
        }
    }

    //调出入口拣货
    private fun gotoPickingActivity() {
        // Stops without a progress dialog when no document id is loaded.
        val ioId = mModel?.ioId ?: return

        showProgress()

        TransferApi.startPickAllocateOut(ioId, getSortType())
            .autoDispose2MainE(this)
            .subscribe({
                (it as DeliverIntentModel).pickOrderTypeEnum = PickOrderTypeEnum.TRANSFER_ORDER
                // Tags the response as a transfer pick and hands it over through
                // DataControllerManager before PickOrderActivity starts.
                DataControllerManager.getInstance().setPassData(it)
                PickOrderActivity.startActivity(this, null, false, 10)
                dismissProgress()
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    /**
     * Shared by the API error paths to show the throwable's message with a single I-know button.
     */
    fun showDFIKnow(it: Throwable) {
        DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
    }

    /**
     * Documents in "调拨中" can only be voided. Every other status offers both edit (id "1") and void
     * (id "2").
     */
    private fun showDfMore() {
        val model = mModel ?: return
        val mOpenList =
            if (model.status == "调拨中") {
                arrayListOf(
                    DFModelBeanImpl("作废", "2"),
                )
            } else {
                arrayListOf(
                    DFModelBeanImpl("修改", "1"),
                    DFModelBeanImpl("作废", "2"),
                )
            }

        DFModelBottom.show(supportFragmentManager,
            "更多",
            mOpenList,
            object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    // Any id other than "1" goes to the void confirmation.
                    if (t.id == "1") {
                        handleModify()
                    } else {
                        showDFInvalid()
                    }
                }
            }
        )
    }

    /**
     * Confirmation before voiding, with a red confirm button written as HTML font markup.
     */
    private fun showDFInvalid() {
        DFIosStyleHint.showNow(
            supportFragmentManager,
            "作废后无法撤回，是否确认作废？",
            "取消",
            "<font color='#F95757'>确认作废</font>",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    netInvalid()
                }
            }
        )
    }

    //调出单作废
    private fun netInvalid() {
        // Unlike the remark and completion paths, a missing permission here shows a toast.
        if (!MenuConfigManager.isShow("@单据-调拨单-作废调拨单")) {
            showToast("您没有作废调拨单的权限，可以联系管理员开通")
            return
        }

        if (null == mModel) {
            return
        }

        showProgress()

        // Checks ownership of the source warehouse and then cancels. The cancel call uses the id
        // from the intent, not the loaded model's id.
        TransferApi
            .isOwnerWarehouses(mModel?.wmsCoId.orEmpty(), mModel?.warehouse)
            .flatMap {
                TransferApi
                    .cancelAllocateOut(mPutIoId, mModel?.wmsCoId.orEmpty())
            }
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()

                ToastUtil.getInstance().showSuccess("作废成功")

                setResult(RESULT_OK)
                netDetail()
            }, {
                dismissProgress()

                showDFIKnow(it)
            })
    }

    /**
     * 确认修改
     * @param isJudge 是否判断仓库 true判断
     * */
    internal fun handleModify(isJudge: Boolean = true) {
        if (null == mModel) {
            return
        }

        // The edit permission is checked through isShow, and a missing permission shows a toast.
        if (!MenuConfigManager.isShow("@单据-调拨单-修改调拨单")) {
            showToast("您没有修改调拨单的权限，可以联系管理员开通")
            return
        }

        // Same ownership flow as showDFRemark: success, or an accepted warning that names the
        // warehouse, leads to gotoModify. The confirmed path gets there by calling this method
        // again with isJudge false.
        if (isJudge) {
            val warehouseName = mModel?.warehouse.orEmpty()
            TransferApi
                .isOwnerWarehouses(
                    mModel?.wmsCoId.orEmpty(),
                    warehouseName,
                    "「${warehouseName}」不在你负责的仓库范围内，是否确定修改"
                )
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()

                    gotoModify()
                }, {
                    dismissProgress()

                    if ((it.message ?: "").contains(warehouseName)) {
                        DFIosStyleHint.showNow(
                            supportFragmentManager,
                            it.message ?: "",
                            "取消",
                            "确认",
                            object : DFIosStyleHint.Callback {
                                override fun rightClick() {
                                    handleModify(false)
                                }
                            }
                        )
                    } else {
                        showDFIKnow(it)
                    }
                })

            return
        }

        gotoModify()
    }

    /**
     * Hands the document to the billing flow. The shared BillingDataManager is cleared and
     * refilled before the broadcast and before MainActivity starts, so whatever receives them
     * finds the data ready.
     */
    private fun gotoModify() {
        val dataCenter = BillingDataManager.getInstance()
        dataCenter.clear()
        dataCenter.orderType = OrderType.REQUISITION//调拨申请单

        dataCenter.setAllocateOrderIOID(mModel?.ioId.orEmpty())

        // Uses mModel.items, which is not the listItems used to build the display rows. A null
        // value turns into an empty SKU list.
        val items: List<TransferDetailItemModel> = mModel?.items ?: mutableListOf()
        val list = mutableListOf<SkuCheckModel>()
        items.forEach {
            list.add(it.changeSkuCheckModel())
        }

        dataCenter.addSkus(list)

        val allocate = AllocateWarehouseEntity()
        dataCenter.remark = mModel?.remark.orEmpty()
        allocate.linkCoId = mModel?.linkCoId
        allocate.linkWhId = mModel?.linkWhId
        allocate.wmsCoId = mModel?.wmsCoId
        allocate.wmsWhId = mModel?.whId

        // The broadcast carries UPDATE and the warehouse entity under the keys "orderBillingEnum"
        // and "allocateware".
        val broadcastIntent = Intent()
        broadcastIntent.putExtra("orderBillingEnum", OrderBillingEnum.UPDATE)
        broadcastIntent.putExtra("allocateware", allocate)
        broadcastIntent.action = ActionConstant.ACTION_EDITALLOCATE_ORDER
        LocalBroadcasts.sendLocalBroadcast(broadcastIntent)

        startActivity(Intent(this@TransferDetailActivity, MainActivity::class.java))
    }

    /**
     * Prints the loaded document as an allocation order. onActivityResult calls this again when a
     * print request returns OK.
     */
    private fun handlePrint() {
        if (null == mModel) {
            return
        }

        PrintManager(
            this,
            PrintTypeEnum.ALLOCATION_ORDER
        ).printOrder(mModel?.ioId)
    }

    /**
     * Opens the printer picker and needs no loaded document, so it runs even while mModel is null.
     */
    private fun handleLongPrint() {
        PrintManager(
            this,
            PrintTypeEnum.ALLOCATION_ORDER
        ).showPrintersDialog()
    }

}
