/*
 * Shows a form for creating or editing a customer and sends it to one of three save endpoints,
 * chosen by the "type" extra. onCreate runs four steps in order. initView picks the phone field
 * and presets state for the mode, initEt sets input limits and permission locks, and initEvent
 * wires the clicks. netRequireFiles then loads settings, then levels and bound labels, and for a
 * known customer id the detail that fills the form. The chosen level, labels, pictures, address,
 * logistics company and owner live in fields, the owner in mOwnerTv.tag; handleEnsure reads them
 * all to build the request. The companion launchers check menu permissions, and on the free
 * version a customer-limit check, before starting the screen.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding4.widget.textChanges
import com.renmenex.thor.maxnumberet.MaxEditTextView
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom
import com.tortarel.jht.basemodule.dialog.SingleChoseModelActivity
import com.tortarel.jht.basemodule.model.DFModelBean
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.kotlin.verifyPhoneNumber
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.mytext.CleanTextView
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFUploadPic
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.PurchaserAddScanModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.PurchaserApplyModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.netservice.miniprogram.MiniProgramApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.jht.midappfeaturesmodule.utils.ToastMaxLengthFilter
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.address.activity.AddressListActivity
import com.tortarel.juhuotong.speed.address.activity.ModifyAddressActivity
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity
import com.tortarel.juhuotong.speed.ui.order.activity.pay.ChooseExpressCompanyActivity
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.BiFunction
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * The screen has four kinds of mode: add (TYPE_ADD or TYPE_ADD_K), purchaser apply, purchaser
 * scan-add, and edit, which is any other type value because initView's when sends every unmatched
 * type to its else branch.
 */
class AddCustomerActivity : BaseActivity() {
    /**
     * Defaults to TYPE_ADD when the intent carries no "type" extra.
     */
    private val mPutType by lazy { intent.getIntExtra("type", TYPE_ADD) }
    /**
     * Holds the PurchaserApplyModel or PurchaserAddScanModel read from the "putModel" extra;
     * handleEnsure casts it with as?, so a model of the other kind just leaves the matching
     * request fields null.
     */
    private var mPutModel: Any? = null

    /**
     * An empty value means there is no stored customer yet. getArRule uses that to decide whether
     * to fetch the detail, and getDrpDetail overwrites it with the fetched customer's cusId.
     */
    private var mCusId = ""
    private val mHintLl by lazy { findViewById<LinearLayout>(R.id.hint_ll) }
    private val mHintTv by lazy { findViewById<TextView>(R.id.hint_tv) }
    private val mCusNameEt by lazy { findViewById<EditText>(R.id.cus_name_et) }
    private val mBillingNameEt by lazy { findViewById<EditText>(R.id.billing_name_et) }
    private val mPhoneNumberEt1 by lazy { findViewById<EditText>(R.id.phone_number_et) }
    private val mPhoneNumberEt2 by lazy { findViewById<EditText>(R.id.phone_number_et2) }
    /**
     * Set in initView to one of the two phone fields, depending on
     * UserConfigManager.getIsShowCusMobile, and the other field is hidden. closeKeyboard
     * dereferences it with !!, so initView must run before any click handler fires.
     */
    private var mPhoneNumberEt: EditText? = null
    private val mLevelLl by lazy { findViewById<LinearLayout>(R.id.level_ll) }
    private val mLevelTv by lazy { findViewById<TextView>(R.id.level_tv) }
    private val mRemarkV by lazy { findViewById<View>(R.id.remark_v) }
    /**
     * The remark is not typed here; it is written only by the DfBottomRemark callback or by
     * handleEditCustomerUi.
     */
    val mRemarkTv by lazy { findViewById<TextView>(R.id.remark_tv) }
    private val mCustomerLabelShowLl by lazy { findViewById<LinearLayout>(R.id.customer_label_show_ll) }
    private val mCustomerLabelLl by lazy { findViewById<LinearLayout>(R.id.customer_label_ll) }
    private val mCustomerLabelTv by lazy { findViewById<TextView>(R.id.customer_label_tv) }
    private val mBeginArEt by lazy { findViewById<MaxEditTextView>(R.id.begin_ar_et) }
    private val mMaxArEt by lazy { findViewById<MaxEditTextView>(R.id.max_ar_et) }
    private val mMaxArHintTv by lazy { findViewById<TextView>(R.id.max_ar_hint_tv) }
    private val mPicLl by lazy { findViewById<LinearLayout>(R.id.pic_ll) }
    private val mPicTv by lazy { findViewById<TextView>(R.id.pic_tv) }
    private val mAddressShowLl by lazy { findViewById<LinearLayout>(R.id.address_show_ll) }
    private val mAddressLl by lazy { findViewById<LinearLayout>(R.id.address_ll) }
    private val mAddressTv by lazy { findViewById<CleanTextView>(R.id.address_tv) }
    private val mOwnerLl by lazy { findViewById<LinearLayout>(R.id.owner_ll) }
    /**
     * The text is only for display. The selected UserModel is kept in tag, and handleEnsure reads
     * ownerId and ownerName from the tag alone.
     */
    val mOwnerTv by lazy { findViewById<CleanTextView>(R.id.owner_tv) }
    private val mLcLl by lazy { findViewById<LinearLayout>(R.id.lc_ll) }
    private val mLcTv by lazy { findViewById<CleanTextView>(R.id.lc_tv) }
    private val mEnsureTv by lazy { findViewById<TextView>(R.id.ensure_tv) }
    /**
     * The visibility of these five markers is the record of which fields are required:
     * handleEnsure treats a field as mandatory only while its marker is VISIBLE, and
     * netRequireFiles sets the markers from the server settings.
     */
    private val mPhoneNumberHintTv by lazy { findViewById<TextView>(R.id.phone_number_hint_tv) }
    private val mRemarkHintTv by lazy { findViewById<TextView>(R.id.remark_hint_tv) }
    private val mCustomerLabelHintTv by lazy { findViewById<TextView>(R.id.customer_label_hint_tv) }
    private val mOwnerHintTv by lazy { findViewById<TextView>(R.id.owner_hint_tv) }
    private val mLcHintTv by lazy { findViewById<TextView>(R.id.lc_hint_tv) }
    /**
     * The customer being edited, from the "model" extra or from getDrpDetail. handleEditCustomerUi
     * fills the form from it, and handleEnsure reads enabled and cusId from it.
     */
    var mPutCusModel: DistributorModel? = null
    val mArRuleList = ArrayList<CustomLevelMsg>()//客户等级
    /**
     * Starts at level "1". It is replaced by the settings' default level, by the level picker's
     * result, or by the matching entry in handleEditCustomerUi.
     */
    var mSelectArRule: CustomLevelMsg? = CustomLevelMsg(0, 0.0F, "1", "")
    val mCustomerLabelList = ArrayList<CustomerLabelModel>() //客户标签
    /**
     * Filled only when getArRule runs with isGetDefaultUserLabel true. While it is empty,
     * isCurDrpHasBindedLabel returns true and getBindLabelsString returns "", so no bound-label
     * warning appears.
     */
    val mUserBindLabelList = ArrayList<CustomerLabelModel>() //员工绑定的所有客户标签
    /**
     * Only entries with a non-empty remotePath are sent as attaches.
     */
    private val mSelectImageModel = ArrayList<ShowImageModel>() //选择的图片
    private var mAddAddressModel: AddressModel? = null
    private var mSelectLogisticsCompanyModel: LogisticsCompanyModel? = null

