/*
 * Shows one balance-change record, looked up by the payId extra, for either a customer or a
 * supplier account, and lets the user print it or void it. onCreate sets the title from the type
 * extra, turns the top-right button into a menu trigger and calls getDetail. getDetail fetches the
 * record from ReportApi or SupplierApi, depending on the isCustomer flag, and passes it to
 * refreshUi, which fills the views and stores it in mModel. The menu reads mModel to decide
 * whether to offer voiding. A successful void sets RESULT_OK for the caller and reloads the
 * record.
 */
package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.RechargeWithdrawalDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.FundApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SupplierApi
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.jht.midappfeaturesmodule.widget.UploadPicView
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity

/**
 * Started through startActivityForResult in the companion, which writes the same extra keys that
 * the lazy fields below read back.
 */
class BalanceChangeDetailActivity : BaseActivity() {

    /**
     * Stays null until a load succeeds; showDfMore treats null as "not loaded" and reloads instead
     * of opening the menu.
     */
    private var mModel: RechargeWithdrawalDetailModel? = null
    /**
     * Empty when the extra is missing, and still passed as is to the detail, void and print calls.
     */
    private val mPayId by lazy { intent?.getStringExtra("payId") ?: "" }
    /**
     * Only matched by substring in isRecharge and isWithdraw; an empty type matches neither and
     * every label falls back to its generic text.
     */
    private val mType by lazy { intent?.getStringExtra("type") ?: "" }
    /**
     * A missing flag counts as customer. The flag picks the detail API, the print type, the money
     * labels and whether voiding is offered.
     */
    private val mPutIsCustomer by lazy {
        intent?.getBooleanExtra(
            "isCustomer",
            true
        ) ?: true
    }//来自客户-true 供应商-false

    /**
     * Each view is looked up on first access, which happens in refreshUi after setContentView has
     * inflated the layout.
     */
    private val mCusNameTv by lazy { findViewById<TextView>(R.id.cus_name_tv) }
    private val mStatusTv by lazy { findViewById<TextView>(R.id.status_tv) }
    private val mTypeTv by lazy { findViewById<TextView>(R.id.type_tv) }
    private val mDateStrTv by lazy { findViewById<TextView>(R.id.date_str_tv) }
    private val mDateTv by lazy { findViewById<TextView>(R.id.date_tv) }
    private val mMoneyStrTv by lazy { findViewById<TextView>(R.id.money_str_tv) }
    private val mMoneyTv by lazy { findViewById<TextView>(R.id.money_tv) }
    private val mPayIdStrTv by lazy { findViewById<TextView>(R.id.pay_id_str_tv) }
    private val mPayIdTv by lazy { findViewById<TextView>(R.id.pay_id_tv) }
    private val mPayTypeStrTv by lazy { findViewById<TextView>(R.id.pay_type_str_tv) }
    private val mPayTypeTv by lazy { findViewById<TextView>(R.id.pay_type_tv) }
    private val mOperatorStrTv by lazy { findViewById<TextView>(R.id.operator_str_tv) }
    private val mOperatorTv by lazy { findViewById<TextView>(R.id.operator_tv) }
    private val mBalanceStrTv by lazy { findViewById<TextView>(R.id.balance_str_tv) }
    private val mBalanceTv by lazy { findViewById<TextView>(R.id.balance_tv) }
    private val mRemarkStrTv by lazy { findViewById<TextView>(R.id.remark_str_tv) }
    private val mRemarkTv by lazy { findViewById<TextView>(R.id.remark_tv) }
    private val mPicStrTv by lazy { findViewById<TextView>(R.id.pic_str_tv) }
    private val mPicUpv by lazy { findViewById<UploadPicView>(R.id.pic_upv) }

