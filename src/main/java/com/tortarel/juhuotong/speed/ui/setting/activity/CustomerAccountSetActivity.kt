/*
 * Edits the customer billing-period alert carried in a BillAlertModel. A switch turns the
 * billing-period check on or off, and a radio group chooses between the toast and forbid options;
 * the group is shown only while the switch is on. The model is read into the views once in
 * initView, overwritten from them on save, and posted through SettingApi. Success returns
 * RESULT_OK to the launching activity and closes the screen.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.config.BillAlertModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

/**
 * 客户账期设置
 */
class CustomerAccountSetActivity : BaseActivity() {

    companion object {

        const val REQUEST_CODE: Int = 10040

        @JvmStatic
        fun startActivityForResult(activity: BaseActivity, billAlert: BillAlertModel) {
            var intent = Intent(activity, CustomerAccountSetActivity::class.java)
            intent.putExtra("billAlert",billAlert)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
    private val mAccountBillView: SettingItemView by lazy { findViewById<SettingItemView>(R.id.customer_account_bill) }
    private val mGroup: RadioGroup by lazy { findViewById<RadioGroup>(R.id.group) }
    private val mToastBtn: RadioButton by lazy { findViewById<RadioButton>(R.id.btn_toast) }
    private val mForbidBtn: RadioButton by lazy { findViewById<RadioButton>(R.id.btn_forbid) }
    /**
     * Casts the serializable extra, so opening this screen without a billAlert extra throws on
     * first access.
     */
    private val billAlertModel : BillAlertModel by lazy { intent.getSerializableExtra("billAlert") as BillAlertModel }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_account_set)
        initView()
    }

    private fun initView() {
        initTitleLayout("客户账期")

        //销售出库 开单时客户超额提示
        ViewUtil.setRightBtnImg(mToastBtn, 0, 0, 20, 14)
        ViewUtil.setRightBtnImg(mForbidBtn, 0, 0, 20, 14)

        // Keeps the radio group visible only while the switch is open.
        mAccountBillView.setCheckListener(object : SlideSwitch.SlideSwitchListener {

            override fun open(slideView: SlideSwitch?) {
                mGroup.visibility = View.VISIBLE
            }

            override fun close(slideView: SlideSwitch?) {
                mGroup.visibility = View.GONE
            }

        })
        // The flags are compared with == true, so a null value counts as off; a null or false
        // alter preselects btn_forbid.
        mAccountBillView.setCheck(billAlertModel.isCalcCustomerBill == true)
        // Initial visibility follows the stored flag, matching what the switch listener would set.
        mGroup.visibility = if (billAlertModel.isCalcCustomerBill == true) View.VISIBLE else View.GONE
        mGroup.check(if (billAlertModel.alter == true) R.id.btn_toast else R.id.btn_forbid)

        setRightTextAndClick("保存") {
            billAlertModel.isCalcCustomerBill = mAccountBillView.getCheck()
            // alter and notAllowed are always saved as opposites. The radio choice is saved even
            // when checking is switched off and the group is hidden.
            billAlertModel.alter = mGroup.checkedRadioButtonId == R.id.btn_toast
            billAlertModel.notAllowed = billAlertModel.alter == false
            showProgress()
            // Only success sets RESULT_OK and finishes; an error shows a dialog and leaves the
            // edited model in place for another try.
            SettingApi.setCustomerAlertPosOrder(billAlertModel).autoDispose2MainE(this).subscribe({
                dismissProgress()
                showToast("设置成功")
                setResult(RESULT_OK)
                finish()

            },{
                dismissProgress()
                JhtDialog.showError(this,it.message)
            })
        }
    }
}