    /**
     * Set per mode in initView: true for add, apply and scan, false for edit. Only the first
     * getArRule call, from netRequireFiles, passes it; the level row passes false.
     */
    var isGetDefaultUserLabel = false


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed child screen changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == SingleChoseModelActivity.REQUEST_CODE) {
            // If the extra is missing, mSelectArRule becomes null and updateSelectLevelUi falls
            // back to showing level "1".
            mSelectArRule = data!!.getParcelableExtra<CustomLevelMsg>("result_model")
            updateSelectLevelUi()
        } else if (requestCode == CustomerLabelActivity.REQUEST_CODE) {
            // A missing list clears every selected label instead of keeping the old ones.
            val newList = data?.getParcelableArrayListExtra<CustomerLabelModel>("list") ?: ArrayList()
            mCustomerLabelList.clear()
            mCustomerLabelList.addAll(newList)
            updateSelectCustomerLabelUi()
            // Example: with bound labels A and B and selected label C, this returns "A，B" and the
            // dialog warns that the customer will be hidden after saving. If B is selected it
            // returns "" and nothing is shown.
            val str = getBindLabelsString()
            if (TextUtils.isEmpty(str)) {
                return
            }
            DFIosStyleHint.showIKnow(
                supportFragmentManager,
                "该员工绑定了&lt;$str&gt;标签，当前客户未设置其中的任何一个标签，保存后会看不到该客户。",
            )
        } else if (requestCode == 10) {
            // Loads that customer's detail, which replaces mPutCusModel, mCusId and the form
            // contents; false means the level picker is not opened afterwards.
            data?.getParcelableExtra<DistributorModel>("distributorModel")?.cusId?.let {
                getDrpDetail(it, false)
            }
        } else if (requestCode == ChooseExpressCompanyActivity.REQUEST_CODE) {
            // A missing extra casts to null, which clears the chosen logistics company.
            refreshLcTv(data?.getSerializableExtra(ChooseExpressCompanyActivity.RESULT_KEY) as LogisticsCompanyModel?)
        } else if (requestCode == ModifyAddressActivity.REQUEST_CODE) {
            // as? yields null when the extra is absent, which clears the address text.
            mAddAddressModel = data?.getSerializableExtra("addressModel") as? AddressModel
            refreshAddressTv()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_add_customer)
        // initView must come first because it assigns mPhoneNumberEt and the mode state that later
        // steps read. netRequireFiles comes last because its chain ends in filling the views.
        initView()
        initEt()
        initEvent()
        netRequireFiles()
    }


    private fun netRequireFiles() {
        // Dismissed in both callbacks; getArRule then shows progress again for its own requests.
        showProgress()
        SettingApi.loadCustomerSetting().autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // The server's defaultLevel becomes the initial level, and "1" is used when it has
                // none.
                mSelectArRule = CustomLevelMsg(0, 0.0F, it.defaultLevel ?: "1", "")
                mLevelTv.text = "${mSelectArRule?.level ?: "1"}级"
                // verifyFields maps field keys to flags. A true flag makes that marker VISIBLE,
                // and false or null makes it INVISIBLE. Keys not present leave their marker as the
                // layout set it, and unknown keys are ignored.
                val verifyFields = it.verifyFields
                if (verifyFields.isNullOrEmpty()) {
                    // With no verify settings none of these five fields is required.
                    mPhoneNumberHintTv.setNewVisibility(View.INVISIBLE)
                    mRemarkHintTv.setNewVisibility(View.INVISIBLE)
                    mCustomerLabelHintTv.setNewVisibility(View.INVISIBLE)
                    mOwnerHintTv.setNewVisibility(View.INVISIBLE)
                    mLcHintTv.setNewVisibility(View.INVISIBLE)
                } else {
                    for (item in verifyFields) {
                        when (item.key) {
                            "mobile" -> {
                                mPhoneNumberHintTv.setNewVisibility(if (item.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                            "remark" -> {
                                mRemarkHintTv.setNewVisibility(if (item.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                            "labels" -> {
                                mCustomerLabelHintTv.setNewVisibility(if (item.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                            "ownerId" -> {
                                mOwnerHintTv.setNewVisibility(if (item.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                            "lcId" -> {
                                mLcHintTv.setNewVisibility(if (item.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                        }
                    }
                }
                // Runs only after the settings load; the error branch does not call it, so in that
                // case levels are fetched when the level row is tapped.
                getArRule(false, isGetDefaultUserLabel)
            }) {
                dismissProgress()
                showToast(it.message)
                // On a settings error all five markers are hidden, so handleEnsure requires only
                // the billing name and a valid phone format.
                mPhoneNumberHintTv.setNewVisibility(View.INVISIBLE)
                mRemarkHintTv.setNewVisibility(View.INVISIBLE)
                mCustomerLabelHintTv.setNewVisibility(View.INVISIBLE)
                mOwnerHintTv.setNewVisibility(View.INVISIBLE)
                mLcHintTv.setNewVisibility(View.INVISIBLE)
            }
    }

    private fun initEvent() {
        mLevelLl.preventMultipoint(this).subscribe {
            closeKeyboard()
            // Levels are loaded lazily. With an empty list, getArRule(true, false) fetches them,
            // fetches the detail too when mCusId is set, and then opens the picker.
            if (mArRuleList.isEmpty()) {
                getArRule(true, false)
            } else {
                gotoLevelActivity()
            }
        }
        mRemarkV.preventMultipoint(this).subscribe {
            closeKeyboard()
            // The dialog starts with the trimmed current remark, and its callback writes the new
            // text back to mRemarkTv.
            DfBottomRemark.show(
                supportFragmentManager,
                mRemarkTv.text.toString().trim(),
                callback = object : DfBottomRemark.Callback {
                    override fun callback(remark: String) {
                        mRemarkTv.text = remark
                    }
                }
            )
        }
        mCustomerLabelLl.preventMultipoint(this).subscribe {
            // Passes the current labels; the last argument is false only for TYPE_ADD_K.
            CustomerLabelActivity.startActivityForResult(this, mCustomerLabelList, "showSelfBindLabels", mPutType != TYPE_ADD_K)
        }
        // 上传图片
        mPicLl.preventMultipoint(this).subscribe {
            closeKeyboard()
            showDFUploadPic()
        }
        // 业务员
        mOwnerLl.preventMultipoint(this).subscribe {
            closeKeyboard()
            showDFUser()
        }
        mOwnerTv.preventMultipoint(this).subscribe {
            closeKeyboard()
            showDFUser()
        }
        // The clear icon drops both the tag and the text, so handleEnsure sees no owner.
        mOwnerTv.setIconClick {
            mOwnerTv.tag = null
            mOwnerTv.text = ""
        }
        // 默认物流
        mLcLl.preventMultipoint(this).subscribe {
            closeKeyboard()
            ChooseExpressCompanyActivity.startActivityForResult(this)
        }
        mLcTv.preventMultipoint(this).subscribe {
            closeKeyboard()
            ChooseExpressCompanyActivity.startActivityForResult(this)
        }
        mLcTv.setIconClick {
            // A null model clears both the stored company and the text.
            refreshLcTv(null)
        }
        // 添加地址
        mAddressTv.preventMultipoint(this).subscribe {
            closeKeyboard()
            // The prefill uses the current customer name and phone from the form.
            val addressModel = AddressModel().apply {
                contact = mCusNameEt.text.toString()
                mobile = mPhoneNumberEt?.text.toString()
            }
            // In edit mode with a known id, the address list for that customer opens; it is
            // started without a result, so mAddAddressModel is not changed by it. Otherwise the
            // address editor opens with the last picked address or the prefill, and the result
            // returns under ModifyAddressActivity.REQUEST_CODE.
            if (!isAdd() && mCusId.isNotEmpty()) {
                AddressListActivity.startActivity(this, mCusId, false, addressModel)
            } else {
                val addressModel1 = mAddAddressModel ?: addressModel
                ModifyAddressActivity.startActivityForResult(this, addressModel1, mCusId, true, false)
            }
        }
        mAddressTv.setIconClick {
            // Clearing the address makes handleEnsure skip copying the address fields.
            mAddAddressModel = null
            refreshAddressTv()
        }

        mEnsureTv.preventMultipoint(this).subscribe {
            closeKeyboard()
            handleEnsure()
        }
    }

    /**
     * Apply and scan modes are not counted as add, so handleEnsure also fills cusId and enabled
     * for them before their branches overwrite cusId.
     */
    private fun isAdd() = mPutType == TYPE_ADD || mPutType == TYPE_ADD_K

    // 上传图片
    private fun showDFUploadPic() {
        // Allows at most 6 pictures. The callback replaces the whole list, and an empty result
        // clears it.
        DFUploadPic.showNow2(supportFragmentManager, "上传附件", 6, mSelectImageModel, object : DFUploadPic.Callback {
            override fun callback(data: ArrayList<ShowImageModel>) {
                mSelectImageModel.clear()
                if (data.isNotEmpty()) {
                    mSelectImageModel.addAll(data)
                }
                refreshPicTv()
            }
        })
    }

    private fun refreshAddressTv() {
        // A null part of the address is printed as an empty string.
        val str = if (mAddAddressModel == null) "" else "${mAddAddressModel?.state ?: ""} ${mAddAddressModel?.city ?: ""} ${mAddAddressModel?.district ?: ""} ${mAddAddressModel?.address ?: ""}"
        mAddressTv.text = str
    }

    private fun refreshLcTv(model: LogisticsCompanyModel?) {
        mSelectLogisticsCompanyModel = model
        // A null model sets the text to null, which clears the field.
        mLcTv.text = model?.logisticsCompany
    }

    private fun refreshPicTv() {
        // Example: 3 pictures give "已上传 3 张", and none gives "无".
        mPicTv.text = if (mSelectImageModel.isEmpty()) "无" else "已上传 ${mSelectImageModel.size} 张"
    }

    private fun handleEnsure() {
        // The billing name is always required, whatever the server settings say.
        if (mBillingNameEt.text.trim().isEmpty()) {
            showToast("请输入开单名称")
            return
        }
        val phoneNumberStr = mPhoneNumberEt?.text?.trim().toString()
        // 手机号
        if (mPhoneNumberHintTv.isEqualsVisibility(View.VISIBLE) && phoneNumberStr.isEmpty()) {
            showToast("请输入手机号")
            return
        } else if (phoneNumberStr.isNotEmpty() && !phoneNumberStr.verifyPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }

        // The validations inside this apply block use return, which leaves handleEnsure itself
        // because apply is inline; so a failed check shows its toast and sends no request.
        val saveCustomerRequest = SaveCustomerRequest().apply {
            alias = mBillingNameEt.text?.trim().toString()
            level = mSelectArRule?.level ?: "1"
            val cusNameStr = mCusNameEt.text?.trim()?.toString()
            // An empty customer name falls back to the billing name, so cusName is never sent
            // empty.
            if (cusNameStr.isNullOrEmpty()) {
                cusName = mBillingNameEt.text?.trim().toString()
            } else {
                cusName = cusNameStr
            }
            if (!isAdd()) {
                cusId = mCusId
                // enabled is true only when the model's enabled string equals "true"; a null model
                // gives false.
                this.enabled = mPutCusModel?.enabled == true.toString()
            }
            if (phoneNumberStr.isNotEmpty()) {
                mobile = phoneNumberStr
            }
            // An empty opening balance is sent as "0", while maxAr is sent as typed, even when
            // empty.
            val beginArStr2 = mBeginArEt.text!!.trim().toString()
            beginAr = if (beginArStr2.isEmpty()) "0" else beginArStr2
            maxAr = mMaxArEt.text!!.trim().toString()
            val remarkStr = mRemarkTv.text?.trim().toString()
            if (mRemarkHintTv.isEqualsVisibility(View.VISIBLE) && remarkStr.isEmpty()) {
                showToast("请输入我方备注")
                return
            }
            remark = remarkStr
            // The address fields are copied only when an address was picked on this screen;
            // otherwise they keep the request's defaults.
            mAddAddressModel?.let { addressModel ->
                state = addressModel.state
                city = addressModel.city
                district = addressModel.district
                address = addressModel.address
                contact = addressModel.contact
                receiverMobile = addressModel.mobile
                receiverPhone = addressModel.phone
            }
            // labelIds is rebuilt from the selected labels, and a null label is sent as "".
            if (labelIds.isNullOrEmpty()) {
                labelIds = ArrayList()
            }
            labelIds?.clear()
            mCustomerLabelList.forEach {
                labelIds?.add(it.label ?: "")
            }
            if (mCustomerLabelHintTv.isEqualsVisibility(View.VISIBLE) && labelIds.isNullOrEmpty()) {
                showToast("请选择客户标签")
                return
            }
            // A tag that is not a UserModel counts as no owner.
            val tag = mOwnerTv.tag as? UserModel
            ownerId = tag?.id
            ownerName = tag?.name
            if (mOwnerHintTv.isEqualsVisibility(View.VISIBLE) && tag == null) {
                showToast("请选择业务员")
                return
            }
            lcId = mSelectLogisticsCompanyModel?.lcId
            if (mLcHintTv.isEqualsVisibility(View.VISIBLE) && lcId.isNullOrEmpty()) {
                showToast("请选择默认物流")
                return
            }
            // Only uploaded pictures, those with a remotePath, are attached.
            if (attaches.isNullOrEmpty()) {
                attaches = ArrayList()
            }
            attaches?.clear()
            mSelectImageModel.forEach {
                if (!it.remotePath.isNullOrEmpty()) {
                    attaches?.add(it.remotePath ?: "")
                }
            }
        }

        showProgress()
        // Apply mode confirms the purchaser's application, scan mode adds through the scan
        // endpoint with the scanned code, and every other mode uses customerSave.
        if (mPutType == TYPE_PURCHASER_APPLY) {
            saveCustomerRequest.cusId = mPutCusModel?.cusId
            val model = mPutModel as? PurchaserApplyModel
            saveCustomerRequest.id = model?.autoid
            saveCustomerRequest.purchaserCoId = model?.purchaser_co_id
            MiniProgramApi.confirmApply(saveCustomerRequest).autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    showToast("已同意申请")
                    setResult(RESULT_OK)
                    // Fires a refresh of all customer pages with empty handlers, so its result and
                    // errors are ignored and the screen closes immediately.
                    CustomerApi.getAllPageCustomers().subscribe({ }, { })
                    finish()
                }) {
                    dismissProgress()
                    showToast(it.message)
                }
        } else if (mPutType == TYPE_PURCHASER_SCAN_ADD) {
            saveCustomerRequest.cusId = mPutCusModel?.cusId
            val model = mPutModel as? PurchaserAddScanModel
            saveCustomerRequest.code = model?.code
            CustomerApi.scanAddCustomer(saveCustomerRequest).autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    showToast("保存客户成功")
                    setResult(RESULT_OK)
                    finish()
                }) {
                    dismissProgress()
                    showToast(it.message)
                }
        } else {
            CustomerApi.customerSave(saveCustomerRequest).autoDispose2MainE(this).subscribe({ id ->
                dismissProgress()
                val intent = Intent()
                // An empty id from the server is not put into the result.
                if (id.isNotEmpty()) {
                    intent.putExtra("id", id)
                }
                intent.putExtra("name", mBillingNameEt.text.toString())
                setResult(RESULT_OK, intent)
                // In add mode, a customer that shares none of the employee's bound labels replaces
                // RESULT_OK with result code -2, using the same intent and showing no toast.
                // Example: bound {A} and customer {B} give -2.
                if (isAdd()) {
                    //添加客户 是否需要 提示 标签未绑定
                    if (isCurDrpHasBindedLabel()) {
                        showToast("新增采购商成功")
                    } else {
                        setResult(-2, intent)
                    }
                } else {
                    showToast("修改成功")
                }
                finish()
            }) {
                dismissProgress()
                showToast(it.message)
            }
        }
    }

    private fun showDFUser() {
        showProgress()
        // Each user becomes an entry labelled "name（roleName）" whose id is the user id and which
        // carries the UserModel. The entry whose id equals the current owner's id is preselected.
        UserApi.getUsers(true).map {
            val tag = mOwnerTv.tag as? UserModel
            val list = ArrayList<DFModelBeanImpl>()
            var selectModel: DFModelBeanImpl? = null
            it.forEach { userModel ->
                val item = DFModelBeanImpl(
                    "${userModel.name}（${userModel.roleName}）",
                    userModel.id,
                    "",
                    userModel,
                )
                if (tag != null && tag.id == userModel.id) {
                    selectModel = item
                }
                list.add(item)
            }
            // The Pair carries the full list and the preselected entry, which stays null when no
            // owner is set or none matches.
            return@map Pair(list, selectModel)
        }.autoDispose2MainE(this).subscribe({
            dismissProgress()
            DFSearchModelBottom.show(
                supportFragmentManager,
                "选择业务员",
                "输入业务员",
                it.first,
                it.second,
                OwnerSelectCallback(this)
            )
        }) {
            dismissProgress()
            ToastUtil.getInstance().showToast(it.message)
        }
    }

    private fun isCurDrpHasBindedLabel(): Boolean {
        // With no bound labels there is nothing to check, so the result is true.
        if (mUserBindLabelList.isNullOrEmpty()) {
            return true
        }

        // Labels are compared by their label string, not by object identity.
        val updateLabelList = mCustomerLabelList.map {
            it.label
        }.toSet()

        val contains = mUserBindLabelList.any {
            updateLabelList.contains(it.label)
        }

        return contains
    }

    /**
     * Runs the same test as isCurDrpHasBindedLabel but returns the bound labels joined with "，"
     * when none matched, and "" otherwise.
     */
    private fun getBindLabelsString(): String {
        if (mUserBindLabelList.isNullOrEmpty()) {
            return ""
        }

        val updateLabelList = mCustomerLabelList.map {
            it.label
        }.toSet()

        val contains = mUserBindLabelList.any {
            updateLabelList.contains(it.label)
        }

        if (contains) {
            return ""
        } else {
            return mUserBindLabelList.joinToString("，") { it.label ?: "" }
        }
    }

    internal fun gotoLevelActivity() {
        // The level picker opens only when the menu permission check passes.
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-客户管理-修改客户等级")) {
            return
        }
        SingleChoseModelActivity.startActivityForResult(this, "客户等级", mArRuleList, mSelectArRule, "")
    }

    private fun initEt() {
        // Customer names are limited to 70 characters and billing names to 50.
        mCusNameEt.filters = arrayOf<InputFilter>(ToastMaxLengthFilter("客户名称", 70))
        mBillingNameEt.filters = arrayOf<InputFilter>(ToastMaxLengthFilter("开单名称", 50))
        // The confirm button is enabled only while the billing name is non-empty. textChanges
        // emits the current text on subscribe, so the button state is correct from the start.
        val bInputObservable = mBillingNameEt.textChanges().map {
            val bNameEmpty = TextUtils.isEmpty(it)
            !bNameEmpty
        }
        bInputObservable.autoDispose2MainE(this).subscribe {
            mEnsureTv.isEnabled = it
        }
        // isMenuPermissionsS returns a message. When it is non-empty the opening-balance field
        // cannot be typed in or focused, and a tap shows that message instead.
        val beginHint = MenuConfigManager.isMenuPermissionsS(null, "@更多-客户管理-新增初始欠款")
        mBeginArEt.setModule(2, Int.MAX_VALUE.toDouble()) { }
        if (beginHint.isNotEmpty()) {
            mBeginArEt.inputType = InputType.TYPE_NULL // 不可输入
            mBeginArEt.setShowSoftInputOnFocus(false) // 点击后不弹出键盘
            mBeginArEt.isFocusable = false
            mBeginArEt.setFocusableInTouchMode(false) // 不成为焦点
            mBeginArEt.setOnClickListener {
                DFIosStyleHint.showIKnow(supportFragmentManager, beginHint)
            }
        }
        val maxHint = MenuConfigManager.isMenuPermissionsS(null, "@更多-客户管理-设置客户欠款额度")
        mMaxArEt.setModule(2, Int.MAX_VALUE.toDouble()) { }
        // The same lock applies to the credit limit, using its own permission message.
        if (maxHint.isNotEmpty()) {
            mMaxArEt.inputType = InputType.TYPE_NULL // 不可输入
            mMaxArEt.setShowSoftInputOnFocus(false) // 点击后不弹出键盘
            mMaxArEt.isFocusable = false
            mMaxArEt.setFocusableInTouchMode(false) // 不成为焦点
            mMaxArEt.setOnClickListener {
                DFIosStyleHint.showIKnow(supportFragmentManager, maxHint)
            }
        }
    }

    private fun closeKeyboard() {
        //关闭键盘
        val edittext = arrayOf<EditText>(
            mCusNameEt, mBillingNameEt, mPhoneNumberEt!!, mBeginArEt, mMaxArEt,
        )
        CommonUtils.closeKeyboard(this, *edittext)
    }

    private fun initView() {
        if (UserConfigManager.getIsShowCusMobile()) {
            mPhoneNumberEt = mPhoneNumberEt1
            mPhoneNumberEt2.visibility = View.GONE
        } else {
            mPhoneNumberEt = mPhoneNumberEt2
            mPhoneNumberEt1.visibility = View.GONE
        }
        mCusId = intent.getStringExtra("cusId") ?: ""
        // On the free version the label and credit-limit fields show a lock icon, and tapping the
        // credit limit opens the version detail page. initEt runs after this, so a non-empty
        // credit-limit permission message replaces this click listener.
        if (UserConfigManager.getVersionIsFree()) {
            ViewUtil.setRightBtnImg(mCustomerLabelTv, resources.getDrawable(R.drawable.icon_lock), 0, 0, 14, 14)
            ViewUtil.setRightBtnImg(mMaxArEt, resources.getDrawable(R.drawable.icon_lock), 0, 0, 14, 14)
            mMaxArEt.apply {
                isFocusableInTouchMode = false
                isFocusable = false
            }
            //统一处理点击后跳入到收费页
            mMaxArEt.setOnClickListener {
                VersionDetailManager.gotoVersionDetailActivity(this, "客户精细管理")
            }
        }
        isGetDefaultUserLabel = false
        when (mPutType) {
            TYPE_PURCHASER_APPLY -> {
                mEnsureTv.text = "同意申请"
                mHintLl.visibility = View.GONE
                // Apply mode requires a PurchaserApplyModel passed as Serializable under
                // "putModel"; the hard cast throws if it is missing.
                val model = intent.getSerializableExtra("putModel") as PurchaserApplyModel
                mPutModel = model
                mBillingNameEt.setText(model.purchaser_co_name ?: "")
                mPhoneNumberEt?.setText(model.mobile ?: "")
                initTitleLayout("填写客户信息")
                // Lets the user pick an existing customer instead. A result with a
                // distributorModel is handled in onActivityResult, which reloads the form from
                // that customer.
                setRightTextAndClick("选择已有客户") {
                    ChooseDrpActivity.startActivityForResult(this, "AddCustomerActivity")
                }
                isGetDefaultUserLabel = true
            }
            TYPE_PURCHASER_SCAN_ADD -> {
                mEnsureTv.text = "保存客户"
                mHintLl.visibility = View.GONE
                // Scan mode accepts a missing model: the billing name is left empty and mPutModel
                // stays null.
                val model = intent.getParcelableExtra<PurchaserAddScanModel>("putModel")
                if (model != null) {
                    mBillingNameEt.setText(model.purchaserCoName)
                }
                mPutModel = model
                initTitleLayout("填写客户信息")
                setRightTextAndClick("选择已有客户") {
                    ChooseDrpActivity.startActivityForResult(this, "AddCustomerActivity")
                }
                isGetDefaultUserLabel = true
            }
            TYPE_ADD, TYPE_ADD_K -> {
                initTitleLayout("新增客户")
                mHintLl.setNewVisibility(View.VISIBLE)
                mEnsureTv.text = "保存"

                // Add mode may also receive a "model", but the form is only filled from it through
                // getDrpDetail.
                mPutCusModel = intent.getParcelableExtra("model")
                isGetDefaultUserLabel = true
            }
            else -> {
                initTitleLayout("编辑客户")
                mHintLl.setNewVisibility(View.GONE)
                mEnsureTv.text = "完成"
                mPutCusModel = intent.getParcelableExtra("model")
                // Edit mode presets the logistics company from the passed model;
                // handleEditCustomerUi shows it only when the company name is non-empty.
                if (mPutCusModel != null) {
                    //编辑客户 显示已配置的默认物流
                    val logisticsCompanyModel = LogisticsCompanyModel()
                    logisticsCompanyModel.lcId = mPutCusModel?.lcId ?: ""
                    logisticsCompanyModel.logisticsCompany = mPutCusModel?.logisticsCompany ?: ""
                    mSelectLogisticsCompanyModel = logisticsCompanyModel
                }
                isGetDefaultUserLabel = false
            }
        }
    }

    /**
     * 获取客户等级
     */
    private fun getArRule(isGotoLevelActivity: Boolean, isGetDefaultUserLabel: Boolean) {
        showProgress()
        // 已返回的请求数
        var responseCount = 0
        val f1 = CustomerApi.getCustomerLevels() // 客户等级
        val f2 = if (isGetDefaultUserLabel) { // 获取用户绑定的客户标签
            CustomerApi.getUserCustomerLabels(UserInfoManager.getUId(), 1)
                .map {
                    val list = ArrayList<CustomerLabelModel>()
                    list.addAll(it)
                    Pair(list, "")
                }
        } else {
            // When bound labels are not needed, an already finished empty Pair stands in, so the
            // count still reaches 2.
            Maybe.just(Pair(ArrayList<CustomerLabelModel>(), ""))
        }
        Maybe.merge(f1, f2).autoDispose2MainE(this).subscribe({
            responseCount++
            if (it is Pair<*, *>) {
                mUserBindLabelList.clear()
                (it.first as? List<*>)?.filterIsInstance<CustomerLabelModel>()?.let { labels ->
                    mUserBindLabelList.addAll(labels)
                }
            } else if (it is List<*>) {
                mArRuleList.clear()
                mArRuleList.addAll(it.filterIsInstance<CustomLevelMsg>())
            }
            if (responseCount == 2) {
                // Without a customer id the loading ends here. With one, getDrpDetail fills the
                // form now that the levels are known, because handleEditCustomerUi matches the
                // customer's level against mArRuleList.
                if (mCusId.isEmpty()) {
                    dismissProgress()
                    if (isGotoLevelActivity) {
                        gotoLevelActivity()
                    }
                } else {
                    getDrpDetail(mCusId, isGotoLevelActivity)
                }
            }
        }) {
            dismissProgress()
            showToast(it.message)
        }
    }

    /**
     * Copies mPutCusModel into the form. It must run after mArRuleList is loaded for the level to
     * resolve.
     */
    internal fun handleEditCustomerUi() {

        mCusNameEt.setText(mPutCusModel?.cusName ?: "")
        val mobile = mPutCusModel?.mobile
        if (!mobile.isNullOrEmpty()) {
            mPhoneNumberEt?.setText(mobile)
        } else {
            mPhoneNumberEt?.setText("")
        }

        val alias = mPutCusModel?.alias
        if (!alias.isNullOrEmpty()) {
            mBillingNameEt.setText(alias)
        } else {
            mBillingNameEt.setText("")
        }

        // Example: level "3" with levels "1", "2" and "3" selects the "3" entry. An unmatched
        // level keeps the previous selection, and an empty level selects the first entry.
        val level = mPutCusModel?.level
        if (!level.isNullOrEmpty()) {
            for (item in mArRuleList) {
                if (item.level == level) {
                    mSelectArRule = item
                    break
                }
            }
        } else {
            if (mArRuleList.isNotEmpty()) {
                mSelectArRule = mArRuleList[0]
            }
        }
        updateSelectLevelUi()

        val remark = mPutCusModel?.remark
        if (!remark.isNullOrEmpty()) {
            mRemarkTv.text = remark
        } else {
            mRemarkTv.text = ""
        }

        // Amounts are formatted with formatNumber(2) before display, and a missing amount clears
        // the field.
        val beginAr = mPutCusModel?.beginAr
        if (!beginAr.isNullOrEmpty()) {
            val beginArStr = beginAr.formatNumber(2)
            mBeginArEt.setText(beginArStr)
        } else {
            mBeginArEt.setText("")
        }

        val maxAr = mPutCusModel?.maxAr
        if (!maxAr.isNullOrEmpty()) {
            val maxArStr = maxAr.formatNumber(2)
            mMaxArEt.setText(maxArStr)
        } else {
            mMaxArEt.setText("")
        }
        // The logistics text changes only when a company name is present.
        mSelectLogisticsCompanyModel?.let {
            if (!it.logisticsCompany.isNullOrEmpty())
                refreshLcTv(it)
        }

        // The customer's labels replace the current selection, and none means an empty selection.
        val list = mPutCusModel?.labels
        mCustomerLabelList.clear()
        if (!list.isNullOrEmpty()) {
            mCustomerLabelList.addAll(list)
        }
        updateSelectCustomerLabelUi()
    }

    internal fun updateSelectCustomerLabelUi() {
        if (mCustomerLabelList.isEmpty()) {
            mCustomerLabelTv.text = ""
            return
        }
        val sb = StringBuilder()
        // Example: labels A, null and C display as "A，，C".
        for (i in 0 until mCustomerLabelList.size) {
            if (i != 0) {
                sb.append("，")
            }
            sb.append(mCustomerLabelList[i].label ?: "")
        }
        mCustomerLabelTv.text = sb.toString()
    }

    internal fun updateSelectLevelUi() {
        mLevelTv.text = "${mSelectArRule?.level ?: "1"}级"
        // The hint shows the selected level's credit limit, which applies when no credit limit is
        // entered.
        val maxArStr = mSelectArRule?.maxAr.formatNumberPrice()
        val maxArTip = "若未设置最大欠款额度，系统会自动取客户对应等级的欠款额度($maxArStr)"
        mMaxArHintTv.text = maxArTip
    }

    /**
     * 获取客户详情
     */
    private fun getDrpDetail(cusId: String, isGotoLevelActivity: Boolean) {
        showProgress()
        // An empty argument falls back to mCusId.
        CustomerApi.getDrpDetail(if (TextUtil.isEmpty(cusId)) mCusId else cusId, object : OkHttpCallback<DistributorModel>() {
            override fun onResponse(code: Int, e: DistributorModel, id: Int) {
                dismissProgress()
                mPutCusModel = e
                // Updating mCusId makes later saves and the address row target this customer.
                mCusId = mPutCusModel?.cusId ?: ""
                val logisticsCompanyModel = LogisticsCompanyModel()
                logisticsCompanyModel.lcId = e.lcId ?: ""
                logisticsCompanyModel.logisticsCompany = e.logisticsCompany ?: ""
                mSelectLogisticsCompanyModel = logisticsCompanyModel
                // The detail's attachments replace any pictures chosen so far, as remote-only
                // entries.
                mSelectImageModel.clear()
                // Pictures are replaced by the detail's attaches, and the label is refreshed in
                // both cases.
                if (!e.attaches.isNullOrEmpty()) {
                    e.attaches?.forEach {
                        val item = ShowImageModel()
                        item.remotePath = it
                        mSelectImageModel.add(item)
                    }
                }
                refreshPicTv()
                // The form is filled before the optional level picker opens, so the picker
                // receives the customer's level.
                handleEditCustomerUi()
                if (isGotoLevelActivity) {
                    gotoLevelActivity()
                }
            }

            override fun onError(code: Int, message: String?, id: Int, request: OkHttpRequest?) {
                super.onError(code, message, id, request)
                dismissProgress()
                showToast(message ?: "")
            }
        })
    }

    companion object {
        /**
         * Callers compare against this request code when this screen returns its result.
         */
        const val REQUEST_CODE = 10012
        const val TYPE_ADD = 1
        const val TYPE_ADD_K = 5
        const val TYPE_PURCHASER_APPLY = 3 //新增客户(采购商审核)
        const val TYPE_PURCHASER_SCAN_ADD = 4 //扫一扫

        /**
         * 新增客户需先判断 权限
         */
        @JvmStatic
        @JvmOverloads
        fun startActivityForResult(context: Any?, type: Int, cusId: String? = null, cusModel: DistributorModel? = null) {
            // A null context launches nothing.
            if (context == null) return
            // Any context that is not a BaseActivity is cast to Fragment, so other types throw
            // ClassCastException here.
            val supportFragmentManager = if (context is BaseActivity) context.supportFragmentManager else (context as Fragment).childFragmentManager
            if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@更多-客户管理-新建采购商")) {
                return
            }
            // The intent is built only after both the menu permission and the version check pass.
            // A context that is neither BaseActivity nor BaseFragment throws
            // IllegalArgumentException.
            isAddCustomer(context) {
                val intent: Intent
                when (context) {
                    is BaseActivity -> intent = Intent(context, AddCustomerActivity::class.java)
                    is BaseFragment -> intent = Intent(context.context, AddCustomerActivity::class.java)
                    else -> throw IllegalArgumentException("错误类型")
                }
                intent.putExtra("type", type)
                if (cusId.isNullOrEmpty().not()) intent.putExtra("cusId", cusId)
                // Passed as Parcelable to match the getParcelableExtra reads in initView.
                if (cusModel != null) intent.putExtra("model", cusModel as Parcelable)
                when (context) {
                    is BaseActivity -> context.startActivityForResult(intent, REQUEST_CODE)
                    is BaseFragment -> context.startActivityForResult(intent, REQUEST_CODE)
                    else -> throw IllegalArgumentException("错误类型")
                }
            }
        }

        /**
         * 同意申请 跳转
         */
        fun startActivityForResult(activity: BaseActivity, purchaseApplyModel: PurchaserApplyModel) {
            // Apply mode requires the purchaser review permission instead of the create-purchaser
            // one.
            if (!MenuConfigManager.isMenuPermissions(activity.supportFragmentManager, "@更多-客户管理-采购商审核/终止合作")) {
                return
            }
            isAddCustomer(activity) {
                val intent = Intent(activity, AddCustomerActivity::class.java)
                intent.putExtra("type", TYPE_PURCHASER_APPLY)
                // Passed as Serializable to match initView's getSerializableExtra for
                // TYPE_PURCHASER_APPLY.
                intent.putExtra("putModel", purchaseApplyModel as Serializable)
                activity.startActivityForResult(intent, REQUEST_CODE)
            }
        }

        /**
         * 扫一扫 采购商
         */
        fun startActivityForResult(activity: BaseActivity, model: PurchaserAddScanModel) {
            // The scan launcher checks no menu permission, only the version gate.
            isAddCustomer(activity) {
                val intent = Intent(activity, AddCustomerActivity::class.java)
                intent.putExtra("type", TYPE_PURCHASER_SCAN_ADD)
                intent.putExtra("putModel", model as Parcelable)
                activity.startActivityForResult(intent, REQUEST_CODE)
            }
        }

        /**
         * 是否收费版本
         */
        private fun isAddCustomer(context: Any?, block: () -> Unit) {
            if (context == null) return
            // On a paid version the launch runs at once.
            if (UserConfigManager.getVersionIsFree().not()) {
                block()
                return
            }
            // On the free version only an activity or fragment context is checked, and any other
            // context launches nothing.
            if (context is BaseActivity || context is BaseFragment) {
                DialogJst.startLoading(ActivityUtils.getCurrentActivity())
                // A mutable flag shared between the zip function and the error handler.
                val isTaskEffective = Ref.BooleanRef()
                // The customer state and task gift are fetched together and combined into
                // isTaskEffective. The result is then passed through CustomerLimitCheck, and block
                // runs only on success.
                Maybe.zip(
                    CustomerApi.getCustomerState(),
                    AdminApi.getTaskGift(),
                    MergeTaskEffectiveBiFunction(isTaskEffective)
                ).map(CustomerLimitCheck)
                    .autoDispose2MainE(if (context is BaseActivity) context else (context as BaseFragment).viewLifecycleOwner)
                    .subscribe({
                        DialogJst.stopLoading()
                        block()
                    }, ReceiveErrorHandler(context, isTaskEffective))
            }
        }
    }

}
