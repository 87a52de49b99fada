/*
 * Shows a bottom sheet where a customer's outstanding amount is settled with one or more payment
 * methods, an optional write-off, shop, date, remark and voucher images, and then submits it. The
 * companion entry points check menu permission and payment binding, pack the inputs into fragment
 * arguments and show the dialog. The lazy fields read those arguments back. After layout, payment
 * methods and the customer balance are loaded together and setShowPay builds mShowList, the list
 * the adapter renders directly. changeEnsureUi totals the entered amounts, and handleClearAccount
 * packs everything into one request whose API depends on the origin type.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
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
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.parseDouble
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.wheelpicker.DateSinglePickerWindow
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MoneyPopu
import com.tortarel.jht.midappfeaturesmodule.model.request.ClearAccountRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.PayModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.CustomerClearAccountPayModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.FundModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.ShopPayAccountModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.FundApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.JvmStatic

/**
 * 选择收款账号
 */
class DFPay : DFBase() {

    /**
     * Caller hook stored in mCallback. Within this class it is only inspected for the dismissal
     * sub-interface; the fragment itself is handed to DFPayHandleClearAccountConsumer when a
     * submission succeeds.
     */
    interface Callback {
        fun callback()
    }

    /**
     * Both doDissCallback and onDismiss check the runtime type, so a plain Callback is never told
     * that the flow ended without a dialog or that the dialog closed.
     */
    interface DissCallback : Callback {
        /** 弹窗关闭时回调 */
        fun dismissCallback()
    }

    /**
     * getNew calls this right after showNow, so mCallback is still null while initView runs;
     * nothing in the view setup reads it.
     */
    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    companion object {
        /**
         * Marker text embedded in an id in mIds. In statement mode handleClearAccount strips it
         * and uses the rest as initialOid, e.g. "初始欠款123" becomes initialOid "123".
         */
        const val S_INOUT_CLEAR_OID_KEY = "初始欠款"
        /**
         * Prefix for order ids in statement mode. handleClearAccount removes it, so "ID_OID_45"
         * adds "45" to oIds; ids with neither marker go to ioIds.
         */
        const val ID_OID = "ID_OID_"
        /**
         * Origin type value. handleClearAccount uses it to choose which id fields to fill and
         * which settlement API to call.
         */
        private const val TYPE_BUYERS_CLEAR_ACCOUNT = "type_buyers_clear_account"
        /**
         * Origin type for settling a single settlement bill. Its id travels as the only element of
         * mIds.
         */
        private const val TYPE_ACCOUNT_STATEMENT = "type_account_statement"

        /**
         * @param clearAmount 待收付款
         * @param cusId 客户id
         * @param cusName  客户名称
         * @param ids  oid + ioid + 初始欠款 的id集合
         * @param isMustPayAll 是否必须全部支付完才能结算
         * @param isCheckModel   模式 true 结算单 false 流水
         * @param isUserYe 是否使用商户的余额
         */
        @JvmOverloads
        @JvmStatic
        fun showBuyersClearAccount(
            fragmentManager: FragmentManager, clearAmount: String, cusId: String, cusName: String,
            ids: ArrayList<String>, clearModel: Boolean? = null,isMustPayAll:Boolean = false,isCheckModel:Boolean = true, callback: Callback,
            isUserYe: Boolean = false,
        ) {

            // Runs before anything else. On denial no dialog is shown, but a DissCallback is still
            // notified so the caller can treat the flow as finished.
            if (!MenuConfigManager.isMenuPermissions(
                    fragmentManager, "@更多-客户管理-采购商清账"
                )
            ) {
                doDissCallback(callback)
                return
            }
            //判断结算单模式
            if (clearModel == null) {
                // When the caller does not pass the mode, it is fetched first and the dialog opens
                // only inside this callback, so the call returns before anything is shown.
                CustomerClearModelManager.getClearModelNet { aBoolean ->
                    getNew(
                        fragmentManager,
                        clearAmount,
                        cusId,
                        cusName,
                        ids,
                        aBoolean,isMustPayAll,isCheckModel,
                        TYPE_BUYERS_CLEAR_ACCOUNT,
                        callback,isUserYe
                    )
                }
            } else {
                getNew(
                    fragmentManager,
                    clearAmount,
                    cusId,
                    cusName,
                    ids,
                    clearModel,isMustPayAll,isCheckModel,
                    TYPE_BUYERS_CLEAR_ACCOUNT,
                    callback,isUserYe
                )
            }
        }

        /**
         * 结算单月结账流水结算
         */
        fun showAccountStatement(
            fragmentManager: FragmentManager, price: String, cusId: String, cusName: String,
            settleBillId: String, callback: Callback
        ) {
            // Uses the same permission check as the clear-account path. A denial likewise only
            // notifies a DissCallback.
            if (!MenuConfigManager.isMenuPermissions(
                    fragmentManager, "@更多-客户管理-采购商清账"
                )
            ) {
                doDissCallback(callback)
                return
            }
            // The bill id is wrapped as a one-element list because getNew and the arguments expect
            // a list. For this type, handleClearAccount reads mIds[0].
            val ids = arrayListOf<String>().apply {
                add(settleBillId)
            }
            // Mode is passed as null, which getNew stores as false. Full payment is not enforced,
            // check mode stays true and the balance is never preselected.
            getNew(
                fragmentManager,
                price,
                cusId,
                cusName,
                ids,
                null,
                false,true,
                TYPE_ACCOUNT_STATEMENT,
                callback, false
            )
        }

        /**
         * Shared tail of both entry points. It either stops with a hint or creates the fragment
         * with all inputs in its arguments and shows it synchronously.
         */
        private fun getNew(
            fragmentManager: FragmentManager, clearAmount: String, cusId: String, cusName: String,
            ids: ArrayList<String>, clearModel: Boolean? = null,isMustPayAll:Boolean= false,isCheckModel: Boolean,fromType: String, callback: Callback,isUserYe: Boolean
        ) {
            //判断是否绑定支付方式
            if (UserConfigManager.getIsOnlyUseArrears()) {
                // The dismissal hook fires before the hint because the payment dialog will never
                // open for this account.
                doDissCallback(callback)
                DFIosStyleHint.showIKnow(
                    fragmentManager, "此账号未绑定支付方式，请到【员工管理】绑定支付方式！"
                )
                return
            }
            // Inputs go into arguments rather than fields, so the lazy properties below can read
            // them back.
            val dfPay = DFPay()
            dfPay.arguments = Bundle().apply {
                putString("cusId", cusId)
                putString("cusName", cusName)
                putString("showPrice", clearAmount)
                putStringArrayList("ids", ids)
                // A null mode is stored as false. In handleClearAccount all ids then go to oIds,
                // and clearDrpAccount receives true as its first argument.
                putBoolean("clearModel", clearModel ?: false)
                putBoolean("isMustPayAll", isMustPayAll )
                putBoolean("isCheckModel", isCheckModel )
                putString("fromType",fromType)
                putBoolean("isUserYe",isUserYe)
            }
            // showNow commits immediately, which is why setCallback on the next line can target an
            // already-added fragment.
            dfPay.showNow(fragmentManager, "DFClearAccountPay")
            dfPay.setCallback(callback)
        }

        /**
         * Notifies only DissCallback implementations. A null or plain Callback is ignored.
         */
        private fun doDissCallback(callback: Callback?) {
            if (callback == null) return
            if (callback is DissCallback) {
                callback.dismissCallback()
            }
        }
    }

