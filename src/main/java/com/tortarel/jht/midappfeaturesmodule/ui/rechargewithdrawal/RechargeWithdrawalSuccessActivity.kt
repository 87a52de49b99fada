/*
 * Shows the result screen after a recharge or withdrawal, built entirely from the extras that
 * startActivity puts into the launching Intent. Each extra is read lazily into a field, so values
 * are fixed for the activity's lifetime. onCreate sets the title, status and amount, then fills a
 * five-row label/value list and wires the print and pay buttons. The print tap, print long-press
 * and onActivityResult each build a PrintManager whose print type depends on whether the
 * counterparty is a customer or a supplier. The pay button posts two RxBus events for customer
 * recharges and then closes the screen.
 */
package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountListFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountListFragmentEventTypeEnum
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountSendListFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.event.CustomerClearAccountSendListFragmentEventTypeEnum
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import kotlin.jvm.JvmStatic

class RechargeWithdrawalSuccessActivity : BaseActivity() {
    companion object {
        val TYPE_RECHARGE = 0//充值
        val TYPE_WITHDRAWAL = 1//提现

        @JvmStatic
        fun startActivity(
            activity: BaseActivity,
            type: Int,//0充值  1提现
            money: String?,
            cusId: String?,//客户id
            cusName: String?,//客户名字
            date: String?,
            payId: String?,//id
            payType: String?,
            remark: String?,
            isCustomer: Boolean,
        ) {
            // Every nullable argument is stored as an empty string, so the receiving side never
            // reads a null extra and only has to test for emptiness.
            val intent = Intent(activity, RechargeWithdrawalSuccessActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("money", money ?: "")
            intent.putExtra("cusId", cusId ?: "")
            intent.putExtra("cusName", cusName ?: "")
            intent.putExtra("payId", payId ?: "")
            intent.putExtra("date", date ?: "")
            intent.putExtra("payType", payType ?: "")
            intent.putExtra("remark", remark ?: "")
            intent.putExtra("isCustomer", isCustomer)
            activity.startActivity(intent)
        }
    }

    /**
     * A missing extra falls back to recharge, and onCreate and initRv treat any value other than
     * TYPE_RECHARGE as a withdrawal.
     */
    private val mType: Int by lazy {
        intent?.getIntExtra("type", TYPE_RECHARGE) ?: TYPE_RECHARGE
    }
    private val mMoney: String by lazy {
        intent?.getStringExtra("money") ?: ""
    }
    private val mCusId: String by lazy {
        intent?.getStringExtra("cusId") ?: ""
    }
    private val mCusName: String by lazy {
        intent?.getStringExtra("cusName") ?: ""
    }
    private val mPayId: String by lazy {
        intent?.getStringExtra("payId") ?: ""
    }
    private val mDate: String by lazy {
        intent?.getStringExtra("date") ?: ""
    }
    private val mPayType: String by lazy {
        intent?.getStringExtra("payType") ?: ""
    }
    private val mRemark: String by lazy {
        intent?.getStringExtra("remark") ?: ""
    }
    /**
     * Defaults to true, so a launch without this extra is handled as the customer case, not the
     * supplier case.
     */
    private val mIsCustomer: Boolean by lazy {
        intent?.getBooleanExtra("isCustomer", true) ?: true
    }


    /**
     * These lazy view lookups only resolve correctly after setContentView, which is why onCreate
     * calls it before touching any of them.
     */
    private val mStatusTv: TextView by lazy { findViewById(R.id.status_tv) }
    private val mMoneyTv: TextView by lazy { findViewById(R.id.money_tv) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    private val mPrintTv: TextView by lazy { findViewById(R.id.print_tv) }
    private val mPayTv: TextView by lazy { findViewById(R.id.pay_tv) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.midm_a_recharge_withdrawal_success)
        val str = if (mType == TYPE_RECHARGE) "充值成功" else "提现成功"
        initTitleLayout(str)
        mStatusTv.text = str
        mMoneyTv.text = mMoney.formatNumberPrice()
        // The pay button is only made visible for a customer recharge; supplier screens and
        // withdrawals keep the layout's own visibility.
        if (mIsCustomer && mType == TYPE_RECHARGE) {
            mPayTv.setNewVisibility(View.VISIBLE)
        }
        initRv()
        initEvent()
    }

    private fun initEvent() {
        // Tapping prints the voucher for mPayId, using the receipt-voucher type for customers and
        // the supplier-payment type otherwise.
        mPrintTv.preventMultipoint(this).subscribe {
            PrintManager(
                this,
                if (mIsCustomer) PrintTypeEnum.RECEIPT_VOUCHER else PrintTypeEnum.SUPPLIER_PAY
            ).printOrder(
                mPayId
            )
        }
        // Long-press opens the printer chooser for the same print type, and returning true
        // consumes the event so it is not also handled as a tap.
        mPrintTv.setOnLongClickListener {
            PrintManager(
                this,
                if (mIsCustomer) PrintTypeEnum.RECEIPT_VOUCHER else PrintTypeEnum.SUPPLIER_PAY
            ).showPrintersDialog()
            true
        }

        mPayTv.preventMultipoint(this).subscribe {
            // The condition is checked again here because the click handler is attached in every
            // case, and outside the customer-recharge case the button just finishes the activity.
            if (mIsCustomer && mType == TYPE_RECHARGE) {
                RxBus.get()
                    .post(CustomerClearAccountListFragmentEvent(CustomerClearAccountListFragmentEventTypeEnum.PAY))
                // The -1 argument and the GO_PAY type are passed as they stand to whatever
                // subscribes to this event.
                RxBus.get()
                    .post(
                        CustomerClearAccountSendListFragmentEvent(
                            -1,
                            CustomerClearAccountSendListFragmentEventTypeEnum.GO_PAY
                        )
                    )
            }
            finish()
        }

    }


    /**
     * Builds five rows in a fixed order: name, pay order number, time, method and remark, and
     * shows "-" for any empty value.
     */
    private fun initRv() {
        //初始化数据
        val list = arrayListOf<Pair<String, String>>()
        val isRecharge = mType == TYPE_RECHARGE
        // The name label switches between a supplier label and a customer label depending on
        // mIsCustomer.
        val name =
            if (!mIsCustomer) "供应商名称" else "客户名称"
        list.add(Pair(name, if (mCusName.isEmpty()) "-" else mCusName))
        list.add(Pair("支付单号", if (mPayId.isEmpty()) "-" else mPayId))
        // Suppliers always get the payment-time label; customers get a recharge-time or a
        // withdrawal-time label depending on mType.
        val name1 =
            if (!mIsCustomer) "付款时间" else if (isRecharge) "充值时间" else "提现时间"
        // Dashes become dots, so "a-b-c" shows as "a.b.c". An empty date stays empty after
        // replace, so ifEmpty turns it into "-".
        list.add(Pair(name1, mDate.replace("-", ".").ifEmpty { "-" }))
        val name2 =
            if (!mIsCustomer) "付款方式" else if (isRecharge) "收款方式" else "提现方式"
        list.add(Pair(name2, if (mPayType.isEmpty()) "-" else mPayType))
        list.add(Pair("备注", if (mRemark.isNotEmpty()) mRemark else "-"))

        //初始化适配器
        mRv.adapter =
            object :
                BaseRecyclerViewAdapter<Pair<String, String>>(
                    R.layout.midm_item_recharge_withdrawal_success,
                    list
                ) {
                // Each row puts the label (first) into name_str_tv and the value (second) into
                // name_tv.
                override fun convert(
                    holder: BaseViewHolder,
                    t: Pair<String, String>,
                    position: Int
                ) {

                    holder.getView<TextView>(R.id.name_str_tv).text = t.first

                    holder.getView<TextView>(R.id.name_tv).text = t.second
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // an OK result for request 123000 prints the order
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            // Repeats the same print of mPayId that the print tap performs, using the same type
            // choice.
            PrintManager(
                this,
                if (mIsCustomer) PrintTypeEnum.RECEIPT_VOUCHER else PrintTypeEnum.SUPPLIER_PAY
            ).printOrder(
                mPayId
            )
        }
    }


}
