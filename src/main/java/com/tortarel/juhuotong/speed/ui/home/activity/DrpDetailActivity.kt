/*
 * Shows and edits the details of one purchaser, identified by the "cusId" intent extra. onCreate
 * finds the views, attaches one shared click listener plus a switch listener, then getDetail loads
 * a DistributorModel that bindData writes into the labels and stores in drpModel, which the later
 * handlers read. Each action first passes a MenuConfigManager permission check and then opens
 * another screen, a bottom menu or an input dialog, or saves the enabled flag. Screens started for
 * a result that return RESULT_OK make this screen reload its data and also return RESULT_OK to its
 * own caller.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.style.view.BottomItemWindow
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.BalanceChangeListActivity
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.RechargeWithdrawalActivity
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.address.activity.AddressListActivity
import com.tortarel.juhuotong.speed.ui.customer.CustomerClearAccountListActivity
import com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsListActivity
import com.tortarel.juhuotong.speed.ui.home.activity.transactionflow.PurchaserTransactionFlowActivity

/**
 * 此页面已废弃
 */
@Deprecated(message = "已废弃")
class DrpDetailActivity : BaseActivity() {

    /**
     * View references are filled in initView and stay null until then; the shared click listener
     * tells buttons apart by comparing the clicked view with these fields.
     */
    private var mAddressBtn: View? = null
    private var mBindGoodsBtn: View? = null
    private var mMoreBtn: View? = null
    private var mClearAccountBtn: View? = null
    private var mTransactionFlowLl: View? = null
    private var mClearingRecordsLl: View? = null
    private var mEDuSetBtn: View? = null

    private var mEditQiankuanBtn: View? = null

    private var mQiankuanTipText: TextView? = null

    private var mEnableSwitch: SlideSwitch? = null

    /**
     * Comes from the "cusId" intent extra and is null if the extra is absent. It is used for the
     * detail request, the address list, SKU binding, recharge or withdrawal, and the balance list.
     */
    private var cusId: String? = null

    /**
     * Stays null until getDetail succeeds, so every handler either uses safe calls or returns
     * early. The credit limit dialog updates maxAr on it directly after a save.
     */
    var drpModel: DistributorModel? = null

    /**
     * A single listener serves all the buttons wired in initListener. It dispatches on which view
     * was clicked, and each branch with a permission check returns from the lambda when the check
     * fails.
     */
    var onClickListener = View.OnClickListener {
        if (it == mAddressBtn) {
            val intent = Intent(this, AddressListActivity::class.java)
            intent.putExtra("AddressListActivity", cusId)
            startActivity(intent)

        } else if (it == mBindGoodsBtn) {
            val intent =
                Intent(this, PurchaseSkuChangeBindActivity::class.java)
            intent.putExtra("drpId", cusId)
            intent.putExtra("isChargeAndDraw", true)
            intent.putExtra("balance", drpModel?.amount)
            startActivity(intent)

        } else if (it == mMoreBtn) {
            showMorePopu()

        } else if (it == mEDuSetBtn) {
            MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@更多-客户管理-设置客户等级欠款额度"
            )

        } else if (it == mClearAccountBtn) {
            if (!MenuConfigManager.isMenuPermissions(
                    supportFragmentManager,
                    "@更多-客户管理-采购商清账"
                )
            ) {
                return@OnClickListener
            }
            // Even with permission, clearing is refused when the user config reports arrears-only
            // mode.
            if (UserConfigManager.getIsOnlyUseArrears()) {
                showToast("请绑定支付方式后再清账！")
                return@OnClickListener
            }
            // Falls back to empty strings if the detail has not loaded yet. The result comes back
            // through onActivityResult.
            CustomerClearAccountListActivity.startActivityForResult(
                this,
                drpModel?.cusId ?: "",
                drpModel?.showNameStr() ?: ""
            )
        } else if (it == mTransactionFlowLl) {
            PurchaserTransactionFlowActivity.startActivity(this)
        } else if (it == mClearingRecordsLl) {
            // Guards the non-null assertion on the next line while the detail is still loading.
            drpModel ?: return@OnClickListener
            ClearingRecordsListActivity.startActivity2Buyers(this, drpModel!!.cusId)
        } else if (it == mEditQiankuanBtn) {
            if (!MenuConfigManager.isMenuPermissions(
                    supportFragmentManager,
                    "@更多-客户管理-设置客户欠款额度"
                )
            ) {
                return@OnClickListener
            }
            showQiankuanEditPopu()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: initView must find the views before initListener attaches to them,
        // and getDetail fills them last.
        setContentView(R.layout.activity_drp_deatil)

        initView()
        initListener()
        getDetail()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK is ignored, whatever the request code. Otherwise
        // the data is fetched again and the OK is passed on, so the caller can refresh too.
        if (RESULT_OK != resultCode) return
        setResult(RESULT_OK)
        getDetail()
    }

