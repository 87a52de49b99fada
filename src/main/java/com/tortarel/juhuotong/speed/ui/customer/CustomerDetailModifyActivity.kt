/*
 * Lets the user edit one customer field (name, billing name, phone, remark, initial debt or
 * maximum debt), chosen by a type code passed in the launching Intent along with the customer
 * model. The companion launcher checks a menu permission for that type before starting the screen
 * for a result. onCreate shows only the input view that matches the type, pre-fills it from the
 * model and focuses it. Tapping save runs handleEnsure, which validates the text, copies the model
 * into a SaveCustomerRequest, replaces the edited field and sends it through a type-specific
 * CustomerApi call, finishing with RESULT_OK on success.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.kotlin.verifyPhoneNumber
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.jht.basemodule.widget.myedittext.clean.PhoneNumberEditText
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.utils.ToastMaxLengthFilter
import com.tortarel.juhuotong.speed.R

/**
 * 描述：客户详情 - 编辑客户名称/开单名称/手机号/我方备注/初始欠款/最大欠款额度
 *
 */
class CustomerDetailModifyActivity : BaseActivity() {

    companion object {
        /**
         * The caller should match this code in onActivityResult; success returns RESULT_OK with no
         * data Intent.
         */
        const val REQUEST_CODE = 10033
        /**
         * These type codes pick both the editor shown in onCreate and the request and API call
         * built in handleEnsure; 1 is also the fallback when the Intent carries no type.
         */
        const val TYPE_CUS_NAME = 1
        const val TYPE_BILLING_NAME = 2
        const val TYPE_PHONE_NUMBER = 3
        const val TYPE_REMARK = 4
        const val TYPE_BEGIN_AR = 5
        const val TYPE_MAX_AR = 6

        fun startActivityForResult(fragment: Fragment, model: DistributorModel, type: Int) {
            // Types 5 and 6 each need their own debt permission, and every other type, unknown
            // values included, needs the buyer-modification permission; when the check fails,
            // nothing is started and the caller gets no result.
            if ((type == TYPE_BEGIN_AR && !MenuConfigManager.isMenuPermissions(
                    fragment.childFragmentManager, "@更多-客户管理-修改初始欠款"
                )) || (type == TYPE_MAX_AR && !MenuConfigManager.isMenuPermissions(
                    fragment.childFragmentManager, "@更多-客户管理-设置客户欠款额度"
                )) || (type != TYPE_BEGIN_AR && type != TYPE_MAX_AR && !MenuConfigManager.isMenuPermissions(
                    fragment.childFragmentManager, "@更多-客户管理-修改采购商"
                ))
            ) {
                return
            }
            Intent(fragment.activity, CustomerDetailModifyActivity::class.java).apply {
                // The keys "model" and "type" must match the ones read back by mModel and mType.
                putExtra("model", model)
                putExtra("type", type)
            }.also { intent ->
                fragment.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    private val mModel: DistributorModel by lazy {
        // A missing extra gives an empty model, so its fields read as null and cusId is sent as ""
        // on save.
        intent.getParcelableExtra("model") ?: DistributorModel()
    }
    private val mType: Int by lazy {
        intent.getIntExtra("type", TYPE_CUS_NAME)
    }

    private val mRightTitleTextView: TextView by lazy {
        // These lazy views must not be touched before setContentView in onCreate has inflated the
        // layout.
        findViewById(R.id.right_title_text_view)
    }
    private val mTextEt: CleanEditText by lazy {
        findViewById(R.id.text_et)
    }
    private val mPhoneNumberEt: PhoneNumberEditText by lazy {
        findViewById(R.id.phone_number_et)
    }
    private val mNumberEt: MaxCleanEditText by lazy {
        findViewById(R.id.number_et)
    }
    private val mRemarkTil: TextInputLayout by lazy {
        findViewById(R.id.remark_til)
    }
    private val mRemarkEt: EditText by lazy {
        findViewById(R.id.remark_et)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_customer_detail_modify)

        // Every branch assigns this; the else branch picks mTextEt without showing or filling it,
        // so an unknown type shows no editor.
        val focusEditText: EditText
        when (mType) {
            TYPE_CUS_NAME -> {
                initTitleLayout("客户名称")
                mTextEt.setNewVisibility(android.view.View.VISIBLE)
                mTextEt.setText(mModel.cusName ?: "")
                // Assigning filters replaces any existing ones, so the name is capped at 70
                // characters.
                mTextEt.filters = arrayOf(ToastMaxLengthFilter("客户名称", 70))
                focusEditText = mTextEt
            }
            TYPE_BILLING_NAME -> {
                initTitleLayout("开单名称")
                mTextEt.setNewVisibility(android.view.View.VISIBLE)
                mTextEt.setText(mModel.alias ?: "")
                mTextEt.filters = arrayOf(ToastMaxLengthFilter("开单名称", 50))
                focusEditText = mTextEt
            }
            TYPE_PHONE_NUMBER -> {
                initTitleLayout("手机号")
                mPhoneNumberEt.setNewVisibility(android.view.View.VISIBLE)
                // When the config hides customer mobiles, the real number is never put in the
                // field, only a masked hint; handleEnsure keeps the stored number if the field
                // stays empty.
                if (!UserConfigManager.getIsShowCusMobile()) {
                    mPhoneNumberEt.hint = "***********"
                } else {
                    mPhoneNumberEt.setText(mModel.mobile ?: "")
                }
                focusEditText = mPhoneNumberEt
            }
            TYPE_REMARK -> {
                initTitleLayout("我方备注")
                mRemarkTil.setNewVisibility(android.view.View.VISIBLE)
                mRemarkEt.setText(mModel.remark ?: "")
                // The counter and the input filter use the same 100 limit, so the counter never
                // shows more than the filter allows.
                mRemarkTil.counterMaxLength = 100
                mRemarkEt.filters = arrayOf(ToastMaxLengthFilter("备注", 100))
                focusEditText = mRemarkEt
            }
            TYPE_BEGIN_AR -> {
                initTitleLayout("初始欠款")
                mNumberEt.setNewVisibility(android.view.View.VISIBLE)
                // The upper bound is Int.MAX_VALUE, and the callback does nothing.
                mNumberEt.setModule(2, 2147483647.00) {
                }
                mNumberEt.setText(mModel.beginAr ?: "")
                focusEditText = mNumberEt
            }
            TYPE_MAX_AR -> {
                initTitleLayout("最大欠款额度")
                mNumberEt.setNewVisibility(android.view.View.VISIBLE)
                mNumberEt.setModule(2, 2147483647.00) {

                }
                mNumberEt.setText(mModel.maxAr ?: "")
                focusEditText = mNumberEt
            }
            else -> {
                focusEditText = mTextEt
            }
        }

        // Puts the caret after the pre-filled text; the keyboard is then shown 200 ms later, not
        // at once.
        focusEditText.setSelection(focusEditText.text.toString().length)
        focusEditText.postDelayed({ CommonUtils.showKeyboard(this, focusEditText) }, 200)
        mRightTitleTextView.text = "保存"
        mRightTitleTextView.preventMultipoint(this).subscribe {
            // The keyboard is closed before saving, so it is already down when a toast or error
            // dialog appears.
            CommonUtils.closeKeyboard(this, focusEditText)
            handleEnsure()
        }

    }

    /**
     * 处理保存
     */
    private fun handleEnsure() {
        // Only an unknown type yields null, in which case no request is sent.
        val model = when (mType) {
            TYPE_CUS_NAME -> {
                val cusName = mTextEt.text.toString().trim().run {
                    // An emptied name falls back to the stored alias: clearing the name of a
                    // customer whose alias is "ABC" saves cusName "ABC", and with no alias it
                    // saves "".
                    this.ifEmpty { mModel.alias ?: "" }
                }
                SaveCustomerRequest().apply {
                    // The enabled flag is true only for the exact string "true"; null or any other
                    // text gives false.
                    copyCusModel2Request(mModel, "true" == mModel.enabled)
                    this.cusName = cusName
                }
            }
            TYPE_BILLING_NAME -> {
                val aliasName = mTextEt.text.toString().trim()
                // Unlike the customer name, an empty billing name is refused rather than replaced.
                if (aliasName.isEmpty()) {
                    showToast("请输入开单名称")
                    return
                }
                SaveCustomerRequest().apply {
                    copyCusModel2Request(mModel, "true" == mModel.enabled)
                    this.alias = aliasName
                }
            }
            TYPE_PHONE_NUMBER -> {
                val mobile = mPhoneNumberEt.string.run {
                    // An empty field keeps the stored number when mobiles are hidden, but clears
                    // it to "" when they are shown; any non-empty value must pass
                    // verifyPhoneNumber.
                    this.ifEmpty { if (!UserConfigManager.getIsShowCusMobile()) return@run mModel.mobile ?: "" else return@run this }
                }
                if (mobile.isNotEmpty() && !mobile.verifyPhoneNumber()) {
                    showToast("请输入正确的手机号")
                    return
                }
                SaveCustomerRequest().apply {
                    copyCusModel2Request(mModel, "true" == mModel.enabled)
                    this.mobile = mobile
                }
            }
            TYPE_REMARK -> {
                SaveCustomerRequest().apply {
                    copyCusModel2Request(mModel, "true" == mModel.enabled)
                    // The remark is sent untrimmed, so leading and trailing spaces are saved.
                    this.remark = mRemarkEt.text.toString()
                }
            }
            TYPE_BEGIN_AR -> {
                SaveCustomerRequest().apply {
                    copyCusModel2Request(mModel, "true" == mModel.enabled)
                    // An empty initial debt is saved as "0".
                    val begin = mNumberEt.text.toString().trim().run { if (this.isEmpty()) "0" else this }
                    this.beginAr = begin
                }
            }
            TYPE_MAX_AR -> {
                SaveCustomerRequest().apply {
                    copyCusModel2Request(mModel, "true" == mModel.enabled)
                    val maxText = mNumberEt.text.toString().trim()
                    // An empty maximum debt is sent as "", not defaulted like the initial debt.
                    this.maxAr = maxText
                }
            }
            else -> {
                null
            }
        }
        model?.run {
            showProgress()
            when (mType) {
                TYPE_CUS_NAME, TYPE_BILLING_NAME -> {
                    // The names call always sends both fields, so a name edit carries the existing
                    // alias and an alias edit carries the existing name, both taken from the
                    // copied model.
                    CustomerApi.modifyCustomerNames(cusId ?: "", cusName ?: "", alias ?: "")
                }
                TYPE_PHONE_NUMBER -> {
                    CustomerApi.modifyCustomerMobile(cusId ?: "", mobile ?: "")
                }
                TYPE_REMARK -> {
                    // The remark goes through the generic field call under the key "Remark"; the
                    // two debt types fall to customerSave, which sends the whole request.
                    CustomerApi.modifyCustomerField(cusId ?: "", "Remark", remark ?: "")
                }
                else -> {
                    CustomerApi.customerSave(model)
                }
            }.autoDispose2MainE(this@CustomerDetailModifyActivity).subscribe({
                // On success the result is set before finish so the caller sees RESULT_OK; on
                // failure the screen stays open for another try, and the dialog shows the error
                // message or "" when it has none.
                dismissProgress()
                showToast("修改成功")
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                dismissProgress()
                DFIosStyleHint.showIKnow(supportFragmentManager, it.message ?: "")
            })
        }
    }

}
