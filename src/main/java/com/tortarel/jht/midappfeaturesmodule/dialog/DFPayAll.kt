/*
 * Shows a full-screen bottom dialog that collects payment for clearing a buyer's or supplier's
 * outstanding amount and then submits the settlement. The static entry points check menu
 * permission, put the amount, ids and mode flags into the fragment arguments, and show the dialog.
 * initView then requests the payment methods and the fund balance together; the rows in mShowList
 * hold the amount entered for each method. Choosing a shop swaps the payment methods, and a
 * write-off can be set up to a server-supplied maximum. After each change, changeEnsureUi
 * recomputes the total and the button state, and handleClearAccount builds the request from all of
 * this state and picks the API by mFromType.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.PreferencesConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DFModelBottom
import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.parseDouble
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MoneyPopu
import com.tortarel.jht.midappfeaturesmodule.model.request.ClearAccountRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PayModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.FundModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.ShopPayAccountModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.FundApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SupplierApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.jht.midappfeaturesmodule.ui.CommonPaySuccessActivity
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Consumer

import kotlin.jvm.JvmStatic

class DFPayAll : DFBase() {
    companion object {

        /**
         * 初始欠款key
         */
        const val S_INOUT_CLEAR_OID_KEY = "初始欠款"

        /**
         * These type keys decide which request fields handleClearAccount fills and which API it
         * calls. The static entry points here pass only the buyer and supplier keys.
         */
        private const val TYPE_ACCOUNT_STATEMENT = "type_account_statement"
        private const val TYPE_BUYERS_CLEAR_ACCOUNT = "type_buyers_clear_account"
        private const val TYPE_SUPPLIER_CLEAR_ACCOUNT = "type_supplier_clear_account"

        /**
         * 从采购商的清账进入
         */
        @JvmStatic
        fun showBuyersClearAccount(
            fragmentManager: FragmentManager,
            clearAmount: String,
            cusId: String,
            cusName: String,
            ids: ArrayList<String>,
            callback: Callback
        ) {
            // Calls the full overload with a null clear mode, so the mode comes from
            // CustomerClearModelManager. isMustPayAll is false and isCheckModel is true.
            showBuyersClearAccount(fragmentManager, clearAmount, cusId, cusName, ids, null, false,true,callback)
        }

        /**
         * 从采购商的清账进入
         */
        @JvmStatic
        fun showBuyersClearAccount(fragmentManager: FragmentManager, clearAmount: String, cusId: String, cusName: String, ids: ArrayList<String>, clearModel: Boolean?, callback: Callback) {
            showBuyersClearAccount(fragmentManager, clearAmount, cusId, cusName, ids, clearModel,false, callback)
        }

        /**
         * 从采购商的清账进入
         */
        @JvmStatic
        fun showBuyersClearAccount(fragmentManager: FragmentManager, clearAmount: String, cusId: String, cusName: String, ids: ArrayList<String>, clearModel: Boolean?,isMustPayAll:Boolean,callback: Callback) {
            showBuyersClearAccount(fragmentManager, clearAmount, cusId, cusName, ids, clearModel, isMustPayAll,true,callback)
        }

        /**
         * 从采购商的清账进入
         */
        @JvmStatic
        fun showBuyersClearAccount(
            fragmentManager: FragmentManager,
            clearAmount: String,
            cusId: String,
            cusName: String,
            ids: ArrayList<String>,
            clearModel: Boolean? = null,/*是否是按单清账false 按明细清账 true */
            isMustPayAll: Boolean = false,/*强制支付金额必须等于待收金额*/
            isCheckModel: Boolean = true,/*支付金额空值 多余支付金额清账 true  多余支付金额抹零 false 默认true*/
            callback: Callback
        ) {
            // Nothing is shown unless MenuConfigManager grants this menu permission.
            if (MenuConfigManager.isMenuPermissions(fragmentManager, "@更多-客户管理-采购商清账")) {
                if (clearModel == null) {
                    // A null clear mode is resolved asynchronously, so the dialog appears only
                    // when getClearModelNet invokes its callback.
                    CustomerClearModelManager.getClearModelNet { clearModel ->
                        getNew(fragmentManager, clearAmount, cusId, cusName, ids, clearModel,isMustPayAll ,isCheckModel, TYPE_BUYERS_CLEAR_ACCOUNT, callback)
                    }
                } else {
                    getNew(fragmentManager, clearAmount, cusId, cusName, ids, clearModel,isMustPayAll, isCheckModel, TYPE_BUYERS_CLEAR_ACCOUNT, callback)
                }
            }
        }

        /**
         * 从供应商的清账进入
         */
        fun showSupplierClearAccount(fragmentManager: FragmentManager, clearAmount: String, cusId: String, cusName: String, ids: ArrayList<String>, callback: Callback) {
            if (MenuConfigManager.isMenuPermissions(fragmentManager, "@更多-客户管理-供应商清账")) {
                // Supplier clearing leaves clearModel null, which getNew stores as false. It also
                // keeps the defaults: isMustPayAll false and isCheckModel true.
                getNew(fragmentManager, clearAmount, cusId, cusName, ids, fromType = TYPE_SUPPLIER_CLEAR_ACCOUNT, callback = callback)
            }
        }

        private fun getNew(
            fragmentManager: FragmentManager,
            clearAmount: String,
            cusId: String,
            cusName: String,
            ids: ArrayList<String>,
            clearModel: Boolean? = null,/*是否是按单清账false 按明细清账 true */
            isMustPayAll: Boolean = false,/*强制支付金额必须等于待收金额*/
            isCheckModel: Boolean = true,/*支付金额空值 多余支付金额清账 true  多余支付金额抹零 false 默认true*/
            fromType: String,
            callback: Callback) {
            // On an arrears-only account, a hint is shown instead of the dialog and the callback
            // is never stored.
            if (UserConfigManager.getIsOnlyUseArrears()) {
                DFIosStyleHint.showIKnow(fragmentManager, "此账号未绑定支付方式，请到【员工管理】绑定支付方式！")
                return
            }
            val clearAmountPayAll = DFPayAll()
            val bundle = Bundle()
            bundle.putString("cusId", cusId)
            bundle.putString("cusName", cusName)
            bundle.putString("showPrice", clearAmount)
            bundle.putStringArrayList("ids", ids)
            // A null clear mode is stored as false, which means clearing by order.
            bundle.putBoolean("clearModel", clearModel ?: false)
            bundle.putBoolean("isMustPayAll", isMustPayAll)
            bundle.putBoolean("isCheckModel", isCheckModel)
            bundle.putString("fromType", fromType)
            clearAmountPayAll.arguments = bundle
            // showNow adds the fragment synchronously. The callback is attached afterwards and is
            // kept in mCallback, not in the arguments bundle.
            clearAmountPayAll.showNow(fragmentManager, "DFClearAccountPay")
            clearAmountPayAll.setCallback(callback)
        }
    }

    /**
     * Arguments are read lazily on first access, so these values reflect what getNew put in the
     * bundle. A missing key falls back to an empty value or the default written in each block.
     */
    private val mCusId: String by lazy {
        arguments?.getString("cusId") ?: ""
    }
    private val mCusName: String by lazy {
        arguments?.getString("cusName") ?: ""
    }
    /**
     * mShowPrice is the due amount as a signed string. A leading minus turns the dialog into a
     * refund (see getIsF).
     */
    val mShowPrice: String by lazy {
        arguments?.getString("showPrice") ?: ""
    }
    /**
     * mBalance is filled from the fund response. While it is empty, initView starts the network
     * load.
     */
    var mBalance: String = ""
    private val mIds: ArrayList<String> by lazy {
        arguments?.getStringArrayList("ids") ?: arrayListOf()
    }
    private val mClearModel: Boolean by lazy {
        arguments?.getBoolean("clearModel", false) ?: false
    }
    private val mIsMustPayAll: Boolean by lazy {
        arguments?.getBoolean("isMustPayAll", false) ?: false
    }

    private val mIsCheckModel: Boolean by lazy {
        arguments?.getBoolean("isCheckModel", true) ?: true
    }

    /**
     * fromType defaults to the buyer key when absent.
     */
    private val mFromType: String by lazy {/*类型*/
        arguments?.getString("fromType", TYPE_BUYERS_CLEAR_ACCOUNT) ?: TYPE_BUYERS_CLEAR_ACCOUNT
    }
    private var mCallback: Callback? = null

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * mDefaultPay is read from preferences on every access, keyed by customer id.
     * dowDefaultShowList pre-fills the row whose name equals it.
     */
    private val mDefaultPay: String
        get() = PreferencesConstant.getInstance().default_pay(mCusId)

    /**
     * 清账是否是负数
     */
    fun getIsF(): Boolean {
        // Checks the text, not the numeric value. For example, "-50.00" gives true, so the dialog
        // shows refund wording and hides the write-off row.
        return mShowPrice.contains("-")
    }

    /**
     * 是否从供应商界面进入
     */
    private val isSupplier: Boolean
        get() = mFromType == TYPE_SUPPLIER_CLEAR_ACCOUNT


    /**
     * These view lookups are lazy and call requireView, so they work only once the view exists;
     * initView is their first user.
     */
    private val mTitleTv: TextView by lazy { requireView().findViewById(R.id.title_tv) }
    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }
    private val mPriceLl: LinearLayout by lazy { requireView().findViewById(R.id.price_ll) }
    private val mPriceStrTv: TextView by lazy { requireView().findViewById(R.id.price_str_tv) }
    private val mPriceTv: TextView by lazy { requireView().findViewById(R.id.price_tv) }
    private val mFreePriceLl: LinearLayout by lazy { requireView().findViewById(R.id.free_price_ll) }
    private val mFreePriceTv: TextView by lazy { requireView().findViewById(R.id.free_price_tv) }
    private val mShopLl: LinearLayout by lazy { requireView().findViewById(R.id.shop_ll) }
    private val mShopTv: TextView by lazy { requireView().findViewById(R.id.shop_tv) }
    private val mShopIv: ImageView by lazy { requireView().findViewById(R.id.shop_iv) }
    private val mRv: RecyclerView by lazy { requireView().findViewById(R.id.rv) }
    private val mTimeLl: LinearLayout by lazy { requireView().findViewById(R.id.time_ll) }
    private val mTimeStrTv: TextView by lazy { requireView().findViewById(R.id.time_str_tv) }
    private val mTimeTv: TextView by lazy { requireView().findViewById(R.id.time_tv) }
    private val mPicLl: LinearLayout by lazy { requireView().findViewById(R.id.pic_ll) }
    private val mPicStrTv: TextView by lazy { requireView().findViewById(R.id.pic_str_tv) }
    val mPicTv: TextView by lazy { requireView().findViewById(R.id.pic_tv) }
    private val mRemarkLl: LinearLayout by lazy { requireView().findViewById(R.id.remark_ll) }
    private val mRemarkStrTv: TextView by lazy { requireView().findViewById(R.id.remark_str_tv) }
    val mRemarkTv: TextView by lazy { requireView().findViewById(R.id.remark_tv) }
    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }

    /**
     * After a load, mOldPaymentList holds the same PaymentModel objects as mPaymentList, so any
     * amount set on a row also shows in this list. updateShop(null) restores the rows from it.
     */
    val mOldPaymentList = arrayListOf<PaymentModel>()   //原来的支付方式数据
    val mPaymentList = arrayListOf<PaymentModel>()      //要展示的支付方式数据
    /**
     * mShowList backs the adapter and is rebuilt by dowDefaultShowList. Its amounts are what
     * changeEnsureUi totals and what handleClearAccount submits.
     */
    val mShowList = arrayListOf<PaymentModel>()         //要展示在列表上的数据（会经过额外的处理，如：选中一个支付方式让其待收金额=实收金额-抹零金额）
    val mSelectImageModel = arrayListOf<ShowImageModel>()
    val mRemarkSb = StringBuilder()

    /**
     * mAllShopList is null until shops are loaded. An empty list means they were loaded and there
     * are none.
     */
    private var mAllShopList: ArrayList<ShopPayAccountModel>? = null
    private var mSelectShopModel: ShopPayAccountModel? = null

    /**
     * mMaxFreeAmountStr stays empty until the checkout rule loads; handleFreePrice uses that to
     * decide whether to fetch it.
     */
    private var mMaxFreeAmountStr = ""
    /**
     * mFreePriceStr is the write-off amount, set by either write-off dialog. It is sent as
     * freeAmount and is also the starting value of settleFund.
     */
    var mFreePriceStr = ""

    /**
     * Makes the window fill the screen, anchored at the bottom, with the bottom-to-top animation
     * style.
     */
    override fun setDialogParams(window: Window) {
        val outMetrics = Point()
        window.windowManager.defaultDisplay.getSize(outMetrics)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = layoutParams
    }

    override fun createView(): Int {
        return R.layout.midm_df_clear_account_pay_all
    }

    override fun initView(view: View) {
        initRv()
        initEvent()
        // Suppliers always see the date row; buyers see it only when custom pay dates are enabled.
        // The row's text is sent as payDate.
        mTimeLl.visibility = if (UserConfigManager.getIsCustomPayDate() || isSupplier) View.VISIBLE else View.GONE
        mTitleTv.text = if (getIsF()) {
            "立即退款"
        } else if (isSupplier) {
            "立即付款"
        } else {
            "立即收款"
        }
        mPriceStrTv.text = if (getIsF()) {
            "待退"
        } else if (isSupplier) {
            "待付"
        } else {
            "待收"
        }
        mPriceTv.text = mShowPrice.formatNumberPrice()
        mFreePriceLl.setNewVisibility(if (getIsF()) {
            View.GONE
        } else {
            View.VISIBLE
        })
        mTimeStrTv.text = if (isSupplier) {
            "付款时间"
        } else {
            "收款时间"
        }
        mTimeTv.text = DateUtil.getNextDay(DateUtil.YMDHMS, 0)

        if (mFromType == TYPE_SUPPLIER_CLEAR_ACCOUNT) {
            mShopLl.setNewVisibility(View.GONE)
        }

        // Loads data only when the payment list or the balance is empty, so a view rebuilt with
        // both already filled skips the request. post defers the load until the rest of initView,
        // including changeEnsureUi, has run.
        if (mPaymentList.isEmpty() || mBalance.isEmpty()) {
            mTimeTv.post { getPaymentNet() }
        }
        changeEnsureUi()
    }

    /**
     * 同时请求支付方式和资金数据，两个结果都返回后结束加载
     */
    private fun getPaymentNet() {
        if (activity == null) return
        // responseCount counts emissions of the merged stream. The loading indicator stops only
        // after both the payment list and the fund have arrived.
        var responseCount = 0
        DialogJst.startLoading(requireActivity())
        // Maybe.merge emits each source's result as it arrives, in either order, so the consumer
        // tells them apart by type.
        val flowable = Maybe.merge(UserApi.getPayment(), if (isSupplier) {
            SupplierApi.getSupplierFund(mCusId)
        } else {
            FundApi.getFund(mCusId)
        })
        flowable.autoDispose2MainE(viewLifecycleOwner).subscribe(Consumer {
            responseCount++
            if (it is List<*>) {
                mPaymentList.clear()
                mPaymentList.addAll(it.filterIsInstance<PaymentModel>())
                mOldPaymentList.clear()
                mOldPaymentList.addAll(mPaymentList)
                mPaymentList.forEach { model ->//清除可能残留的金额数据
                    model.amount = ""
                }
                dowDefaultShowList()
                handleAddPaymentUi()
            }
            if (it is FundModel) {
                mBalance = it.amount ?: ""
                // the rows may be up before the balance: their names take it (PaymentAdapter's payload refresh)
                mRv.adapter?.notifyItemRangeChanged(0, mShowList.size, mBalance)
            }
            // If either request fails, the error consumer stops the indicator instead and
            // changeEnsureUi is not rerun here.
            if (responseCount >= 2) {
                DialogJst.stopLoading()
                changeEnsureUi()
            }
        }, Consumer {
            if (activity == null) return@Consumer
            DialogJst.stopLoading()
            ToastUtil.getInstance().showToast(it.message ?: "")
        })
    }

    /**
     * Matches the balance payment method by its exact display name.
     */
    fun getIsPayBalance(t: PaymentModel): Boolean {
        return t.name == "余额支付"
    }

    /**
     * Rebinds every row; it is used after mShowList has been rebuilt.
     */
    fun handleAddPaymentUi() {
        mRv.adapter?.notifyDataSetChanged()
    }

    private fun initRv() {
        // The adapter gets this dialog and mShowList. dowDefaultShowList rebuilds that same list
        // before rows are rebound.
        mRv.adapter = PaymentAdapter(this, R.layout.midm_item_df_clear_account_pay_all, mShowList)
    }

    /**
     * 支付金额（不包含抹零金额）
     */
    private val mInputAllPriceSb = StringBuilder("")

    fun changeEnsureUi() {
        mInputAllPriceSb.clear()
        mShowList.forEach {
            // A row's amount must be non-null here: null throws, and an empty string is skipped.
            val amount = it.amount!!
            if (amount.isEmpty()) return@forEach
            if (mInputAllPriceSb.isEmpty()) {
                mInputAllPriceSb.append(amount)
            } else {
                // The running total is kept as a string. For example, rows of 30 and 69.5 give
                // 99.5.
                val string = NumberUtils.add(mInputAllPriceSb.toString(), amount)
                mInputAllPriceSb.clear()
                mInputAllPriceSb.append(string)
            }
        }

        // The button is enabled when the write-off equals the whole due amount, even with nothing
        // entered, or otherwise when the entered total is not zero. For example, due 100 with a
        // write-off of 100 enables it with no rows filled.
        mEnsureTv.isEnabled = if (NumberUtils.compareTo(mShowPrice,mFreePriceStr)==0) {
            true
        } else {
            NumberUtils.compareTo("0", mInputAllPriceSb.toString()) != 0
        }
        // The label shows the entered total only, without the write-off.
        mEnsureTv.text = "确认" + (if (isSupplier) "付款" else "收款") + " " + mInputAllPriceSb.toString().formatNumberPrice()
    }

    private fun initEvent() {
        // Each handler closes the keyboard first, so an open amount field does not stay over the
        // next dialog or window.
        mCloseIv.preventMultipointNo(viewLifecycleOwner).subscribe {
            closeKeyboard()
            dismiss()
        }

        mShopLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            showDFShop()
        }

        // Tapping the shop icon clears the selection: updateShop with null returns to the general
        // payment methods.
        mShopIv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            updateShop()
        }

        mFreePriceLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            handleFreePrice()
        }

        mTimeLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            showDatePickerWindow()
        }

        mPicLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            // mSelectImageModel is handed to the upload dialog. handleClearAccount later reads the
            // remote paths of its images.
            DFUploadPic.showNow(childFragmentManager, "上传凭证", 6, mSelectImageModel, PicUploadCallback(this))
        }

        mRemarkLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            // The current remark text seeds the editor; RemarkCallback receives this dialog.
            DfBottomRemark.show(childFragmentManager, mRemarkSb.toString(), callback = RemarkCallback(this))
        }

        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            handleClearAccount()
        }
    }

    /**
     * 更新店铺状态
     * model：店铺数据（传null进行全局通用支付方式的更新，传值进行当前店铺的支付方式更新）
     */
    private fun updateShop(model: ShopPayAccountModel? = null) {
        // With a shop, new PaymentModel rows are built from its accounts, using the payment name
        // as both name and key. With null, the originally loaded objects come back, still carrying
        // any amount set on them earlier.
        mSelectShopModel = model
        mPaymentList.clear()
        if (model == null) {
            mShopTv.text = ""
            mShopIv.setNewVisibility(View.GONE)
            mPaymentList.addAll(mOldPaymentList)
        } else {
            mShopTv.text = model.shopName
            mShopIv.setNewVisibility(View.VISIBLE)
            val accounts = model.accounts
            val list = accounts?.map {
                val paymentModel = PaymentModel()
                paymentModel.name = it.payment
                paymentModel.key = it.payment
                return@map paymentModel
            }?.toList()
            // A shop with a null or empty account list leaves mPaymentList empty; showDFShop
            // refuses such shops before they reach here.
            if (list != null && list.isNotEmpty()) {
                mPaymentList.addAll(list)
            }
        }
        dowDefaultShowList()
        handleAddPaymentUi()
    }

    /**
     * 处理默认支付方式数据
     */
    fun dowDefaultShowList() {
        // mShowList holds the same objects as mPaymentList, so an amount set here is visible
        // through both lists.
        mShowList.clear()
        mPaymentList.forEach {
            // Only the first row matching the default gets the due amount, because the amount is
            // set before the row is added and the none check looks at rows already added. For
            // example, with default B and rows A, B, B, only the first B is filled.
            if (mDefaultPay == it.name && mShowList.none { shown -> shown.name == mDefaultPay }) {
                it.amount = mShowPrice
            }
            mShowList.add(it)
        }
    }

    private fun showDFShop() {
        // The first call loads shops through netShop, which calls back here on success. After that
        // the cached list is used without another request.
        val allShopList = mAllShopList
        if (allShopList == null) {
            netShop()
        } else {
            if (allShopList.isNotEmpty()) {
                DFModelBottom.show(childFragmentManager, "选择店铺", allShopList, mSelectShopModel, object : DFModelBottom.Callback<ShopPayAccountModel> {
                    override fun onItemClick(t: ShopPayAccountModel) {
                        val accounts = t.accounts
                        if (accounts == null || accounts.isEmpty()) {
                            // Shops with no payment accounts cannot be selected; the hint points
                            // to the collection-account settings.
                            DFIosStyleHint.showIKnow(childFragmentManager, "请先到星云助手APP-「系统设置-销售设置-收款账号设置」中进行设置。")
                        } else {
                            updateShop(t)
                        }
                    }
                })
            } else {
                DFIosStyleHint.showIKnow(childFragmentManager, "无任何店铺权限，请联系管理员。")
            }
        }
    }

    private fun netShop() {
        DialogJst.startLoading(activity)
        // The map step reuses one mAllShopList instance and replaces its contents on each load.
        val maybe = UserApi.getShopPayAccounts().map {
            if (mAllShopList == null) {
                mAllShopList = arrayListOf()
            }
            mAllShopList?.clear()
            if (it.isNotEmpty()) {
                mAllShopList?.addAll(it)
            }
            return@map mAllShopList!!
        }
        maybe.autoDispose2MainE(this).subscribe({
            DialogJst.stopLoading()
            showDFShop()
        }, {
            DialogJst.stopLoading()
            DFIosStyleHint.showIKnow(childFragmentManager, it.message)
        })
    }

    /**
     * With isJudge true, the zero-due confirmation runs first; the confirm button reruns this
     * method with false to skip it.
     */
    private fun handleClearAccount(isJudge: Boolean = true) {
        if (activity == null) return
        val requestModel = ClearAccountRequestModel()
        requestModel.cusId = mCusId
        requestModel.cusName = mCusName
        requestModel.freeAmount = mFreePriceStr
        requestModel.shopId = mSelectShopModel?.shopId ?: ""
        val remark = mRemarkSb.toString()
        requestModel.remark = remark
        requestModel.payDate = mTimeTv.text.toString()
        requestModel.isCheckModel = mIsCheckModel
        if (mSelectImageModel.isNotEmpty()) {
            val imgs = arrayListOf<String>()
            for (model in mSelectImageModel) {
                // Images without a remote path are skipped by continue, so only uploaded images
                // are sent.
                imgs.add(model.remotePath ?: continue)
            }
            requestModel.imgs = imgs
        }
        // settleFund starts from the write-off and adds each filled row. For example, a write-off
        // of 0.5 plus rows of 60 and 39.5 gives 100.
        var payPrice = mFreePriceStr

        // The request's lists must already exist, since !! throws otherwise, and they are cleared
        // before being filled.
        val pays = requestModel.pays!!
        pays.clear()
        for (it in mShowList) {
            // Rows with a null or empty amount are not sent. Each row that is sent carries the
            // same date, creator name and remark as the request.
            if (it.amount.isNullOrEmpty()) {
                continue
            }
            val payModel = PayModel()
            payModel.amount = it.amount
            payModel.payment = it.name
            payModel.payDate = mTimeTv.text.toString()
            payModel.creatoName = UserInfoManager.getUName()
            payModel.remark = remark
            pays.add(payModel)
            payPrice = NumberUtils.add(payPrice, it.amount)
        }
        requestModel.settleFund = payPrice
        // With isMustPayAll, settleFund including the write-off must equal the due amount exactly;
        // otherwise submission stops with a toast.
        if(mIsMustPayAll&&NumberUtils.compareTo(mShowPrice,payPrice)!=0){
            ToastUtil.getInstance().showToast("支付金额与待付款金额不一致，请确认")
            return
        }
        // When the write-off equals the whole due amount and settleFund is above zero, the user
        // must confirm first. For example, due 100, write-off 100 and no rows give a settleFund of
        // 100, so the prompt is shown.
        if (isJudge && ((mFromType == TYPE_BUYERS_CLEAR_ACCOUNT) || (mFromType == TYPE_SUPPLIER_CLEAR_ACCOUNT)) && NumberUtils.compareTo(mShowPrice, mFreePriceStr) == 0 && NumberUtils.compareTo(payPrice, "0") > 0) {
            DFIosStyleHint.showNow(childFragmentManager, "待清账金额为0，清账后收款金额自动转客户余额，确认清账？", "取消", "确认", object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    handleClearAccount(false)
                }
            })
            return
        }
        when (mFromType) {
            TYPE_ACCOUNT_STATEMENT -> {
                // Statement mode needs at least one id. Without one, the method returns quietly
                // before any loading starts.
                requestModel.settleBillId = mIds.getOrNull(0) ?: return
            }
            TYPE_SUPPLIER_CLEAR_ACCOUNT -> {
                val ioIds = requestModel.ioIds!!
                ioIds.clear()
                ioIds.addAll(mIds)
            }
            TYPE_BUYERS_CLEAR_ACCOUNT -> {
                // In detail mode, an id containing the initial-arrears key becomes initialOid with
                // the key removed: the key followed by 123 gives 123. A later such id overwrites
                // an earlier one, and all other ids go to ioIds. In order mode, all ids are sent
                // as oIds.
                if (mClearModel) {
                    val ioIds = requestModel.ioIds!!
                    ioIds.clear()
                    mIds.forEach {
                        if (it.contains(S_INOUT_CLEAR_OID_KEY)) {
                            requestModel.initialOid = it.replace(S_INOUT_CLEAR_OID_KEY, "")
                        } else {
                            ioIds.add(it)
                        }
                    }
                } else {
                    val oIds = requestModel.oIds!!
                    oIds.clear()
                    oIds.addAll(mIds)
                }
            }
            else -> {
                throw IllegalArgumentException("DFPay 未知类型mFromType")
            }
        }

        DialogJst.startLoading(requireActivity())
        // The same mFromType switch picks the endpoint. For buyers, the flag passed is the inverse
        // of mClearModel.
        val maybe = when (mFromType) {
            TYPE_ACCOUNT_STATEMENT -> {
                SettlementApi.confirmSettleBill(requestModel)
            }
            TYPE_SUPPLIER_CLEAR_ACCOUNT -> {
                SettlementApi.supplierConfirmInOut(requestModel)
            }
            TYPE_BUYERS_CLEAR_ACCOUNT -> {
                SettlementApi.clearDrpAccount(!mClearModel, requestModel)
            }
            else -> {
                throw IllegalArgumentException("DFPay 未知类型mFromType")
            }
        }
        // On success, the result screen opens with the settlement id (empty if null), then the
        // caller's callback runs and the dialog closes.
        maybe.autoDispose2MainE(viewLifecycleOwner).subscribe(Consumer {
            DialogJst.stopLoading()
            ToastUtil.getInstance().showSuccess(if (isSupplier) "付款成功" else "收款成功")
            if (mFromType == TYPE_SUPPLIER_CLEAR_ACCOUNT) {
                CommonPaySuccessActivity.startActivity4SupplierClearAccount(context, it.settlementId ?: "")
            } else {
                CommonPaySuccessActivity.startActivity4CustomerClearAccount(context, it.settlementId ?: "")
            }
            mCallback?.callback()
            dismiss()
        }) {
            DialogJst.stopLoading()
            val message = it.message ?: ""
            // Error messages longer than 15 characters go to a dialog; shorter ones go to a toast.
            if (message.length > 15) {
                DFIosStyleHint.showIKnow(childFragmentManager, message)
            } else {
                ToastUtil.getInstance().showToast(message)
            }

        }
    }

    private fun handleFreePrice() {
        // The rule is fetched once. Afterwards mMaxFreeAmountStr is non-empty and the dialog opens
        // directly.
        if (mMaxFreeAmountStr.isEmpty()) {
            getPriceRule()
        } else {
            showFreePriceDialog()
        }
    }

    private fun getPriceRule() {
        if (activity == null) return
        DialogJst.startLoading(requireActivity())
        SettingApi.getCheckOutRule().autoDispose2MainE(viewLifecycleOwner).subscribe(Consumer {
            DialogJst.stopLoading()
            // A missing maximum falls back to the literal, so the non-empty checks in
            // handleFreePrice and showFreePriceDialog pass from then on.
            mMaxFreeAmountStr = it.maxFreeAmount ?: "999999999"
            showFreePriceDialog()
        }, PriceRuleErrorConsumer)
    }

    /**
     * 选择抹零
     */
    private fun showFreePriceDialog() {
        if (mMaxFreeAmountStr.isEmpty()) return
        // A maximum of zero turns off write-off entirely.
        if (NumberUtils.compareTo(mMaxFreeAmountStr, "0") == 0) {
            DFIosStyleHint.showIKnow(childFragmentManager, "当前不允许设置抹零金额")
            return
        }
        val moneyPopu = MoneyPopu(this)
        // If formatting gives the 13-character "-123456789.00", only the last eight characters are
        // kept with the sign restored, giving "-56789.00".
        var priceAmount = mShowPrice.formatNumber(2, true)
        if (priceAmount.length > 8) {//处理长度过长的问题
            priceAmount = (if (priceAmount.startsWith("-")) "-" else "") + priceAmount.substring(priceAmount.length - 8)
        }
        moneyPopu.addDimView(view as ViewGroup?)
        // The popup returns the amount to collect, and the write-off is the due amount minus that:
        // due 100 with 99.5 chosen gives 0.5. The write-off is rejected if its absolute value
        // exceeds the maximum or the absolute due amount.
        moneyPopu.show(mShowPrice, priceAmount.parseDouble(), mMaxFreeAmountStr) {
            val sub = NumberUtils.sub(mShowPrice, "$it")
            if (NumberUtils.compareTo(NumberUtils.abs(sub), mMaxFreeAmountStr) > 0) {
                ToastUtil.getInstance().showToast("抹零金额不能超过最大抹零金额")
                return@show
            }
            if (NumberUtils.compareTo(NumberUtils.abs(sub), NumberUtils.abs(mShowPrice)) > 0) {
                ToastUtil.getInstance().showToast("抹零金额不能超过" + (if (getIsF()) {
                    "待退"
                } else if (isSupplier) {
                    "待付"
                } else {
                    "待收"
                }) + "金额")
                return@show
            }
            mFreePriceStr = sub
            mFreePriceTv.text = "抹零 " + mFreePriceStr.formatNumberPrice()
            // handleInputUi first adjusts a single filled row; changeEnsureUi then recomputes the
            // total and the button.
            handleInputUi()
            changeEnsureUi()
        }
        // The popup's edit action switches to the custom input, where the write-off itself is
        // typed.
        moneyPopu.setOnSkuEditCommitListener {
            moneyPopu.dismiss()
            showCustomFreePriceDialog()
        }
    }

    private fun handleInputUi() {
        // When exactly one row has a non-zero amount, that row is set to the due amount minus the
        // write-off. Example: 100 minus 0.5 gives 99.5.
        val fundedList = mShowList.filter { NumberUtils.compareTo("0", it.amount) != 0 }
        if (fundedList.size == 1) {
            val payModel = fundedList[0]
            payModel.amount = NumberUtils.sub(mShowPrice, mFreePriceStr)
            // indexOf finds the row because fundedList holds the same objects as mShowList.
            mRv.adapter?.notifyItemChanged(mShowList.indexOf(payModel))
        }
    }

    private fun showCustomFreePriceDialog() {
        // Here the value entered is the write-off itself, not the amount to collect; an empty
        // entry means no write-off.
        val inputWindow = InputWindow(context, null)
        inputWindow.apply()
        inputWindow.init("", "请输入自定义抹零金额")
        //设置小数点
        inputWindow.setPointText("·")
        inputWindow.setTipViewVisible(false)
        inputWindow.showAtLocation(requireView().rootView, Gravity.BOTTOM, 0, 0)
        inputWindow.setOnCommitListener {
            var amount = it
            if (StringUtil.isEmpty(amount)) amount = "0"
            if (NumberUtils.compareTo(amount, mMaxFreeAmountStr) > 0) {
                ToastUtil.getInstance().showToast("抹零金额不能超过最大抹零金额")
                return@setOnCommitListener
            }
            if (NumberUtils.compareTo(amount, mShowPrice) > 0) {
                ToastUtil.getInstance().showToast("抹零金额不能超过" + (if (getIsF()) {
                    "待退"
                } else if (isSupplier) {
                    "待付"
                } else {
                    "待收"
                }) + "金额")
                return@setOnCommitListener
            }
            // For example, with due 100 and a maximum of 5, entering 3 sets the write-off to 3,
            // and a single filled row becomes 97.
            mFreePriceStr = amount
            mFreePriceTv.text = "抹零 " + mFreePriceStr.formatNumberPrice()
            handleInputUi()
            changeEnsureUi()
        }
    }

    private fun showDatePickerWindow() {
        // The picked string replaces the date text. handleClearAccount sends it as payDate on the
        // request and on each payment.
        val dateSinglePickerWindow = DateSinglePickerWindow(context) {
            mTimeTv.text = it
        }
        dateSinglePickerWindow.show()
        dateSinglePickerWindow.initDate(if (isSupplier) {
            "付款时间"
        } else {
            "收款时间"
        }, mTimeTv.text.toString())
    }

    /**
     * closeKeyboard does nothing while this is null.
     */
    var mSelectEt: MaxCleanEditText? = null

    private fun closeKeyboard() {
        val activity = activity
        if (activity == null || mSelectEt == null) return
        CommonUtils.closeKeyboard(requireActivity(), mSelectEt!!)
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    fun showKeyboard(et: EditText) {
        if (activity == null) return
        CommonUtils.showKeyboard(requireActivity(), et)
    }

    /**
     * Called once after a successful submission, just before the dialog is dismissed.
     */
    interface Callback {
        fun callback()
    }
}