    /**
     * Argument-backed values are lazy so they are read on first use, after the arguments are
     * attached; missing strings become "".
     */
    private val mCusId by lazy { arguments?.getString("cusId") ?: "" } // 客户id
    private val mCusName by lazy { arguments?.getString("cusName") ?: "" } // 客户名称
    /**
     * The amount to collect, as a string. Any "-" in it marks a refund, which changes labels,
     * hides the write-off row and keeps the balance method visible.
     */
    internal val mShowPrice by lazy { arguments?.getString("showPrice") ?: "" } // 应收付金额
    private val mIds by lazy { arguments?.getStringArrayList("ids") ?: arrayListOf() } //id
    /**
     * Customer balance. It is empty until getPaymentNet receives both responses, and an empty
     * value makes initView and showDFChangShowPayment request the data again.
     */
    var mBalance: String = ""// 余额
    private val mClearModel by lazy { arguments?.getBoolean("clearModel", false) ?: false }
    private val mIsMustPayAll by lazy { arguments?.getBoolean("isMustPayAll", false) ?: false }
    /**
     * Defaults to true when the argument is absent. It is copied into the request as isCheckModel.
     */
    private val mIsCheckModel by lazy { arguments?.getBoolean("isCheckModel", true) ?: true }
    private val mFromType by lazy { arguments?.getString("fromType",TYPE_BUYERS_CLEAR_ACCOUNT)?: TYPE_BUYERS_CLEAR_ACCOUNT }
    /**
     * When true, getDefaultPay returns the balance method instead of the customer's stored
     * default.
     */
    private val mPutUserYE by lazy { arguments?.getBoolean("isUserYe", false) ?: false }

