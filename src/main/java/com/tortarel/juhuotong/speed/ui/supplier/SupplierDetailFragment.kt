/*
 * Shows one supplier's details: it loads the record by id from the network, caches it in mModel,
 * and fills the name, phone, remark and opening-balance rows plus a disabled-state banner and
 * mask. Tapping an editable row opens an edit screen for a result, and a successful result reloads
 * the record and is passed on to the host activity. If an action needs the record before it has
 * loaded, the action is packed into a type string and argument, carried through getDetail, and
 * replayed by handleDetailType once the response is stored. Enabling or disabling is checked
 * against menu permissions, saved from the cached record, and then reflected locally without a
 * reload. Outside callers can ask for the record with getDetailModel and, if it is not loaded yet,
 * get it later as an RxBus event.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.event.SupplierDetailFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveSupplierRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SupplierApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 供应商详情界面
 */
class SupplierDetailFragment : BaseFragment() {

    /**
     * Cached result of the last successful detail load, null until then; each action that needs it
     * loads first and replays itself while it is null.
     */
    var mModel: SupplierModel? = null

    /**
     * 当前详情供应商ID
     */
    private val mPutSupplierId: String by lazy { arguments?.getString("supplierId", "").orEmpty() }

    private val mPutSupplierName: String by lazy { arguments?.getString("supplierName", "").orEmpty() }

    /**
     * Each view getter runs a fresh findViewById on requireView(), so it may only be used while
     * the view exists; otherwise requireView throws IllegalStateException.
     */
    private val mSrl : SmartRefreshLayout get() = requireView().findViewById(R.id.srl)
    private val mHintLl : LinearLayout get() = requireView().findViewById(R.id.hint_ll)
    private val mHintCloseIv : ImageView get() = requireView().findViewById(R.id.hint_close_iv)
    private val mHintTv : TextView get() = requireView().findViewById(R.id.hint_tv)
    private val mHintClickTv : TextView get() = requireView().findViewById(R.id.hint_click_tv)
    private val mCusNameLl : LinearLayout get() = requireView().findViewById(R.id.cus_name_ll)
    private val mCusNameTv : TextView get() = requireView().findViewById(R.id.cus_name_tv)
    private val mPhoneNumberLl : LinearLayout get() = requireView().findViewById(R.id.phone_number_ll)
    private val mPhoneNumberTv : TextView get() = requireView().findViewById(R.id.phone_number_tv)
    private val mRemarkLl : LinearLayout get() = requireView().findViewById(R.id.remark_ll)
    private val mRemarkTv : TextView get() = requireView().findViewById(R.id.remark_tv)
    private val mBeginArLl : LinearLayout get() = requireView().findViewById(R.id.begin_ar_ll)
    private val mBeginArTv : TextView get() = requireView().findViewById(R.id.begin_ar_tv)
    private val mCusClearAccountLl: LinearLayout
        get() = requireView().findViewById(
            R.id.cus_clear_account_ll
        )
    private val mCusClearAccountStrTv: TextView
        get() = requireView().findViewById(
            R.id.cus_clear_account_str_tv
        )
    private val mDisabledMaskView : View get() = requireView().findViewById(R.id.disabled_mask_view)

