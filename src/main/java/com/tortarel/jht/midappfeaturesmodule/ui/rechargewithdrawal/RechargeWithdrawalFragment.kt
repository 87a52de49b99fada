/*
 * Collects and submits one recharge or withdrawal for a customer or a supplier, as chosen by the
 * host RechargeWithdrawalActivity through isSupplier(). The screen is set up from the newInstance
 * arguments in onViewCreated. The host can later push a new balance, a new payment list or a new
 * account through updateBalance, updatePayList and updateAccount. All three funnel into
 * refreshBalanceStyle, initEt and updateEnsurePrice, which keep the form and the confirm button
 * consistent. Confirming shows a dialog, then posts to SupplierApi or FundApi. A success sets
 * RESULT_OK with the server model and finishes the activity. The account list is cached on the
 * activity in mAllAccountList and is shared with showDFAccount and netAccount.
 */
package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.parseDouble
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.preference.PreferencesBy
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFUploadPic
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.model.request.ChargeRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PayModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.user.PayAccountsIncludeShopModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.FundApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SupplierApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.smallmodule.BaseApplication

/**
 * 充值提现
 */
class RechargeWithdrawalFragment : BaseFragment() {
    /**
     * Read once from the arguments on first access; a missing bundle or key yields an empty id
     * rather than null.
     */
    private val mCusIdOrSupplierId: String by lazy { arguments?.getString("cusIdOrSupplierId", "") ?: "" }                               //客户或供应商ID
    private val mName: String by lazy { arguments?.getString("name", "") ?: "" }                                                         //客户或供应商名称
    /**
     * Selects which caller gets the success screen: customers open it only when this is 1, and
     * suppliers only when it is 2.
     */
    val mFrom: Int by lazy { arguments?.getInt("from", 1) ?: 1 }     //1客户   2供应商
    /**
     * Kept as the raw string from the arguments or updateBalance. It drives both the visible
     * balance and the withdrawal ceiling in initEt.
     */
    private var mBalance = ""                                                                                                            //账户余额
    /**
     * This same list instance is handed to the adapter in initRv, so it is always changed in place
     * with clear/addAll and never reassigned.
     */
    val mPayList = ArrayList<PaymentModel>()                                                                                             //付款方式
    /**
     * Compared with == against adapter items, so it must be one of the objects in mPayList for an
     * item to show as selected.
     */
    var mSelectPayType: PaymentModel? = null                                                                                             //选中的付款方式
    /**
     * Defaults to TYPE_RECHARGE when the argument is absent. Code checks TYPE_WITHDRAWAL
     * explicitly, and any other value falls back to recharge wording.
     */
    private val mType: Int by lazy { arguments?.getInt("type", TYPE_RECHARGE) ?: TYPE_RECHARGE }                                        //充值/提现
    var mSelectAccountModel: PayAccountsIncludeShopModel? = null                                                                         //选中的账号
    /**
     * Persisted JSON of the last used customer account, or an empty string. The key lambda
     * combines the class name, the recharge or withdrawal word and the current user id, so each
     * user and each direction keep a separate saved account. It is written after a successful
     * customer submit and read in onLazyLoad.
     */
    private var mAccountTypeP by PreferencesBy(BaseApplication.getAppContext(), "", { "RechargeWithdrawalFragment" + (if (TYPE_RECHARGE == mType) "充值" else "提现") + UserInfoManager.getUId() }, AbstractSP.JUST_SYSTEM_CONFIG)

