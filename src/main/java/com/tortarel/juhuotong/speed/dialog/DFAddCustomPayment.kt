/*
 * Shows a dialog for creating a custom payment method as a variant of an existing one. The
 * companion `showNow` is the entry point: it stores a success callback on the instance, puts the
 * parent `PaymentModel` into the arguments, and adds the dialog immediately. `initView` shows the
 * parent name as a prefix, opens the keyboard and subscribes to the cancel and save clicks.
 * `doSave` sends the combined "parent-suffix" name through `UserApi.setPayment`, then runs the
 * callback and dismisses on success. The views are looked up lazily through `requireView`, so they
 * may only be touched once the view exists.
 */
package com.tortarel.juhuotong.speed.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.juhuotong.speed.R

class DFAddCustomPayment : DFBase() {

    /**
     * Read from the bundle that `showNow` writes under "model". The safe cast yields null, rather
     * than throwing, when the entry is absent or of another type.
     */
    private val mPutModel: PaymentModel? by lazy {
        arguments?.getSerializable("model") as? PaymentModel
    }
    private val mPaymentTv: TextView by lazy {
        requireView().findViewById(R.id.payment_tv)
    }
    private val mPaymentInputEt: CleanEditText by lazy {
        requireView().findViewById(R.id.payment_input_et)

    }
    private val mCancelTv: TextView by lazy {
        requireView().findViewById(R.id.cancel_tv)

    }
    private val mSaveTv: TextView by lazy {
        requireView().findViewById(R.id.save_tv)

    }

    /**
     * Held only in a field, unlike the model kept in arguments, so an instance recreated from its
     * arguments has no callback.
     */
    private var mSuccessCallback: (() -> Unit)? = null

    private fun setCallback(success: () -> Unit) {
        mSuccessCallback = success
    }

    override fun createView(): Int {
        return R.layout.appm_df_add_custom_payment
    }

    companion object {
        fun showNow(
            fm: FragmentManager,
            payment: PaymentModel,
            success: () -> Unit
        ) {
            val df = DFAddCustomPayment()
            df.setCallback(success)
            val bundle = Bundle()
            bundle.putSerializable("model", payment)
            df.arguments = bundle
            // `showNow` runs the transaction synchronously, so the dialog is added under this tag
            // before the method returns.
            df.showNow(fm, "DFAddCustomPayment")
        }

    }

    override fun initView(view: View) {

        mPaymentInputEt.postDelayed({
            CommonUtils.showKeyboard(context, mPaymentInputEt)
        }, 200)
        mPaymentTv.text = "${mPutModel?.payment} - "

        // Cancel closes the keyboard before dismissing. Clicks arrive as a stream bound to the
        // view lifecycle, so the subscription ends with the view.
        mCancelTv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                closeKeyboard()
                dismiss()
            }

        mSaveTv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                closeKeyboard()
                doSave()
            }
    }

    private fun closeKeyboard() {
        CommonUtils.closeKeyboard(context, mPaymentInputEt)
    }

    private fun doSave() {
        // Returns silently when detached, since the loading dialog needs the activity.
        if (activity == null) return
        // Trims the input and strips every space, so " Bank Card " becomes "BankCard". Input that
        // is only spaces then counts as empty.
        val name = mPaymentInputEt.text.toString().trim().replace(" ", "")
        if (name.isEmpty()) {
            ToastUtil.getInstance().showToast("请输入名称")
            return
        }
        DialogJst.startLoading(activity)
        // Example: parent payment "Cash" and input "Shop" send an empty first argument,
        // "Cash-Shop" and "Cash". Without a model the call sends "", "-Shop" and "".
        UserApi.setPayment(
            "",
            "${mPutModel?.payment ?: ""}-$name",
            mPutModel?.payment ?: ""
        ).autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast("保存成功")
                // The callback runs before `dismiss`, while the dialog is still attached.
                mSuccessCallback?.invoke()
                dismiss()
            }, {
                // On failure the loading indicator is stopped and the error message toasted, and
                // the dialog stays open for another attempt.
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message)
            })
    }

}
