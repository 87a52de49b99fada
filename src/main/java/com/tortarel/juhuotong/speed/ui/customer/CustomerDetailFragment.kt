/*
 * Shows one customer's detail screen, where the user can edit its fields, enable it again and open
 * related screens. getDetail loads the customer, the level list and the customer settings
 * together. refreshUi and refreshCustomerLevelUi then fill the rows, and the settings decide which
 * required markers show. mModel holds the loaded customer, and an action that needs it while it is
 * null calls getDetail with a type tag so handleDetailType can resume it. An edit either opens
 * CustomerDetailModifyActivity and reloads on its result, or goes through customerSave, which
 * picks a single-field call or a full save.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.isEqualsVisibility
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.mytext.CleanTextView
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFUploadPic
import com.tortarel.jht.midappfeaturesmodule.event.CustomerDetailFragmentEvent
import com.tortarel.jht.midappfeaturesmodule.model.request.SaveCustomerRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.CustomerSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.BalanceChangeListActivity
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.address.activity.AddressListActivity
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.PurchaseSkuChangeBindActivity
import com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsListActivity
import com.tortarel.juhuotong.speed.ui.home.activity.report.WaterFlowActivity
import com.tortarel.juhuotong.speed.ui.order.activity.pay.ChooseExpressCompanyActivity
import com.tortarel.juhuotong.speed.ui.setting.activity.CustomerMaxArActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe

class CustomerDetailFragment : BaseFragment() {
    /**
     * Read once from the arguments that newInstance writes; if the key or the bundle is missing,
     * this falls back to an empty string, which is then used as the id in every request.
     */
    private val mCusId: String by lazy {
        arguments?.getString("cusId", "") ?: ""
    }
    private val mCusName: String by lazy {
        arguments?.getString("cusName", "") ?: ""
    }
    /**
     * Stays null until the first detail load succeeds, and only refreshUi assigns it. Most click
     * handlers check it and, when it is null, fetch the detail before acting.
     */
    var mModel: DistributorModel? = null

    /**
     * These view lookups all resolve on first access through requireView, so they must not be
     * touched before onCreateView has returned a view.
     */
    private val mSrl: SmartRefreshLayout by lazy { requireView().findViewById(R.id.srl) }
    private val mHintLl: LinearLayout by lazy { requireView().findViewById(R.id.hint_ll) }
    private val mHintCloseIv: ImageView by lazy { requireView().findViewById(R.id.hint_close_iv) }
    private val mHintTv: TextView by lazy { requireView().findViewById(R.id.hint_tv) }
    private val mHintClickTv: TextView by lazy { requireView().findViewById(R.id.hint_click_tv) }
    private val mCusNameLl: LinearLayout by lazy { requireView().findViewById(R.id.cus_name_ll) }
    private val mCusNameTv: TextView by lazy { requireView().findViewById(R.id.cus_name_tv) }
    private val mBillingNameLl: LinearLayout by lazy { requireView().findViewById(R.id.billing_name_ll) }
    private val mBillingNameTv: TextView by lazy { requireView().findViewById(R.id.billing_name_tv) }
    private val mPhoneNumberLl: LinearLayout by lazy { requireView().findViewById(R.id.phone_number_ll) }
    private val mPhoneNumberTv: TextView by lazy { requireView().findViewById(R.id.phone_number_tv) }
    private val mCusLevelLl: LinearLayout by lazy { requireView().findViewById(R.id.cus_level_ll) }
    private val mCusLevelTv: TextView by lazy { requireView().findViewById(R.id.cus_level_tv) }
    private val mLevelArLl: LinearLayout by lazy { requireView().findViewById(R.id.level_ar_ll) }
    private val mLevelArTv: TextView by lazy { requireView().findViewById(R.id.level_ar_tv) }
    private val mRemarkLl: LinearLayout by lazy { requireView().findViewById(R.id.remark_ll) }
    private val mRemarkTv: TextView by lazy { requireView().findViewById(R.id.remark_tv) }
    private val mCustomerLabelLl: LinearLayout by lazy { requireView().findViewById(R.id.customer_label_ll) }
    private val mCustomerLabelTv: TextView by lazy { requireView().findViewById(R.id.customer_label_tv) }
    private val mOwnerLl: LinearLayout by lazy { requireView().findViewById(R.id.owner_ll) }
    private val mOwnerTv: CleanTextView by lazy { requireView().findViewById(R.id.owner_tv) }
    private val mLcLl: LinearLayout by lazy { requireView().findViewById(R.id.lc_ll) }
    private val mLcTv: CleanTextView by lazy { requireView().findViewById(R.id.lc_tv) }
    private val mBeginArLl: LinearLayout by lazy { requireView().findViewById(R.id.begin_ar_ll) }
    private val mBeginArTv: TextView by lazy { requireView().findViewById(R.id.begin_ar_tv) }
    private val mMaxArLl: LinearLayout by lazy { requireView().findViewById(R.id.max_ar_ll) }
    private val mMaxArTv: TextView by lazy { requireView().findViewById(R.id.max_ar_tv) }
    private val mMaxArHintTv: TextView by lazy { requireView().findViewById(R.id.max_ar_hint_tv) }
    /**
     * Opens the billing-date settings when clicked, but only for the version that
     * getVersionIsSupper reports and only with the edit permission; the lock image beside it shows
     * for every other version.
     */
    val mBillingDateSetBtn: View by lazy {
        requireView().findViewById(
            R.id.layout_billing_date_set
        )
    }
    private val mBillingDateSetLockImg: ImageView by lazy {
        requireView().findViewById(
            R.id.lock_iv
        )
    }
    internal val mBillingDateSetText: TextView by lazy {
        requireView().findViewById(
            R.id.tv_billing_date_set
        )
    }
    private val mPicLl: LinearLayout by lazy { requireView().findViewById(R.id.pic_ll) }
    private val mPicTv: TextView by lazy { requireView().findViewById(R.id.pic_tv) }
    private val mAddressLl: LinearLayout by lazy { requireView().findViewById(R.id.address_ll) }
    private val mWaterFlowLl: LinearLayout by lazy { requireView().findViewById(R.id.water_flow_ll) }
    private val mWaterFlowStrTv: TextView by lazy {
        requireView().findViewById(
            R.id.water_flow_str_tv
        )
    }
    private val mBalanceLogsBtn: LinearLayout by lazy {
        requireView().findViewById(
            R.id.layout_balance_log
        )
    }
    private val mCusClearAccountLl: LinearLayout by lazy {
        requireView().findViewById(
            R.id.cus_clear_account_ll
        )
    }
    private val mCusClearAccountStrTv: TextView by lazy {
        requireView().findViewById(
            R.id.cus_clear_account_str_tv
        )
    }
    private val mChangeBindGoodLl: LinearLayout by lazy {
        requireView().findViewById(
            R.id.change_bind_good_ll
        )
    }
    private val mAccountStatementLl: LinearLayout by lazy {
        requireView().findViewById(
            R.id.account_statement_ll
        )
    }
    private val mAccountStatementStrTv: TextView by lazy {
        requireView().findViewById(
            R.id.account_statement_str_tv
        )
    }

    /**
     * Shown together with the hint banner when the customer is not enabled, as decided in
     * refreshCusEnable.
     */
    private val mDisabledMaskView: View by lazy { requireView().findViewById(R.id.disabled_mask_view) }
    private val mPhoneNumberHintTv: TextView by lazy {
        requireView().findViewById(
            R.id.phone_number_hint_tv
        )
    }
    private val mRemarkHintTv: TextView by lazy { requireView().findViewById(R.id.remark_hint_tv) }
    private val mCustomerLabelHintTv: TextView by lazy {
        requireView().findViewById(
            R.id.customer_label_hint_tv
        )
    }
    private val mOwnerHintTv: TextView by lazy { requireView().findViewById(R.id.owner_hint_tv) }
    private val mLcHintTv: TextView by lazy { requireView().findViewById(R.id.lc_hint_tv) }

    /**
     * Replaced on every successful detail load, not appended to; showDFLevel and
     * refreshCustomerLevelUi both read it.
     */
    private var mCustomerLevelList: ArrayList<CustomLevelMsg> = arrayListOf()
    /**
     * Holds the current attachments as remote paths rebuilt from the loaded model. It is handed to
     * the upload dialog as the starting selection, and refreshPicTv counts it.
     */
    val mSelectImageModel: ArrayList<ShowImageModel> = arrayListOf()

    /**
     * Any result other than RESULT_OK is ignored. Each handled code either reloads the detail,
     * reloads the bill settings, or saves the chosen logistics company.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            // For these two codes the detail is reloaded and the returned data is passed on as the
            // host activity's result. Code 10019 also reloads, but sets RESULT_OK without data.
            10033,
            10013 -> {
                getDetail()
                activity?.setResult(Activity.RESULT_OK, data)
            }
            10019 -> {
                getDetail()
                activity?.setResult(Activity.RESULT_OK)
            }
            // Reloads only the customer's bill settings, with the progress indicator and without
            // opening the settings screen afterwards.
            886 -> {
                netCustomerBillSettings(true, false)
            }
            ChooseExpressCompanyActivity.REQUEST_CODE -> {
                // If the result carries no such extra, the cast yields null, and customerSave then
                // takes the full-save path instead of the logistics-field update.
                val logisticsCompanyModel =
                    data?.getSerializableExtra(ChooseExpressCompanyActivity.RESULT_KEY) ?: null
                customerSave(logisticsCompanyModel = logisticsCompanyModel as LogisticsCompanyModel?)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appm_f_customer_detail, container, false)
    }

    /**
     * Marks locked features with a 14 by 14 lock icon on the right of each label, then wires the
     * clicks and the pull-to-refresh. The data itself loads later in onLazyLoad.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (UserConfigManager.getVersionIsFree()) {
            ViewUtil.setRightBtnImg(
                mCustomerLabelTv,
                resources.getDrawable(R.drawable.icon_lock),
                0,
                0,
                14,
                14
            )
            ViewUtil.setRightBtnImg(
                mCusClearAccountStrTv,
                resources.getDrawable(R.drawable.icon_lock),
                0,
                0,
                14,
                14
            )
            ViewUtil.setRightBtnImg(
                mAccountStatementStrTv,
                resources.getDrawable(R.drawable.icon_lock),
                0,
                0,
                14,
                14
            )
            ViewUtil.setRightBtnImg(
                mMaxArTv,
                resources.getDrawable(R.drawable.icon_lock),
                0,
                0,
                14,
                14
            )
        }
        // This is the same check the water-flow click makes, here with false as the third
        // argument. When it returns true, the water-flow label gets the lock icon too.
        if (VersionDetailManager.gotoVersionDetailActivity(
                ActivityUtils.getCurrentActivity() as Context?, "流水账单", false
            )
        ) {
            ViewUtil.setRightBtnImg(
                mWaterFlowStrTv,
                resources.getDrawable(R.drawable.icon_lock),
                0,
                0,
                14,
                14
            )
        }
        mBillingDateSetLockImg.visibility =
            if (UserConfigManager.getVersionIsSupper()) View.GONE else View.VISIBLE
        initEvent()
        initSrl()
    }

    /**
     * The first data load: the detail, plus the bill settings zipped with the global bill setting
     * and shown without a progress indicator.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        getDetail()
        netCustomerBillSettings(false, false)
    }

    /**
     * A pull-down reloads only the detail, not the bill settings. getDetail closes the header in
     * both its success and error callbacks.
     */
    private fun initSrl() {
        mSrl.setOnRefreshListener {
            getDetail()
        }
    }

    /**
     * Every tap goes through preventMultipoint, so quick repeated taps do not launch a screen or a
     * save twice. The numbers passed to handleClickCusModify choose which field
     * CustomerDetailModifyActivity edits: 1 name, 2 billing name, 3 phone, 4 remark, 5 opening
     * receivable, 6 maximum receivable.
     */
    private fun initEvent() {
        // This binds to viewLifecycleOwner, as do the owner bindings, so they end with the view.
        mBalanceLogsBtn.preventMultipoint(viewLifecycleOwner)
            .subscribe { BalanceChangeListActivity.startActivityForResult(this, mModel?.cusId, true) }
        // The hint banner is only visible for a customer who is not enabled, so this tap
        // re-enables the customer through customerSave with enable set to true.
        mHintClickTv.preventMultipoint(viewLifecycleOwner)
            .subscribe { saveEnable(true) }
        mCusNameLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { handleClickCusModify(1) }
        mBillingNameLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { handleClickCusModify(2) }
        mPhoneNumberLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { handleClickCusModify(3) }
        mCusLevelLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { showDFLevel() }
        mLevelArLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { CustomerMaxArActivity.startActivityForResult(this) }
        mRemarkLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { handleClickCusModify(4) }
        mCustomerLabelLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { CustomerLabelActivity.startActivityForResult(this, mModel, "DETAIL_CUSTOMER") }
        mBeginArLl.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                handleClickCusModify(
                    5
                )
            }
        mMaxArLl.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                // When the version check returns true, it has taken over the tap, and the edit
                // screen does not open.
                if (VersionDetailManager.gotoVersionDetailActivity(
                        ActivityUtils.getCurrentActivity() as Context?,
                        "客户精细管理"
                    )
                ) {
                    return@subscribe
                }
                handleClickCusModify(6)
            }
        mOwnerLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { showDFUser() }
        mOwnerTv.preventMultipoint(viewLifecycleOwner)
            .subscribe { showDFUser() }
        // Clearing the owner sends an empty UserModel. customerSave rejects it with a toast when
        // the owner is marked as required; otherwise it sends empty id and name strings.
        mOwnerTv.setIconClick { customerSave(owner = UserModel()) }
        mLcLl.preventMultipoint(viewLifecycleOwner).subscribe {
            ChooseExpressCompanyActivity.startActivityForResult(this)
        }
        mLcTv.preventMultipoint(viewLifecycleOwner).subscribe {
            ChooseExpressCompanyActivity.startActivityForResult(this)
        }
        // Clears the default logistics company in the same way, with an empty model whose lcId is
        // null.
        mLcTv.setIconClick { customerSave(logisticsCompanyModel = LogisticsCompanyModel()) }
        // The version check runs before the permission check. A version that getVersionIsSupper
        // rejects is sent to the version introduction and never reaches the permission check.
        mBillingDateSetBtn.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                if (!UserConfigManager.getVersionIsSupper()) {
                    VersionDetailManager.gotoVersionIntroduction(
                        activity, "高阶版"
                    )
                    return@subscribe
                }
                if (!MenuConfigManager.isMenuPermissions(childFragmentManager, "@更多-客户管理-修改采购商")) {
                    return@subscribe
                }
                netCustomerBillSettings(true, true)
            }
        mPicLl.preventMultipoint(viewLifecycleOwner)
            .subscribe { showDFUploadPic() }
        mAddressLl.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                // The address list gets the customer's name and mobile as default contact details;
                // before the model loads, both stay as the AddressModel defaults.
                val model = AddressModel()
                if (mModel != null) {
                    model.contact = mModel?.cusName ?: ""
                    model.mobile = mModel?.mobile ?: ""
                }
                AddressListActivity.startActivity(activity as BaseActivity?, mCusId, false, model)
            }
        // Unlike the field edits, a null model here just ends the tap and starts no detail fetch.
        // The version check and the permission check come first.
        mWaterFlowLl.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                if (VersionDetailManager.gotoVersionDetailActivity(
                        ActivityUtils.getCurrentActivity() as Context?, "流水账单"
                    )
                ) {
                    return@subscribe
                }
                //权限判断
                if (!MenuConfigManager.isMenuPermissions(childFragmentManager, "@更多-流水账单")) {
                    return@subscribe
                }
                if (mModel == null) {
                    return@subscribe
                }
                val model =
                    DrpModel(mModel?.cusId, mModel?.showNameStr())
                WaterFlowActivity.startActivity(context, model)
            }
        mCusClearAccountLl.preventMultipoint(viewLifecycleOwner).subscribe {
            ClearingRecordsListActivity.startActivity2Buyers(
                activity as BaseActivity,
                mCusId
            )
        }
        // Passes the arguments' customer id, and the loaded balance when there is one; before the
        // detail loads, mModel?.amount is null.
        mChangeBindGoodLl.preventMultipoint(viewLifecycleOwner).subscribe {
            val intent = Intent(activity, PurchaseSkuChangeBindActivity::class.java)
            intent.putExtra("drpId", mCusId)
            intent.putExtra("isChargeAndDraw", true)
            intent.putExtra("balance", mModel?.amount)
            startActivity(intent)
        }
        // Uses the customer name from the arguments rather than from the loaded model, so it works
        // before the detail arrives.
        mAccountStatementLl.preventMultipoint(viewLifecycleOwner).subscribe {
            CustomerAccountStatementListActivity.startActivity(childFragmentManager, mCusName)
        }
    }

    /**
     * Uses the same edit permission as customerSave's general path. The dialog starts from
     * mSelectImageModel, and its callback saves the whole returned list as the new attachment set.
     */
    private fun showDFUploadPic() {
        if (!MenuConfigManager.isMenuPermissions(childFragmentManager, "@更多-客户管理-修改采购商")) {
            return
        }
        DFUploadPic.showNow2(
            childFragmentManager,
            "上传附件",
            6,
            mSelectImageModel,
            object : DFUploadPic.Callback {
                override fun callback(list: java.util.ArrayList<ShowImageModel>) {
                    customerSave(picList = list)
                }
            })
    }

    /**
     * For example, three loaded attachments show "已上传 3 张", and an empty list shows "无".
     */
    internal fun refreshPicTv() {
        mPicTv.text =
            if (mSelectImageModel.isEmpty()) "无" else "已上传 ${mSelectImageModel.size} 张"
    }

    /**
     * 显示客户等级弹框dialog
     */
    private fun showDFLevel() {
        if (!MenuConfigManager.isMenuPermissions(
                childFragmentManager,
                "@更多-客户管理-修改客户等级"
            )
        ) {
            return
        }
        // A missing model or an empty level list triggers a fetch, and the fetch reopens this
        // dialog through handleDetailType. It does so only if levels then exist, so an empty
        // server list does not start an endless loop of fetches.
        if (mModel == null || mCustomerLevelList.isEmpty()) {
            getDetail("showDFLevel")
            return
        }
        val list = ArrayList<DFModelBeanImpl>()
        var showModel: DFModelBeanImpl? = null
        for (item in mCustomerLevelList) {
            // Each item shows the level with "级" appended and keeps the bare level string as its
            // id. With levels 1, 2 and 3 and a customer at level 2, the items read 1级, 2级 and 3级,
            // with 2级 preselected. Picking one saves that id as levelStr.
            val model = DFModelBeanImpl(item.level.toString() + "级", item.level.toString())
            if (mModel?.level == item.level) {
                showModel = model
            }
            list.add(model)
        }
        DFModelBottom.show(
            childFragmentManager,
            "客户等级",
            list,
            showModel,
            object : DFModelBottom.Callback<DFModelBeanImpl> {
                override fun onItemClick(t: DFModelBeanImpl) {
                    customerSave(levelStr = t.id)
                }
            })
    }

    /**
     * When the model is not loaded yet, the type number travels with the fetch, and
     * handleDetailType calls back here with it, defaulting to 1 if it comes back null.
     */
    private fun handleClickCusModify(type: Int) {
        if (mModel == null) {
            getDetail("handleClickCusModify", type)
            return
        }
        CustomerDetailModifyActivity.startActivityForResult(this, mModel!!, type)
    }

    /**
     * Returns the cached model at once. Otherwise it returns null and starts a fetch, after which
     * handleDetailType posts a CustomerDetailFragmentEvent carrying the from tag and the loaded
     * model on RxBus.
     */
    fun getDetailModel(from: String): DistributorModel? {
        if (mModel != null) {
            return mModel
        }
        getDetail("outGetDetail", from)
        return null
    }

    /**
     * type and p name an action to resume after a successful load, and they are ignored when null.
     * Without a BaseActivity host, nothing is fetched and no progress indicator is shown.
     */
    private fun getDetail(type: String? = null, p: Any? = null) {
        val activity = activity as? BaseActivity ?: return
        activity.showProgress()
        val customerApi = CustomerApi.getDrpDetail(mCusId)
        val levelsApi = CustomerApi.getCustomerLevels()
        val customerSettingModel = SettingApi.loadCustomerSetting()
        // mergeDelayError lets all three requests finish before it reports an error, and toList
        // collects whatever they emitted. If any one of them fails, the whole list fails, none of
        // the values is applied, and the error toast shows instead. A request that completes empty
        // simply adds nothing to the list.
        Maybe.mergeDelayError(customerApi, levelsApi, customerSettingModel).toList().observeOn(AndroidSchedulers.mainThread())
            .to(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(viewLifecycleOwner)
                )
            )
            .subscribe({ values ->
                var response: DistributorModel? = null
                var levels: ArrayList<CustomLevelMsg>? = null
                var settingData: CustomerSettingModel? = null
                // The merged values arrive in no fixed order, so each one is identified by its
                // runtime type. Any ArrayList is taken to be the level list.
                values?.forEach { v ->
                    when (v) {
                        is DistributorModel -> {
                            response = v
                        }
                        is ArrayList<*> -> {
                            levels = v as? ArrayList<CustomLevelMsg>
                        }
                        is CustomerSettingModel -> {
                            settingData = v
                        }
                    }
                }
                // Each verifyFields entry whose value is true shows that field's required marker,
                // and any other value hides it as INVISIBLE, which keeps its space in the layout.
                // A key missing from the map leaves its marker unchanged. customerSave later reads
                // the owner and logistics markers to decide whether an empty value is allowed.
                if (settingData != null && settingData?.verifyFields?.isNullOrEmpty() != true) {
                    settingData?.verifyFields?.forEach {
                        when (it.key) {
                            "mobile" -> {
                                mPhoneNumberHintTv.setNewVisibility(if (it.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                            "remark" -> {
                                mRemarkHintTv.setNewVisibility(if (it.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                            "labels" -> {
                                mCustomerLabelHintTv.setNewVisibility(if (it.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                            "ownerId" -> {
                                mOwnerHintTv.setNewVisibility(if (it.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                            "lcId" -> {
                                mLcHintTv.setNewVisibility(if (it.value == true) View.VISIBLE else View.INVISIBLE)
                            }
                        }
                    }
                } else {
                    // With no settings or an empty field map, no field is marked as required.
                    mPhoneNumberHintTv.setNewVisibility(View.INVISIBLE)
                    mRemarkHintTv.setNewVisibility(View.INVISIBLE)
                    mCustomerLabelHintTv.setNewVisibility(View.INVISIBLE)
                    mOwnerHintTv.setNewVisibility(View.INVISIBLE)
                    mLcHintTv.setNewVisibility(View.INVISIBLE)
                }
                response?.let {
                    refreshUi(it)
                    // The attachment list is rebuilt from the server's paths on every load, which
                    // drops any selection that was never saved.
                    mSelectImageModel.clear()
                    if (!it.attaches.isNullOrEmpty()) {
                        it.attaches!!.forEach { path ->
                            mSelectImageModel.add(ShowImageModel(remotePath = path))
                        }
                    }
                    refreshPicTv()
                }
                // Runs after refreshUi has set mModel, so refreshCustomerLevelUi can match the
                // customer's level.
                levels?.let {
                    mCustomerLevelList.clear()
                    mCustomerLevelList.addAll(it)
                    refreshCustomerLevelUi()
                }
                // This runs after refreshUi and the level update, so mModel is already set. The
                // action that was deferred because of a null model can now go ahead instead of
                // fetching the detail again.
                if (response != null) {
                    handleDetailType(type, p)
                }
                mSrl.closeHeaderOrFooter()
                activity.dismissProgress()
            }, {
                // A deferred action carried in type and p is dropped here; the user has to repeat
                // it.
                mSrl.closeHeaderOrFooter()
                activity.dismissProgress()
                ToastUtil.getInstance().showToast(it.message)
            })
    }

    /**
     * Uses the first level equal to the customer's level. If none matches, for example with a null
     * level, both texts keep their previous values.
     */
    internal fun refreshCustomerLevelUi() {
        mCustomerLevelList.forEach {
            if (it.level == mModel?.level) {
                mLevelArTv.text = it.maxAr.formatNumberPrice()
                mMaxArHintTv.text = "若未设置欠款额度，系统会自动取客户对应等级的欠款额度(${it.maxAr.formatNumberPrice()})"
                return
            }
        }
    }

    /**
     * Resumes the action recorded by getDetail. Each tag expects a matching p: a String for
     * outGetDetail, an Int for handleClickCusModify, and a no-argument function for saveEnable.
     */
    private fun handleDetailType(type: String?, p: Any?) {
        if (type.isNullOrEmpty())
            return
        when (type) {
            "outGetDetail" -> {
                RxBus.get()
                    .post(CustomerDetailFragmentEvent(p as String, mModel))
            }
            "handleClickCusModify" -> handleClickCusModify((p as Int?) ?: 1)
            "saveEnable" -> (p as? Function0<*>)?.invoke()
            "showDFLevel" -> if (mCustomerLevelList.isNotEmpty()) showDFLevel()
        }
    }

    internal fun refreshUi(response: DistributorModel) {
        // Assigned first because refreshCusEnable and every text below read mModel rather than the
        // parameter.
        mModel = response
        refreshCusEnable()
        mCusNameTv.text = mModel?.cusName ?: ""
        mBillingNameTv.text = mModel?.alias ?: ""
        // Unless the user config allows showing customer mobiles, the real number never reaches
        // the view.
        if (UserConfigManager.getIsShowCusMobile()) {
            mPhoneNumberTv.text = mModel?.mobile ?: ""
        } else {
            mPhoneNumberTv.text = "***********"
        }
        mCusLevelTv.text = if (response.level.isNullOrEmpty()) "" else "${response.level}级"
        mRemarkTv.text = mModel?.remark ?: ""
        val labels = mModel?.labels ?: arrayListOf()
        val builder = StringBuilder()
        val size = labels.size
        // Joins the label names with a full-width comma; the labels A, B and C become "A，B，C", and
        // an empty list gives an empty string.
        for (i in 0 until size) {
            if (i != 0) {
                builder.append("，")
            }
            builder.append(labels[i].label)
        }
        mCustomerLabelTv.text = builder.toString()
        // Shows the opening receivable followed by the part already cleared in brackets, both
        // formatted by formatNumberPrice.
        val beginAr =
            "${mModel?.beginAr.formatNumberPrice()}(已清账${mModel?.paidBeginAr.formatNumberPrice()})"
        mBeginArTv.text = beginAr
        // A null maximum shows "未设置". In that case, going by the hint text set in
        // refreshCustomerLevelUi, the level's receivable limit applies.
        val maxAr = if (mModel?.maxAr == null) "未设置" else "${mModel?.maxAr.formatNumberPrice()}"
        mMaxArTv.text = maxAr
        mLcTv.text = mModel?.logisticsCompany ?: ""
        mOwnerTv.text = mModel?.ownerName ?: ""
        // The tag carries the current owner so showDFUser can preselect it. It is null when there
        // is no owner name, even if an owner id exists.
        mOwnerTv.tag = if (mModel?.ownerName.isNullOrEmpty()) null else UserModel().apply {
            id = mModel?.ownerId
            name = mModel?.ownerName
        }
    }

    internal fun refreshCusEnable() {
        // Only the exact string "true" counts as enabled. Any other value, null included, shows
        // the banner and the mask.
        val visibility = if ("true" == mModel?.enabled) View.GONE else View.VISIBLE
        mHintLl.setNewVisibility(visibility)
        mHintCloseIv.setImageResource(R.drawable.ic_error_warning_line)
        mHintTv.text = "该客户已停用，点击按钮可重新启用。"
        mHintClickTv.text = "重新启用"
        mDisabledMaskView.setNewVisibility(visibility)
    }

    fun saveEnable(enable: Boolean) {
        customerSave(enable = enable)
    }

    /**
     * save与停用启用公用,前者不传enable，后者传enable布尔值
     */
    fun customerSave(enable: Boolean? = null,
                             levelStr: String? = null,
                             picList: ArrayList<ShowImageModel>? = null,
                             logisticsCompanyModel: LogisticsCompanyModel? = null,
                             owner: UserModel? = null) {
        // A general save and an enable change are checked against different permissions, and
        // either check can end the save with no feedback beyond what isMenuPermissions shows.
        if (enable == null) {
            if (!MenuConfigManager.isMenuPermissions(
                    childFragmentManager,
                    "@更多-客户管理-修改采购商"
                )
            ) {
                return
            }
        } else {
            if (!MenuConfigManager.isMenuPermissions(
                    childFragmentManager,
                    "@更多-客户管理-采购商启用/停用"
                )
            ) {
                return
            }
        }
        val activity = activity as? BaseActivity ?: return
        // With no model loaded yet, this fetches the detail and then replays this save with the
        // same arguments.
        if (mModel == null) {
            getDetail("saveEnable", { customerSave(enable, levelStr, picList, logisticsCompanyModel, owner) })
            return
        }
        // The progress indicator starts here, so each early return below must dismiss it before
        // showing its toast.
        activity.showProgress()
        val request = SaveCustomerRequest()
        // The request starts as a copy of the loaded model. An explicit enable value wins;
        // otherwise the model's own enabled string is parsed, so a plain field save keeps the
        // current state.
        request.copyCusModel2Request(
            mModel, enable
                ?: mModel?.enabled.parseBoolean()
        )
        // A null or empty levelStr keeps whatever level was copied from the model.
        if (!levelStr.isNullOrEmpty()) {
            request.level = levelStr
        }
        // Only a picture save sends attaches, and an empty picture list sends an empty list.
        // Entries without a remotePath are left out. Any other save sends null attaches, overriding
        // the request's copied attachments, so the stored ones stay as they are.
        if (picList != null) {
            request.attaches = ArrayList(picList.filter { it.remotePath != null }.map { it.remotePath!! })
        } else {
            request.attaches = null
        }
        if (owner != null) {
            // An empty owner is refused only while the owner's required marker is visible, and
            // getDetail sets that marker from the settings.
            if (owner.name.isNullOrEmpty() && mOwnerHintTv.isEqualsVisibility(View.VISIBLE)) {
                activity.dismissProgress()
                showToast("请选择业务员")
                return
            }
            request.ownerId = owner.id
            request.ownerName = owner.name
        }
        // An empty logistics id is refused in the same way, only while the logistics required
        // marker is visible.
        if (logisticsCompanyModel != null) {
            if (logisticsCompanyModel?.lcId.isNullOrEmpty() && mLcHintTv.isEqualsVisibility(View.VISIBLE)) {
                activity.dismissProgress()
                showToast("请选择默认物流")
                return
            }
            request.lcId = logisticsCompanyModel.lcId
        }
        // A logistics change takes priority over an owner change, and each uses its own
        // single-field call. Every other case, including enable changes, level changes and picture
        // changes, sends the full request through customerSave.
        val observable = if (logisticsCompanyModel != null) {
            val cusId = request.cusId ?: ""
            val lcId = request.lcId ?: ""
            CustomerApi.modifyCustomerField(cusId, "LcId", null, lcId)
        } else if (owner != null) {
            val cusId = request.cusId ?: ""
            val ownerId = request.ownerId ?: ""
            val ownerName = request.ownerName ?: ""
            CustomerApi.modifyCustomerOwner(cusId, ownerId, ownerName)
        } else {
            CustomerApi.customerSave(request)
        }
        // The result consumers receive the same inputs as this call, so they can tell which kind
        // of save finished. The subscription ends with the view's lifecycle.
        observable.autoDispose2MainE(viewLifecycleOwner)
            .subscribe(
                CustomerSaveResultConsumer(activity, enable, this, levelStr, logisticsCompanyModel, owner, picList),
                CustomerSaveErrorConsumer(activity, this)
            )
    }

    /**
     * 显示业务员选择弹框dialog
     */
    private fun showDFUser() {
        // Loads every user for the picker each time it opens, and marks the current owner from
        // mOwnerTv's tag as selected. The pick is handled by CustomerUserPickCallback.
        if (!MenuConfigManager.isMenuPermissions(
                childFragmentManager,
                "@更多-客户管理-修改业务员"
            )
        ) {
            return
        }
        showProgress()
        UserApi.getUsers(true)
            .map {
                // Each item shows the name followed by the role in full-width brackets, and it
                // keeps the UserModel as its payload for the callback.
                val model = mOwnerTv.tag as? UserModel
                val list = java.util.ArrayList<DFModelBeanImpl>()
                var select: DFModelBeanImpl? = null
                it.forEach { user ->
                    val temp = DFModelBeanImpl(
                        "${user.name}（${user.roleName}）",
                        user.id,
                        "",
                        user
                    )
                    if (model != null && model.id == user.id) {
                        select = temp
                    }
                    list.add(temp)
                }
                Pair(list, select)
            }
            .autoDispose2MainE(this)
            .subscribe({
                // This subscription is bound to the fragment itself rather than to
                // viewLifecycleOwner, unlike the others in this class.
                dismissProgress()
                DFSearchModelBottom.show(childFragmentManager, "选择业务员", "输入业务员", it.first, it.second, CustomerUserPickCallback(this))
            }, {
                dismissProgress()
                ToastUtil.getInstance().showToast(it.message)
            })
    }

    /**
     * 获取结账日
     */
    private fun netCustomerBillSettings(showLoading: Boolean, isGotSet: Boolean = false) {
        // With showLoading, only this customer's bill settings are fetched and mapped. Without it,
        // they are zipped with the global customer bill setting. Both branches feed
        // CustomerBillSettingsConsumer, along with the flags.
        if (showLoading) {
            showProgress()
        }
        run {
            if (showLoading) {
                CustomerApi.getCustomerBillSettings(mCusId)
                    .map(CustomerBillPairMapper)
            } else {
                // A zip of two Maybes emits only if both emit, so an empty result from either
                // source means the consumer is never called.
                Maybe.zip(
                    CustomerApi.getCustomerBillSettings(mCusId),
                    SettingApi.getCustomerBill(), CustomerBillPairCombiner
                )
            }
        }.autoDispose2MainE(viewLifecycleOwner)
            .subscribe(CustomerBillSettingsConsumer(showLoading, this, isGotSet)) {
                // An error shows a dialog and dismisses the progress indicator only when this call
                // showed it.
                JhtDialog.showError(activity, it.message)
                if (showLoading) {
                    dismissProgress()
                }
            }
    }

    companion object {
        /**
         * The bundle keys here must match the ones the lazy mCusId and mCusName read.
         */
        fun newInstance(cusId: String, cusName: String): CustomerDetailFragment {
            val bundle = Bundle().apply {
                putString("cusId", cusId)
                putString("cusName", cusName)
            }
            val fragment = CustomerDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