    companion object {
        /**
         * A caller that gets this code back with RESULT_OK knows a void succeeded on this screen.
         */
        const val REQUEST_CODE = 10020

        /**
         * @param isCustomer 来自客户-true 供应商-false
         */
        @JvmStatic
        fun startActivityForResult(
            activity: BaseActivity,
            payId: String,
            type: String?,
            isCustomer: Boolean?
        ) {
            // A null type becomes "" and a null isCustomer becomes true, the same defaults the
            // lazy fields apply.
            val intent = Intent(activity, BalanceChangeDetailActivity::class.java)
            intent.putExtra("payId", payId)
            intent.putExtra("type", type ?: "")
            intent.putExtra("isCustomer", isCustomer ?: true)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.midm_a_balance_change_detail)

        // The title depends only on the type extra, so it is set before any data arrives. The
        // recharge check runs first, so a type containing both words gets the recharge title.
        initTitleLayout(
            when {
                isRecharge() -> {
                    "充值详情"
                }
                isWithdraw() -> {
                    "提现详情"
                }
                else -> {
                    "详情"
                }
            }
        )

        val topRightBtn = findViewById<ImageView>(R.id.top_right_btn)
        topRightBtn.setNewVisibility(View.VISIBLE)
        topRightBtn.setBackgroundResource(R.drawable.ic_three_dot_hor)
        // Each tap opens the menu; that menu is the only way to print or void from this screen.
        topRightBtn.preventMultipoint(this).subscribe {
            showDfMore()
        }

        // The views stay unfilled until this first load succeeds.
        getDetail()
    }