    /**
     * Every view lookup calls requireView(), so the first access must come after onCreateView has
     * returned the layout. The lazy delegate then caches the found view.
     */
    private val mBalanceRl: RelativeLayout by lazy { requireView().findViewById(R.id.balance_rl) }
    private val mBalanceStrTv: TextView by lazy { requireView().findViewById(R.id.balance_str_tv) }
    private val mBalanceTv: TextView by lazy { requireView().findViewById(R.id.balance_tv) }
    private val mAccountLl: LinearLayout by lazy { requireView().findViewById(R.id.account_ll) }
    private val mAccountTv: TextView by lazy { requireView().findViewById(R.id.account_tv) }
    private val mAccountIv: ImageView by lazy { requireView().findViewById(R.id.account_iv) }
    private val mShopLl: LinearLayout by lazy { requireView().findViewById(R.id.shop_ll) }
    private val mShopTv: TextView by lazy { requireView().findViewById(R.id.shop_tv) }
    private val mPayTypeStrTv: TextView by lazy { requireView().findViewById(R.id.pay_type_str_tv) }
    private val mPayTypeStrV: View by lazy { requireView().findViewById(R.id.pay_type_str_v) }
    private val mPayTypeRv: RecyclerView by lazy { requireView().findViewById(R.id.pay_type_rv) }
    private val mPriceStrTv: TextView by lazy { requireView().findViewById(R.id.price_str_tv) }
    private val mPriceStrV: View by lazy { requireView().findViewById(R.id.price_str_v) }
    private val mPriceLl: LinearLayout by lazy { requireView().findViewById(R.id.price_ll) }
    val mPriceEt: MaxCleanEditText by lazy { requireView().findViewById(R.id.price_et) }      //充值、提现金额
    private val mTimeLl: LinearLayout by lazy { requireView().findViewById(R.id.time_ll) }
    private val mTimeStrTv: TextView by lazy { requireView().findViewById(R.id.time_str_tv) }
    private val mTimeTv: TextView by lazy { requireView().findViewById(R.id.time_tv) }             //充值、提现时间
    private val mPicLl: LinearLayout by lazy { requireView().findViewById(R.id.pic_ll) }
    private val mPicStrTv: TextView by lazy { requireView().findViewById(R.id.pic_str_tv) }
    val mPicTv: TextView by lazy { requireView().findViewById(R.id.pic_tv) }                        //图片
    private val mRemarkLl: LinearLayout by lazy { requireView().findViewById(R.id.remark_ll) }
    private val mRemarkStrTv: TextView by lazy { requireView().findViewById(R.id.remark_str_tv) }
    val mRemarkTv: TextView by lazy { requireView().findViewById(R.id.remark_tv) }                  //备注
    private val mHintTv: TextView by lazy { requireView().findViewById(R.id.hint_tv) }
    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }         //确认充值、提现金额

    /**
     * Holds the images returned by DFUploadPic. Their remotePath values become the customer
     * request's attachments.
     */
    val mSelectImage = ArrayList<ShowImageModel>()                //选择的图
    /**
     * Holds the remark text as entered, separately from mRemarkTv. Its content is sent in both the
     * request and the per-payment remark.
     */
    val mRemarkSb = StringBuilder()                               //备注的原始

    companion object {
        // Plain int values shared with callers of newInstance; 0 means recharge and 1 means
        // withdrawal.
        internal val TYPE_RECHARGE = 0
        internal val TYPE_WITHDRAWAL = 1

        // The balance and the payment list are put into the bundle only when non-null.
        // onViewCreated then reads a missing balance as "" and a missing list as empty.
        fun newInstance(cusIdOrSupplierId: String, name: String, from: Int, balance: String?, paymentList: ArrayList<PaymentModel>?, type: Int): RechargeWithdrawalFragment {
            val fragment = RechargeWithdrawalFragment()
            val bundle = Bundle()
            bundle.putString("cusIdOrSupplierId", cusIdOrSupplierId)
            bundle.putString("name", name)
            bundle.putInt("from", from)
            if (balance != null) {
                bundle.putString("balance", balance)
            }
            if (paymentList != null) {
                bundle.putSerializable("list", paymentList)
            }
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Called when the selectable payment methods change, for example from updateAccount with a
     * single method. The first entry becomes selected. The confirm button is then re-evaluated
     * against the amount currently typed.
     */
    fun updatePayList(payList: ArrayList<PaymentModel>?) {
        mPayList.clear()
        payList?.takeIf { it.isNotEmpty() }?.let {
            mPayList.addAll(it)
        }
        if (mPayList.isNotEmpty()) {
            mSelectPayType = mPayList[0]
        }
        mPayTypeRv.adapter?.notifyDataSetChanged()
        updateEnsurePrice(mPriceEt.text.toString())
    }

    /**
     * Customer accounts only: if an account was saved after an earlier successful submit, it is
     * restored from JSON. netAccount(false) then refreshes it against the server list before it is
     * shown.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        //客户账户
        if ((activity as RechargeWithdrawalActivity).isSupplier().not()) {
            if (mAccountTypeP.isNotEmpty()) {
                // The deserialized object is a separate instance from any list entry. netAccount
                // replaces it with the matching list element by idStr, or with null if no element
                // matches.
                mSelectAccountModel = GsonFactory.getSingletonGson().fromJson(mAccountTypeP, PayAccountsIncludeShopModel::class.java)
                netAccount(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.midm_df_recharge_withdrawal_f, container, false)
    }

    /**
     * Order matters: mPayList and mBalance must be filled before refreshBalanceStyle and initRv
     * run. initEt reads mBalance for the withdrawal limit.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).statusBarColor("#FFFFFF").autoDarkModeEnable(true).keyboardEnable(true).init()
        val list: ArrayList<PaymentModel> = (arguments?.getSerializable("list") as? ArrayList<PaymentModel>) ?: ArrayList()
        mPayList.clear()
        list.takeIf { it.isNotEmpty() }?.let {
            mPayList.addAll(it)
        }
        mBalance = arguments?.getString("balance", "") ?: ""
        refreshBalanceStyle()
        if (mType == TYPE_RECHARGE) {
            mPayTypeStrTv.text = "选择充值方式"
            mPriceStrTv.text = "输入充值金额"
            mPriceEt.hint = "输入充值金额"
            mTimeStrTv.text = "充值时间"
        } else if (mType == TYPE_WITHDRAWAL) {
            mPayTypeStrTv.text = "选择提现方式"
            mPriceStrTv.text = "输入提现金额"
            mPriceEt.hint = "输入提现金额"
            mTimeStrTv.text = "提现时间"
        }
        // Prefills the time with the current moment; an offset of 0 days means today.
        mTimeTv.text = DateUtil.getNextDay(DateUtil.YMDHMS, 0)
        // Starts with the amount treated as 0, so the confirm button begins disabled until a
        // positive amount is typed.
        updateEnsurePrice("0")
        initRv()
        initEt()
        initEvent()
    }

    /**
     * Re-run on every balance change. Each call can hide or restore the form depending on type and
     * balance.
     */
    private fun refreshBalanceStyle() {
        //判断有没有更新充值时间权限
        if (MenuConfigManager.isMenuPermissions(null, "@更多-客户管理-修改客户充值/提现时间").not()) {
            // Without the time-edit permission the row is only dimmed here, which uses a null
            // fragment manager. The click handler in initEvent repeats the check with
            // childFragmentManager and returns early.
            mTimeLl.alpha = 0.6f
        }
        mBalanceTv.text = mBalance.formatNumberPrice()
        //余额不大于 0 时不可提现
        if (TYPE_WITHDRAWAL == mType && NumberUtils.compareTo(mBalance, "0") <= 0) {
            mPayTypeStrTv.setNewVisibility(View.GONE)
            mPayTypeStrV.setNewVisibility(View.GONE)
            mPayTypeRv.setNewVisibility(View.GONE)
            mPriceStrTv.setNewVisibility(View.GONE)
            mPriceStrV.setNewVisibility(View.GONE)
            mPriceLl.setNewVisibility(View.GONE)
            mTimeLl.setNewVisibility(View.GONE)
            mPicLl.setNewVisibility(View.GONE)
            mRemarkLl.setNewVisibility(View.GONE)
            mEnsureTv.setNewVisibility(View.GONE)
            mHintTv.setNewVisibility(View.VISIBLE)
            mHintTv.text = "余额为 0，不可提现"
        } else {
            // Uses the price row as a marker that the form was hidden by an earlier call. Example:
            // after a "0" balance, updateBalance("50") finds it GONE and shows everything again.
            if (mPriceLl.visibility == View.GONE) {
                mPayTypeStrTv.setNewVisibility(View.VISIBLE)
                mPayTypeStrV.setNewVisibility(View.VISIBLE)
                mPayTypeRv.setNewVisibility(View.VISIBLE)
                mPriceStrTv.setNewVisibility(View.VISIBLE)
                mPriceStrV.setNewVisibility(View.VISIBLE)
                mPriceLl.setNewVisibility(View.VISIBLE)
                mTimeLl.setNewVisibility(View.VISIBLE)
                mPicLl.setNewVisibility(View.VISIBLE)
                mRemarkLl.setNewVisibility(View.VISIBLE)
                mEnsureTv.setNewVisibility(View.VISIBLE)
                mHintTv.setNewVisibility(View.GONE)
            }
            // Runs after the restore step, so a supplier never ends up seeing the account, shop or
            // picture rows.
            if ((activity as RechargeWithdrawalActivity).isSupplier()) {
                //供应商隐藏了账户、店铺、图片
                mAccountLl.setNewVisibility(View.GONE)
                mShopLl.setNewVisibility(View.GONE)
                mPicLl.setNewVisibility(View.GONE)
            }
        }
    }

    private fun initEvent() {
        // Every click stream is bound to viewLifecycleOwner, so the subscriptions end with the
        // fragment's view.
        mAccountLl.preventMultipoint(viewLifecycleOwner).subscribe {
            if (activity == null) {
                return@subscribe
            }
            closeKeyboard()   //关闭键盘
            showDFAccount()
        }
        // The icon next to the account clears the selection; updateAccount(null) hides this icon
        // again.
        mAccountIv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (activity == null) {
                return@subscribe
            }
            closeKeyboard()   //关闭键盘
            updateAccount(null)
        }
        // The shop value comes only from the selected account, so tapping the row only prompts for
        // an account.
        mShopLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showToast("请选择收款账号")
        }
        //充值/提现时间
        mTimeLl.preventMultipoint(viewLifecycleOwner).subscribe {
            //判断有没有更新充值时间权限
            if (MenuConfigManager.isMenuPermissions(childFragmentManager, "@更多-客户管理-修改客户充值/提现时间").not()) {
                return@subscribe
            }
            closeKeyboard()   //关闭键盘
            showDatePickerWindow()
        }
        //上传凭证
        mPicLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()   //关闭键盘
            // Opens the upload dialog with the current images and the number 6. The callback
            // replaces the whole list, and the row shows "无" for none or the count, for example
            // "已上传 3 张".
            DFUploadPic.showNow(childFragmentManager, "上传凭证", 6, mSelectImage, object : DFUploadPic.Callback {
                override fun callback(list: ArrayList<ShowImageModel>) {
                    mSelectImage.clear()
                    list.takeIf { it.isNotEmpty() }?.let {
                        mSelectImage.addAll(it)
                    }
                    mPicTv.text = if (mSelectImage.isEmpty()) "无" else "已上传 ${mSelectImage.size} 张"
                }
            }
            )
        }
        //备注
        mRemarkLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()   //关闭键盘
            // Opens with the current remark. An empty result clears both the builder and the row
            // text.
            DfBottomRemark.show(childFragmentManager, mRemarkSb.toString(), callback = object : DfBottomRemark.Callback {
                override fun callback(remarkStr: String) {
                    mRemarkSb.clear()
                    if (remarkStr.isNotEmpty()) {
                        mRemarkSb.append(remarkStr)
                    }
                    mRemarkTv.text = mRemarkSb.toString()
                }
            })
        }
        //确认充值、提现金额
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()   //关闭键盘
            handleEnsure()
        }
    }

    /**
     * Refuses to continue without a payment method. The dialog shows the typed amount formatted,
     * and only its right button ("确认") submits.
     */
    private fun handleEnsure() {
        if (activity == null) {
            return
        }
        if (mSelectPayType == null) {
            ToastUtil.getInstance().showToast("请先选择一种付款方式")
            return
        }
        DFIosStyleHint.showNow(childFragmentManager, "确认${if (mType == TYPE_RECHARGE) "充值" else "提现"}金额" + mPriceEt.text.toString().formatNumberPrice() + "？", "取消", "确认",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    if ((activity as RechargeWithdrawalActivity).isSupplier()) {
                        //供应商充值、提现
                        handleSupplierRechargeWithdrawal()
                    } else {
                        //客户充值、提现
                        handleCustomerRechargeWithdrawal()

                    }
                }
            })
    }

    //供应商充值、提现
    private fun handleSupplierRechargeWithdrawal() {
        // In this path the sign carries the direction: a withdrawal of "50" is sent as amount
        // "-50". The customer path instead sends the unsigned amount and passes isRecharge
        // separately.
        val isRecharge = mType == TYPE_RECHARGE
        // The loading dialog is stopped in both the success and error branches of the subscription
        // below.
        DialogJst.startLoading(activity)
        val supplierRechargeOrWithdrawalM =
            SupplierApi.supplierRechargeOrWithdrawal(ChargeRequestModel(supplierId = mCusIdOrSupplierId, remark = mRemarkSb.toString(), payDate = mTimeTv.text.toString(),
                pays = arrayListOf(PayModel().also {
                    it.payDate = mTimeTv.text.toString()
                    it.amount = if (isRecharge) mPriceEt.text.toString() else "-${mPriceEt.text}"
                    // Non-null is assured here, since handleEnsure returned early when no payment
                    // method was selected.
                    it.payment = mSelectPayType!!.name
                    it.creatoName = UserInfoManager.getUName()
                    it.remark = mRemarkSb.toString()
                })
            ))
        // Bound to viewLifecycleOwner, so a result that arrives after the view is gone is not
        // delivered.
        supplierRechargeOrWithdrawalM.autoDispose2MainE(viewLifecycleOwner).subscribe({
            DialogJst.stopLoading()
            ToastUtil.getInstance().showSuccess(if (isRecharge) "充值成功" else "提现成功")
            // The toast is shown even if the fragment is detached. Everything after this check
            // needs the activity.
            if (activity == null) {
                return@subscribe
            }
            //跳转充值提现成功界面
            if (mFrom == 2) {
                // The success screen receives the response's payDate and payId, and the last
                // argument is false. The customer path passes true.
                RechargeWithdrawalSuccessActivity.startActivity((activity as BaseActivity), if (isRecharge) RechargeWithdrawalSuccessActivity.TYPE_RECHARGE else RechargeWithdrawalSuccessActivity.TYPE_WITHDRAWAL, mPriceEt.text.toString(), mCusIdOrSupplierId, mName, it.payDate, it.payId, mSelectPayType!!.name, mRemarkSb.toString(), false)
            }
            //修改余额
            requireActivity().setResult(Activity.RESULT_OK, Intent().also { intent -> intent.putExtra("RECHARGE_WITHDRAWAL_UPDATE_MODEL", it as Parcelable) })
            requireActivity().finish()
        }, {
            DialogJst.stopLoading()
            ToastUtil.getInstance().showToast(it.message ?: "")
        })
    }

    //客户充值、提现
    private fun handleCustomerRechargeWithdrawal() {
        // Sends the customer id, the attachments and the shop of the selected account. Every
        // selected image must already have a remotePath, because the map uses !!.
        val isRecharge = mType == TYPE_RECHARGE
        DialogJst.startLoading(activity)
        FundApi.customerRechargeOrWithdrawal(isRecharge, request = ChargeRequestModel(cusId = mCusIdOrSupplierId,
            remark = mRemarkSb.toString(), payDate = mTimeTv.text.toString(), attaches = mSelectImage.map { it.remotePath!! }.toCollection(ArrayList()), shopId = mSelectAccountModel?.shopId,
            pays = arrayListOf(PayModel().also {
                it.payDate = mTimeTv.text.toString()
                it.amount = mPriceEt.text.toString()
                it.payment = mSelectPayType!!.name
                it.creatoName = UserInfoManager.getUName()
                it.remark = mRemarkSb.toString()
            })
        ), object : OkHttpCallback<DistributorModel>() {
            override fun onResponse(code: Int, response: DistributorModel, id: Int) {
                DialogJst.stopLoading()
                // Saves the selected account as JSON, or clears the key when none is selected, so
                // the next onLazyLoad for this user and direction restores it.
                mAccountTypeP = if (mSelectAccountModel == null) "" else GsonFactory.getSingletonGson().toJson(mSelectAccountModel)
                ToastUtil.getInstance().showSuccess(if (isRecharge) "充值成功" else "提现成功")
                if (activity == null) {
                    return
                }
                //跳转充值提现成功界面
                if (mFrom == 1) {
                    // For customers the success screen gets response.modified as its time and true
                    // as its final argument.
                    RechargeWithdrawalSuccessActivity.startActivity((activity as BaseActivity), if (isRecharge) RechargeWithdrawalSuccessActivity.TYPE_RECHARGE else RechargeWithdrawalSuccessActivity.TYPE_WITHDRAWAL, mPriceEt.text.toString(), mCusIdOrSupplierId, mName, response.modified, response.payId, mSelectPayType!!.name, mRemarkSb.toString(), true)
                }
                //修改余额
                requireActivity().setResult(Activity.RESULT_OK, Intent().also { intent -> intent.putExtra("RECHARGE_WITHDRAWAL_UPDATE_MODEL", response as Parcelable) })
                requireActivity().finish()
            }

            // The base handler runs first; the loading dialog is then closed and the server
            // message, or an empty string, is shown.
            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(errorMessage ?: "")
            }
        })
    }

    /**
     * The picker writes the chosen value straight into mTimeTv. That text is later sent as payDate
     * in both request paths.
     */
    private fun showDatePickerWindow() {

        val datePickerWindow = DateSinglePickerWindow(context) {
            mTimeTv.text = it
        }
        datePickerWindow.show()
        // initDate is called after show() and seeds the picker with the label and the currently
        // displayed time.
        datePickerWindow.initDate(if (TYPE_RECHARGE == mType) "充值时间: " else "提现时间：", mTimeTv.text.toString())
    }

    /**
     * Sets the input limit. Recharge uses Int.MAX_VALUE as a double (2147483647.0), and withdrawal
     * uses the parsed balance, so a 300 balance caps input at 300. Each text change re-runs
     * updateEnsurePrice.
     */
    private fun initEt() {
        val max = if (mType == TYPE_RECHARGE) Int.MAX_VALUE.toDouble() else mBalance.parseDouble()
        mPriceEt.setModule(2, max
        ) { updateEnsurePrice(it!!) }
    }

    /**
     * Selects the first method by default so the button can be enabled as soon as an amount is
     * entered.
     */
    private fun initRv() {
        if (mPayList.isNotEmpty()) {
            mSelectPayType = mPayList[0]
        }
        mPayTypeRv.addItemDecoration(UniversalItemDecoration(1, ColorDrawable(Color.parseColor("#F2F3F6"))))
        // The adapter shares mPayList, and NoDataTypeEnum.NULL is passed for the empty case.
        mPayTypeRv.adapter = object : BaseRecyclerViewAdapter<PaymentModel>(R.layout.midm_item_recharge_withdrawal, mPayList, NoDataTypeEnum.NULL) {
            override fun convert(holder: BaseViewHolder, t: PaymentModel, position: Int) {
                holder.getView<TextView>(R.id.name_tv).text = t.name
                holder.getView<ImageView>(R.id.iv).isSelected = mSelectPayType == t
                // On tap, the new row's icon is marked at once. The previously selected row, or
                // row 0 when none was selected, gets a payload update. The selection is updated
                // right after, so the rebind of the old row runs against the new mSelectPayType
                // and clears its mark.
                holder.itemView.preventMultipointNo(viewLifecycleOwner).subscribe {
                    closeKeyboard()   //关闭键盘
                    holder.getView<ImageView>(R.id.iv).isSelected = true
                    val index = if (mSelectPayType == null) 0 else mPayList.indexOf(mSelectPayType)
                    notifyItemChanged(index, "")
                    mSelectPayType = t
                }
            }

            // The payload variant only refreshes the selected state and does not rebind text or
            // click handling.
            override fun convert(holder: BaseViewHolder, t: PaymentModel, payloads: MutableList<Any>) {
                holder.getView<ImageView>(R.id.iv).isSelected = mSelectPayType == t
            }
        }
    }

    //关闭键盘
    fun closeKeyboard() {
        if (activity == null) {
            return
        }
        // Uses the amount field as the focus holder, so the keyboard closes whichever field opened
        // it.
        CommonUtils.closeKeyboard(requireActivity(), mPriceEt)
    }

    //更新确认提现、充值金额
    private fun updateEnsurePrice(priceStr: String) {
        // The button is disabled when there is no method or the amount is not above zero. Example:
        // "0" gives disabled at alpha 0.4, and "12.5" with a selected method gives enabled at
        // alpha 1.
        if (mSelectPayType == null || NumberUtils.compareTo(priceStr, "0") <= 0) {
            mEnsureTv.isEnabled = false
            mEnsureTv.alpha = 0.4f
        } else {
            mEnsureTv.isEnabled = true
            mEnsureTv.alpha = 1f
        }
        // The label always ends with the formatted amount. Any type other than withdrawal gets
        // recharge wording.
        if (mType == TYPE_RECHARGE) {
            mEnsureTv.text = "确认充值" + priceStr.formatNumberPrice()
        } else if (mType == TYPE_WITHDRAWAL) {
            mEnsureTv.text = "确认提现" + priceStr.formatNumberPrice()
        } else {
            mEnsureTv.text = "确认充值" + priceStr.formatNumberPrice()
        }
    }

    //更新余额
    fun updateBalance(balance: String?) {
        // A null balance becomes "". The form is then re-laid out, and the withdrawal limit is
        // recomputed from the new value.
        mBalance = balance ?: ""
        refreshBalanceStyle()
        initEt()
    }

    //显示账户选择框
    private fun showDFAccount() {
        // The list is cached on the activity. Null means it was never loaded, so it is fetched
        // with isShowDialog true and reopened afterwards. Empty means loaded but with no accounts,
        // so a hint is shown instead.
        val allAccountList = (activity as RechargeWithdrawalActivity).mAllAccountList
        if (allAccountList == null) {
            netAccount(true)
            return
        }
        if (allAccountList.isEmpty()) {
            DFIosStyleHint.showIKnow(childFragmentManager, "请先检查店铺权限后，到示例应用极速版APP-「系统设置-销售设置-收款账号设置」中进行设置。")
        } else {
            // The current selection is passed in, and a chosen item goes through updateAccount,
            // which also narrows the payment methods.
            DFModelBottom.show(childFragmentManager, "选择收款账号", allAccountList, mSelectAccountModel, object : DFModelBottom.Callback<PayAccountsIncludeShopModel> {
                override fun onItemClick(t: PayAccountsIncludeShopModel) {
                    updateAccount(t)
                }
            })
        }
    }

    //网络获取账户
    private fun netAccount(isShowDialog: Boolean) {
        // Captures the activity's cached list. If it is null, a new list is created inside the map
        // and stored back on the activity, so later calls reuse it.
        var allAccountList = (activity as RechargeWithdrawalActivity).mAllAccountList
        showProgress()
        val getPayAccountsIncludeShop = UserApi.getPayAccountsIncludeShop().map {
            // When the picker was requested, an empty result clears the selection and becomes an
            // error. The error handler then shows this message.
            if (isShowDialog && it.isEmpty()) {
                mSelectAccountModel = null
                throw ServerException(-99999, "请先检查店铺权限后，到示例应用极速版APP-「系统设置-销售设置-收款账号设置」中进行设置。")
            }
            if (allAccountList == null) {
                allAccountList = ArrayList()
                (activity as RechargeWithdrawalActivity).mAllAccountList = allAccountList
            }
            // The cached list is emptied and refilled in place, so holders of the same instance
            // see the new accounts.
            allAccountList!!.clear()
            if (it.isNotEmpty()) {
                // Replaces a restored or earlier selection with the fresh element that has the
                // same idStr, or null if that account is gone.
                mSelectAccountModel?.let { temp ->
                    mSelectAccountModel = it.find { element ->
                        temp.idStr == element.idStr
                    }
                }
                allAccountList!!.addAll(it)
            } else {
                mSelectAccountModel = null
            }
            allAccountList!!
        }
        // Tied to the fragment itself rather than viewLifecycleOwner. On success it either opens
        // the picker, which now finds a non-null list, or applies the re-resolved selection.
        getPayAccountsIncludeShop.autoDispose2MainE(this).subscribe({
            dismissProgress()
            if (isShowDialog) {
                showDFAccount()
            } else {
                updateAccount(mSelectAccountModel)
            }
        }, {
            dismissProgress()
            //无商铺权限等异常
            DFIosStyleHint.showIKnow(childFragmentManager, it.message)
        })
    }

    //更新收款账号
    fun updateAccount(model: PayAccountsIncludeShopModel?) {
        if (activity == null) {
            return
        }
        mSelectAccountModel = model
        if (model == null) {
            mAccountIv.setNewVisibility(View.GONE)
            mAccountTv.text = ""
            mShopTv.text = ""
            //清除默认选择的收款账户
            (activity as RechargeWithdrawalActivity).getNoAccountPayList()
        } else {
            mAccountIv.setNewVisibility(View.VISIBLE)
            mAccountTv.text = model.account
            mShopTv.text = model.shopName

            //根据账户更新可选的收款方式
            val payModel = PaymentModel()
            payModel.name = model.payment
            // updatePayList selects this only entry and re-evaluates the confirm button against
            // the typed amount.
            updatePayList(arrayListOf(payModel))
        }
    }
}
