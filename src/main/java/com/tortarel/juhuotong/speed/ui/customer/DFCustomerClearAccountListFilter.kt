/*
 * A dialog docked at the bottom of the screen that filters a customer account list by one shop, by
 * debt status and, optionally, by delivery status, then reports the choice through a callback.
 * Callers use show, which packs the three starting lists into the fragment arguments. initView
 * then wires the click handlers and reads the arguments back to seed the working lists and the
 * selected state of each option view. Taps change a working list and its view together, reset
 * reloads the defaults, and confirm compares the lists with the defaults before calling back and
 * dismissing.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.toCollection
import kotlinx.coroutines.flow.transform

class DFCustomerClearAccountListFilter : DFBase() {


    companion object {

        /**
         * Builds the dialog and shows it with showNow under a fixed tag. A null shopList or
         * debtList simply starts empty, while a null sentList hides the delivery section for the
         * life of the dialog.
         */
        fun show(
            fm: FragmentManager,
            shopList: ArrayList<DFModelBeanImpl>?,
            debtList: ArrayList<DebtStatus>?,
            sentList: ArrayList<SentStatus>?,
            callback: Callback
        ) {
            getNew(shopList, debtList, sentList, callback).showNow(
                fm,
                "DFCustomerClearAccountListFilter"
            )
        }

        private fun getNew(
            shopList: ArrayList<DFModelBeanImpl>?,
            debtList: ArrayList<DebtStatus>?,
            sentList: ArrayList<SentStatus>?,
            callback: Callback
        ): DFCustomerClearAccountListFilter {
            val df = DFCustomerClearAccountListFilter()
            val bundle = Bundle()
            bundle.putParcelableArrayList(
                "shopList",
                shopList ?: arrayListOf()
            )
            bundle.putSerializable(
                "debtList",
                debtList ?: arrayListOf<DebtStatus>()
            )
            // sentList is stored with no empty fallback because its null is the signal that
            // initBundle reads to hide the delivery section.
            bundle.putSerializable(
                "sentList", sentList
            )
            df.arguments = bundle
            // The callback is kept in a field rather than in the arguments bundle.
            df.setCallback(callback)
            return df
        }

        /**
         * Defaults used by reset and by the isDefault test on confirm. initDefault copies them
         * with addAll, so later toggles change the working lists and never these shared instances.
         */
        val sDefaultDebtList = arrayListOf(DebtStatus.WAITPAY, DebtStatus.RETURNPAY)
        val sDefaultSentList = arrayListOf(SentStatus.SENT)

    }

    /**
     * Each constant maps to one option view in initDefault: SETTLED to mClearedTv, WAITPAY to
     * mReceivedTv and RETURNPAY to mPendingTv.
     */
    enum class DebtStatus(val key: String, val des: String) {
        SETTLED("Settled", "已结清"),
        WAITPAY("WaitPay", "待收>0"),
        RETURNPAY("ReturnPay", "待退<0")
    }

    /**
     * DELIVERING maps to mNoShippedTv and SENT maps to mShippedTv.
     */
    enum class SentStatus(val key: String, val des: String) {
        DELIVERING("Delivering", "未发货"),
        SENT("Sent", "已发货")
    }

    private var mCallback: Callback? = null

    /**
     * isDefault is true when the selection matches the default lists. The three lists passed are
     * the fragment's own working lists, not copies.
     */
    interface Callback {
        fun callback(
            isDefault: Boolean,
            shopList: ArrayList<DFModelBeanImpl>,
            debtList: ArrayList<DebtStatus>,
            sentList: ArrayList<SentStatus>
        )
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * Working selections edited by the click handlers. Picking a shop always leaves exactly one
     * entry. Only a seeded list can hold more, and refreshShopStyle shows just the first.
     */
    internal val mShopList = mutableListOf<DFModelBeanImpl>() as ArrayList<DFModelBeanImpl>
    private val mDebtList =
        mutableListOf<DebtStatus>() as ArrayList<DebtStatus>
    private val mSentList =
        mutableListOf<SentStatus>() as ArrayList<SentStatus>

    /**
     * Views are looked up lazily through requireView, so none may be touched before the view
     * exists. Every use here runs from initView onward.
     */
    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mShopLl by lazy { requireView().findViewById<LinearLayout>(R.id.shop_ll) }
    private val mShopTv by lazy { requireView().findViewById<TextView>(R.id.shop_tv) }
    private val mShopIv by lazy { requireView().findViewById<ImageView>(R.id.shop_iv) }

    private val mClearedTv by lazy { requireView().findViewById<TextView>(R.id.cleared_tv) }
    private val mReceivedTv by lazy { requireView().findViewById<TextView>(R.id.received_tv) }
    private val mPendingTv by lazy { requireView().findViewById<TextView>(R.id.pending_tv) }

    private val mSentStatusTv by lazy { requireView().findViewById<TextView>(R.id.sent_status_tv) }
    private val mSentStatusLl by lazy { requireView().findViewById<LinearLayout>(R.id.sent_status_ll) }

    private val mShippedTv by lazy { requireView().findViewById<TextView>(R.id.shipped_tv) }
    private val mNoShippedTv by lazy { requireView().findViewById<TextView>(R.id.no_shipped_tv) }

    private val mResetTv by lazy { requireView().findViewById<TextView>(R.id.reset_tv) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }


    /**
     * Becomes false when the arguments carry no sentList. mSentList then stays empty, and the
     * confirm check ignores it.
     */
    private var mIsShowSentStatus = true

    override fun createView(): Int {
        return R.layout.appm_df_customer_clear_account_list_filter
    }

    /**
     * Handlers are wired first, then the state is seeded from the arguments.
     */
    override fun initView(view: View) {
        initEvent()
        initBundle()
    }

    private fun initBundle() {
        val shopList =
            arguments?.getParcelableArrayList<DFModelBeanImpl>("shopList") ?: arrayListOf()
        // Unchecked cast of the serialized list. A missing value or a value of another type falls
        // back to an empty list.
        val debtList =
            arguments?.getSerializable("debtList") as? ArrayList<DebtStatus>
                ?: arrayListOf()
        val sentList =
            arguments?.getSerializable("sentList") as? ArrayList<SentStatus>
        // With no sent list, the delivery label and row are hidden before initDefault runs, so its
        // early return leaves them untouched.
        if (sentList == null) {
            mIsShowSentStatus = false
            mSentStatusTv.setNewVisibility(View.GONE)
            mSentStatusLl.setNewVisibility(View.GONE)
        }
        initDefault(shopList, debtList, sentList ?: arrayListOf())
    }

    /**
     * 绑定参数初始化 - 表现展示初始化
     */
    private fun initDefault(
        shopList: ArrayList<DFModelBeanImpl>,
        debtList: ArrayList<DebtStatus>,
        sentList: ArrayList<SentStatus>
    ) {
        // Every list is cleared before it is filled, so both the first seeding and reset replace
        // the selection rather than merge into it.
        mShopList.clear()
        mShopList.addAll(shopList)
        refreshShopStyle()

        mDebtList.clear()
        mDebtList.addAll(debtList)
        // All three views are unselected first, so any status missing from the list shows as off.
        // A duplicate status just sets the same view twice.
        mClearedTv.isSelected = false
        mReceivedTv.isSelected = false
        mPendingTv.isSelected = false
        mDebtList.forEach {
            when (it) {
                DebtStatus.SETTLED -> mClearedTv.isSelected = true
                DebtStatus.WAITPAY -> mReceivedTv.isSelected = true
                DebtStatus.RETURNPAY -> mPendingTv.isSelected = true
            }
        }

        mSentList.clear()
        // When the section is hidden, mSentList is left empty and the hidden views are skipped.
        if (!mIsShowSentStatus) return
        mSentList.addAll(sentList)
        mNoShippedTv.isSelected = false
        mShippedTv.isSelected = false
        sentList.forEach {
            when (it) {
                SentStatus.DELIVERING -> mNoShippedTv.isSelected = true
                SentStatus.SENT -> mShippedTv.isSelected = true
            }
        }
    }

    internal fun refreshShopStyle() {
        // If getVersionIsSupper is false, the icon shows a lock whatever the selection is, and the
        // text is not changed. Otherwise an empty selection shows blank text with an arrow, and a
        // selected shop shows its description with a close icon.
        if (!UserConfigManager.getVersionIsSupper()) {
            mShopIv.setImageResource(R.drawable.icon_lock)
        } else {
            if (mShopList.isNullOrEmpty()) {
                mShopTv.text = ""
                mShopIv.setImageResource(R.drawable.ic_arrow_right_line_gray)
            } else {
                mShopTv.text = mShopList[0].description
                mShopIv.setImageResource(R.drawable.icon_close_circle)
            }
        }
    }

    private fun initEvent() {

        //关闭监听
        mCloseIv.preventMultipoint(this).subscribe {
            dismiss()
        }
        //搜索输入监听
        mShopLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDfShop()
        }
        // If gotoVersionDetailActivity returns true, the tap stops there. With nothing selected,
        // the icon opens the picker like the row does. With a shop selected, it clears the shop
        // instead.
        mShopIv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (VersionDetailManager.gotoVersionDetailActivity(context, "多店铺")) return@subscribe
            when {
                mShopList.isNullOrEmpty() -> showDfShop()
                else -> {
                    mShopList.clear()
                    refreshShopStyle()
                }
            }
        }
        // Each debt option flips list membership and view selection together so the two stay in
        // step. For example, from the defaults [WAITPAY, RETURNPAY], a tap here gives [WAITPAY,
        // RETURNPAY, SETTLED], and a second tap restores two entries.
        mClearedTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            if (mDebtList.contains(DebtStatus.SETTLED)) {
                mDebtList.remove(DebtStatus.SETTLED)
                mClearedTv.isSelected = false
            } else {
                mDebtList.add(DebtStatus.SETTLED)
                mClearedTv.isSelected = true
            }
        }
        mReceivedTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            if (mDebtList.contains(DebtStatus.WAITPAY)) {
                mDebtList.remove(DebtStatus.WAITPAY)
                mReceivedTv.isSelected = false
            } else {
                mDebtList.add(DebtStatus.WAITPAY)
                mReceivedTv.isSelected = true
            }
        }
        mPendingTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            if (mDebtList.contains(DebtStatus.RETURNPAY)) {
                mDebtList.remove(DebtStatus.RETURNPAY)
                mPendingTv.isSelected = false
            } else {
                mDebtList.add(DebtStatus.RETURNPAY)
                mPendingTv.isSelected = true
            }
        }
        // These two options are only reachable while the delivery section is shown, since they sit
        // inside the hidden row otherwise.
        mShippedTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            if (mSentList.contains(SentStatus.SENT)) {
                mSentList.remove(SentStatus.SENT)
                mShippedTv.isSelected = false
            } else {
                mSentList.add(SentStatus.SENT)
                mShippedTv.isSelected = true
            }
        }
        mNoShippedTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            if (mSentList.contains(SentStatus.DELIVERING)) {
                mSentList.remove(SentStatus.DELIVERING)
                mNoShippedTv.isSelected = false
            } else {
                mSentList.add(SentStatus.DELIVERING)
                mNoShippedTv.isSelected = true
            }
        }
        mResetTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            // Restores no shop, the default debt list and the default delivery list.
            initDefault(arrayListOf(), sDefaultDebtList, sDefaultSentList)
        }
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Set equality is tested with a size check plus containsAll, so order does not matter.
            // For example, no shop with [RETURNPAY, WAITPAY] and [SENT] gives true, while adding
            // SETTLED makes the size 3 and gives false. When the section is hidden, the sent part
            // is skipped.
            val isDefault = mShopList.isNullOrEmpty() &&
                    mDebtList.size == sDefaultDebtList.size &&
                    mDebtList.containsAll(sDefaultDebtList) &&
                    (!mIsShowSentStatus ||
                            (mSentList.size == sDefaultSentList.size &&
                                    mSentList.containsAll(sDefaultSentList)
                                    ))

            // The callback receives the live working lists and runs before dismiss.
            mCallback?.callback(
                isDefault,
                mShopList,
                mDebtList,
                mSentList
            )
            dismiss()
        }

    }

    /**
     * Applies the same version gate as the icon. It then maps each shop from ShopGroupManager into
     * a DFModelBeanImpl of name, id and the shop itself on Dispatchers.Default, and collects the
     * results into an ArrayList before showing the picker.
     */
    private fun showDfShop() {
        if (VersionDetailManager.gotoVersionDetailActivity(context, "多店铺")) return
        lifecycleScope.launch {
            val list = ShopGroupManager.getInstance().shopList.asFlow().transform {
                emit(
                    DFModelBeanImpl(
                        it.shopName,
                        it.shopId,
                        model = it
                    )
                )
            }.flowOn(Dispatchers.Default)
                .toCollection(mutableListOf<DFModelBeanImpl>() as ArrayList<DFModelBeanImpl>)

            // The picker opens as a child fragment with the current first shop preselected, or
            // null when none is chosen.
            DFSearchModelBottom.show(
                childFragmentManager,
                "选择店铺",
                "输入店铺",
                list,
                if (mShopList.isNullOrEmpty()) null else mShopList[0],
                object : DFSearchModelBottom.Callback<DFModelBeanImpl> {
                    // Picking a shop replaces the selection with exactly that one shop and
                    // refreshes the row.
                    override fun onItemClick(t: DFModelBeanImpl) {
                        mShopList.clear()
                        mShopList.add(t)
                        refreshShopStyle()
                    }
                }
            )

        }
    }

    /**
     * The window spans the full width and wraps its content height. It is anchored to the bottom
     * and uses the slide animation style.
     */
    override fun setDialogParams(window: Window) {
        val lp = window.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = lp
    }


}
