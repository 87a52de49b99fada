/*
 * Shows one quick-start wizard step where the user picks one of two clearing modes and saves the
 * choice through SettingApi. newFragment puts the page number and page total into the arguments,
 * and onViewCreated shows them and wires the clicks. Tapping a row marks it selected in
 * doClickView. The confirm button then saves "io" or "sale" based on that selection, and on
 * success a QuickStartWithUseActivity host moves on to its next fragment.
 */
package com.tortarel.juhuotong.speed.ui.quickstart

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.juhuotong.speed.R

/**
 * 快速开始--清账模式选择
 */
@SuppressLint("CheckResult", "SetTextI18n")
class QuickStartWithUseForClearingModeFragment : BaseFragment() {

    /**
     * Falls back to 1 when the fragment has no arguments or the key is absent.
     */
    private val mPutIndex by lazy { arguments?.getInt("index", 1) ?: 1 }//当前索引
    private val mPutAllIndex by lazy { arguments?.getInt("allIndex", 1) ?: 1 }//总页数

    /**
     * requireView throws until onCreateView has returned a view, so these lazy lookups must first
     * run from onViewCreated or later.
     */
    private val mBackIv by lazy { requireView().findViewById<ImageView>(R.id.back_iv) }
    private val mSkipTv by lazy { requireView().findViewById<TextView>(R.id.skip_tv) }
    private val mIndexTv by lazy { requireView().findViewById<TextView>(R.id.index_tv) }
    private val mAllIndexTv by lazy { requireView().findViewById<TextView>(R.id.all_index_tv) }
    private val mSaleRl by lazy { requireView().findViewById<RelativeLayout>(R.id.sale_rl) } //销售清账
    private val mSaleIv by lazy { requireView().findViewById<ImageView>(R.id.sale_iv) }
    private val mSendRl by lazy { requireView().findViewById<RelativeLayout>(R.id.send_rl) } //发货清账
    private val mSendIv by lazy { requireView().findViewById<ImageView>(R.id.send_iv) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.appm_f_quick_start_use4_clearing_model,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //显示页码
        mIndexTv.text = mPutIndex.toString()
        mAllIndexTv.text = mPutAllIndex.toString()
        //返回键
        mBackIv.preventMultipoint(viewLifecycleOwner).subscribe {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        //销售清账
        mSaleRl.preventMultipointNo(viewLifecycleOwner).subscribe{
            doClickView(mSaleRl)
        }
        //发货清账
        mSendRl.preventMultipointNo(viewLifecycleOwner).subscribe{
            doClickView(mSendRl)
        }
        //保存
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            doEnsure()
        }
    }

    /**
     * 保存选择的模式
     */
    private fun doEnsure() {
        showProgress()
        // Send row selected gives "io", and any other state gives "sale", so the sale mode is
        // saved unless the send row was picked.
        val maybe = SettingApi.setSettlementCalcarInfo(if (mSendRl.isSelected) "io" else "sale")
        maybe.autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // The progress dialog opened in doEnsure is closed on both the success and error
                // paths.
                dismissProgress()
                // The event value follows the same selected-row test as the saved mode, so the
                // analytics label matches what was saved.
                UMengEvent.sendEvent(
                    "setinoutsettlementcalcar",
                    hashMapOf("inoutsettlementcalcar" to if (mSendRl.isSelected) "发货清账" else "销售清账")
                )
                (activity as? QuickStartWithUseActivity)?.showNextFragment()
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    /**
     * 选择清账模式
     */
    private fun doClickView(view: View) {
        // Both rows are cleared before one is set, so at most one stays selected. For example,
        // tapping the sale row after the send row leaves only sale selected with its icon visible.
        mEnsureTv.isEnabled = true
        mSaleRl.isSelected = false
        mSaleIv.setNewVisibility(View.INVISIBLE)
        mSendRl.isSelected = false
        mSendIv.setNewVisibility(View.INVISIBLE)
        if (view == mSendRl) {
            mSendRl.isSelected = true
            mSendIv.setNewVisibility(View.VISIBLE)
        } else {
            mSaleRl.isSelected = true
            mSaleIv.setNewVisibility(View.VISIBLE)

        }
    }

    companion object {
        /**
         * Writes the "index" and "allIndex" keys that mPutIndex and mPutAllIndex read back.
         */
        fun newFragment(index: Int, all: Int): QuickStartWithUseForClearingModeFragment {
            return QuickStartWithUseForClearingModeFragment().apply {
                val bundle = Bundle()
                bundle.putInt("index", index)
                bundle.putInt("allIndex", all)
                arguments = bundle
            }
        }
    }
}