    private fun initView() {
        initTitleLayout("采购商详情")
        cusId = intent.getStringExtra("cusId")
        mEnableSwitch = findViewById<SlideSwitch>(R.id.slide_enable)
        mQiankuanTipText = findViewById<TextView>(R.id.tv_qiankuan_tip)
        mAddressBtn = findViewById<View>(R.id.layout_address)
        mBindGoodsBtn = findViewById<View>(R.id.layout_goods_bind)
        mMoreBtn = findViewById<View>(R.id.btn_more)
        mEDuSetBtn = findViewById<View>(R.id.layout_edu_set)
        mClearAccountBtn = findViewById<View>(R.id.tv_clear_account)
        mTransactionFlowLl = findViewById<View>(R.id.transaction_flow_ll)
        mClearingRecordsLl = findViewById<View>(R.id.clearing_records_ll)
        mEditQiankuanBtn = findViewById<View>(R.id.iv_edit_qiankuan)

        // Shows an edit icon in the title bar; its click handler only calls the permission check.
        findViewById<ImageView>(R.id.btn_1).apply {
            setImageResource(R.drawable.ico_edit)
            visibility = View.VISIBLE
            setOnClickListener {
                MenuConfigManager.isMenuPermissions(
                    supportFragmentManager,
                    "@更多-客户管理-修改采购商"
                )
            }
        }

        findViewById<ImageView>(R.id.btn_add).apply {
            setImageResource(R.mipmap.order_icon)
            visibility = View.VISIBLE
            // Opens the log screen with drpModel?.cusId, which is null if it is tapped before the
            // detail arrives.
            setOnClickListener { LogActionActivity.startActivity(this@DrpDetailActivity,"客户日志",drpModel?.cusId) }
        }
    }

    fun initListener() {
        // Both directions go through saveData, which reads the new position from the switch
        // itself.
        mEnableSwitch?.setSlideSwitchListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch) {
                saveData()
            }

