/*
 * One step of a quick-start flow where the user picks between two shipping options and saves that
 * choice into the checkout rule. The step number and total from the arguments are shown as two
 * labels. Tapping either option row goes through doClickView, which selects that row, clears the
 * other and enables the ensure button. Pressing ensure fetches the checkout rule on first use and
 * caches it, sets expressEnable from the send row's selected state, and saves it. On success the
 * host activity is asked to show the next step; on failure a toast shows the error.
 */
package com.tortarel.juhuotong.speed.ui.quickstart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortarel.juhuotong.speed.R
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.kotlin.newVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent

class QuickStartWithUseForShippingMethodFragment: BaseFragment() {
    companion object {
        /**
         * Stores the step position under "index" and the step count under "allIndex"; these keys
         * must match the lazy readers below.
         */
        fun newFragment(index:Int, all:Int): QuickStartWithUseForShippingMethodFragment {
            val fragment = QuickStartWithUseForShippingMethodFragment()
            val argument = Bundle()
            argument.putInt("index", index)
            argument.putInt("allIndex", all)
            fragment.arguments = argument
            return fragment
        }

    }

    /**
     * Falls back to 1 when there are no arguments or the key is missing.
     */
    private val mPutIndex: Int by lazy {
        arguments?.getInt("index", 1) ?: 1
    }
    private val mPutAllIndex: Int by lazy {
        arguments?.getInt("allIndex", 1) ?: 1
    }

    /**
     * Each lookup calls requireView, so it must first be touched after onCreateView has returned
     * the view, which is why they are only used from onViewCreated on.
     */
    private val mBackIv: ImageView by lazy { requireView().findViewById(R.id.back_iv) }
    private val mSkipTv: TextView by lazy { requireView().findViewById(R.id.skip_tv) }
    private val mIndexTv: TextView by lazy { requireView().findViewById(R.id.index_tv) }
    private val mAllIndexTv: TextView by lazy { requireView().findViewById(R.id.all_index_tv) }
    private val mSendRl: RelativeLayout by lazy { requireView().findViewById(R.id.send_rl) }
    private val mSendIv: ImageView by lazy { requireView().findViewById(R.id.send_iv) }
    private val mNoSendRl: RelativeLayout by lazy { requireView().findViewById(R.id.no_send_rl) }
    private val mNoSendIv: ImageView by lazy { requireView().findViewById(R.id.no_send_iv) }
    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }

    /**
     * Set by the first successful fetch, so later presses of ensure skip the fetch.
     */
    private var mCheckoutRuleModel: CheckoutRuleModel?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appm_f_quick_start_use4_shipping_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIndexTv.text = mPutIndex.toString()
        mAllIndexTv.text = mPutAllIndex.toString()
        mBackIv.preventMultipoint(viewLifecycleOwner).subscribe {
            // Goes through the activity's back dispatcher, so it behaves like the system back
            // action.
            this.activity?.onBackPressedDispatcher?.onBackPressed()
        }
        // Both rows share doClickView, which tells them apart by comparing the clicked view with
        // mSendRl.
        mSendRl.preventMultipointNo(viewLifecycleOwner).subscribe{
            doClickView(mSendRl)
        }

        mNoSendRl.preventMultipointNo(viewLifecycleOwner).subscribe{
            doClickView(mNoSendRl)
        }
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe{
            doEnsure()
        }
    }

    private fun doEnsure() {
        showProgress()
        // Load the checkout rule once, then save it with the chosen shipping method
        val single = if(mCheckoutRuleModel == null) {
            SettingApi.getCheckOutRule().flatMap {
                // Cached before saving, so if the save fails, the next press reuses this model
                // without fetching again.
                mCheckoutRuleModel = it
                it.expressEnable = mSendRl.isSelected
                SettingApi.saveCheckOutRule(it)
            }
        }else {
            mCheckoutRuleModel!!.expressEnable = mSendRl.isSelected
            SettingApi.saveCheckOutRule(mCheckoutRuleModel!!)
        }

        single.autoDispose2MainE(viewLifecycleOwner).subscribe({
            dismissProgress()
            // The event value is one of two fixed labels, chosen by whether the send row is
            // selected.
            UMengEvent.sendEvent("savecheckoutrule", hashMapOf("expressEnable" to if(mSendRl.isSelected) "快递" else "现场取货"))
            (activity as? QuickStartWithUseActivity)?.showNextFragment()
        },{
            // The cached model is kept here, so a retry only repeats the save.
            dismissProgress()
            showToast(it.message)
        })
    }

    private fun doClickView(view: View) {
        // A first pick is needed before ensure can be pressed.
        mEnsureTv.isEnabled = true
        // Both rows are cleared first so that exactly one ends up selected. For example, tapping
        // the no-send row after the send row leaves send deselected with its icon hidden.
        // INVISIBLE keeps the icon's layout space.
        mSendRl.isSelected = false
        mSendIv.newVisibility = View.INVISIBLE
        mNoSendRl.isSelected = false
        mNoSendIv.newVisibility = View.INVISIBLE
        // Any view other than mSendRl is treated as the no-send choice.
        if(view == mSendRl) {
            mSendRl.isSelected = true
            mSendIv.newVisibility = View.VISIBLE
        }else {
            mNoSendRl.isSelected = true
            mNoSendIv.newVisibility = View.VISIBLE
        }
    }
}
