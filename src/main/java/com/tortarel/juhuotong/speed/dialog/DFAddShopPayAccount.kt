/*
 * A dialog fragment for entering or editing a shop's payment-receiving account: a payment method,
 * an account and a payee name, saved through UserApi. The companion showNow puts the title, the
 * method list, the shop and any existing account into arguments and stores the success callback.
 * initView fills the fields from the existing account and wires the method, cancel and save views.
 * The method picker updates mSelectPaymentModel. doSave checks that input, shows a loading
 * indicator and sends the request. On success it invokes the callback and dismisses.
 */
package com.tortarel.juhuotong.speed.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.ShopPayAccountItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.ShopPayAccountModel
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.juhuotong.speed.R

class DFAddShopPayAccount : DFBase()  {
    //region fields
    private var mSuccessCallback: (() -> Unit)? = null

    private val mPutTitle: String by lazy { arguments?.getString("title") ?: "" }
    /**
     * Each PaymentModel becomes a DFModelBeanImpl whose two text fields are both its name. A
     * missing or wrongly typed "list" argument gives an empty list.
     */
    private val mPutList: ArrayList<DFModelBeanImpl> by lazy {
        (arguments?.getSerializable("list") as? ArrayList<PaymentModel>)
            .let { it ?: arrayListOf() }
            .map { DFModelBeanImpl(it.name, it.name, model = it) }
            .let { ArrayList(it) }
    }
    private val mPutSelectShopModel: ShopPayAccountModel? by lazy { arguments?.getParcelable("shopModel") }
    /**
     * Null when adding. When set, it fills the fields in initView and supplies afId and faId to
     * the save request.
     */
    private val mPutSelectPayment: ShopPayAccountItemModel? by lazy { arguments?.getParcelable("accountModel") }

    /**
     * These lookups use requireView(), so the first access must come after the view exists, as it
     * does in initView.
     */
    private val mTitleTv: TextView by lazy { requireView().findViewById(R.id.title_tv) }
    private val mPaymentTv: TextView by lazy { requireView().findViewById(R.id.payment_tv) }
    private val mAccountEt: CleanEditText by lazy { requireView().findViewById(R.id.account_et) }
    private val mNameEt: CleanEditText by lazy { requireView().findViewById(R.id.name_et) }
    private val mCancelTv: TextView by lazy { requireView().findViewById(R.id.cancel_tv) }
    private val mSaveTv: TextView by lazy { requireView().findViewById(R.id.save_tv) }

    /**
     * The method currently chosen. It starts from the existing account, is replaced by the picker,
     * and doSave stops while it is null.
     */
    private var mSelectPaymentModel: DFModelBeanImpl? = null
    //endregion



    //region 接口方法
    @SuppressLint("CheckResult")
    override fun initView(view: View) {

        mTitleTv.text = mPutTitle

        mSelectPaymentModel = mPutSelectPayment?.let {
            // The payment value is used for both text fields, and the !! throws if the existing
            // account's payment is null.
            DFModelBeanImpl(it.payment!!, it.payment!!, model = it)
        }
        mPaymentTv.text = mPutSelectPayment?.payment
        mAccountEt.setText(mPutSelectPayment?.account)
        mNameEt.setText(mPutSelectPayment?.payeeName)

        // Each view's click subscription is passed viewLifecycleOwner, tying it to the view's
        // lifecycle.
        mPaymentTv.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfPayment()
        }

        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            dismiss()
        }

        mSaveTv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            doSave()
        }

    }

    override fun createView(): Int = R.layout.appm_df_add_shop_pay_account
    //endregion



    //region 业务方法
    private fun showDfPayment() {
        // The current choice is passed to the picker. Its onItemClick result replaces the choice
        // and the shown text, with "" when the name is null.
        DFModelBottom.show(childFragmentManager, "选择收款方式", mPutList, mSelectPaymentModel, object : DFModelBottom.Callback<DFModelBeanImpl>{
            override fun onItemClick(t: DFModelBeanImpl) {
                mSelectPaymentModel = t
                mPaymentTv.text = mSelectPaymentModel?.name ?: ""
            }
        })
    }

    private fun closeKeyboard() {
        CommonUtils.closeKeyboard(context, mAccountEt, mNameEt)
    }

    @SuppressLint("CheckResult")
    private fun doSave() {
        // Stops before the loading indicator, which is given the activity.
        if (activity == null) return

        if (mSelectPaymentModel == null) {
            ToastUtil.getInstance().showToast("请选择收款方式")
            return
        }

        // Trimming means an account of only spaces counts as empty. The payee name has no such
        // check and may be sent empty.
        val account = mAccountEt.text.toString().trim()
        if (account.isEmpty()) {
            ToastUtil.getInstance().showToast("请输入收款账号")
            return
        }

        // Started before the request. The success and the error handler both stop it.
        DialogJst.startLoading(activity)
        // a new account is saved with afId "0" and faId "-1"
        UserApi.saveShopPayAccounts(
            mPutSelectPayment?.afId ?: "0",
            mPutSelectShopModel?.shopId ?: "",
            mSelectPaymentModel?.name ?: "",
            account,
            mNameEt.text.toString().trim(),
            mPutSelectPayment?.faId ?: "-1"
        )
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                DialogJst.stopLoading()
                mSuccessCallback?.invoke()
                // dismissAllowingStateLoss does not throw if the response arrives after the
                // fragment's state was saved.
                dismissAllowingStateLoss()
            }, {
                DialogJst.stopLoading()
                // The error's message is shown as-is.
                ToastUtil.getInstance().showToast(it.message)
            })
    }
    //endregion



    //region 回调 callback
    private fun setCallback(success: () -> Unit) {
        // The callback lives in a field, not in the arguments, so a fragment recreated from its
        // arguments has none and saves without notifying.
        mSuccessCallback = success
    }
    //endregion



    //region 内部类 inner class
    companion object {

        fun showNow(
            fm: FragmentManager,
            titleStr: String,
            showList: ArrayList<PaymentModel>,
            shopModel: ShopPayAccountModel?,
            accountModel: ShopPayAccountItemModel?,
            success: () -> Unit
        ) {
            // Shown synchronously with the tag "DFAddCustomPayment". The callback is set before
            // the arguments, and both are set before showing.
            DFAddShopPayAccount().apply {
                this.setCallback(success)
                arguments = Bundle().apply {
                    putString("title", titleStr)
                    putParcelable("shopModel", shopModel)
                    putParcelable("accountModel", accountModel)
                    putSerializable("list", showList)
                }
            }.showNow(fm, "DFAddCustomPayment")
        }
    }
    //endregion



}