            override fun close(slideView: SlideSwitch) {
                saveData()
            }
        })

        mAddressBtn?.setOnClickListener(onClickListener)
        mBindGoodsBtn?.setOnClickListener(onClickListener)
        mMoreBtn?.setOnClickListener(onClickListener)
        mEDuSetBtn?.setOnClickListener(onClickListener)
        mClearAccountBtn?.setOnClickListener(onClickListener)
        mTransactionFlowLl?.setOnClickListener(onClickListener)
        mClearingRecordsLl?.setOnClickListener(onClickListener)
        mEditQiankuanBtn?.setOnClickListener(onClickListener)
    }


    private fun showQiankuanEditPopu() {
        // The dialog needs a loaded model for its cusId, so the tap does nothing before the detail
        // arrives.
        if (drpModel == null) return
        JhtDialog(this)
            .setType(JhtDialog.TYPE.INPUT)
            .setInputType(JhtDialog.INPUT_TYPE.FLOAT)
            .setOnSureClickListener { view ->
                val editText = (view.tag as EditText)
                // The dialog keeps its EditText in the tag of the view passed to the sure
                // listener. The raw text is sent as is, and an empty value is allowed.
                val qiankuan = editText.getText().toString()
                hideInputSoft(editText)
                showProgress()
                CustomerApi.setMaxAr(drpModel?.cusId, qiankuan, object : OkHttpCallback<String>() {
                    override fun onResponse(code: Int, response: String?, id: Int) {
                        dismissProgress()
                        // The label is updated locally without a refetch. An empty input shows the
                        // not-set text, and any other input shows it currency-formatted.
                        setText(
                            R.id.tv_edu_qiankaun,
                            if (qiankuan.isEmpty()) "未设置" else CurrencyUtil.getCurrencyFormat(qiankuan)
                        )
                        drpModel?.maxAr = qiankuan
                        showToast("设置成功")
                    }

                    override fun onError(
                        code: Int,
                        errorMessage: String?,
                        id: Int,
                        okHttpRequest: OkHttpRequest?
                    ) {
                        super.onError(code, errorMessage, id, okHttpRequest)
                        // Progress is dismissed on both paths so the spinner never stays up after
                        // a failed request.
                        dismissProgress()
                        JhtDialog.showError(this@DrpDetailActivity, errorMessage)
                    }
                })
            }
            .setTitle("设置欠款额度")
            .setHint("请输入欠款额度")
            .setContentSummary("欠款额度为空，默认取客户等级对应的欠款额度")
            .showIme(JhtDialog.INPUT_TYPE.FLOAT)
    }

    private fun showMorePopu() {
        // Builds a three-item bottom menu: recharge, withdraw and balance change details. Its
        // handlers return from onItemClick when a check fails.
        val dialog = BottomItemWindow(this,
            object : BottomItemWindow.OnItemClickListener {
                override fun onItemClick(item: String?) {
                    when (item) {
                        "充值" -> {
                            if (!MenuConfigManager.isMenuPermissions(
                                    supportFragmentManager,
                                    "@更多-客户管理-采购商充值/提现"
                                )
                            ) {
                                return
                            }
                            // Inside the recharge branch, item is "充值", so the last argument
                            // evaluates to 0.
                            RechargeWithdrawalActivity.startActivityForResultRechargeWithdrawal(
                                this@DrpDetailActivity,
                                cusId ?: "",
                                drpModel?.showNameStr() ?: "",
                                drpModel?.amount,
                                1,
                                if ("提现" == item) 1 else 0
                            )
                        }
                        "提现" -> {
                            if (!MenuConfigManager.isMenuPermissions(
                                    supportFragmentManager,
                                    "@更多-客户管理-采购商充值/提现"
                                )
                            ) {
                                return
                            }
                            // Withdrawal needs a positive balance. For example, an amount of
                            // "0.00" converts to 0, so the toast is shown and nothing opens.
                            if (StringUtil.toFloat(drpModel?.amount) <= 0) {
                                showToast("余额为0，不能进行此操作")
                                return
                            }
                            // Same call as the recharge branch, but here item is "提现", so the last
                            // argument is 1.
                            RechargeWithdrawalActivity.startActivityForResultRechargeWithdrawal(
                                this@DrpDetailActivity,
                                cusId ?: "",
                                drpModel?.showNameStr() ?: "",
                                drpModel?.amount,
                                1,
                                if ("提现" == item) 1 else 0
                            )
                        }
                        "余额变动明细" -> {
                            BalanceChangeListActivity.startActivityForResult(
                                this@DrpDetailActivity,
                                cusId, true
                            )
                        }
                    }

                }

                override fun onItemLongClick(item: String?): Boolean {
                    return false
                }
            }, "充值", "提现", "余额变动明细")
        // Dims the withdraw entry to 0.4 alpha when the balance is not positive. The entry can
        // still be tapped, and the check in its handler blocks it.
        dialog.getItemTextView("提现").alpha =
            (if (StringUtil.toFloat(drpModel?.amount) <= 0) 0.4f else 1f)
        dialog.show()
    }


    private fun getDetail() {
        showProgress()
        // Two requests run in a chain: the detail fills the page first, then the customer level
        // list supplies the default credit limit text.
        CustomerApi.getDrpDetail(cusId, object : OkHttpCallback<DistributorModel>() {
            override fun onResponse(code: Int, response: DistributorModel, id: Int) {
                dismissProgress()
                bindData(response)
                // Scans the levels for the one equal to response.level and writes that level's
                // maxAr into tv_ar and the tip. Only the first match is used because of the break.
                // With no match, both texts keep their layout values. The error lambda is empty,
                // so a failed level request changes nothing on screen.
                CustomerApi.getCustomerLevels()
                    .autoDispose2MainE(this@DrpDetailActivity)
                    .subscribe({
                        for (mode in it) {
                            if (mode.level == response.level) {
                                setText(
                                    R.id.tv_ar,
                                    "欠款额度(${CurrencyUtil.getCurrencyFormat(mode.maxAr)})"
                                )
                                setText(
                                    R.id.tv_qiankuan_tip,
                                    "若未设置欠款额度，系统会自动取客户对应等级的欠款额度(${
                                        CurrencyUtil.getCurrencyFormat(
                                            mode.maxAr
                                        )
                                    })"
                                )
                                break
                            }
                        }
                    }) {

                    }
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                // On failure drpModel keeps its previous value, or stays null on the first load.
                JhtDialog.showError(this@DrpDetailActivity, errorMessage)
                dismissProgress()
            }
        })
    }

    private fun bindData(drpModel: DistributorModel) {
        // The model is stored before the labels are set, so handlers see the same data that is
        // shown.
        this.drpModel = drpModel
        setText(R.id.tv_cus_name, drpModel.cusName)
        setText(R.id.tv_name, drpModel.alias)
        // enabled is a string. Only "true", in any letter case, counts as enabled; anything else,
        // including null, shows the disabled label.
        setText(
            R.id.tv_enable,
            if (drpModel.enabled.equals("true", ignoreCase = true)) "启用" else "停用"
        )
        // The switch is set to match the loaded state. saveData relies on this as the baseline
        // when it flips the switch back.
        mEnableSwitch!!.setState(drpModel.enabled.equals("true", ignoreCase = true), false)
        // Only a null maxAr shows the not-set text; any other value is passed to the currency
        // formatter.
        setText(
            R.id.tv_edu_qiankaun,
            if (drpModel.maxAr == null) "未设置" else CurrencyUtil.getCurrencyFormat(drpModel.maxAr)
        )

        setText(R.id.tv_balance, CurrencyUtil.getCurrencyFormat(drpModel.amount))

        // When the clear-model setting is on, the debt shown is ioAr; otherwise it is ar.
        setText(
            R.id.tv_amount_qiankuan,
            CurrencyUtil.getCurrencyFormat(
                if (CustomerClearModelManager.getClearModel()) drpModel.ioAr else drpModel.ar
            )
        )

        // Shows the opening debt followed by the already-cleared part in parentheses. For example,
        // beginAr 100 with paidBeginAr 40 gives the formatted 100, then "(已清账", then the formatted
        // 40 and ")".
        setText(
            R.id.tv_chushi_qiankuan,
            CurrencyUtil.getCurrencyFormat(drpModel.beginAr) + "(已清账" + CurrencyUtil.getCurrencyFormat(
                drpModel.paidBeginAr
            ) + ")"
        )

        setText(R.id.tv_remark, drpModel.remark)

        // The level number gets the level suffix, so level 3 shows as "3级".
        setText(R.id.tv_level, "${drpModel.level}级")

    }

    /**
     * Runs after the switch has already moved, so every failure path below has to flip it back by
     * negating its current state.
     */
    private fun saveData() {
        if (!MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@更多-客户管理-采购商启用/停用"
            )
        ) {
            // 无权限时把开关拨回原状态
            mEnableSwitch!!.setState(!mEnableSwitch!!.state, false)
            return
        }
        showProgress()
        // The request is copied from the loaded model, with only the enabled flag replaced by the
        // switch's new state.
        val request = SaveCustomerRequest()
        request.copyCusModel2Request(
            drpModel, mEnableSwitch?.state
        )
        CustomerApi.customerSave(request).autoDispose2MainE(this).subscribe({
            dismissProgress()
            showToast("修改成功")
            // Only the caller is told that something changed; drpModel.enabled and the tv_enable
            // label are not updated here.
            setResult(RESULT_OK)
        }) {
            dismissProgress()
            JhtDialog.showError(this, it.message ?: "")
            // On a failed save the switch is flipped back, so it again matches the state on the
            // server.
            mEnableSwitch!!.setState(!mEnableSwitch!!.state, false)
        }
    }

}