    /**
     * View lookups are lazy and use requireView, so they must not be touched before the view
     * exists or after it is destroyed.
     */
    private val mTitleTv by lazy { requireView().findViewById<TextView>(R.id.title_tv) }
    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mPriceLl by lazy { requireView().findViewById<LinearLayout>(R.id.price_ll) }
    private val mPriceStrTv by lazy { requireView().findViewById<TextView>(R.id.price_str_tv) }
    private val mPriceTv by lazy { requireView().findViewById<TextView>(R.id.price_tv) }
    private val mFreePriceLl by lazy { requireView().findViewById<LinearLayout>(R.id.free_price_ll) }
    private val mFreePriceTv by lazy { requireView().findViewById<TextView>(R.id.free_price_tv) }
    private val mShopLl by lazy { requireView().findViewById<LinearLayout>(R.id.shop_ll) }
    private val mShopTv by lazy { requireView().findViewById<TextView>(R.id.shop_tv) }
    private val mSetPayTv by lazy { requireView().findViewById<TextView>(R.id.set_pay_tv) }
    private val mShopIv by lazy { requireView().findViewById<ImageView>(R.id.shop_iv) }
    private val mRv by lazy { requireView().findViewById<RecyclerView>(R.id.rv) }
    private val mTimeLl by lazy { requireView().findViewById<LinearLayout>(R.id.time_ll) }
    private val mTimeTv by lazy { requireView().findViewById<TextView>(R.id.time_tv) }
    private val mPicLl by lazy { requireView().findViewById<LinearLayout>(R.id.pic_ll) }
    private val mPicStrTv by lazy { requireView().findViewById<TextView>(R.id.pic_str_tv) }
    internal val mPicTv by lazy { requireView().findViewById<TextView>(R.id.pic_tv) }
    private val mRemarkLl by lazy { requireView().findViewById<LinearLayout>(R.id.remark_ll) }
    private val mRemarkStrTv by lazy { requireView().findViewById<TextView>(R.id.remark_str_tv) }
    internal val mRemarkTv by lazy { requireView().findViewById<TextView>(R.id.remark_tv) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    // 所有支付方式
    val mOldPaymentList = arrayListOf<PaymentModel>()

    // 设置支付方式成功 后的支付方式
    private val mPaymentList = arrayListOf<PaymentModel>()

    // UI展示的支付方式
    private val mShowList = arrayListOf<PaymentModel>()
    internal var mCallback: Callback? = null
    /**
     * Null means not computed yet. setShowPay sets it to "" after pre-filling one method, so later
     * rebuilds no longer pre-fill an amount.
     */
    private var mDefaultPay: String? = null

    //备注图片
    val mSelectImageModel = arrayListOf<ShowImageModel>()
    /**
     * Remark text edited through DfBottomRemark. It is copied into the request and into every pay
     * entry.
     */
    val mRemarkSb = StringBuilder()
    /**
     * closeKeyboard does nothing while this is null.
     */
    internal var mSelectEt: MaxCleanEditText? = null
    /**
     * Currently chosen shop. Its shopId keys the saved list of visible payment methods; null means
     * no shop and the full method list.
     */
    private var mSelectShopModel: ShopPayAccountModel? = null
    /**
     * showDFShop fetches the shops when this is null and shows a no-permission hint when the
     * result is empty.
     */
    private var mAllShopList: ArrayList<ShopPayAccountModel>? =
        null //null 没有调取接口，empty 接口返回数据为空
    /**
     * Maximum write-off from the checkout rule. It stays empty until getPriceRule succeeds, which
     * makes handleFreePrice fetch it first.
     */
    private var mMaxFreeAmountStr = ""
    /**
     * Write-off amount, empty when none is set. It is the starting value of finalPay in
     * handleClearAccount and is sent as freeAmount.
     */
    var mFreePriceStr = ""
    /**
     * Keys shown by the last setShowPay. They are the default selection in the picker and the
     * reference for detecting an unchanged selection.
     */
    private val mAllShowPaymentIdList = arrayListOf<String>()
    /**
     * Sum of entered amounts rebuilt by changeEnsureUi. It stays empty when no method has an
     * amount.
     */
    val mInputAllPriceSb = StringBuilder("")

    /**
     * Stored default payment name for this customer id.
     */
    private val mCusDefaultPay: String
        get() = PreferencesConstant.getInstance().default_pay(mCusId)

    /**
     * Computes the default once and caches it. The cache is cleared to "" after use, so subsequent
     * calls return "" instead of re-reading preferences.
     */
    private fun getDefaultPay(): String {
        if (mDefaultPay != null) {
            return mDefaultPay ?: ""
        }
        mDefaultPay = if (mPutUserYE) {
            "余额支付"
        } else {
            mCusDefaultPay
        }
        return mDefaultPay ?: ""
    }

    /**
     * Full-width sheet anchored at the bottom, 80% of the display height, e.g. 1600 px for a 2000
     * px display.
     */
    override fun setDialogParams(window: Window) {
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        val p = window.attributes
        p.width = WindowManager.LayoutParams.MATCH_PARENT
        p.height = (point.y * 0.8).toInt()
        p.gravity = Gravity.BOTTOM
        p.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = p
    }

    /**
     * Every dismissal reaches a DissCallback, including the close button and a dismissal after a
     * successful submission.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val tempCallback = mCallback ?: return
        if (tempCallback is DissCallback) {
            tempCallback.dismissCallback()
        }
    }

    override fun createView(): Int {
        return R.layout.midm_df_clear_account_pay
    }

    /**
     * Event wiring and adapter setup come first. Values shown here come from arguments; the
     * payment list is filled later by the network.
     */
    override fun initView(view: View) {
        initRv()
        initEvent()

        mTimeLl.visibility = if (UserConfigManager.getIsCustomPayDate()) View.VISIBLE else View.GONE
        // A "-" anywhere in the amount selects the refund label.
        mPriceStrTv.text = if (mShowPrice.contains("-")) "待退" else "待收"
        mPriceTv.text = mShowPrice.formatNumberPrice()
        // Write-off is offered only when collecting, not when refunding.
        mFreePriceLl.setNewVisibility(if (!mShowPrice.contains("-")) View.VISIBLE else View.GONE)
        // Pre-fills the pay date using a day offset of 0 in DateUtil.YMDHMS format.
        // handleClearAccount sends this text as payDate.
        mTimeTv.text = DateUtil.getNextDay(DateUtil.YMDHMS, 0)
        
        /**
         * 支付方式或余额为空时请求接口
         */
        if (mPaymentList.isEmpty() || mBalance.isEmpty()) {
            // The request is posted to the view's queue, so it starts after initView returns.
            mTimeTv.post {
                getPaymentNet()
            }
        }
        // Sets the button from the current list, which is still empty at this point until the
        // responses arrive.
        changeEnsureUi()
    }

    /**
     * Merges the payment-method and balance requests and counts emissions. The list is rebuilt
     * only once both have emitted; with isShowChangeDialog true, the picker opens afterwards.
     */
    private fun getPaymentNet(isShowChangeDialog: Boolean = false) {
        if (activity == null) return
        //查询支付方式和客户余额
        var taskCount = 0
        // Balance from the fund response. If it stays null, mBalance becomes "0".
        var mCusBalance: String? = null
        DialogJst.startLoading(requireActivity())
        val paymentMaybe = UserApi.getPayment()
        val fundMaybe = FundApi.getFund(mCusId)
        Maybe.merge(paymentMaybe, fundMaybe)
            .autoDispose2MainE(viewLifecycleOwner).subscribe(Consumer {
                // Merged emissions share a common type, so each result is identified by its
                // runtime class.
                if (it is ArrayList<*>) {
                    mOldPaymentList.clear()
                    mOldPaymentList.addAll(it.filterIsInstance<PaymentModel>())
                }
                if (it is FundModel) {
                    mCusBalance = it.amount
                }
                taskCount++
                // 两个接口都返回后刷新
                if (taskCount == 2) {
                    // The fragment may have lost its activity while the requests ran.
                    if (activity == null) return@Consumer
                    DialogJst.stopLoading()
                    mBalance = mCusBalance ?: "0"
                    setShowPay(mOldPaymentList)
                    // Reached when showDFChangShowPayment had to load data first; the picker then
                    // opens automatically.
                    if (isShowChangeDialog) {
                        showDFChangShowPayment()
                    }
                }

            }, Consumer {
                // Either request failing ends the loading indicator and shows the message, and the
                // list is left unchanged.
                if (activity == null) return@Consumer
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message ?: "")
            })
    }

