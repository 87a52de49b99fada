/*
 * Lets the user edit one field of a supplier record (phone number, remark or initial debt) and
 * saves the whole record through SupplierApi. The companion's launcher checks a menu permission,
 * then passes the supplier model and a type code as intent extras. onCreate reads the type to show
 * and prefill only the matching input and wires the save button. handleEnsure builds a
 * SaveSupplierRequest from the model with the edited field replaced, sends it, and on success
 * returns RESULT_OK and finishes. With any other type code, mTextEt is focused and saving sends
 * nothing.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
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
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveSupplierRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SupplierApi
import com.tortarel.jht.midappfeaturesmodule.utils.ToastMaxLengthFilter
import com.tortarel.juhuotong.speed.R

class SupplierDetailModifyActivity : BaseActivity() {

    private val mModel: SupplierModel by lazy {
        // A missing extra, or one that is not a SupplierModel, falls back to a fresh
        // SupplierModel(), so the screen still opens with blank fields.
        intent.getSerializableExtra(KEY_MODEL) as? SupplierModel ?: SupplierModel()
    }

    private val mType: Int by lazy {
        // With no type extra, the screen behaves as the phone-number editor.
        intent.getIntExtra(KEY_TYPE, TYPE_PHONE_NUMBER)
    }

    private val mRightTitleTextView: TextView by lazy { findViewById<TextView>(R.id.right_title_text_view) }
    private val mTextEt: CleanEditText by lazy { findViewById<CleanEditText>(R.id.text_et) }
    private val mPhoneNumberEt: PhoneNumberEditText by lazy { findViewById<PhoneNumberEditText>(R.id.phone_number_et) }
    private val mNumberEt: MaxCleanEditText by lazy { findViewById<MaxCleanEditText>(R.id.number_et) }
    private val mRemarkTil: TextInputLayout by lazy { findViewById<TextInputLayout>(R.id.remark_til) }
    private val mRemarkEt: EditText by lazy { findViewById<EditText>(R.id.remark_et) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_supplier_detail_modify)

        // Each branch makes its own input visible and returns it. The returned EditText is the one
        // later given the cursor and keyboard, and whose keyboard is closed on save.
        val currentInput: EditText = when (mType) {
            TYPE_PHONE_NUMBER -> {
                initTitleLayout("手机号")
                mPhoneNumberEt.setNewVisibility(View.VISIBLE)
                mPhoneNumberEt.setText(mModel.mobile ?: "")
                mPhoneNumberEt
            }

            TYPE_REMARK -> {
                initTitleLayout("备注")
                mRemarkTil.setNewVisibility(View.VISIBLE)
                mRemarkEt.setText(mModel.remark ?: "")
                // The counter and the input filter both use 100 as the remark limit, so change
                // them together.
                mRemarkTil.setCounterMaxLength(100)
                mRemarkEt.filters = arrayOf<InputFilter>(ToastMaxLengthFilter("备注", 100))
                mRemarkEt
            }

            TYPE_BEGIN_AR -> {
                initTitleLayout("初始欠款")
                mNumberEt.setNewVisibility(View.VISIBLE)
                // The initial-debt box is prefilled with the current value, and an
                // empty box is saved as zero.
                mNumberEt.setModule(2, 2147483647.0) {}
                mNumberEt.setText(mModel.beginAr ?: "")
                mNumberEt
            }

            else -> mTextEt
        }


        // Puts the cursor after the prefilled text instead of at the start.
        currentInput.setSelection(currentInput.text.toString().length)
        // The keyboard is shown 200 ms later through the view's message queue, not directly inside
        // onCreate.
        currentInput.postDelayed({
            CommonUtils.showKeyboard(this, currentInput)
        }, 200)

        mRightTitleTextView.text = "保存"
        // The keyboard is closed before handleEnsure runs, so it is gone even when validation
        // fails and nothing is sent.
        mRightTitleTextView.preventMultipoint(this).subscribe {
            CommonUtils.closeKeyboard(this, currentInput)
            handleEnsure()
        }
    }

    private fun handleEnsure() {
        val request: SaveSupplierRequest
        when (mType) {
            TYPE_PHONE_NUMBER -> {
                val phoneNumber = mPhoneNumberEt.string
                // An empty phone number passes and is saved as empty. A non-empty one must pass
                // verifyPhoneNumber, otherwise a toast is shown and no request is made.
                if (phoneNumber.isNotEmpty() && !phoneNumber.verifyPhoneNumber()) {
                    showToast("请输入正确的手机号")
                    return
                }
                request = SaveSupplierRequest().apply {
                    // The enabled flag is true only when the model's string is exactly "true". The
                    // edited field is assigned after the copy, so it replaces whatever the copy
                    // set.
                    copyCusModel2Request(mModel, mModel.enabled == "true")
                    mobile = phoneNumber
                }
            }

            TYPE_REMARK -> {
                request = SaveSupplierRequest().apply {
                    copyCusModel2Request(mModel, mModel.enabled == "true")
                    remark = mRemarkEt.text.toString()
                }
            }

            TYPE_BEGIN_AR -> {
                request = SaveSupplierRequest().apply {
                    copyCusModel2Request(mModel, mModel.enabled == "true")
                    // Surrounding spaces are trimmed, so " 12.5 " is saved as "12.5".
                    beginAr = mNumberEt.text.toString().trim()
                        .let { if (it.isEmpty()) "0" else it }
                }
            }

            else -> return
        }

        // Both the success and the error callback dismiss this progress indicator.
        showProgress()
        SupplierApi.modifySupplier(request).autoDispose2MainE(this).subscribe({
            dismissProgress()
            showToast("修改成功")
            setResult(RESULT_OK)
            finish()
        }, {
            dismissProgress()
            // On failure the activity stays open and shows the server's message in a dialog, or
            // empty text when the error has no message.
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message ?: "")
        })

    }

    companion object {
        private const val KEY_MODEL = "model"
        private const val KEY_TYPE = "type"
        /**
         * The caller receives RESULT_OK under this code after a successful save.
         */
        const val REQUEST_CODE = 10033

        const val TYPE_PHONE_NUMBER = 1
        const val TYPE_REMARK = 2
        const val TYPE_BEGIN_AR = 3

        /**
         * Editing initial debt and editing other fields require different menu permissions.
         * Without the needed permission the method returns without starting the activity.
         */
        fun startActivityForResult(fragment: Fragment, model: SupplierModel, type: Int) {
            if (type == TYPE_BEGIN_AR) {
                if (!MenuConfigManager.isMenuPermissions(
                        fragment.childFragmentManager,
                        "@更多-客户管理-修改初始欠款"
                    )
                ) {
                    return
                }
            } else {
                if (!MenuConfigManager.isMenuPermissions(
                        fragment.childFragmentManager,
                        "@更多-客户管理-修改采购商"
                    )
                ) {
                    return
                }
            }
            fragment.startActivityForResult(
                Intent(
                    fragment.activity,
                    SupplierDetailModifyActivity::class.java
                ).apply {
                    // The model is passed as a Serializable extra, matching the
                    // getSerializableExtra read in mModel.
                    putExtra(KEY_MODEL, model)
                    putExtra(KEY_TYPE, type)
                }, REQUEST_CODE
            )
        }
    }
}
