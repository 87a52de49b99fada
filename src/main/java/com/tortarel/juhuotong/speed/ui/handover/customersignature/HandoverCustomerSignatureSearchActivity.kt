/*
 * Takes a pickup code from a text dialog, a scan-gun field or the camera scanner and opens an
 * order-detail dialog for it. A code already in the map only triggers playAir. A list and a map
 * keyed by lId hold the same models and are kept in step by updateData and removeData; the list
 * backs the RecyclerView with the newest entry on top. Choosing a customer comes back under
 * request code 99 and opens the package activity with the returned DrpModel. A sticky
 * HandoverSearchEvent can finish the screen or set a refresh flag, and is cleared once handled.
 */
package com.tortarel.juhuotong.speed.ui.handover.customersignature

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.view.longClicks
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.SoundUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverCustomerSignTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.event.HandoverSearchEvent
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverScanModel
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.DFOnlyInputText
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFOrderList
import com.tortarel.juhuotong.speed.ui.handover.HandoverBatchListActivity
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity
import io.reactivex.rxjava3.functions.Consumer

/**
 * 客户签收：查询页
 */
@SuppressLint("CheckResult")
class HandoverCustomerSignatureSearchActivity : BaseActivity() {

    /**
     * Entry point for the customer-signature search screen, guarded by the menu permission.
     */
    companion object {
        @JvmStatic
        fun startActivity4CustomerSignature(context: Context?) {
            // A null context does nothing; a missing "@开单-客户签收" menu right shows a toast and
            // starts nothing.
            if (context == null) return
            if (!MenuConfigManager.isShow("@开单-客户签收")) {
                ToastUtil.getInstance().showToast("您没有客户签收的权限，可以联系管理员开通")
                return
            }
            val intent = Intent(context, HandoverCustomerSignatureSearchActivity::class.java)
            intent.putExtra("from", HandoverTypeEnum.CUSTOMER_SIGNATURE)
            context.startActivity(intent)
        }
    }

