/*
 * Bottom dialog that filters a supplier clear-account list by debt status and by stock status,
 * each a multi-select group of toggles. The caller's current choice arrives in the fragment
 * arguments and is copied into mDebtList and mSentList. Each toggle then adds or removes its enum
 * and mirrors that in the view's selected flag. Reset restores the companion defaults, and confirm
 * hands both lists to the Callback with a flag telling whether they equal the defaults, then
 * dismisses. The Callback lives only in a field, set by show through getNew.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.juhuotong.speed.R

/**
 * @Description: 供应商清账列表筛选
 */
class DFSupplierClearAccountListFilter : DFBase() {

    /**
     * key and des are not read here; SETTLED is toggled by mClearedTv, WAITPAY by mReceivedTv and
     * RETURNPAY by mPendingTv.
     */
    enum class DebtStatus(val key: String, val des: String) {
        SETTLED("PayOff", "已结清"),
        WAITPAY("PayAr", "待付(正数)"),
        RETURNPAY("PayAp", "待退(负数)")
    }

    /**
     * SENT is toggled by mShippedTv and DELIVERING by mNoShippedTv; key and des hold the same
     * text.
     */
    enum class SentStatus(val key: String, val des: String) {
        SENT("已入库", "已入库"),
        DELIVERING("已退货", "已退货")
    }

    /**
     * isDefault is true only when both lists hold exactly the default members in any order; the
     * lists passed are the dialog's own, not copies.
     */
    interface Callback {
        fun callback(
            isDefault: Boolean,
            debtList: ArrayList<DebtStatus>,
            sentList: ArrayList<SentStatus>
        )
    }

    private var mCallback: Callback? = null

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * Working selection, replaced by initDefault and edited by each toggle together with the
     * matching view's selected flag.
     */
    private val mDebtList = arrayListOf<DebtStatus>()
    private val mSentList = arrayListOf<SentStatus>()

    /**
     * Resolved on first use through requireView, so they must not be read before the view exists.
     */
    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }
    private val mClearedTv: TextView by lazy { requireView().findViewById(R.id.cleared_tv) }
    private val mReceivedTv: TextView by lazy { requireView().findViewById(R.id.received_tv) }
    private val mPendingTv: TextView by lazy { requireView().findViewById(R.id.pending_tv) }
    private val mSentStatusTv: TextView? by lazy { requireView().findViewById(R.id.sent_status_tv) }
    private val mSentStatusLl: LinearLayout? by lazy { requireView().findViewById(R.id.sent_status_ll) }
    private val mShippedTv: TextView by lazy { requireView().findViewById(R.id.shipped_tv) }
    private val mNoShippedTv: TextView by lazy { requireView().findViewById(R.id.no_shipped_tv) }
    private val mResetTv: TextView by lazy { requireView().findViewById(R.id.reset_tv) }
    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }


    /**
     * Full-width, content-height window anchored to the bottom with a slide-up animation style.
     */
    override fun setDialogParams(window: Window) {
        val params = window.attributes
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }

    override fun initView(view: View) {
        initEvent()
        initBundle()
    }

    private fun initBundle() {
        // A missing key or a value that is not an ArrayList falls back to an empty list, leaving
        // every toggle unselected.
        val debtList = arguments?.getSerializable("debtList") as? ArrayList<DebtStatus> ?: arrayListOf<DebtStatus>()
        val sentList = arguments?.getSerializable("sentList") as? ArrayList<SentStatus> ?: arrayListOf<SentStatus>()

        initDefault(debtList, sentList)
    }

    /**
     * Copies the entries instead of keeping the passed list, so later toggles after a reset never
     * modify sDefaultDebtList or sDefaultSentList.
     */
    private fun initDefault(_debtList: ArrayList<DebtStatus>, _sentList: ArrayList<SentStatus>) {
        mDebtList.clear()
        mDebtList.addAll(_debtList)

        // With the defaults, received and pending come out selected and cleared does not.
        mClearedTv.isSelected = _debtList.contains(DebtStatus.SETTLED)
        mReceivedTv.isSelected = _debtList.contains(DebtStatus.WAITPAY)
        mPendingTv.isSelected = _debtList.contains(DebtStatus.RETURNPAY)

        mSentList.clear()
        mSentList.addAll(_sentList)

        mNoShippedTv.isSelected = _sentList.contains(SentStatus.DELIVERING)
        mShippedTv.isSelected = _sentList.contains(SentStatus.SENT)
    }


    private fun initEvent() {

        // Closing reports nothing to the Callback.
        mCloseIv.preventMultipoint(this).subscribe {
            dismiss()
        }

        // Each toggle flips list membership and the selected flag together; the four below follow
        // the same pattern.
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

        // Only the on-screen state is reset; nothing is reported until confirm.
        mResetTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            initDefault(sDefaultDebtList, sDefaultSentList)
        }

        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Equal size plus containsAll tests set equality: [RETURNPAY, WAITPAY] with both stock
            // states gives true, [WAITPAY] alone gives false.
            val set = (mDebtList.size == sDefaultDebtList.size && mDebtList.containsAll(sDefaultDebtList))
                    && (mSentList.size == sDefaultSentList.size && mSentList.containsAll(sDefaultSentList))
            mCallback?.callback(set, mDebtList, mSentList)
            dismiss()
        }

    }


    override fun createView(): Int {
        return R.layout.appm_df_supplier_clear_account_list_filter
    }

    companion object {
        /**
         * Null lists are stored as empty lists, so the dialog then opens with nothing selected
         * rather than with the defaults.
         */
        private fun getNew(debtList: ArrayList<DebtStatus>?, sentList: ArrayList<SentStatus>?, callback: Callback): DFSupplierClearAccountListFilter {
            val fragment = DFSupplierClearAccountListFilter()
            val bundle = Bundle().apply {
                putSerializable("debtList", debtList ?: arrayListOf<DebtStatus>())
                putSerializable("sentList", sentList ?: arrayListOf<SentStatus>())
            }

            fragment.arguments = bundle
            fragment.setCallback(callback)
            return fragment
        }

        fun show(fm: FragmentManager, debtList: ArrayList<DebtStatus>?, sentList: ArrayList<SentStatus>?, callback: Callback) {
            getNew(debtList, sentList, callback).showNow(fm, "DFSupplierClearAccountListFilter")
        }

        /**
         * Default selection covers both unsettled debt states and both stock states, leaving
         * SETTLED out.
         */
        val sDefaultDebtList = arrayListOf<DebtStatus>(DebtStatus.WAITPAY, DebtStatus.RETURNPAY)
        val sDefaultSentList = arrayListOf<SentStatus>(SentStatus.SENT, SentStatus.DELIVERING)
    }
}