    companion object {
        // The id is stored under "supplierId", the key that mPutSupplierId reads.
        fun newInstance(supplierId: String, supplierName: String): SupplierDetailFragment {
            return SupplierDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("supplierId", supplierId)
                    putString("cusName", supplierName)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (Activity.RESULT_OK != resultCode) return

        //返回刷新
        if (requestCode == SupplierDetailModifyActivity.REQUEST_CODE) {
            // Reload so the rows show the edited values, then pass the same data on to the host
            // activity so its own caller also sees the change.
            getDetail()
            activity?.setResult(Activity.RESULT_OK, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appm_f_supplier_detail, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEvent()
        initSrl()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // The first detail load starts from this BaseFragment hook, not from onViewCreated.
        getDetail()
    }

    private fun initSrl() {
        // Pull-to-refresh reloads the record, and getDetail closes the header whether the load
        // succeeds or fails.
        mSrl.setOnRefreshListener {
            getDetail()
        }
    }

    @SuppressLint("CheckResult")
    private fun initEvent() {
        // The banner button is the re-enable action, because the banner is shown only for disabled
        // suppliers.
        mHintClickTv.preventMultipoint(viewLifecycleOwner).subscribe { saveEnable(true) }
        // The number is the edit type passed to the modify screen: 1 for the phone row, 2 for the
        // remark row, 3 for the opening-balance row.
        mPhoneNumberLl.preventMultipoint(viewLifecycleOwner).subscribe { handleClickCusModify(1) }
        mRemarkLl.preventMultipoint(viewLifecycleOwner).subscribe { handleClickCusModify(2) }
        mBeginArLl.preventMultipoint(viewLifecycleOwner).subscribe { handleClickCusModify(3) }
        mCusClearAccountLl.preventMultipoint(viewLifecycleOwner).subscribe {
            // Uses the id from the arguments, so this works before the detail has loaded; the host
            // must be a BaseActivity or the cast throws.
            ClearingRecordsListActivity.startActivity2Supplier(
                activity as BaseActivity,
                mPutSupplierId,
            )
        }
    }

    private fun handleClickCusModify(type: Int) {
        // Example: tapping the remark row before the first load calls
        // getDetail("handleClickCusModify", 2); once the response is stored, handleDetailType
        // calls this again with 2, mModel is now set, and the edit screen opens.
        if (mModel == null) {
            getDetail("handleClickCusModify", type)
        } else {
            SupplierDetailModifyActivity.startActivityForResult(
                this,
                mModel!!,
                type
            )
        }
    }

    /**
     * Returns the cached record at once; otherwise it starts a load and returns null, and the
     * record arrives later in a SupplierDetailFragmentEvent tagged with from so the caller can
     * match it.
     */
    fun getDetailModel(from: String): SupplierModel? {
        if (mModel != null) {
            return mModel
        }
        getDetail("outGetDetail", from)
        return null
    }

    @SuppressLint("CheckResult")
    private fun getDetail(type: String? = null, any: Any? = null) {
        // Returns without loading only when no activity is attached; an activity that is not a
        // BaseActivity fails the cast.
        val activity = activity as BaseActivity? ?: return
        activity.showProgress()
        val detail = CustomerApi.getSupplierDetail(mPutSupplierId)
        detail
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                mSrl.closeHeaderOrFooter()
                activity.dismissProgress()
                // refreshUi has to run first because it stores mModel, which the replayed action
                // depends on.
                refreshUi(it)
                handleDetailType(type, any)
            }, {
                mSrl.closeHeaderOrFooter()
                activity.dismissProgress()
                // On failure mModel keeps its previous value and no deferred action runs.
                ToastUtil.getInstance().showToast(it.message.orEmpty())
            })
    }

    private fun handleDetailType(type: String?, any: Any?) {
        // Type strings not listed below fall through the when and do nothing.
        if (type.isNullOrEmpty()) return
        when (type) {
            "saveEnable" -> saveEnable(any as Boolean?: false)
            "handleClickCusModify" -> handleClickCusModify(any as Int? ?: 1)
            "outGetDetail" -> RxBus.get().post(
                SupplierDetailFragmentEvent(
                    any as String,
                    mModel
                )
            )
        }
    }

    private fun refreshUi(response: SupplierModel) {
        mModel = response
        refreshCusEnable()
        mCusNameTv.text = mModel?.name.orEmpty()
        mPhoneNumberTv.text = mModel?.mobile.orEmpty()
        mRemarkTv.text = mModel?.remark.orEmpty()
        // Shows the opening balance with the cleared part in brackets, as
        // "<beginAr>(已清账<paidBeginAr>)", both formatted by formatNumberPrice.
        mBeginArTv.text =
            "${mModel?.beginAr.formatNumberPrice()}(已清账${mModel?.paidBeginAr.formatNumberPrice()})"
    }

    fun refreshCusEnable() {
        // enabled is a string, and only an exact "true" counts as enabled, so null, "false" or any
        // other value shows both the banner and the mask over the rows.
        val enable = "true" == mModel?.enabled
        mHintLl.setNewVisibility(if (enable) View.GONE else View.VISIBLE)
        mHintCloseIv.setImageResource(R.drawable.ic_error_warning_line)
        mHintTv.text = "该供应商已停用，点击按钮可重新启用。"
        mHintClickTv.text = "重新启用"
        mDisabledMaskView.setNewVisibility(if (enable) View.GONE else View.VISIBLE)
    }

    /**
     * Public entry for changing the status; it always passes a non-null flag, so customerSave
     * takes the enable/disable permission branch.
     */
    fun saveEnable(enable: Boolean) {
        customerSave(enable)
    }

    @SuppressLint("CheckResult")
    private fun customerSave(enable: Boolean? = null) {
        // A null flag means a general edit and checks the modify permission, while a flag checks
        // the enable/disable permission; if the check fails, nothing is saved.
        if (enable == null) {
            if (!MenuConfigManager.isMenuPermissions(
                    childFragmentManager,
                    "@更多-客户管理-修改供应商"
                )
            ) return
        } else {
            if (!MenuConfigManager.isMenuPermissions(
                    childFragmentManager,
                    "@更多-客户管理-供应商启用/停用"
                )
            ) return
        }
        val activity = (activity as BaseActivity?) ?: return
        // Without a record the save is deferred: getDetail loads it, then handleDetailType calls
        // saveEnable again, which repeats the permission check.
        if (mModel == null) {
            getDetail("saveEnable", enable)
            return
        }
        activity.showProgress()
        val saveCustomerRequest =
            SaveSupplierRequest()
        // The request is copied from the cached record. An explicit flag wins; otherwise the
        // record's current enabled string is parsed, so a plain edit keeps the status.
        saveCustomerRequest.copyCusModel2Request(mModel, enable ?: mModel?.enabled.parseBoolean())

        val maybe = SupplierApi.modifySupplier(saveCustomerRequest)
        maybe
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                activity.dismissProgress()
                // The toast text follows the flag: true gives 启用成功, false gives 供应商已停用, null gives
                // 修改成功.
                val s = when (enable) {
                    true -> "启用成功"
                    false -> "供应商已停用"
                    else -> "修改成功"
                }
                ToastUtil.getInstance().showToast(s)
                // Only a status change updates the local record and banner, storing "true" or
                // "false" for refreshCusEnable to read back; no reload is made.
                if (enable != null){
                    mModel?.enabled = enable.toString()
                    refreshCusEnable()
                }

                // Sets the host activity's result to OK so whoever opened it can reload.
                activity.setResult(Activity.RESULT_OK)
            }, {
                activity.dismissProgress()
                // Save errors are shown in a dialog, while load errors above are shown as a toast.
                DFIosStyleHint.showIKnow(childFragmentManager, it.message.orEmpty())
            })
    }

}
