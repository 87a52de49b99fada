/*
 * Shows one quick-start step where the user edits a maxAr value for each customer level fetched
 * from CustomerApi. initData keeps a copy of every fetched item, keyed by level, in mOldShowListMp
 * as a baseline, and fills mShowList, which is the same list the adapter renders. Edits are
 * written back into those list items; a row is highlighted when its value differs from the
 * baseline, and the ensure button is enabled when any value is above zero. Ensure saves the whole
 * list and then asks the host activity for the next step, while skip moves on without saving; both
 * paths log whether a value was set.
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
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.parseDouble
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.juhuotong.speed.R

class QuickStartWithUseForMaxArFragment : BaseFragment() {
    companion object {
        /**
         * The position and total are stored as arguments so they survive fragment recreation and
         * are read back lazily below.
         */
        fun newFragment(index: Int, all: Int) = QuickStartWithUseForMaxArFragment().apply {
            val bundle = Bundle().apply {
                putInt("index", index)
                putInt("allIndex", all)
            }
            arguments = bundle
        }
    }

    /**
     * Falls back to 1 when there are no arguments or the key is absent.
     */
    private val mPutIndex by lazy {
        arguments?.getInt("index", 1) ?: 1
    }
    private val mPutAllIndex by lazy {
        arguments?.getInt("allIndex", 1) ?: 1
    }

    private val mBackIv: ImageView by lazy { requireView().findViewById(R.id.back_iv) }
    private val mSkipTv: TextView by lazy { requireView().findViewById(R.id.skip_tv) }
    private val mIndexTv: TextView by lazy { requireView().findViewById(R.id.index_tv) }
    private val mAllIndexTv: TextView by lazy { requireView().findViewById(R.id.all_index_tv) }
    private val mRv: RecyclerView by lazy { requireView().findViewById(R.id.rv) }
    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }

    private val mShowList = ArrayList<CustomLevelMsg>()
    /**
     * setSelectStyle looks items up here with !!, so every level shown must have an entry; both
     * collections are filled from the same response, which keeps them in step, and a repeated
     * level keeps its last copy.
     */
    private val mOldShowListMp = HashMap<String, CustomLevelMsg>()


    /**
     * Reloads on becoming visible only while the list is still empty, for example after an earlier
     * load failed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (mShowList.isEmpty()) {
                initData()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.appm_f_quick_start_use4_max_ar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIndexTv.text = mPutIndex.toString()
        mAllIndexTv.text = mPutAllIndex.toString()

        mBackIv.preventMultipoint(viewLifecycleOwner).subscribe {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        mSkipTv.preventMultipoint(viewLifecycleOwner).subscribe {
            doEnsure(false)
        }
        // The adapter must exist before data arrives, because the success handler notifies it
        // through a safe call and would otherwise skip the refresh.
        initRv()
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            doEnsure(true)
        }
        initData()
    }

    private fun initData() {
        showProgress()
        CustomerApi.getCustomerLevels()
            .map { list ->
                val map = LinkedHashMap<String, CustomLevelMsg>()
                list.forEach {
                    // copy() makes the baseline a separate object, so edits the adapter writes
                    // into the list's maxAr do not change the values used for comparison.
                    map[it.level] = it.copy()
                }
                mOldShowListMp.clear()
                mOldShowListMp.putAll(map)
                list
            }
            .autoDispose2MainE(viewLifecycleOwner).subscribe({
                dismissProgress()
                mShowList.clear()
                mShowList.addAll(it)
                mRv.adapter?.notifyDataSetChanged()
            }, {
                dismissProgress()
                showToast(it.message)
                // After a failed load, the skip control is made visible so the user can still
                // leave this step.
                mSkipTv.setNewVisibility(View.VISIBLE)
            })
    }

    private fun initRv() {
        mRv.addItemDecoration(UniversalItemDecoration(8.dp2px()))
        mRv.adapter = object : BaseRecyclerViewAdapter<CustomLevelMsg>(
            R.layout.appm_item_quick_start_use4_max_ar, mShowList
        ) {
            override fun convert(holder: BaseViewHolder, t: CustomLevelMsg, position: Int) {
                setSelectStyle(holder)
                (holder.getView(R.id.level_tv) as TextView).text = t.level
                (holder.getView(R.id.level_et) as MaxCleanEditText).let {
                    // bindingAdapterPosition is read at call time, so the text and later edits
                    // target the item this holder currently shows, not the position captured when
                    // it was bound.
                    it.setText(itemList!![holder.bindingAdapterPosition].maxAr)
                    // Each change stores the formatted text in the shared list item, so mShowList
                    // already holds the edited values when saveMaxAr sends it.
                    it.setModule(2, 99999999.99, true) { s ->
                        itemList!![holder.bindingAdapterPosition].maxAr = s.formatNumber(2, true)
                        setSelectStyle(holder)
                        changNextTvStatus()
                    }
                }
            }
        }
    }

    private fun setSelectStyle(holder: BaseViewHolder) {
        ((mRv.adapter as BaseRecyclerViewAdapter<CustomLevelMsg>).itemList!![holder.bindingAdapterPosition]).apply {
            // The values are compared as parsed numbers, not as text, so a baseline of "10" and an
            // edit of "10.00" count as unchanged and the row stays unselected.
            val select = maxAr.parseDouble() != mOldShowListMp[level]!!.maxAr.parseDouble()
            holder.getView<View>(R.id.ll).isSelected = select
            holder.getView<View>(R.id.iv).setNewVisibility(if (select) View.VISIBLE else View.INVISIBLE)
        }
    }

    private fun changNextTvStatus() {
        // If every value parses to 0 or less, for example all "0", the button is disabled; one
        // value of 0.01 enables it.
        mEnsureTv.isEnabled = mShowList.any { it.maxAr.parseDouble() > 0 }
    }

    /**
     * When saving, the step advances only after the save succeeds; on failure a toast is shown and
     * the user stays on this page.
     */
    private fun doEnsure(isSet: Boolean) {
        if (isSet) {
            showProgress()
            CustomerApi.saveMaxAr(mShowList)
                .autoDispose2MainE(viewLifecycleOwner)
                .subscribe({
                    dismissProgress()
                    showNextFragment(isSet)
                }, {
                    dismissProgress()
                    showToast(it.message)
                })
        } else {
            showNextFragment(isSet)
        }
    }

    private fun showNextFragment(isSet: Boolean) {
        // The event value records whether the user saved values or skipped.
        UMengEvent.sendEvent(
            "savemaxar", hashMapOf(
                "maxar" to if (isSet) "已设置" else "未设置"
            )
        )

        (activity as? QuickStartWithUseActivity)?.showNextFragment()
    }
}
