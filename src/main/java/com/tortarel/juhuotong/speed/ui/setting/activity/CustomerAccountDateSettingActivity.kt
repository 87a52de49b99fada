/*
 * Edits one customer's billing-period settings, taking the BillTypeModel passed in the intent and
 * showing it through three mutually exclusive buttons: none, fixed day and recurring cycle. Each
 * button reveals its own input layout. bindData loads the model into the views by calling click on
 * the matching button, so the highlight and layout visibility go through the same listener as a
 * user's tap. On save, setData writes the chosen mode and its inputs back into that same model,
 * which is then posted to CustomerApi. Success returns RESULT_OK to the launching fragment and
 * closes the screen.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose
import com.tortarel.jht.basemodule.widget.wheelpicker.ArrayChooseWindow
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.BillTypeModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.juhuotong.speed.R

import io.reactivex.rxjava3.functions.Consumer

/**
 * 客户账期配置
 */
class CustomerAccountDateSettingActivity : BaseActivity() {

    companion object {

        const val REQUEST_CODE: Int = 886

        fun startActivity(fragment: Fragment, billTypeModel: BillTypeModel) {
            // If isMenuPermissions returns false, the screen is not launched and the caller gets
            // no result.
            if (!MenuConfigManager.isMenuPermissions(fragment.childFragmentManager, "@更多-客户管理-修改采购商")) {
                return
            }
            val intent = Intent(fragment.context, CustomerAccountDateSettingActivity::class.java)
            intent.putExtra("billTypeModel", billTypeModel)
            // Started from the fragment, so that fragment's onActivityResult gets REQUEST_CODE
            // with RESULT_OK after a successful save.
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * 不设账期
     */
    private val mNoBtn: View by lazy { findViewById<View>(R.id.btn_no) }

    /**
     * 固定日期
     */
    private val mDateBtn: View by lazy { findViewById<View>(R.id.btn_date) }

    /**
     * 循环日期
     */
    private val mCycleBtn: View by lazy { findViewById<View>(R.id.btn_cycle) }
    private val mChooseBeginDateBtn: View by lazy { findViewById<View>(R.id.layout_choose_begin_date) }

    /**
     * 日期
     */
    private val mDateText: TextView by lazy { findViewById<TextView>(R.id.tv_date) }

    private val mBeginDateText: TextView by lazy { findViewById<TextView>(R.id.tv_date_begin) }

    /**
     * 结算天数
     */
    private val mRecycleDaysEdit: EditText by lazy { findViewById<EditText>(R.id.ed_days_recycle) }
    private val mChooseDateBtn: View by lazy { findViewById<View>(R.id.btn_date_choose) }
    private val mChooseDateLayout: View by lazy { findViewById<View>(R.id.layout_choose_date) }
    private val mDateLayout: View by lazy { findViewById<View>(R.id.layout_date) }
    private val mCycleLayout: View by lazy { findViewById<View>(R.id.layout_cycle) }

    /**
     * Casts the serializable extra, so opening this screen without a billTypeModel extra throws on
     * first access.
     */
    private val mBillTypeModel : BillTypeModel by lazy { intent.getSerializableExtra("billTypeModel") as BillTypeModel }
    /**
     * The mode button that is currently highlighted. It is compared by identity with the three
     * mode buttons to set layout visibility and to choose which fields setData writes.
     */
    private var mSelectedBtn: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_customer_account_date_setting)
        initView()
        bindData()
    }

    private fun initView() {
        initTitleLayout("账期设置")

        // The screen starts in the none mode without calling doItemSelected, so layout visibility
        // stays as the XML declares it until bindData clicks a different button.
        mNoBtn.isSelected = true
        mSelectedBtn = mNoBtn

        mNoBtn.setOnClickListener(itemClickListener)
        mDateBtn.setOnClickListener(itemClickListener)
        mCycleBtn.setOnClickListener(itemClickListener)
        // The picker opens at the model's stored billDate rather than the text now shown, because
        // billDate is only overwritten by setData on save.
        mChooseBeginDateBtn.setOnClickListener { showDatePickerWindow(mBillTypeModel.billDate) }

        // Day-of-month choices from 1 to 31 for the fixed-day mode, built once and shared by every
        // picker opened.
        val days = ArrayList<Int>();
        for (i in 1..31)
            days.add(i)
        mChooseDateBtn.setOnClickListener{
            val window = ArrayChooseWindow(this, days)
            window.show()
            window.setOnDataChooseListener { date ->
                mDateText.text = date.toString()
            }
        }
        setRightTextAndClick("保存") {
            doSave()
        }

    }