    /**
     * Rebuilds mPaymentList, mShowList and mAllShowPaymentIdList from paymentList. With isPrice
     * true, amounts already typed are carried over by key, and keys that were not shown get a null
     * amount.
     */
    internal fun setShowPay(paymentList: ArrayList<PaymentModel>, isPrice: Boolean = false) {
        val priceMap = if (isPrice) mShowList.associate { it.key to it.amount } else emptyMap()
        mPaymentList.clear()
        mAllShowPaymentIdList.clear()
        mPaymentList.addAll(paymentList)
        // Counts selectable methods. A hidden zero-balance method is subtracted and the result
        // decides whether the "set" link appears.
        var removeCount = paymentList.size
        mShowList.clear()
        //如果用户没有保存当前门店是否显示 那么前5个自动上快照 快照逻辑:如果【余额支付】为0则去掉余额支付
        val defaultShowPayStr = PreferencesConstant.getInstance().default_show_pay(mSelectShopModel?.shopId)

        // Saved per-shop JSON list of keys the user chose to show. An empty string means no choice
        // was saved.
        val showPayList = if (defaultShowPayStr.isEmpty()) arrayListOf() else
            GsonFactory.getSingletonGson().fromJson<ArrayList<String>>(defaultShowPayStr, object : TypeToken<ArrayList<String>>() {}.type)

        mPaymentList.forEach {
            // The balance method is dropped when the balance is zero and this is a collection. For
            // refunds it stays.
            if (it.name == "余额支付" && mBalance.parseDouble() == 0.0 && !mShowPrice.contains("-")) {
                removeCount -= 1
                return@forEach
            }
            when {
                (showPayList.isEmpty() && mShowList.size < 5) || mPaymentList.size <= 5 -> {
                        // Shows everything when there are at most five methods; with no saved
                        // choice, only the first five that pass the filter.
                        mShowList.add(it.clone().also {model->
                            mAllShowPaymentIdList.add(model.key)
                            // A single method, or the one matching the default, gets the whole
                            // amount pre-filled.
                            if (mPaymentList.size == 1 || (getDefaultPay().isNotEmpty() && getDefaultPay() == model.name)) {
                                // Paying by balance is capped at the balance, e.g. amount "500"
                                // with balance "300" pre-fills "300".
                                var price=if(getDefaultPay()=="余额支付" && NumberUtils.compareTo(mShowPrice,mBalance)>0) mBalance else mShowPrice
                                // Clearing the default ensures only the first match is pre-filled,
                                // now and in later rebuilds.
                                mDefaultPay = ""
                                model.amount = price
                            } else {
                                if (priceMap.isNotEmpty()) {
                                    // priceMap[model.key] is null for methods not shown before, so
                                    // they start without an amount.
                                    model.amount = priceMap[model.key]
                                }
                            }
                        })
                    }
                // With more than five methods and a saved choice, only saved keys appear. The
                // single-method rule cannot apply here because that case always takes the branch
                // above.
                showPayList.contains(it.key) -> mShowList.add(it.clone().also { model->
                    mAllShowPaymentIdList.add(model.key)
                    if (getDefaultPay().isNotEmpty() && getDefaultPay() == model.name) {
                        var price=if(getDefaultPay()=="余额支付" && NumberUtils.compareTo(mShowPrice,mBalance)>0) mBalance else mShowPrice
                        mDefaultPay = ""
                        model.amount = price
                    } else {
                        if (priceMap.isNotEmpty()) {
                            model.amount = priceMap[model.key]
                        }
                    }
                })
            }
        }

        // The "set" link appears only when more than five selectable methods remain.
        mSetPayTv.setNewVisibility(if (removeCount <= 5) View.GONE else View.VISIBLE)
        // The adapter holds mShowList itself, so a full refresh is enough after the list is
        // rebuilt in place.
        mRv.adapter?.notifyDataSetChanged()
    }

