/*
 * Loads the checkout rule, shows eight of its boolean fields as switches, and saves the whole rule
 * whenever any switch is flipped. Each save sends a copy of the last loaded or saved rule with all
 * eight switch states written over it, so fields the screen does not show are sent back unchanged.
 * After a successful save, that copy becomes the current rule and six of the values are also
 * written to UserConfigManager. Quick pay and split-combine are not written there.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.os.Bundle
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

/**
 * 描述：收款结算设置。每个开关对应开单结算规则（CheckoutRuleModel）的一项，拨动即保存整条规则；
 * 保存失败时开关拨回原位。
 */
class BillSettingNewActivity : BaseActivity() {

    /**
     * This stays null until getRule succeeds. saveRule relies on it to fill the fields the
     * switches do not cover.
     */
    private var mCheckoutRule: CheckoutRuleModel? = null

    private val mExpressView by lazy { findViewById<SettingItemView>(R.id.express_siv) }
    private val mShowOwnerView by lazy { findViewById<SettingItemView>(R.id.show_owner_siv) }
    private val mOrderDateView by lazy { findViewById<SettingItemView>(R.id.order_date_siv) }
    private val mQuickPayView by lazy { findViewById<SettingItemView>(R.id.quick_pay_siv) }
    private val mPayDateView by lazy { findViewById<SettingItemView>(R.id.pay_date_siv) }
    private val mUploadFilesView by lazy { findViewById<SettingItemView>(R.id.upload_files_siv) }
    private val mSplitCombineView by lazy { findViewById<SettingItemView>(R.id.split_combine_siv) }
    private val mSpecialPriceTipView by lazy { findViewById<SettingItemView>(R.id.special_price_tip_siv) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_bill_setting_new)
        initTitleLayout("收款结算")
        // One listener serves both open and close, because saveRule reads every switch's current
        // state rather than the direction of the change.
        listOf(
            mExpressView, mShowOwnerView, mOrderDateView, mQuickPayView,
            mPayDateView, mUploadFilesView, mSplitCombineView, mSpecialPriceTipView
        ).forEach { view ->
            view.setCheckListener(object : SlideSwitch.SlideSwitchListener {
                override fun open(slideSwitch: SlideSwitch?) {
                    saveRule(view)
                }

                override fun close(slideSwitch: SlideSwitch?) {
                    saveRule(view)
                }
            })
        }
        getRule()
    }

    private fun getRule() {
        showProgress()
        SettingApi.getCheckOutRule().autoDispose2MainE(this).subscribe({
            dismissProgress()
            mCheckoutRule = it
            // Comparing with == true turns a null field into an unchecked switch.
            mExpressView.setCheck(it.expressEnable == true)
            mShowOwnerView.setCheck(it.showOwner == true)
            mOrderDateView.setCheck(it.enableOrderDate == true)
            mQuickPayView.setCheck(it.quickPay == true)
            mPayDateView.setCheck(it.isCustomPaydate == true)
            mUploadFilesView.setCheck(it.enableUpCollectionFiles == true)
            mSplitCombineView.setCheck(it.isAutoSplitCombinesku == true)
            mSpecialPriceTipView.setCheck(it.rememberSpecialPriceTip == true)
        }, {
            dismissProgress()
            JhtDialog.showError(this, it.message)
        })
    }

    private fun saveRule(changeView: SettingItemView) {
        // Without a loaded rule the other fields are unknown, so nothing is saved and the switch
        // goes back.
        val rule = mCheckoutRule
        if (rule == null) {
            changeView.setCheck(!changeView.check)
            // The rule is requested again so that the next flip can be saved.
            getRule()
            return
        }
        // copy keeps every other field of the loaded rule. All eight switch values are written,
        // not only the one that changed.
        val request = rule.copy(
            expressEnable = mExpressView.check,
            showOwner = mShowOwnerView.check,
            enableOrderDate = mOrderDateView.check,
            quickPay = mQuickPayView.check,
            isCustomPaydate = mPayDateView.check,
            enableUpCollectionFiles = mUploadFilesView.check,
            isAutoSplitCombinesku = mSplitCombineView.check,
            rememberSpecialPriceTip = mSpecialPriceTipView.check
        )
        showProgress()
        SettingApi.saveCheckOutRule(request).autoDispose2MainE(this).subscribe({
            dismissProgress()
            // Storing the sent copy means later saves start from the last saved values.
            mCheckoutRule = request
            UserConfigManager.updateIsExpressEnable(mExpressView.check)
            UserConfigManager.updateIsShowOwner(mShowOwnerView.check)
            UserConfigManager.updateEnableOrderDate(mOrderDateView.check)
            UserConfigManager.updateIsCustomPayDate(mPayDateView.check)
            UserConfigManager.updateEnableUpCollectionFiles(mUploadFilesView.check)
            UserConfigManager.updateRememberSpecialPriceTip(mSpecialPriceTipView.check)
            showToast("设置成功")
            // RESULT_OK is set on each successful save, so the caller still gets it if a later
            // save fails.
            setResult(Activity.RESULT_OK)
        }, {
            dismissProgress()
            // Only the switch that triggered this save is flipped back; mCheckoutRule still holds
            // the previous values.
            changeView.setCheck(!changeView.check)
            JhtDialog.showError(this, it.message)
        })
    }
}
