/*
 * Shows one step of a quick-start flow in which the user picks an SKU id rule from a list loaded
 * through ItemApi. onViewCreated wires the buttons and list taps, then calls getRule to fill the
 * adapter. Confirming saves the selected rule and skipping saves nothing; either way,
 * showNextFragment sends the chosen rule to analytics and asks the host activity to move on. The
 * adapter's items and their selected flags are the shared state that taps change and that getRule
 * and doEnsure read.
 */
package com.tortarel.juhuotong.speed.ui.quickstart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.model.response.SkuIdRoleModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.setting.adapter.SkuIdRoleAdapter

class QuickStartWithUseForIidFragment : BaseFragment() {

    companion object {
        /**
         * Stores the step number and total step count in the arguments; mPutIndex and mPutAllIndex
         * read them back and fall back to 1 when the arguments or keys are missing.
         */
        fun newFragment(index: Int, all: Int) =
            QuickStartWithUseForIidFragment().apply {
                arguments = Bundle().apply {
                    putInt("index", index)
                    putInt("allIndex", all)
                }
            }
    }

    private val mPutIndex by lazy { arguments?.getInt("index", 1) ?: 1 }
    private val mPutAllIndex by lazy { arguments?.getInt("allIndex", 1) ?: 1 }

    /**
     * These lookups use requireView, so each must first be touched after onCreateView has returned
     * the layout, or requireView throws IllegalStateException.
     */
    private val mBackIv by lazy { requireView().findViewById<ImageView>(R.id.back_iv) }
    private val mSkipTv by lazy { requireView().findViewById<TextView>(R.id.skip_tv) }
    private val mIndexTv by lazy { requireView().findViewById<TextView>(R.id.index_tv) }
    private val mAllIndexTv by lazy { requireView().findViewById<TextView>(R.id.all_index_tv) }
    private val mRv by lazy { requireView().findViewById<RecyclerView>(R.id.rv) }
    private val mEnsureTv by lazy { requireView().findViewById<TextView>(R.id.ensure_tv) }

    private val mAdapter by lazy { SkuIdRoleAdapter() }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads only when the fragment becomes visible while the list is still empty, for
        // example after an earlier load failed.
        if (!hidden && mAdapter.data.isEmpty()) {
            getRule()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appm_f_quick_start_use4_iid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIndexTv.text = mPutIndex.toString()
        mAllIndexTv.text = mPutAllIndex.toString()

        mBackIv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                activity?.onBackPressedDispatcher?.onBackPressed()
            }

        mSkipTv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                doEnsure(false)
            }

        mEnsureTv.preventMultipoint(viewLifecycleOwner)
            .subscribe {
                doEnsure(true)
            }

        mAdapter.run {
            bindToRecyclerView(mRv)
            setOnItemClickListener { adapter, view, position ->
                mEnsureTv.isEnabled = true
                mAdapter.data[position]?.run {
                    // Only an item whose flag is exactly false reacts, so tapping the already
                    // selected row does nothing.
                    if (selected == false) {
                        selected = true
                        // Clears the adapter's selectedModel when it is a different item, then
                        // redraws the whole list so both rows update.
                        if (mAdapter.selectedModel != this) {
                            mAdapter.selectedModel?.selected = false
                        }
                        mAdapter.notifyDataSetChanged()

                    }
                }
            }
        }

        getRule()
    }

    private fun doEnsure(isSet: Boolean) {
        //设置规则
        if (isSet) {
            showProgress()
            // Sends the first selected item, or an empty SkuIdRoleModel when nothing is selected.
            val request = mAdapter.data.firstOrNull { it?.selected == true }
            ItemApi.saveSkuIdRuleType(request ?: SkuIdRoleModel())
                .autoDispose2MainE(viewLifecycleOwner)
                .subscribe({
                    dismissProgress()
                    showNextFragment(request)
                }, {
                    dismissProgress()
                    showToast(it.message)
                })
        } else {
            // Skipping makes no API call and reports the rule as absent.
            showNextFragment(null)
        }
    }

    private fun showNextFragment(request: SkuIdRoleModel?) {
        // Turns rule keys into display words joined by "+", e.g. ["prefix", "color"] gives
        // "前缀+颜色"; unknown keys pass through unchanged, and a null request or null rules gives
        // "无规则".
        val skuidrule = request?.rules?.joinToString("+") {
            when (it) {
                "suffix" -> "后缀"
                "prefix" -> "前缀"
                "color" -> "颜色"
                "size" -> "尺码"
                "iId" -> "款号"
                else -> it
            }
        } ?: "无规则"
        UMengEvent.sendEvent("saveskuidrule", hashMapOf("skuidrule" to skuidrule))

        (activity as? QuickStartWithUseActivity)?.showNextFragment()
    }

    private fun getRule() {
        showProgress()
        ItemApi.getSkuIdRuleType()
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // Confirm is enabled only if at least one loaded item is already selected; an
                // empty list makes all() true, so confirm stays disabled.
                mEnsureTv.isEnabled = !it.all {
                    it.selected != true
                }

                dismissProgress()
                mAdapter.setNewData(it)
            }, {
                dismissProgress()
                showToast(it.message)
                // On a load failure the skip button is made visible so the user can still leave
                // this step.
                mSkipTv.setNewVisibility(View.VISIBLE)
            })
    }
}
