/*
 * Collects a phone number and an optional province-city-district address in a fixed-width dialog,
 * then submits both with a type string through CrmApi.crmLeadPool. The type comes from the
 * arguments Bundle that showNowType fills in, and falls back to a fixed default. The address
 * picker writes into mAddressModel, and the submit step reads it later, so it stays null if the
 * user never picks an address. The confirm handler checks only that the phone field is not empty,
 * shows a loading indicator, and closes the dialog once a response arrives; a request error leaves
 * it open.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.PhoneNumberEditText
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel
import com.tortarel.jht.midappfeaturesmodule.netservice.crm.CrmApi
import com.tortarel.jht.midappfeaturesmodule.widget.address.AddressSelectorBottomDialog

/**
 * 功能：手机号进公海库dialog
 */
class DFCRMLeadPool : DFBase() {
    private var mAddressModel: AddressModel? = null
    /**
     * These views are found lazily through requireView, so they may only be touched once the view
     * exists, that is from initView onward.
     */
    private val mPhoneEt by lazy { requireView().findViewById<PhoneNumberEditText>(R.id.phone_et) }
    private val mAddressTv by lazy { requireView().findViewById<TextView>(R.id.address_tv) }
    private val mCancelTv by lazy { requireView().findViewById<TextView>(R.id.cancel_tv) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    //传值
    private val mPutType by lazy { arguments?.getString(TYPE) ?: "专业版" }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        // The width is 280 dp converted to pixels, and the height wraps the content.
        window.setLayout(280.dp2px(), LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun createView(): Int {
        return R.layout.midm_df_crm_lead_pool
    }

    override fun initView(view: View) {
        // Opening the keyboard is posted 200 ms later on the phone field's queue instead of
        // running at once.
        mPhoneEt.postDelayed({ CommonUtils.showKeyboard(context, mPhoneEt) }, 200)
        // All three click subscriptions are bound to viewLifecycleOwner.
        mAddressTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showDFAddress()
        }
        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismissAllowingStateLoss()
        }
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            netCrmLeadPool()
        }
    }

    /**
     * 功能：选择地址
     */
    private fun showDFAddress() {
        // Passes the current mAddressModel, which is null until the first pick succeeds.
        val dialog = AddressSelectorBottomDialog(
            context,
            mAddressModel
        )
        dialog.setOnAddressSelectedListener { province, city, district, town ->
            if (province != null && city != null && district != null) {
                // The model is created on the first accepted pick, and later picks overwrite its
                // fields in place.
                if (mAddressModel == null)
                    mAddressModel = AddressModel()
                mAddressModel?.apply {
                    state = province.label
                    this.city = city.label
                    this.district = district.label
                }
                val province1 = mAddressModel!!.state
                val city1 = mAddressModel!!.city
                val district1 = mAddressModel!!.district
                // Labels are joined with hyphens, e.g. province A, city B and district C show as
                // "A-B-C".
                mAddressTv.text =
                    "$province1-$city1-$district1"
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * 功能：请求，手机号进公海库
     */
    private fun netCrmLeadPool() {
        // A non-empty phone field is the only check; the request may still go out with a null
        // address.
        if (mPhoneEt.string.isEmpty()) {
            ToastUtil.getInstance().showToast("请输入手机号")
            return
        }
        DialogJst.startLoading(activity)
        CrmApi.crmLeadPool(mPhoneEt.string, mAddressModel, mPutType)
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                DialogJst.stopLoading()
                // The toast is chosen by outcome: a fixed success text, a generic failure text
                // when msg is null or empty, or else the server's msg.
                if (it.isSuccess)
                    ToastUtil.getInstance().showToast("提交成功")
                else if (it.msg.isNullOrEmpty())
                    ToastUtil.getInstance().showToast("提交失败")
                else
                    ToastUtil.getInstance().showToast(it.msg.toString())
                // The dialog closes after any response, whether it succeeded or not.
                dismissAllowingStateLoss()
            }, {
                // On error the dialog stays open, so the entered phone number is kept for another
                // try.
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message)
            })
    }

    companion object {
        //传值  值为字符串
        private const val TYPE = "type"

        /**
         * 功能：显示DialogFragment
         * @param fm
         * @param type:传值  值为字符串
         */
        @JvmStatic
        fun showNowType(fm: FragmentManager, type: String?) {
            DFCRMLeadPool().apply {
                //传值
                arguments = Bundle().apply {
                    // A null type becomes the same default that mPutType uses, so callers passing
                    // null get the same result as missing arguments.
                    putString(TYPE, type ?: "专业版")
                }
                showNow(fm, "DFCRMLeadPool")
            }
        }
    }
}
