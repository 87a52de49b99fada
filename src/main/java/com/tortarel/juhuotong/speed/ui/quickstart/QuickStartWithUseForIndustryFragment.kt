/*
 * Runs one step of a quick-start flow in which the user picks an industry from three fixed rows or
 * types their own into a text field. Row taps, focus on the field and every edit to it all go
 * through doClickView. That method clears every highlight, then marks at most one choice and
 * stores it in mSelectView. The confirm button reads mSelectView, sends a "saveIndustry" analytics
 * event with the label and tells the hosting QuickStartWithUseActivity to move on. Views are
 * fetched lazily with requireView, so they can only be touched once onCreateView has returned a
 * view.
 */
package com.tortarel.juhuotong.speed.ui.quickstart

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.juhuotong.speed.R

class QuickStartWithUseForIndustryFragment : BaseFragment() {

    companion object {
        /**
         * Stores the step number and total in the arguments; the lazy fields below read them back,
         * falling back to 1. For example, newFragment(2, 4) shows "2" and "4".
         */
        fun newFragment(index: Int, all: Int): QuickStartWithUseForIndustryFragment {
            val fragment = QuickStartWithUseForIndustryFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            bundle.putInt("allIndex", all)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds one of the three rows, mOtherEt, or null when nothing valid is chosen; doEnsure does
     * nothing while it is null.
     */
    private var mSelectView: View? = null
    private val mPutIndex: Int by lazy { arguments?.getInt("index", 1) ?: 1 }
    private val mPutAllIndex: Int by lazy { arguments?.getInt("allIndex", 1) ?: 1 }

    /**
     * Each lazy lookup runs findViewById once on first access and keeps that result afterwards.
     */
    private val mIndexTv: TextView by lazy { requireView().findViewById(R.id.index_tv) }
    private val mAllIndexTv: TextView by lazy { requireView().findViewById(R.id.all_index_tv) }
    private val mClothesRl: RelativeLayout by lazy { requireView().findViewById(R.id.clothes_rl) }
    private val mClothesIv: ImageView by lazy { requireView().findViewById(R.id.clothes_iv) }
    private val mFootwearRl: RelativeLayout by lazy { requireView().findViewById(R.id.footwear_rl) }
    private val mFootwearIv: ImageView by lazy { requireView().findViewById(R.id.footwear_iv) }
    private val mLuggageRl: RelativeLayout by lazy { requireView().findViewById(R.id.luggage_rl) }
    private val mLuggageIv: ImageView by lazy { requireView().findViewById(R.id.luggage_iv) }
    private val mOtherRl: RelativeLayout by lazy { requireView().findViewById(R.id.other_rl) }
    private val mOtherEt: CleanEditText by lazy { requireView().findViewById(R.id.other_et) }
    private val mOtherIv: ImageView by lazy { requireView().findViewById(R.id.other_iv) }
    private val mEnsureTv: TextView by lazy { requireView().findViewById(R.id.ensure_tv) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appm_f_quick_start_use4_industry, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mIndexTv.text = mPutIndex.toString()
        mAllIndexTv.text = mPutAllIndex.toString()
        // Each row hides the keyboard first, then selects itself; the click streams are tied to
        // viewLifecycleOwner.
        mClothesRl.preventMultipointNo(viewLifecycleOwner).subscribe {
            closeKeyboard()
            doClickView(mClothesRl)
        }
        mFootwearRl.preventMultipointNo(viewLifecycleOwner).subscribe {
            closeKeyboard()
            doClickView(mFootwearRl)
        }
        mLuggageRl.preventMultipointNo(viewLifecycleOwner).subscribe {
            closeKeyboard()
            doClickView(mLuggageRl)
        }
        // Focusing the field reselects it only when it already holds non-blank text, so tapping
        // into an empty field keeps any row choice.
        mOtherEt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && mOtherEt.text.toString().trim().isNotEmpty()) {
                doClickView(mOtherEt)
            }
        }
        mOtherEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Every edit reselects the field. Clearing it to blank drops the selection and
            // disables confirm, because no branch in doClickView then sets mSelectView.
            override fun afterTextChanged(p0: Editable?) {
                doClickView(mOtherEt)
            }

        })
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            closeKeyboard()
            doEnsure()
        }
    }

    private fun closeKeyboard() {
        CommonUtils.closeKeyboard(context, mOtherEt)
    }

    private fun doEnsure() {
        // Returns silently when nothing is chosen or the host is not the expected activity.
        if (null == mSelectView) return
        val activity = activity
        if (activity !is QuickStartWithUseActivity) return

        val map = HashMap<String, Any>()
        when (mSelectView) {
            mClothesRl -> {//服装
                map["Industry"] = "服装"
            }
            mFootwearRl -> {//鞋类
                map["Industry"] = "鞋类"
            }
            mLuggageRl -> {//箱包
                map["Industry"] = "箱包"
            }
            mOtherEt -> {//其他
                // Sends the trimmed custom text as the label.
                if (mOtherEt.text.toString().trim().isNotEmpty()) {
                    map["Industry"] = mOtherEt.text.toString().trim()
                }
            }
        }
        // The event is sent before navigation, so it fires even when the map is empty.
        UMengEvent.sendEvent("saveIndustry", map)

        activity.showNextFragment()
    }

    private fun doClickView(clickView: View?) {
        // Confirm is disabled only when the field is the target and its trimmed text is empty. For
        // example, "  " in the field disables it, while any row tap enables it.
        mEnsureTv.isEnabled = !(clickView == mOtherEt && mOtherEt.text.toString().trim().isEmpty())

        // Clears all four highlights and icons first, so at most one stays shown after the when
        // below.
        mClothesRl.isSelected = false
        mClothesIv.setNewVisibility(View.INVISIBLE)
        mFootwearRl.isSelected = false
        mFootwearIv.setNewVisibility(View.INVISIBLE)
        mLuggageRl.isSelected = false
        mLuggageIv.setNewVisibility(View.INVISIBLE)
        mOtherRl.isSelected = false
        mOtherIv.setNewVisibility(View.INVISIBLE)

        // Resetting to null here means a failed field check leaves no selection at all.
        mSelectView = null
        when (clickView) {
            mClothesRl -> {//服装
                mSelectView = mClothesRl
                mClothesRl.isSelected = true
                mClothesIv.setNewVisibility(View.VISIBLE)
            }
            mFootwearRl -> {//鞋类
                mSelectView = mFootwearRl
                mFootwearRl.isSelected = true
                mFootwearIv.setNewVisibility(View.VISIBLE)
            }
            mLuggageRl -> {//箱包
                mSelectView = mLuggageRl
                mLuggageRl.isSelected = true
                mLuggageIv.setNewVisibility(View.VISIBLE)
            }
            mOtherEt -> {//其他
                if (mOtherEt.text.toString().trim().isNotEmpty()) {
                    mSelectView = mOtherEt
                    // Highlights the surrounding mOtherRl, but mSelectView stores the EditText,
                    // since that is the view doEnsure compares against.
                    mOtherRl.isSelected = true
                    mOtherIv.setNewVisibility(View.VISIBLE)
                }
            }
        }
    }
}