    private val mCloseIv: ImageView by lazy { findViewById(R.id.close_iv) }
    private val mTitleTv: TextView by lazy { findViewById(R.id.title_tv) }
    private val mShowOrderLl: LinearLayout by lazy { findViewById(R.id.show_order_ll) }
    private val mShowBatchLl: LinearLayout by lazy { findViewById(R.id.show_batch_ll) }
    private val mPrintIv: ImageView by lazy { findViewById(R.id.print_iv) }
    private val mContextLl: LinearLayout by lazy { findViewById(R.id.context_ll) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    private val mInputLidTv: TextView by lazy { findViewById(R.id.input_lid_tv) }
    private val mScanQrcodeLl: LinearLayout by lazy { findViewById(R.id.scan_qrcode_ll) }
    private val mCustomerSearchLl: LinearLayout by lazy { findViewById(R.id.customer_search_ll) }
    private val mCustomerSearchTv: TextView by lazy { findViewById(R.id.customer_search_tv) }
    private val mCustomerScanQrCodeLl: LinearLayout by lazy { findViewById(R.id.customer_scan_qr_code_ll) }
    private val mScanGunEt: EditText by lazy { findViewById(R.id.scan_gun_et) }

    /**
     * Holds the same models as mDataHm in display order; the adapter reads this exact list
     * instance, so it must be changed in place, never reassigned.
     */
    private val mDataList: ArrayList<HandoverScanModel> = arrayListOf()
    /**
     * Keyed by lId, at most one model per code; handleInputLid checks it to reject repeats.
     */
    private val mDataHm: HashMap<String, HandoverScanModel> = hashMapOf()
    /**
     * Last accepted code, shown in mInputLidTv, prefilled in the input dialog and read by
     * netCommit.
     */
    private val mInputLidSb = StringBuilder("")
    /**
     * Set to true when a "refreshList" event arrives.
     */
    private var mRefreshHandoverBatchList = false

    /**
     * Replaces any model with the same lId and puts the new one at the top. Example: list [B, A],
     * update with A' (same lId as A) gives [A', B], and the map now points A's lId to A'.
     */
    fun updateData(model: HandoverScanModel) {
        if (isDestroyed || isFinishing) return
        val modelOld = mDataHm[model.lId]
        if (modelOld != null) {
            mDataList.remove(modelOld)
        }
        // lId must be non-null here; the !! throws otherwise.
        mDataHm[model.lId!!] = model
        mDataList.add(0, model)
        // Reveals the content area that initTitle left INVISIBLE.
        mContextLl.setNewVisibility(View.VISIBLE)
        mRv.adapter?.notifyDataSetChanged()
        (mRv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
    }

    /**
     * Removes by lId; if no model has that code, nothing changes and no redraw happens. The
     * content area stays visible even when the list becomes empty.
     */
    fun removeData(model: HandoverScanModel) {
        if (isDestroyed || isFinishing) return
        val modelNew = mDataHm.remove(model.lId)
        if (modelNew != null) {
            mDataList.remove(modelNew)
            mRv.adapter?.notifyDataSetChanged()
            (mRv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * While active, returns the live map itself, so callers see and can change the real entries;
     * once finishing or destroyed, a new empty map is returned instead.
     */
    fun getDataHm(): HashMap<String, HandoverScanModel> {
        return if (isDestroyed || isFinishing) {
            hashMapOf()
        } else {
            mDataHm
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored for both request codes.
        if (RESULT_OK != resultCode) return

        // 99：选择客户返回；910：扫码返回
        if (99 == requestCode && data != null) {
            // The cast throws if the "drpModel" extra is absent or of another type.
            val drpModel: DrpModel = data.getSerializableExtra("drpModel") as DrpModel
            HandoverCustomerSignaturePackageActivity.startActivityForResult(this, drpModel)
        } else if (ScanActivity.REQUEST_CODE_SCAN == requestCode) {
            // A missing or empty "text" extra is rejected with a toast before any lookup.
            val qrCode = data?.getStringExtra("text") ?: ""
            if (qrCode.isEmpty()) {
                showToast("扫描结果为空，请扫描正确码")
                return
            }
            handleInputLid(qrCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_handover_customer_signautre_search)
        // Starts each creation with an empty list and map.
        mDataList.clear()
        mDataHm.clear()
        initTitle()
        initEvent()
        initScanGun()
        initRv()
        initRxBus()
    }

    private fun initRxBus() {
        // The callback in initEvent also finishes; the one added later runs first, so either way
        // back finishes the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        // 监听粘性event
        RxBus.get().registerSticky(HandoverSearchEvent::class.java, this, Consumer {
            when (it.type) {
                "finish" -> {
                    finish()
                }
                "refreshList" -> {
                    mRefreshHandoverBatchList = true
                }
            }
            // Clears every sticky event after handling one, so it is not replayed to a later
            // subscriber.
            RxBus.get().removeAllStickyEvents()
        })
    }

    private fun initTitle() {
        mTitleTv.text = "扫描签收"
        mShowBatchLl.setNewVisibility(View.VISIBLE)
        // INVISIBLE rather than GONE keeps the list's space in the layout until the first update.
        mContextLl.setNewVisibility(View.INVISIBLE)
        // The camera scan is still reachable through mCustomerScanQrCodeLl, which opens the same
        // scanner.
        mScanQrcodeLl.setNewVisibility(View.GONE)
        mCustomerSearchLl.setNewVisibility(View.VISIBLE)
    }

    private fun initRv() {
        // Bound to mDataList by reference; updateData and removeData change that list and call
        // notifyDataSetChanged.
        val adapter = object :
            BaseRecyclerViewAdapter<HandoverScanModel>(
                R.layout.appm_item_handover_customer_signautre, mDataList
            ) {
            override fun convert(
                holder: BaseViewHolder,
                t: HandoverScanModel,
                position: Int
            ) {
                (holder.getView<TextView>(R.id.py_tv)).text = t.py
                (holder.getView<TextView>(R.id.cus_name_tv)).text = t.cusName
                (holder.getView<TextView>(R.id.lid_tv)).text = "取件码：" + t.lId
                (holder.getView<TextView>(R.id.remark_tv)).setNewVisibility(
                    if (t.ioRemark.isNullOrEmpty()) View.GONE
                    else View.VISIBLE
                )
                (holder.getView<TextView>(R.id.remark_tv)).text = "备注：" + t.ioRemark
                (holder.getView<TextView>(R.id.count_tv)).text = t.ioQty
                holder.getView<ImageView>(R.id.status_iv).let {
                    // Maps the status text to an icon; any status other than SETTLE, DEBT or MONTH
                    // gets none.
                    val iconResId = when (t.customerStatusText) {
                        HandoverCustomerSignTypeEnum.SETTLE.type -> {
                            R.drawable.ic_handover_cus_sign_payoff
                        }
                        HandoverCustomerSignTypeEnum.DEBT.type -> {
                            R.drawable.ic_handover_cus_sign_debt
                        }
                        HandoverCustomerSignTypeEnum.MONTH.type -> {
                            R.drawable.ic_handover_cus_sign_month
                        }
                        else -> {
                            null
                        }
                    }
                    if (iconResId == null) {
                        // INVISIBLE keeps row layout stable when there is no icon.
                        it.setNewVisibility(View.INVISIBLE)
                    } else {
                        it.setNewVisibility(View.VISIBLE)
                        it.setImageResource(iconResId)
                    }
                }
            }

        }
        mRv.adapter = adapter
    }

    private fun initScanGun() {
        mScanGunEt.setOnEditorActionListener { _, actionId, event ->
            return@setOnEditorActionListener if (isKeyEnter(actionId, event).not()) {
                false
            } else {
                val lid = mScanGunEt.text.toString()
                // The field is cleared before handling so the next scan starts from empty text.
                mScanGunEt.setText("")
                handleInputLid(lid)
                true
            }
        }
    }

    private fun initEvent() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        mCloseIv.preventMultipoint(this).subscribe {
            // Routes through the dispatcher so the registered back callbacks decide what happens.
            onBackPressedDispatcher.onBackPressed()
        }
        mShowOrderLl.preventMultipoint(this).subscribe {
            showDfOrderList()
        }
        mShowBatchLl.preventMultipoint(this).subscribe {
            gotoShowAllBatch()
        }
        mPrintIv.preventMultipoint(this).subscribe {
            handlePrint()
        }
        // The lambda is the handled predicate run on each long click; returning true consumes it,
        // so the subscriber needs no body.
        mPrintIv.longClicks {
            // 长按选择打印机
            PrintManager(this, PrintTypeEnum.PRINT_GOODSHAND).showPrintersDialog()
            return@longClicks true
        }.autoDispose2MainE(this).subscribe { }
        mInputLidTv.preventMultipoint(this).subscribe {
            showDfInput()
        }
        mScanQrcodeLl.preventMultipoint(this).subscribe {
            gotoScanQrActivity()
        }
        mCustomerSearchTv.preventMultipoint(this).subscribe {
            gotoChooseCustomerActivity()
        }
        mCustomerScanQrCodeLl.preventMultipoint(this).subscribe {
            gotoScanQrActivity()
        }
    }

    private fun showDfOrderList() {
        DFOrderList.showNow(supportFragmentManager)
    }

    private fun gotoChooseCustomerActivity() {
        ChooseDrpActivity.startActivityForResult(this, true, false)
    }

    private fun gotoScanQrActivity() {
        ScanActivity.startActivity(this, "请对准要扫描的二维码或条形码")
    }

    private fun handlePrint() {
        // With nothing scanned yet, shows a toast and stops.
        if (mDataList.isEmpty()) {
            showToast("请先扫描")
            return
        }
    }

    private fun gotoShowAllBatch() {
        HandoverBatchListActivity.startActivity4CustomerSignature(this)
    }

    private fun showDfInput() {
        // Prefills the dialog with the last accepted code.
        val oldLid = mInputLidSb.toString()
        DFOnlyInputText.showNow(
            supportFragmentManager, oldLid, object : DFOnlyInputText.Callback {
                override fun callback(text: String): Boolean {
                    handleInputLid(text)
                    // The dialog's result comes from the interface's default callback after the
                    // code is handled.
                    return super.callback(text)
                }
            }
        )
    }

    /**
     * The duplicate check compares the exact string with no trimming. Example: if "A1" is already
     * listed, entering "A1" plays playAir and opens no dialog, while "A1 " passes. Scan-gun text
     * is not checked for emptiness, so an empty enter still clears the label and stops in
     * netCommit.
     */
    private fun handleInputLid(lid: String) {
        if (mDataHm.containsKey(lid)) {
            playAir()
            return
        }
        SoundUtil.getInstance().playEnd()
        // The code must be stored first because netCommit reads it from mInputLidSb.
        setInputLidStr(lid)
        netCommit()
    }

    private fun setInputLidStr(lid: String) {
        mInputLidSb.clear()
        mInputLidSb.append(lid)
        mInputLidTv.text = mInputLidSb.toString()
    }

    private fun netCommit() {
        val lid = mInputLidSb.toString()
        // No dialog is opened for an empty code.
        if (lid.isEmpty()) {
            return
        }
        // Opens the detail dialog for the stored code.
        DFHandoverCustomerSignatureOrderDetail.showNow(
            supportFragmentManager, mInputLidSb.toString()
        )
    }
}
