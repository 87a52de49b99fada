/*
 * Shows a bottom dialog that lists DFModelBean items, filters them as the user types, and reports
 * one confirmed choice. The static show overloads all go through newInstance, which packs the
 * title, hint, list and any preselected item (with its index) into the arguments bundle and
 * attaches the callback. initView reads these back through lazy properties, wires the buttons and
 * search field in initEvent, then builds the adapter over mShowList in initRv. chooseModel is the
 * state shared by row taps, row highlighting and the confirm button, which passes it to the
 * callback before dismissing.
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

class DFSearchWithSureModelBottom<T : DFModelBean> : DFBase() {
    /**
     * Set only through setCallback and not kept in the arguments bundle, so a fragment rebuilt
     * from its arguments alone has no callback.
     */
    private var mCallback: Callback<T>? = null

    private val mSelectModel by lazy {
        //选中的类
        arguments?.getParcelable<T>("selectModel")
    }
    /**
     * Stays 0 when nothing was preselected, when no row matched, or when the match is the first
     * row; initRv skips scrolling in all three cases.
     */
    private val mSelectPosition by lazy {
        //选中的类位置
        arguments?.getInt("selectPosition") ?: 0
    }
    /**
     * An empty title hides the whole title row in initView.
     */
    private val mTitle by lazy {
        arguments?.getString("title") ?: "我是标题"
    }
    private val mHint by lazy {
        arguments?.getString("hint") ?: "请输入"
    }

    @Suppress("UNCHECKED_CAST")
    private val mList by lazy {
        arguments?.getParcelableArrayList<T>("list")
    }

    /**
     * Each view lookup uses requireView, so these properties may only be read once the view
     * exists, from initView onwards.
     */
    private val mTitleRl by lazy {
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
    private val mSureTv by lazy {
        requireView().findViewById<TextView>(R.id.btn_sure)
    }

    /**
     * The highlighted item. It starts as the preselection, is replaced on each row tap, and is
     * what the confirm button reports.
     */
    private var chooseModel: T? = null

    /**
     * The adapter's backing list. It is cleared and refilled in place so the adapter keeps the
     * same list reference.
     */
    private val mShowList = ArrayList<T>()

    fun setCallback(callback: Callback<T>) {
        this.mCallback = callback
    }

    companion object {
        @JvmStatic
        fun <T : DFModelBean> show(
                fm: FragmentManager,
                title: String = "",
                hint: String = "",
                list: ArrayList<T>,
                selectModel: T? = null,
                callback: Callback<T>
        ) {
            // showNow commits the transaction at once, under a fixed tag.
            newInstance(title, hint, list, selectModel, callback).showNow(fm, "DFSearchModelBottom")
        }

        @JvmStatic
        fun <T : DFModelBean> show(
                fm: FragmentManager,
                title: String = "",
                hint: String = "",
                list: ArrayList<T>,
                callback: Callback<T>
        ) {
            newInstance(title, hint, list, null, callback).showNow(fm, "DFSearchModelBottom")
        }

        @JvmStatic
        fun <T : DFModelBean> show(
                fm: FragmentManager,
                title: String,
                list: ArrayList<T>,
                callback: Callback<T>
        ) {
            // With callback named and no preselection given, either five-argument overload ends up
            // passing a null selectModel.
            show(fm, title, "", list, callback = callback)
        }

        @JvmStatic
        fun <T : DFModelBean> show(
                fm: FragmentManager,
                title: String,
                list: ArrayList<T>,
                bean: T?,
                callback: Callback<T>
        ) {
            show(fm, title, "", list, bean, callback)
        }

        @JvmStatic
        fun <T : DFModelBean> show(fm: FragmentManager, list: ArrayList<T>, callback: Callback<T>) {
            show(fm, "", "", list, callback = callback)
        }

        @JvmStatic
        fun <T : DFModelBean> show(
                fm: FragmentManager,
                list: ArrayList<T>,
                bean: T?,
                callback: Callback<T>
        ) {
            show(fm, "", "", list, bean, callback)
        }

        private fun <T : DFModelBean> newInstance(
                title: String,
                hint: String,
                list: ArrayList<T>,
                selectModel: T? = null,
                callback: Callback<T>
        ): DFSearchWithSureModelBottom<T> {
            val args = Bundle()
            if (selectModel != null) {
                //是否选中，选中才有选中的position
                args.putParcelable("selectModel", selectModel)

                if (list.isNotEmpty()) {
                    for ((index, t) in list.withIndex()) {
                        // An item matches by identity, or by an equal, non-empty idStr, so a copy
                        // from another source still finds its row. The first match wins. For
                        // example, with ids a, b, c and a selected copy whose idStr is b,
                        // selectPosition is 1.
                        if (selectModel === t || selectModel.idStr.isNotEmpty() && selectModel.idStr == t.idStr) {
                            args.putInt("selectPosition", index)
                            break
                        }
                    }
                }
            }
            args.putString("title", title)
            args.putString("hint", hint)
            args.putParcelableArrayList("list", list)
            val fragment = DFSearchWithSureModelBottom<T>().also {
                it.arguments = args
            }
            // The callback lives on this instance only, not in args.
            fragment.setCallback(callback)
            return fragment
        }
    }

    override fun initView(view: View) {
        // Seeding the choice from the preselection lets confirm return it even when the user taps
        // no row.
        chooseModel = mSelectModel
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
                        ColorDrawable(Color.parseColor("#EFF1F5"))
                )
        )
        // A missing list gives an empty dialog rather than a failure.
        mShowList.addAll(mList ?: ArrayList())
        mRv.adapter = object : BaseRecyclerViewAdapter<T>(R.layout.bm_item_df_model_bottom, mShowList) {
            override fun convert(holder: BaseViewHolder, t: T, position: Int) {
                holder.getView<TextView>(R.id.name_tv).apply {
                    // Uses the same identity-or-idStr rule as newInstance, so a preselected copy
                    // is still highlighted.
                    isSelected = when {
                        chooseModel == null -> false
                        chooseModel === t -> true
                        chooseModel!!.idStr.isNotEmpty() && chooseModel!!.idStr == t.idStr -> true
                        else -> false
                    }

                    text = t.description

                    //设置分类文字颜色
                    setTextColor((getTag(R.id.name_tv) as? ColorStateList)
                        ?: textColors.also { setTag(R.id.name_tv, it) })
                    t.textColorStr?.apply {
                        if (this.isNotEmpty()) {
                            // A colour string that parseColor cannot read is ignored, and the row
                            // keeps the layout's default text colour.
                            try {
                                setTextColor(Color.parseColor(this))
                            } catch (e: Exception) {
                            }

                        }
                    }
                }

                // A tap only moves the highlight. The full refresh is needed so the row that was
                // highlighted before loses its state. Nothing is reported until confirm.
                holder.itemView.setOnClickListener {
                    closeKeyboard()
                    chooseModel = t
                    mRv.adapter?.notifyDataSetChanged()
                }
                holder.itemView.setOnLongClickListener {
                    // The result is the listener's consumed flag. Only a LongCallback handles long
                    // presses. Its true result consumes the press and closes the dialog; false
                    // leaves both unchanged.
                    when (mCallback) {
                        is LongCallback<*> -> {
                            (mCallback as? LongCallback<T>)?.onItemLongClick(t)?.also {
                                if (it) dismissAllowingStateLoss()
                            } ?: false
                        }
                        else -> {
                            false
                        }
                    }
                }
            }
        }

        // Puts the preselected row at the top of the list. The index refers to the full list,
        // which mShowList still matches at this point.
        if (mSelectPosition != 0) {
            (mRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(mSelectPosition, 0)
        }
    }

    private fun initEvent() {
        mCloseTv.setOnClickListener {
            closeKeyboard()
            dismiss()
        }
        mSearchIv.setOnClickListener {
            // The search icon swaps the title row for the search bar and opens the keyboard.
            mTitleRl.setNewVisibility(View.GONE)
            mSearchLl.setNewVisibility(View.VISIBLE)
            CommonUtils.showKeyboard(requireActivity(), mSearchEt)
        }
        mSearchEt.setHint(mHint)
        mSearchEt.setOnEditorActionListener { textView, actionId, keyEvent ->
            when (actionId) {
                // Filtering already runs on every text change, so the search key only hides the
                // keyboard.
                EditorInfo.IME_ACTION_SEARCH -> {
                    closeKeyboard()
                    true
                }
                else -> {
                    false
                }
            }
        }
        mSearchEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each pass rebuilds from the full list rather than narrowing the last result, so
                // deleting characters widens the rows again.
                val list = mList ?: ArrayList()
                val str = s?.toString() ?: ""
                mShowList.clear()
                if (str.isEmpty()) {
                    mShowList.addAll(list)
                    mRv.adapter?.notifyDataSetChanged()
                } else {
                    list.forEach {
                        if (
                            it.description.contains(str)
                            || PinYinCodeUtil.getPinYinHeadChar(it.description)!!.contains(str)
                        ) {
                            mShowList.add(it)
                        }
                    }
                    mRv.adapter?.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        mSearchCancelTv.setOnClickListener {
            closeKeyboard()
            mTitleRl.setNewVisibility(View.VISIBLE)
            mSearchLl.setNewVisibility(View.GONE)
            // Clearing the text fires afterTextChanged, which restores the full list.
            mSearchEt.setText("")
        }

        mSureTv.setOnClickListener {
            // The choice outlives filtering, so a confirmed item may be one the current filter
            // hides. With nothing chosen, confirm just closes the dialog without a callback.
            chooseModel?.let {
                mCallback?.onItemClick(it)
            }
            dismissAllowingStateLoss()
        }
    }

    private fun closeKeyboard() {
        // After detach there is no activity to close the keyboard in, so the call is skipped.
        activity ?: return
        CommonUtils.closeKeyboard(requireActivity(), mSearchEt)
    }

    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        // Makes the dialog full width and as tall as its content, anchored to the bottom with a
        // slide animation.
        window.attributes.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
            windowAnimations = R.style.anim_bottom_top_250
        }.also {
            window.attributes = it
        }
    }

    override fun createView(): Int {
        return R.layout.bm_df_search_model_bottom2
    }

    interface Callback<T : DFModelBean> {
        /**
         * Called only from the confirm button, with the chosen item.
         */
        fun onItemClick(t: T)
    }

    interface LongCallback<T : DFModelBean> : Callback<T> {
        /**
         * Defaults to false, so a LongCallback that does not override this keeps the dialog open
         * and leaves the long press unconsumed.
         */
        fun onItemLongClick(t: T): Boolean {
            return false
        }
    }
}
