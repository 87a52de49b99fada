/*
 * Shows a dialog anchored to the bottom of the screen that lists DFModelBean items of one type. It
 * has an optional title row and a search bar that filters the list as the user types, matching
 * either the description or its pinyin initials. Callers use the companion show overloads, which
 * store the title, hint, list, preselected item and that item's index in the fragment arguments.
 * The lazy fields read those values back and find the views once the view exists. initView wires
 * the events, then copies the argument list into mShowList and binds it to an adapter, and each
 * search edit rebuilds mShowList in place.
 */
package com.tortarel.jht.basemodule.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.model.DFModelBean
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder

@Suppress("MemberVisibilityCanBePrivate", "UNCHECKED_CAST", "unused")
class DFSearchModelBottom<T : DFModelBean> : DFBase() {

    /**
     * Receives the item of the tapped row. The dialog hides the keyboard before calling it and
     * dismisses right after it returns.
     */
    interface Callback<T : DFModelBean> {

        fun onItemClick(t: T)
    }

    @Suppress("SpellCheckingInspection")
    interface LongCallback<T : DFModelBean> : Callback<T> {

        /**
         * The default returns false, so the long press counts as not consumed. The dialog still
         * dismisses after this call whatever it returns.
         */
        fun onItemLongClick(t: T): Boolean {
            return false
        }

    }

    /**
     * The preselected item, or null when show was called without one. It marks every row whose
     * item is the same instance or has the same non-empty idStr.
     */
    private val mSelectModel by lazy {
        arguments?.getParcelable<DFModelBean>("selectModel") as? T
    }

    /**
     * The index of the preselected item, found by newInstance. The default 0 also means the list
     * is not scrolled.
     */
    private val mSelectPosition by lazy {
        arguments?.getInt("selectPosition", 0) ?: 0
    }

    private val mTitle by lazy {
        // The fallback applies only when the key is missing. Every show overload stores a title,
        // so an empty title leaves mTitle empty and initView hides the title row.
        arguments?.getString("title") ?: "我是标题"
    }

    private val mHint by lazy {
        arguments?.getString("hint") ?: "请输入"
    }

    private val mList by lazy {
        arguments?.getParcelableArrayList<DFModelBean>("list") as ArrayList<T>?
    }

    private val mTitleRl by lazy {
        // All the view fields call requireView, so they must not be read before the dialog's view
        // is created. Otherwise requireView throws.
        requireView().findViewById<RelativeLayout>(R.id.title_rl)
    }

    private val mTitleTv by lazy {
        requireView().findViewById<TextView>(R.id.title_tv)
    }

    private val mSearchIv by lazy {
        requireView().findViewById<ImageView>(R.id.search_iv)
    }

    private val mSearchLl by lazy {
        requireView().findViewById<LinearLayout>(R.id.search_ll)
    }

    private val mSearchEt by lazy {
        requireView().findViewById<CleanEditText>(R.id.search_et)
    }

    private val mSearchCancelTv by lazy {
        requireView().findViewById<TextView>(R.id.search_cancel_tv)
    }

    private val mRv by lazy {
        requireView().findViewById<MaxHeightRecyclerView>(R.id.rv)
    }

    private val mCloseTv by lazy {
        requireView().findViewById<TextView>(R.id.close_tv)
    }

    /**
     * The rows currently shown. It is passed to the adapter once, then only cleared, refilled and
     * followed by notifyDataSetChanged.
     */
    private val mShowList = ArrayList<T>()

    private var mCallback: Callback<T>? = null

    fun setCallback(callback: Callback<T>) {
        mCallback = callback
    }

    override fun initView(view: View) {
        if (mTitle.isNotEmpty()) {
            mTitleTv.text = mTitle
        } else {
            mTitleRl.setNewVisibility(View.GONE)
        }
        initEvent()
        initRv()
    }