    private fun initRv() {
        // One-unit divider between rows.
        mRv.addItemDecoration(UniversalItemDecoration(1, ColorDrawable(Color.parseColor("#F9F9F9"))))
        // The adapter receives this fragment and the live mShowList, so edits in rows and rebuilds
        // here affect the same objects.
        mRv.adapter = DFPayRvAdapter(this, R.layout.midm_item_df_clear_account_pay, mShowList)
    }



    /**
     * Opens the method picker. When data is missing it loads first and reopens through
     * getPaymentNet(true).
     */
    internal fun showDFChangShowPayment() {
        if (mPaymentList.isEmpty() || mBalance.isEmpty()) {
            getPaymentNet(true)
            return
        }
        // Clones are passed so that changes inside the picker do not touch mPaymentList.
        val allList = mPaymentList.map { it.clone() } as ArrayList<PaymentModel>
        //用户没有保存当前门店的显示方式时,使用当前展示的支付方式
        val defaultShowPayStr = PreferencesConstant.getInstance().default_show_pay(mSelectShopModel?.shopId)

        // Without a saved choice, the methods currently on screen are preselected.
        val showPayList = if (defaultShowPayStr.isEmpty()) mAllShowPaymentIdList else
            GsonFactory.getSingletonGson().fromJson<ArrayList<String>>(defaultShowPayStr, object : TypeToken<ArrayList<String>>() {}.type)
        DFSelectPayment.show(childFragmentManager, mBalance, allList, showPayList, object : DFSelectPayment.Callback {
            override fun callback(list: List<PaymentModel>) {
                // Compares the key sets, so order does not matter, e.g. [a,b] and [b,a] count as
                // the same.
                val isSourceSame = mAllShowPaymentIdList.toSet() == list.map { model -> model.key }.toSet()
                // The choice is saved per shop. An empty choice is stored as "", which makes
                // setShowPay fall back to the first five.
                if (list.isNotEmpty()) {
                    PreferencesConstant.getInstance().default_show_pay(mSelectShopModel?.shopId, GsonFactory.getSingletonGson().toJson(list.map { model -> model.key }))
                } else {
                    PreferencesConstant.getInstance().default_show_pay(mSelectShopModel?.shopId, "")
                }
                // A copy is passed because setShowPay clears mPaymentList before adding; passing
                // the list itself would leave it empty.
                setShowPay(ArrayList(mPaymentList), true)
                if (isSourceSame) changeEnsureUi()
            }
        })
    }

    /**
     * Sums the non-empty amounts in mShowList, e.g. "100", empty and "50.5" give "150.5", then
     * updates the confirm button.
     */
    internal fun changeEnsureUi() {
        mInputAllPriceSb.clear()
        mShowList.forEach {
            val price = it.amount
            if(price.isNullOrEmpty()) {
                return@forEach
            }
            if (mInputAllPriceSb.isEmpty()) {
                mInputAllPriceSb.append(price)
            } else {
                val temp = NumberUtils.add(mInputAllPriceSb.toString(), price)
                mInputAllPriceSb.clear()
                mInputAllPriceSb.append(temp)
            }
        }
        // Enabled when the write-off equals the whole amount, e.g. "200" and "200" with nothing
        // entered; otherwise only when the total is not zero.
        mEnsureTv.isEnabled = if (NumberUtils.compareTo(mShowPrice, mFreePriceStr)
                == 0
        ) true else NumberUtils.compareTo("0", mInputAllPriceSb.toString()) != 0
        mEnsureTv.text = "确认收款 ${mInputAllPriceSb.toString().formatNumberPrice()}"
    }