    private fun bindData() {
        // Wraps the single cusId into cusIds so the batch save call carries this one customer; for
        // example, cusId 42 becomes [42].
        mBillTypeModel.cusIds = arrayListOf(mBillTypeModel.cusId)
        when (mBillTypeModel.billType) {
            "RegularCycle" -> {
                mRecycleDaysEdit.setText(mBillTypeModel.billDays)
                // callOnClick goes through itemClickListener, which highlights the button and
                // updates the layouts; an unknown billType matches no branch and leaves the none
                // mode selected.
                mCycleBtn.callOnClick()
            }
            "FixedDay" -> {
                mDateBtn.callOnClick()
                mDateText.text = mBillTypeModel.billDays
            }
            "None" -> {
                mNoBtn.callOnClick()
            }

        }

        // Strips the midnight time text, so a value like yyyy-MM-dd 00:00:00 shows as yyyy-MM-dd
        // with a trailing space; a null billDate leaves the text null.
        mBeginDateText.text = mBillTypeModel.billDate?.replace("00:00:00","")
    }

    /**
     * Copies the selected mode into mBillTypeModel. The none mode clears billDate but keeps the
     * old billDays. Fixed day stores the picked day of the month and cycle stores the typed day
     * count. The method returns true in every case, so doSave never stops here.
     */
    private fun setData(): Boolean {
       when {
           mSelectedBtn != null -> {
               if (mSelectedBtn == mNoBtn) { //无账期
                   mBillTypeModel.billType = "None"
                   mBillTypeModel.billDate = ""
               }else if (mSelectedBtn == mDateBtn) { //固定账期
                   mBillTypeModel.billType = "FixedDay"
                   mBillTypeModel.billDate = mBeginDateText.text.toString()
                   mBillTypeModel.billDays = mDateText.text.toString()
               }else if (mSelectedBtn == mCycleBtn) { //循环账期
                   mBillTypeModel.billType = "RegularCycle"
                   mBillTypeModel.billDate = mBeginDateText.text.toString()
                   mBillTypeModel.billDays = mRecycleDaysEdit.text.toString()
               }
           }
       }
        return true
    }

    private val itemClickListener = View.OnClickListener {
        // Tapping the button that is already selected does nothing, so doItemSelected runs only
        // when the mode really changes.
        if (it != mSelectedBtn) {
            mSelectedBtn?.isSelected = false
            mSelectedBtn = it
            mSelectedBtn?.isSelected = true
            doItemSelected()
        }
    }

    private fun doItemSelected() {
        // The begin-date row shows in both fixed and cycle modes, while each mode's own input
        // layout shows only for that mode.
        mChooseDateLayout.visibility = if (mSelectedBtn == mNoBtn) View.GONE else View.VISIBLE
        mDateLayout.visibility = if (mSelectedBtn == mDateBtn) View.VISIBLE else View.GONE
        mCycleLayout.visibility = if (mSelectedBtn == mCycleBtn) View.VISIBLE else View.GONE
    }

    private fun doSave() {
        if (!setData())
            return
        showProgress()
        // On success the progress is hidden and RESULT_OK is set before finish. On error the
        // dialog is shown and the screen stays open with the edited model, so the user can save
        // again.
        CustomerApi.batchSetCustomerBillType(mBillTypeModel).to(RxJavaCompose.getAutoDispose(this)).subscribe(Consumer {
            dismissProgress()
            setResult(RESULT_OK)
            showToast("设置成功")
            finish()


        },Consumer {
            JhtDialog.showError(this, it?.message)
            dismissProgress()
        })
    }

    private fun showDatePickerWindow(date: String?) {
        val dialog = DateSinglePickerWindow(this, false) {
            mBeginDateText.text = it
        }
        dialog.show()
        // An empty stored date falls back to DateUtil.getNextDay in YMD format with an offset of
        // 0.
        dialog.initDate("选择日期", if(StringUtil.isEmpty(date)) DateUtil.getNextDay(DateUtil.YMD,0) else date)
    }
}