    private fun initRv() {
        mRv.addItemDecoration(
            UniversalItemDecoration(
                1,
                ColorDrawable(
                    Color.parseColor("#EFF1F5")
                )
            )
        )
        // A missing list argument produces an empty dialog rather than a crash.
        mShowList.addAll(mList ?: ArrayList())
        mRv.adapter =
            object : BaseRecyclerViewAdapter<T>(R.layout.bm_item_df_model_bottom, mShowList) {
                override fun convert(holder: BaseViewHolder, t: T, position: Int) {
                    val tv = holder.getView<TextView>(R.id.name_tv)
                    // Selection is true when mSelectModel is this exact row item. Otherwise both
                    // idStr values must be non-empty and equal, and a null mSelectModel gives
                    // false.
                    tv.isSelected = mSelectModel?.run {
                        if (this === t) {
                            true
                        } else {
                            this.idStr.isNotEmpty() && this.idStr == t.idStr
                        }
                    } == true
                    tv.text = t.description
                    val colorInt = t.getTextColorStr()
                    // On a holder's first bind, the layout's own text colours are cached in a tag
                    // keyed by R.id.name_tv. Recycled holders then reuse that cached value.
                    val defaultColors = (tv.getTag(R.id.name_tv) as? ColorStateList)
                        ?: tv.textColors.also { tv.setTag(R.id.name_tv, it) }
                    // The default colours are restored before any per-item colour is applied.
                    // Without this, a colour set for one item would stay on the recycled row when
                    // it shows an item with no colour.
                    tv.setTextColor(defaultColors)
                    // A missing or malformed colour string is ignored and the row keeps the
                    // layout's default text colour.
                    try {
                        if (!colorInt.isNullOrEmpty()) tv.setTextColor(Color.parseColor(colorInt))
                    } catch (_: Exception) {
                    }
                    holder.itemView.setOnClickListener {
                        closeKeyboard()
                        mCallback?.onItemClick(t)
                        // The state-loss variant lets the dismiss go through even if the host
                        // state has already been saved.
                        dismissAllowingStateLoss()
                    }
                    holder.itemView.setOnLongClickListener {
                        // Only a LongCallback can react to a long press. The callback's result is
                        // returned to the view as the consumed flag, and the dialog dismisses in
                        // either case.
                        if (mCallback is LongCallback<*>) {
                            val backBoolean = (mCallback as LongCallback<T>).onItemLongClick(t)
                            dismissAllowingStateLoss()
                            backBoolean
                        } else false
                    }
                }
            }
        // For example, a selectPosition of 12 puts row 12 at the top of the list.
        if (mSelectPosition != 0) {
            (mRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(mSelectPosition, 0)
        }
    }

    private fun initEvent() {
        mCloseTv.setOnClickListener {
            closeKeyboard()
            // Closing reports nothing to the callback.
            dismiss()
        }
        mSearchIv.setOnClickListener {
            // The search icon swaps the title row for the search bar and opens the keyboard on the
            // edit field.
            mTitleRl.setNewVisibility(View.GONE)
            mSearchLl.setNewVisibility(View.VISIBLE)
            CommonUtils.showKeyboard(activity!!, mSearchEt)
        }
        mSearchEt.hint = mHint
        mSearchEt.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                closeKeyboard()
                true
            } else {
                false
            }
        }
        mSearchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(textCs: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                // Each edit rebuilds the rows from the full argument list, not from the rows
                // already filtered. Clearing the text therefore always brings back every item.
                val list = mList ?: ArrayList()
                val str = editable?.toString() ?: ""
                mShowList.clear()
                when {
                    str.isEmpty() -> {
                        mShowList.addAll(list)
                        mRv.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        // Match on the description or on its pinyin initials
                        mList?.forEach {
                            val description = it.description
                            val pinyin = PinYinCodeUtil.getPinYinHeadChar(description)
                            // The match is a case-sensitive substring test. For example, typing
                            // "ab" keeps an item when "ab" occurs in either its description or the
                            // value returned by getPinYinHeadChar for that description.
                            if (description.contains(str) || pinyin!!.contains(str)) {
                                mShowList.add(it)
                            }
                        }
                        mRv.adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
        mSearchCancelTv.setOnClickListener {
            closeKeyboard()
            mTitleRl.setNewVisibility(View.VISIBLE)
            mSearchLl.setNewVisibility(View.GONE)
            // Clearing the text fires afterTextChanged with an empty string, which restores the
            // full list.
            mSearchEt.setText("")
        }
    }

    private fun closeKeyboard() {
        // This covers the case where the fragment is no longer attached to an activity, for
        // example when it is called after detach.
        if (activity == null) return
        CommonUtils.closeKeyboard(activity!!, mSearchEt)
    }

    /**
     * The window fills the screen width, sizes its height to the content, sits at the bottom of
     * the screen and uses the animation style anim_bottom_top_250.
     */
    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        val attr = window.attributes
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr.gravity = Gravity.BOTTOM
        attr.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attr
    }

    override fun createView() = R.layout.bm_df_search_model_bottom

    companion object {

        private fun <T : DFModelBean> newInstance(
            title: String,
            hint: String,
            list: ArrayList<T>,
            selectModel: T?,
            callback: Callback<T>
        ): DFSearchModelBottom<T> {
            val args = Bundle()
            selectModel?.run {
                args.putParcelable("selectModel", this)
                if (list.isNotEmpty()) {
                    for (i in list.indices) {
                        val model = list[i]
                        // && binds tighter than ||, so this reads as identity OR (non-empty idStr
                        // AND equal idStr). For example, with list [A(idStr "1"), B(idStr "2")]
                        // and a selection whose idStr is "2", the first match is B, so
                        // selectPosition is 1.
                        if (this === model || idStr.isNotEmpty() && idStr == model.idStr) {
                            args.putInt("selectPosition", i)
                            break
                        }
                    }
                }
            }
            args.putString("title", title)
            args.putString("hint", hint)
            // The callback is not stored in the arguments. It is set only on the instance created
            // here.
            args.putParcelableArrayList("list", list)
            return DFSearchModelBottom<T>().apply {
                arguments = args
                setCallback(callback)
            }
        }

        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            title: String,
            hint: String,
            list: ArrayList<T>,
            callback: Callback<T>,
        ) {
            // showNow commits the transaction at once, using the tag "DFSearchModelBottom".
            newInstance(title, hint, list, null, callback).showNow(fm, "DFSearchModelBottom")
        }

        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            title: String,
            hint: String,
            list: ArrayList<T>,
            selectModel: T?,
            callback: Callback<T>
        ) {
            newInstance(title, hint, list, selectModel, callback).showNow(fm, "DFSearchModelBottom")
        }

        @JvmStatic
        fun <T : DFModelBean> show(fm: FragmentManager, title: String, list: ArrayList<T>, callback: Callback<T>) {
            // These shorter overloads pass an empty hint, which is stored and replaces the
            // fallback hint in mHint.
            show(fm, title, "", list, callback)
        }

        @JvmStatic
        fun <T : DFModelBean> show(fm: FragmentManager, title: String, list: ArrayList<T>, bean: T?, callback: Callback<T>) {
            show(fm, title, "", list, bean, callback)
        }

        @JvmStatic
        fun <T : DFModelBean> show(fm: FragmentManager, list: ArrayList<T>, callback: Callback<T>) {
            // An empty title also hides the title row when the dialog is shown.
            show(fm, "", "", list, callback)
        }

        @JvmStatic
        fun <T : DFModelBean> show(fm: FragmentManager, list: ArrayList<T>, bean: T?, callback: Callback<T>) {
            show(fm, "", "", list, bean, callback)
        }

    }

}