    private fun showDfMore() {
        // A tap before a load has succeeded starts another load and shows nothing; the user has to
        // tap again once data is in.
        if (mModel == null) {
            getDetail()
            return
        }

        // The print item is always offered; the void item is appended only under the conditions
        // below.
        val list = arrayListOf<DFModelBeanImpl>(DFModelBeanImpl("打印收款单"))
        mModel?.run {
            // Voiding is offered only for a record that is not already cancelled, whose type is
            // recharge or withdrawal, and only from the customer side.
            if (!isCancelled() && (isRecharge() || isWithdraw()) && mPutIsCustomer) {
                list.add(DFModelBeanImpl("作废"))
            }
        }
        DFModelBottom.show(
            supportFragmentManager,
            "更多",
            list,
            object : DFModelBottom.LongCallback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    // Items are told apart by their display text, so renaming a label means
                    // changing these comparisons as well.
                    if ("作废" == t.name) {
                        // Without the menu permission the handler stops before any confirmation is
                        // shown.
                        if (!MenuConfigManager.isMenuPermissions(
                                supportFragmentManager,
                                "@更多-客户管理-作废采购商充值/提现"
                            )
                        ) {
                            return
                        }
                        // Only the right-hand button voids the record; the left one does no more
                        // than the callback's default.
                        DFIosStyleHint.showNow(
                            supportFragmentManager,
                            "确认作废此${if (isRecharge()) "充值" else "提现"}记录？",
                            "取消",
                            "<font color='#F95757'>作废</font>",
                            object : DFIosStyleHint.Callback {
                                override fun leftClick() {
                                    super.leftClick()
                                }

                                override fun rightClick() {
                                    netCancelled()
                                }
                            }
                        )
                    } else {
                        // Every item other than void, which here means the print item, prints by
                        // payId as a receipt voucher for customers or a supplier payment for
                        // suppliers.
                        PrintManager(
                            this@BalanceChangeDetailActivity,
                            if (mPutIsCustomer) PrintTypeEnum.RECEIPT_VOUCHER else PrintTypeEnum.SUPPLIER_PAY
                        ).printOrder(mPayId)
                    }
                }

                override fun onItemLongClick(t: DFModelBeanImpl): Boolean {
                    // A long press on the print item opens the printer list instead of printing
                    // and returns true to consume the event.
                    if ("打印收款单" == t.name) {
                        PrintManager(
                            this@BalanceChangeDetailActivity,
                            if (mPutIsCustomer) PrintTypeEnum.RECEIPT_VOUCHER else PrintTypeEnum.SUPPLIER_PAY
                        ).showPrintersDialog()
                        return true
                    }
                    return super.onItemLongClick(t)
                }
            })
    }

    /**
     * 作废 充值/提现
     */
    private fun netCancelled() {
        showProgress()
        // The void always goes through FundApi, whichever side the record came from.
        FundApi.cancelRechargeWithdrawal(mPayId)
            .autoDispose2MainE(this).subscribe({
                dismissProgress()
                // The result is set before the reload, so the caller hears of the void even if the
                // reload fails. A successful reload then shows the cancelled status.
                setResult(Activity.RESULT_OK)
                getDetail()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    private fun isRecharge(): Boolean = mType.contains("充值")

    private fun isWithdraw(): Boolean = mType.contains("提现")

    /**
     * A failed load shows a toast and leaves mModel and the views as they were.
     */
    private fun getDetail() {
        showProgress()
        (if (mPutIsCustomer) {
            ReportApi.getRechargeWithdrawalDetail(mPayId)
        } else {
            SupplierApi.getRechargeWithDrawalDetail(mPayId)
        }).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                refreshUi(it)
            }, {
                dismissProgress()
                showToast(it.message ?: "")
            })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUi(model: RechargeWithdrawalDetailModel) {
        mModel = model
        // Every label is rewritten on each refresh, so a reload after voiding brings the whole
        // screen up to date.
        mCusNameTv.text = model.cusName
        mTypeTv.text = when {
            isRecharge() -> "充值明细"
            isWithdraw() -> "提现明细"
            else -> "明细"
        }
        mDateStrTv.text = when {
            isRecharge() -> "充值时间"
            isWithdraw() -> "提现时间"
            else -> "时间"
        }
        mDateTv.text = model.payDate
        mMoneyStrTv.text = "${if (mPutIsCustomer) "收款" else "付款"}金额"
        mMoneyTv.text = model.amount.formatNumberPrice()
        mPayIdStrTv.text = "支付单号"
        mPayIdTv.text = model.payId
        mPayTypeStrTv.text = "${if (!mPutIsCustomer) "付款" else "收款"}方式"
        mPayTypeTv.text = model.payment
        mOperatorStrTv.text = "操作人"
        mOperatorTv.text = model.creatorName
        mBalanceStrTv.text = "账户余额"
        mBalanceTv.text = model.totalBalance.formatNumberPrice()
        mRemarkStrTv.text = "备注"
        mRemarkTv.text = model.remark ?: ""
        mPicStrTv.text = when {
            isRecharge() -> "充值凭证"
            isWithdraw() -> "提现凭证"
            else -> "凭证"
        }
        mStatusTv.text = model.statusText
        // Selected while the record is active and cleared once it is cancelled, so the status
        // view's look can follow the selected state.
        mStatusTv.isSelected = !model.isCancelled()

        // Each attachment path becomes a remote image model. A null list, or an empty one, hides
        // the picture view.
        model.attaches?.map {
            ShowImageModel(remotePath = it)
        }?.toCollection(ArrayList())?.apply {
            if (isNotEmpty()) {
                mPicUpv.setNewVisibility(View.VISIBLE)
                mPicUpv.updateShowUi(this)
                mPicUpv.setCallback(object : UploadPicView.SimpleCallback {
                    override fun clickShow(model: ShowImageModel) {
                        // Opens the image viewer on the whole list, positioned at the tapped
                        // image's index as found by indexOf.
                        ShowImageListActivity.statActivity(
                            this@BalanceChangeDetailActivity,
                            this@apply,
                            this@apply.indexOf(model)
                        )
                    }
                })
            } else {
                mPicUpv.setNewVisibility(View.GONE)
            }
        } ?: mPicUpv.setNewVisibility(View.GONE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the print request comes back with RESULT_OK, the same payId is printed again with
        // the type chosen by the customer flag.
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            PrintManager(
                this,
                if (mPutIsCustomer) PrintTypeEnum.RECEIPT_VOUCHER else PrintTypeEnum.SUPPLIER_PAY
            ).printOrder(mPayId)
        }
    }
}
