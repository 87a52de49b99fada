/*
 * Shows the outcome screen after a customer or supplier settlement. The screen is opened through
 * the companion helpers, which pass a type and a settlement id. onCreate wires the views and
 * starts one detail request. That request turns the response into a status line and a list of
 * label/value rows, then keeps the response model in mTempModel. Printing and sharing both read
 * that stored model, so they only act after the load has succeeded. The back arrow, the "continue"
 * button and system back all go through the back dispatcher to one callback that finishes the
 * screen.
 */
package com.tortarel.jht.midappfeaturesmodule.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.jakewharton.rxbinding4.view.longClicks
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.constant.CommonPaySuccessEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareCustomerClearingView

class CommonPaySuccessActivity : BaseActivity() {

    companion object {

        /**
         * 跳转到客户打印/收款成功
         */
        @JvmStatic
        fun startActivity4CustomerClearAccount(context: Context?, settlementId: String) {
            // With no context there is nothing to start from, so the call quietly does nothing.
            if (context == null) return

            val intent = Intent(context, CommonPaySuccessActivity::class.java).apply {
                // The enum is stored as a Serializable extra and read back by mPutType; "id" is
                // read back by mPutId.
                putExtra("type", CommonPaySuccessEnum.CUSTOMER_CLEAR_ACCOUNT)
                putExtra("id", settlementId)
            }
            context.startActivity(intent)
        }

        /**
         * 跳转到供应商打印/收款成功
         */
        @JvmStatic
        fun startActivity4SupplierClearAccount(context: Context?, settlementId: String) {
            if (context == null) return

            val intent = Intent(context, CommonPaySuccessActivity::class.java).apply {
                putExtra("type", CommonPaySuccessEnum.SUPPLIER_CLEAR_ACCOUNT)
                putExtra("id", settlementId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * 需要上个界面传递的数据
     */
    private val mPutId: String by lazy {
        // A missing id becomes an empty string, and that empty string is still sent to the detail
        // request and the share request.
        intent.getStringExtra("id") ?: ""
    }

    /**
     * If the extra is missing or is not this enum, the screen falls back to the customer flow.
     */
    private val mPutType: CommonPaySuccessEnum by lazy {
        (intent.getSerializableExtra("type") as? CommonPaySuccessEnum)
            ?: CommonPaySuccessEnum.CUSTOMER_CLEAR_ACCOUNT
    }

    private val mPutList: ArrayList<Pair<String, String>> by lazy {
        (intent.getSerializableExtra("list") as? ArrayList<Pair<String, String>>) ?: ArrayList()
    }


    // 展示界面的数据
    private var mTempModel: Any? = null
    /**
     * Assigned inside the request's map step before the success callback reads it, so it is only
     * read once a load has succeeded; reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mStatusStr: String
    private val mShareBtn by lazy {
        findViewById<ImageView>(R.id.btn_1)
    }
    private val mStatusIv by lazy {
        findViewById<ImageView>(R.id.status_iv)
    }
    private val mStatusTv by lazy {
        findViewById<TextView>(R.id.status_tv)
    }
    private val mRv by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }
    private val mRvOptionLl by lazy {
        findViewById<LinearLayout>(R.id.rv_option_ll)
    }
    private val mRvOptionTv by lazy {
        findViewById<TextView>(R.id.rv_option_tv)
    }
    private val mLeftTv by lazy {
        findViewById<TextView>(R.id.left_tv)
    }
    private val mRightTv by lazy {
        findViewById<TextView>(R.id.right_tv)
    }
    /**
     * The single list the adapter displays; each successful load clears it and refills it in
     * place.
     */
    private val mShowList = ArrayList<Pair<String, String>>()

    /**
     * Worked out from mPutType on every access; the supplier type flips labels, amounts, print
     * type and the detail-screen flag.
     */
    private val isSupplier: Boolean
        get() = mPutType == CommonPaySuccessEnum.SUPPLIER_CLEAR_ACCOUNT


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.midm_a_common_pay_success)

        // Only the customer type makes the share button visible; for suppliers it keeps whatever
        // visibility the layout gives it, though the click handler is still attached.
        if (mPutType == CommonPaySuccessEnum.CUSTOMER_CLEAR_ACCOUNT)
            mShareBtn.visibility = View.VISIBLE
        mShareBtn.setImageResource(R.drawable.icon_share_black)
        mShareBtn.preventMultipoint(this)
            .subscribe {
                getShareUrl()
            }
        // The request starts before initRv sets the adapter; results arrive through the callback
        // and refresh the shared mShowList.
        initData()
        initView()
        initEvent()
        initRv()
    }

    private fun initData() {
        net()
    }

    private fun net() {
        showProgress()
        // The second argument is true for customers and false for suppliers.
        SettlementApi.getSettleRecordDetail(mPutId, !isSupplier)
            .map {

                // The supplier line uses realsettlePrice and the customer line uses settlePrice,
                // for example "收款金额" followed by the formatted settlePrice.
                mStatusStr = if(isSupplier){
                    "付款金额${it.realsettlePrice.formatNumberPrice()}"
                } else{
                    "收款金额${it.settlePrice.formatNumberPrice()}"
                }

                val showList = ArrayList<Pair<String, String>>()
                showList.add("${if(isSupplier) "供应商" else "客户"}名称" to (it.cusName ?: ""))
                showList.add("清账单号" to mPutId)
                // Turns a comma-separated payment string into one line, for example
                // "微信:￥100,现金:50" becomes "微信  100、现金  50"; a null payment gives an empty string.
                val payment = buildString {
                    it.payment?.split(",")
                        ?.forEach { item ->
                            if (isNotEmpty()) append('、')
                            // ":￥" is tried first so the currency sign is dropped from the amount;
                            // otherwise the item is split on a bare colon, and only items giving
                            // exactly two parts are appended.
                            val temp = if (item.contains(":￥"))
                                item.split(":￥") else item.split(":")
                            if (temp.size == 2) {
                                append(temp[0])
                                append("  ")
                                append(temp[1])
                            }
                        }
                }
                showList.add("${if(isSupplier) "付款" else "收款"}方式" to payment)
                showList.add("相关单据" to "${it.recordCount.formatNumber()} 笔")
                showList.add("备注" to (it.remark ?: ""))

                // The raw model travels with the built rows so the subscriber can store it for
                // printing and sharing.
                it to showList
            }
            .autoDispose2MainE(this)
            .subscribe({
                // Storing the model here is what lets printClearCustomerAccount and getShareUrl
                // proceed.
                mTempModel = it.first
                dismissProgress()
                mStatusTv.text = mStatusStr
                mShowList.clear()
                mShowList += it.second
                // The safe call tolerates the adapter not being set yet.
                mRv.adapter?.notifyDataSetChanged()
            }, {
                // On failure mTempModel stays as before, so print does nothing and share asks the
                // user to load details first.
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun initRv() {
        // Each row shows the pair's first value as the label and its second value as the content.
        mRv.adapter = object : BaseRecyclerViewAdapter<Pair<String, String>>(R.layout.midm_item_common_pay_success, mShowList) {
            override fun convert(holder: BaseViewHolder, t: Pair<String, String>, position: Int) {
                holder.getView<TextView>(R.id.name_tv).text = t.first
                holder.getView<TextView>(R.id.des_tv).text = t.second
            }
        }
    }

    private fun initEvent() {

        mRvOptionLl
            .preventMultipoint(this)
            .subscribe {
                handleRvOptionVlick()
            }

        mLeftTv
            .preventMultipoint(this)
            .subscribe {
                handleLeftClick()
            }

        // A long press on the same button opens printer selection, while a normal tap prints
        // straight away.
        mLeftTv
            .longClicks {
                handleLeftLongClick()
                // Returning true tells the binding the long press was handled; the empty subscribe
                // only keeps the stream alive until the screen's lifecycle disposes it.
                true
            }
            .autoDispose2MainE(this)
            .subscribe { }

        mRightTv
            .preventMultipoint(this)
            .subscribe {
                handleRightClick()
            }
    }

    private fun handleRvOptionVlick() {
        when (mPutType) {
            CommonPaySuccessEnum.CUSTOMER_CLEAR_ACCOUNT,
            CommonPaySuccessEnum.SUPPLIER_CLEAR_ACCOUNT,
            -> {
                // The detail screen is looked up by class name at runtime, so a wrong name fails
                // only when this option is tapped.
                val cls = Class.forName("com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsDetailActivity")
                Intent(this, cls).apply {
                    putExtra("settlementId", mPutId)
                    // 101 marks a supplier settlement and 100 a customer settlement for the detail
                    // screen.
                    putExtra("fromType",if(isSupplier) 101 else 100)
                    startActivity(this)
                }
                // This screen closes once the detail screen is started.
                finish()
            }

            else -> {}
        }
    }

    private fun handleRightClick() {
        when (mPutType) {
            CommonPaySuccessEnum.CUSTOMER_CLEAR_ACCOUNT,
            CommonPaySuccessEnum.SUPPLIER_CLEAR_ACCOUNT,
            -> {
                // Goes through the dispatcher so the callback set in initView handles it and
                // finishes the screen.
                onBackPressedDispatcher.onBackPressed()
            }

            else -> {}
        }
    }

    private fun handleLeftClick() {
        when (mPutType) {
            CommonPaySuccessEnum.CUSTOMER_CLEAR_ACCOUNT,
            CommonPaySuccessEnum.SUPPLIER_CLEAR_ACCOUNT,
            -> {
                printClearCustomerAccount()
            }

            else -> {}
        }
    }

    private fun handleLeftLongClick() {
        when (mPutType) {
            CommonPaySuccessEnum.CUSTOMER_CLEAR_ACCOUNT,
            CommonPaySuccessEnum.SUPPLIER_CLEAR_ACCOUNT,
            -> {
                // Opens the printer chooser for the same print type that printClearCustomerAccount
                // uses.
                PrintManager(
                    this,
                    if(isSupplier) PrintTypeEnum.SUPPLIER_SETTLEMENT else PrintTypeEnum.SETTLEMENT
                ).showPrintersDialog()
            }

            else -> {}
        }
    }

    private fun printClearCustomerAccount() {
        val tempModel = mTempModel
        // If no detail has loaded yet, the tap does nothing at all.
        if (tempModel is SettleRecordDetailModel) {
            JSONObject().apply {
                put("totalAmount", tempModel.settlePrice)
                put("freeAmount", tempModel.freeAmount)
                val temp = tempModel.payment
                // A null or empty payment string sends an empty payMethods array, never a missing
                // key.
                if (temp.isNullOrEmpty()) {
                    put("payMethods", JSONArray())
                } else {
                    put("payMethods", JSONArray().apply {
                        // Unlike the display text, this splits only on ':', so "微信:￥100" gives
                        // name "微信" and amount "￥100"; any entry that does not split into exactly
                        // two parts is dropped.
                        temp.split(",").forEach {
                            val nameAndAmount = it.split(":")
                            if (nameAndAmount.size == 2) {
                                add(JSONObject().apply {
                                    put("name", nameAndAmount[0])
                                    put("amount", nameAndAmount[1])
                                })
                            }
                        }
                    })
                }
                put("settlementId", mPutId)
            }
                .let {
                    PrintManager(
                        this,
                        if(isSupplier) PrintTypeEnum.SUPPLIER_SETTLEMENT else PrintTypeEnum.SETTLEMENT
                    )
                        .print(it)
                }
        }
    }

    private fun initView() {
        // Tied to this activity's lifecycle, so system back, the top back button and the
        // "continue" button all just finish the screen.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            })
        findViewById<View>(R.id.top_back_btn)
            .preventMultipoint(this)
            .subscribe {
                onBackPressedDispatcher.onBackPressed()
            }
        // Both types share the status icon and the first two button labels; only the title and the
        // right button text differ.
        when (mPutType) {
            CommonPaySuccessEnum.CUSTOMER_CLEAR_ACCOUNT -> {
                initTitleLayout("收款成功")
                mStatusIv.setImageResource(R.drawable.ic_status_success)
                mRvOptionTv.text = "查看详情"
                mLeftTv.text = "打印清账单"
                mRightTv.text = "继续收款"
            }

            CommonPaySuccessEnum.SUPPLIER_CLEAR_ACCOUNT -> {
                initTitleLayout("付款成功")
                mStatusIv.setImageResource(R.drawable.ic_status_success)
                mRvOptionTv.text = "查看详情"
                mLeftTv.text = "打印清账单"
                mRightTv.text = "继续付款"
            }

            else->{}
        }
    }

    /**
     * 获取分享链接
     */
    private fun getShareUrl() {
        val tempModel = mTempModel
        // Sharing needs the loaded model, both to build the share view and to take the customer
        // name for the title.
        if (tempModel is SettleRecordDetailModel) {
            showProgress()
            ShareApi.loadShareUrl2SettlementToMP(mPutId)
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    val shareUrl = it.shareUrl
                    if (!shareUrl.isNullOrEmpty()) {
                        // 真正获取到了
                        val view = ShareCustomerClearingView.createOrder(this, tempModel)
                        val wechatShareManager = WechatShareManager(this)
                        val title = "${tempModel.cusName}的清账明细"
                        val shareContent =
                            wechatShareManager.getShareContentApplet(title, title, it, view) as WechatShareManager.ShareContentApplet
                        wechatShareManager.shareByWebchat(shareContent, 0)
                    } else {
                        // An empty or null share URL counts as a failure, even though the request
                        // itself succeeded.
                        showToast("获取分享链接失败，请重试")
                    }
                }, {
                    dismissProgress()
                    showToast(it.message)
                })
        } else {
            showToast("请先获取详情！")
        }
    }
}