    /**
     * Every click handler closes the keyboard first, so an open amount field does not stay focused
     * over the next dialog.
     */
    private fun initEvent() {
        mCloseIv.preventMultipointNo(viewLifecycleOwner).subscribe {
            closeKeyboard()
            dismiss()
        }
        mShopLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            showDFShop()
        }
        mShopIv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            // The shop icon clears the selection, which restores the full payment list.
            updateShop(null)
        }
        mFreePriceLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            handleFreePrice()
        }
        mSetPayTv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            showDFChangShowPayment()
        }
        mTimeLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            showDatePickerWindow()
        }
        mPicLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            DFUploadPic.showNow(
                childFragmentManager,
                "上传凭证",
                6,
                mSelectImageModel,
                DFPayUploadPicCallback(this)
            )
        }
        mRemarkLl.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            // Opens the remark editor with the current text and replaces mRemarkSb with the
            // result.
            DfBottomRemark.show(childFragmentManager, mRemarkSb.toString(), 0, object : DfBottomRemark.Callback {
                override fun callback(remark: String) {
                    mRemarkSb.clear()
                    mRemarkSb.append(remark)
                    if (mRemarkSb.isNotEmpty()) {
                        mRemarkStrTv.setTextColor(Color.parseColor("#111111"))
                        // Only letters and digits are counted for the counter, e.g. "ab 1!" shows
                        // "3/140".
                        mRemarkTv.text = "${mRemarkSb.count { cha -> cha.isLetterOrDigit() }}/140"
                        mRemarkTv.setTextColor(Color.parseColor("#333333"))
                    } else {
                        mRemarkStrTv.setTextColor(Color.parseColor("#999999"))
                        mRemarkTv.text = ""
                    }
                }
            })
        }
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            handleClearAccount()
        }
    }

    /**
     * A null model restores all methods. A shop turns its accounts into methods whose name and key
     * are both the payment string; amounts carry over by key.
     */
    private fun updateShop(model: ShopPayAccountModel?) {
        mSelectShopModel = model
        if (model == null) {
            mShopTv.text = ""
            mShopIv.setNewVisibility(View.GONE)
            // 处理收款方式
            setShowPay(mOldPaymentList, true)
        } else {
            mShopTv.text = model.shopName
            mShopIv.setNewVisibility(View.VISIBLE)
            var tempPayMap = model.accounts
            val temp = tempPayMap?.map {
                PaymentModel().apply {
                    name = it.payment
                    key = it.payment
                }
            }?.toCollection(ArrayList())
            // A shop without accounts leaves the current list unchanged. showDFShop already blocks
            // choosing such a shop.
            if (!temp.isNullOrEmpty()) {
                setShowPay(temp, true)
            }
        }
    }

    /**
     * Handles three states: not loaded, which fetches and re-enters; loaded but empty, which shows
     * a hint; otherwise the picker.
     */
    private fun showDFShop() {
        val tempList = mAllShopList
        if (null == tempList) {
            netShop()
            return
        }
        if (tempList.isEmpty()) {
            DFIosStyleHint.showIKnow(childFragmentManager, "无任何店铺权限，请联系管理员。")
            return
        }
        DFModelBottom.show(
            childFragmentManager,
            "选择店铺",
            tempList,
            mSelectShopModel,
            object : DFModelBottom.Callback<ShopPayAccountModel> {
                override fun onItemClick(t: ShopPayAccountModel) {
                    // Shops without payment accounts cannot be chosen; a setup hint is shown
                    // instead.
                    if(!(t.accounts.isNullOrEmpty())){
                        updateShop(t)
                    }else{
                        DFIosStyleHint.showIKnow(childFragmentManager, "请先到聚货通极速版APP-「系统设置-销售设置-收款账号设置」中进行设置。")
                    }
                }
            }
        )
    }

    /**
     * 获取全部店铺
     */
    private fun netShop() {
        DialogJst.startLoading(activity)
        // The list is created on the first response, so mAllShopList becomes non-null even when
        // empty. The re-entry below then shows the hint instead of fetching again.
        UserApi.getShopPayAccounts().map {
            val tempList = mAllShopList ?: ArrayList<ShopPayAccountModel>().apply {
                mAllShopList = this
            }
            tempList.clear()
            if (it.isNotEmpty()) {
                tempList.addAll(it)
            }
            tempList
        }.autoDispose2MainE(this).subscribe({
            DialogJst.stopLoading()
            // Re-enters showDFShop, which now finds a loaded list.
            showDFShop()
        }, {
            DialogJst.stopLoading()
            DFIosStyleHint.showIKnow(childFragmentManager, it.message)
        })
    }

    /**
     * Builds the request from all inputs and sends it. skipOverpayCheck goes into the request and
     * to the success consumer.
     */
    fun handleClearAccount(skipOverpayCheck: Boolean = false) {
        if (activity == null) {
            return
        }
        //打包所有数据
        val clearModel = ClearAccountRequestModel()
        clearModel.skipOverpayCheck = skipOverpayCheck
        clearModel.cusId = mCusId
        clearModel.cusName = mCusName
        clearModel.freeAmount = mFreePriceStr
        clearModel.shopId = mSelectShopModel?.shopId ?: ""
        val tempRemark = mRemarkSb.toString()
        clearModel.remark = tempRemark
        clearModel.payDate = mTimeTv.text.toString()
        clearModel.isCheckModel = mIsCheckModel
        if (mSelectImageModel.isNotEmpty()) {
            clearModel.imgs = mSelectImageModel.mapNotNull {it.remotePath }.toCollection(ArrayList())
        }
        var finalPay = mFreePriceStr
        // The request model is expected to come with a non-null pays list; it is cleared before
        // filling.
        val pays = clearModel.pays!!
        pays.clear()
        // Only methods with an amount become pay entries. finalPay starts at the write-off, e.g.
        // write-off "0.5" with "100" and "49.5" gives settleFund "150".
        mShowList.forEach {
            if (it.amount.isNullOrEmpty()) {
                return@forEach
            }
            pays.add(PayModel().apply {
                amount = it.amount
                payment = it.name
                payDate = mTimeTv.text.toString()
                creatoName = UserInfoManager.getUName()
                remark = tempRemark
            })
            finalPay = NumberUtils.add(finalPay, it.amount)
        }

        //结算金额 = 收款合计 + 抹零
        clearModel.settleFund = finalPay

        //必须全部支付时校验金额
        if(mIsMustPayAll && NumberUtils.compareTo(mShowPrice,finalPay) !=0){
            // When full payment is required, the amounts plus the write-off must equal the shown
            // amount exactly, or nothing is sent.
            ToastUtil.getInstance().showToast("支付金额与待付款金额不一致，请确认")
            return
        }
        // Fills the id fields by origin type. Any other value throws, as it does again when the
        // API is chosen.
        when (mFromType) {
            TYPE_BUYERS_CLEAR_ACCOUNT -> {
                //判断是否是使用结算单模式
                if (mClearModel) {
                    // Splits ids by marker. The initial-debt marker is checked first, e.g.
                    // ["初始欠款9","ID_OID_12","77"] gives initialOid "9", oIds ["12"], ioIds ["77"].
                    val ioIds = clearModel.ioIds!!.apply { clear() }
                    val oIds = clearModel.oIds!!.apply { clear() }
                    mIds.forEach { id ->
                        when {
                            id.contains(S_INOUT_CLEAR_OID_KEY) -> clearModel.initialOid = id.replace(S_INOUT_CLEAR_OID_KEY, "")
                            id.contains(ID_OID) -> oIds.add(id.replace(ID_OID, ""))
                            else -> ioIds.add(id)
                        }
                    }
                } else {
                    // Outside statement mode, every id is sent unchanged as an order id.
                    clearModel.oIds!!.apply {
                        clear()
                        addAll(mIds)
                    }
                }
            }
            TYPE_ACCOUNT_STATEMENT -> {
                //流水结账
                if (mIds.isEmpty()) return
                // Only the first id is used as the bill id. An empty list returns before the
                // loading indicator starts.
                clearModel.settleBillId = mIds[0]
            }
            else -> throw  IllegalArgumentException("DFPay 未知类型mFromType") //抛 异常
        }

        DialogJst.startLoading(requireActivity())
        val observable: Observable<CustomerClearAccountPayModel> = when (mFromType) {
            // The flag is the negation of the mode, so it is true when statement mode is off.
            TYPE_BUYERS_CLEAR_ACCOUNT -> SettlementApi.clearDrpAccount(!mClearModel, clearModel)
            TYPE_ACCOUNT_STATEMENT -> SettlementApi.confirmSettleBill(clearModel)
            else -> throw  IllegalArgumentException("DFPay 未知类型mFromType")//抛 异常
        }

        // Errors longer than 15 characters go to a dialog, shorter ones to a toast.
        observable.autoDispose2MainE(viewLifecycleOwner).subscribe(DFPayHandleClearAccountConsumer(skipOverpayCheck, this), Consumer {
            DialogJst.stopLoading()
            val errorMessage = it.message ?: ""
            if (errorMessage.length > 15) {
                DFIosStyleHint.showIKnow(childFragmentManager, errorMessage)
            } else {
                ToastUtil.getInstance().showToast(errorMessage)
            }

        })
    }


    /**
     * Fetches the write-off rule once, then reuses the cached cap.
     */
    private fun handleFreePrice() {
        //获取抹零规则
        if (mMaxFreeAmountStr.isEmpty()) {
            getPriceRule()
            return
        }
        showFreePriceDialog()
    }

    private fun getPriceRule() {
        if (activity == null) {
            return
        }
        DialogJst.startLoading(requireActivity())
        SettingApi.getCheckOutRule().autoDispose2MainE(viewLifecycleOwner).subscribe(Consumer  {
            DialogJst.stopLoading()
            // A missing cap falls back to a large limit. It also makes the cached value non-empty,
            // so the rule is not requested again.
            mMaxFreeAmountStr = it.maxFreeAmount ?: "999999999"
            showFreePriceDialog()
        }, Consumer {
            DialogJst.stopLoading()
            ToastUtil.getInstance().showToast(it.message ?: "")
        })
    }

    /**
     * A cap of zero disables write-off. Otherwise the amount popup opens over a dimmed view of
     * this dialog.
     */
    private fun showFreePriceDialog() {
        if (mMaxFreeAmountStr.isEmpty()) {
            return
        }
        if (com.tortarel.jht.basemodule.utils.kotlin.NumberUtils.compareTo(mMaxFreeAmountStr, "0") == 0) {
            DFIosStyleHint.showIKnow(childFragmentManager, "当前不允许设置抹零金额")
            return
        }
        MoneyPopu(this).apply {
            // The amount is formatted with two decimals. Strings longer than 8 characters keep
            // only their last 8, plus a leading minus if negative.
            var showPrice = mShowPrice.formatNumber(2, true)
            if (showPrice.length > 8) {
                showPrice = (if (showPrice.startsWith("-")) "-" else "") + showPrice.substring(showPrice.length - 8)
            }
            addDimView(this@DFPay.view as ViewGroup?)
            // The popup returns the amount to be paid, and the write-off is the difference, e.g.
            // "100" with 98 chosen gives "2". It is rejected when its absolute value exceeds the
            // cap or the amount.
            show(mShowPrice, showPrice.parseDouble(), mMaxFreeAmountStr) {
                val temp = NumberUtils.sub(mShowPrice, it.toString())
                when {
                    NumberUtils.compareTo(NumberUtils.abs(temp), mMaxFreeAmountStr) > 0 -> {
                        ToastUtil.getInstance().showToast("抹零金额不能超过最大抹零金额")
                        return@show
                    }
                    NumberUtils.compareTo(NumberUtils.abs(temp), NumberUtils.abs(mShowPrice)) > 0 ->{
                        ToastUtil.getInstance().showToast("抹零金额不能超过${if(mShowPrice.contains("-")) "待退" else "待收"}金额")
                        return@show
                    }

                }
                mFreePriceStr = temp
                mFreePriceTv.text = "抹零 ${mFreePriceStr.formatNumberPrice()}"
                handleInputUi()
                changeEnsureUi()
            }

            // Switches from the amount popup to entering the write-off directly.
            setOnSkuEditCommitListener {
                this.dismiss()
                showCustomFreePriceDialog()
            }
        }
    }

    /**
     *
     * 当只有一条收款方式时
     **/
    private fun handleInputUi() {
        // With exactly one method shown, its amount becomes the shown amount minus the write-off,
        // e.g. 100 − 2 gives 98. With more methods, the user splits the amount.
        if (mShowList.size != 1) {
            return
        }
        mShowList[0].amount = NumberUtils.sub(mShowPrice, mFreePriceStr)
        mRv.adapter?.notifyItemChanged(0)
    }

    private fun showCustomFreePriceDialog() {
        // Here the user types the write-off itself, not the amount to pay. Empty input counts as
        // "0", and both checks compare the raw value without absolute values.
        val window = InputWindow(context, null)
        window.apply()
        window.apply {
            init("", "请输入自定义抹零金额")
            setPointText("·")
            setTipViewVisible(false)
            showAtLocation(requireView().rootView, Gravity.BOTTOM, 0, 0)
            setOnCommitListener {
                var tempMoneyStr = it
                if (StringUtil.isEmpty(tempMoneyStr)) {
                    tempMoneyStr = "0"
                }
                when {
                    NumberUtils.compareTo(tempMoneyStr, mMaxFreeAmountStr) > 0 -> {
                        ToastUtil.getInstance().showToast("抹零金额不能超过最大抹零金额")
                        return@setOnCommitListener
                    }
                    NumberUtils.compareTo(tempMoneyStr, mShowPrice) > 0 -> {
                        ToastUtil.getInstance().showToast("抹零金额不能超过${if(mShowPrice.contains("-")) "待退" else "待收"}金额")
                        return@setOnCommitListener
                    }
                }
                mFreePriceStr = tempMoneyStr
                mFreePriceTv.text = "抹零 ${mFreePriceStr.formatNumberPrice()}"
                handleInputUi()
                changeEnsureUi()
            }
        }
    }

    /**
     * The picker starts at the current date text and writes the chosen value back into it, and
     * that text is then sent as payDate.
     */
    private fun showDatePickerWindow() {
        DateSinglePickerWindow(context) {
            mTimeTv.text = it
        }.apply {
            show()
            initDate("收款时间", mTimeTv.text.toString())
        }
    }

    /**
     * Hides the keyboard for the last amount field, if any, while the fragment is attached.
     */
    private fun closeKeyboard() {
        mSelectEt?:return
        if(activity== null){
            return
        }
        CommonUtils.closeKeyboard(requireActivity(), mSelectEt!!)
    }
}
