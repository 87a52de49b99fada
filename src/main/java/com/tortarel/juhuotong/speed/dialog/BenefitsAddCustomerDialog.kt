/*
 * Presents a bottom-anchored dialog where the user types a name and saves it as a new customer.
 * `initView` wires the cancel and commit buttons and opens the keyboard shortly after setup.
 * `doCommit` validates the name, shows the host's progress indicator and sends a save request. On
 * success it hides progress, and only when a listener was registered does it dismiss and notify
 * that listener. The host must be a `BaseActivity`, because progress is shown and hidden through
 * that cast.
 */
package com.tortarel.juhuotong.speed.dialog

import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.juhuotong.speed.R

class BenefitsAddCustomerDialog : DFBase() {

    /**
     * Set through `setOnCommitListener`. While this is null, a successful save leaves the dialog
     * open and notifies no one.
     */
    private var onCommitListener: OnCommitListener? = null

    private var edCustomer: EditText? = null

    override fun createView() = R.layout.dialog_benefits_addcustomer

    override fun initView(view: View) {
        edCustomer = view.findViewById(R.id.ed_customer)

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<View>(R.id.btn_commit).setOnClickListener {
            doCommit()
        }
        // The 200ms delay lets the dialog appear before the keyboard is requested for the name
        // field.
        edCustomer?.postDelayed({
            CommonUtils.showKeyboard(requireActivity(), edCustomer!!)
        }, 200)
    }

    override fun setDialogParams(window: Window) {
        // The base parameters are applied first and then overridden, making the dialog a
        // full-width, content-high sheet at the bottom with its own animation.
        super.setDialogParams(window)
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    private fun doCommit() {
        val cusName = edCustomer?.text.toString().trim()
        // A blank or whitespace-only name stops here with a toast, before any progress indicator
        // or network call.
        if (TextUtil.isEmpty(cusName)) {
            ToastUtil.getInstance().showToast("请输入客户名称")
            return
        }
        (activity as BaseActivity).showProgress()
        val request = SaveCustomerRequest()
        request.cusName = cusName
        // The same trimmed text is sent as both the customer name and its alias.
        request.alias = cusName
        CustomerApi.customerSave(request)
            .autoDispose2MainE(this)
            .subscribe({
                (activity as BaseActivity).dismissProgress()
                if (onCommitListener != null) {
                    dismiss()
                    // The listener gets an empty first argument and a fixed label, not the saved
                    // name.
                    onCommitListener!!.onCommit("", "新建客户")
                }
            }, {
                // On failure the error is shown and progress hidden, but the dialog stays open so
                // the user can edit and retry.
                JhtDialog.showError(activity, it.message)
                (activity as BaseActivity).dismissProgress()
            })
    }

    fun setOnCommitListener(onCommitListener: OnCommitListener?) {
        this.onCommitListener = onCommitListener
    }

}
