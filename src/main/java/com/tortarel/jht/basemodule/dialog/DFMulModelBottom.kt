/*
 * Shows a bottom dialog listing DFModelBean rows, each with a toggle icon, lets the user pick
 * several and returns the picks through a callback. Every static show overload ends in
 * newInstance, which moves preselected items to the front of the list and packs the title, hint,
 * list and selection into the fragment arguments. The lazy properties read those arguments back
 * once the fragment exists. The live selection is mSelectAm, keyed by idStr: it is seeded from the
 * preselected list, flipped by row icon taps, emptied by reset and handed to the callback on
 * confirm.
 */
package com.tortarel.jht.basemodule.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.model.DFModelBean
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder

/**
 *
 *         desc   :多选弹框
 *
 */
class DFMulModelBottom<T : DFModelBean> : DFBase() {


    /**
     * Set by newInstance through setCallback rather than stored in the arguments; when null,
     * confirm only dismisses.
     */
    private var mCallback: Callback<T>? = null


    companion object {
        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            title: String = "",
            list: ArrayList<T>,
            selectList: ArrayList<T>?,
            hint: String = "",
            callback: Callback<T>
        ) {
            // showNow commits the fragment transaction at once under the tag "DFMulModelBottom".
            newInstance(
                title,
                list,
                selectList,
                hint,
                callback
            ).showNow(fm, "DFMulModelBottom")
        }

        /***
         *
         * @param title 标题
         * @param hint 提示
         */
        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            title: String = "",
            list: ArrayList<T>,
            hint: String = "",
            callback: Callback<T>
        ) {
            // A null selection skips the reordering, and the dialog opens with nothing selected.
            newInstance(title, list, null, hint, callback).showNow(fm, "DFMulModelBottom")
        }

        /***
         *
         * @param title 标题
         */
        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            title: String,
            list: ArrayList<T>,
            callback: Callback<T>
        ) {
            // Forwards with an empty hint to the overload that passes no selection.
            show(fm, title, list, "", callback)
        }

        /***
         *
         * @param title 标题
         */
        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            title: String,
            list: ArrayList<T>,
            list1: ArrayList<T>?,
            callback: Callback<T>
        ) {
            show(fm, title, list, list1, "", callback)
        }

        /**
         * An empty title hides the whole title bar in initView.
         */
        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            list: ArrayList<T>,
            callback: Callback<T>
        ) {
            show(fm, "", list, "", callback)
        }

        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            list: ArrayList<T>,
            list1: ArrayList<T>?,
            callback: Callback<T>
        ) {
            show(fm, "", list, list1, "", callback)
        }

        private fun <T : DFModelBean> newInstance(
            title: String, list: ArrayList<T>, selectList: ArrayList<T>?,
            hint: String = "",
            callback: Callback<T>
        ): DFMulModelBottom<T> {
            // The caller's list is changed in place here: selected items are removed and then
            // reinserted at the front.
            val bundle = Bundle()
            if (null != selectList) {
                bundle.putParcelableArrayList("selectList", selectList)

                //重新排序 把选中的放到第一项
                val selectedList = arrayListOf<T>()
                // Each preselected element is matched first by identity, then by equal idStr. The
                // break right after remove is what keeps the for-each loop from iterating a list
                // that has just changed. Preselected elements with no match are not added.
                // Example: list [A,B,C] with selection [C,A] gives selectedList [C,A] and leaves
                // list as [B].
                for (element in selectList) {
                    for (s in list) {
                        if (element === s) {
                            selectedList.add(s)
                            list.remove(s)
                            break
                        } else {
                            if (element.idStr == s.idStr) {
                                selectedList.add(s)
                                list.remove(s)
                                break
                            }
                        }
                    }
                }
                // Inserting at 0, 1, 2… keeps the selection order, so the example becomes [C,A,B].
                var index = 0
                for (s in selectedList) {
                    list.add(index++, s)
                }
            }
            bundle.putString("title", title)
            bundle.putString("hint", hint)
            // Stored after the reordering, so the adapter shows selected rows first.
            bundle.putParcelableArrayList("list", list)
            return DFMulModelBottom<T>().apply {
                arguments = bundle

                setCallback(callback)
            }
        }
    }

    fun setCallback(callback: Callback<T>) {
        mCallback = callback
    }

    private val mSelectModel: T? by lazy {
        arguments?.getParcelable<T>("selectModel")
    }
    private val mTitle: String by lazy {
        // Fallback title used only when the arguments hold no title.
        arguments?.getString("title") ?: "我是标题"
    }

    private val mPutHint: String by lazy {
        arguments?.getString("hint") ?: ""
    }

    private val mList: ArrayList<T>? by lazy {
        arguments?.getParcelableArrayList<T>("list")
    }

    //选中集合
    private val oneSelectList: ArrayList<T>? by lazy {
        arguments?.getParcelableArrayList<T>("selectList")
    }

    /**
     * Insertion order decides the order of the list passed to the callback. Two preselected items
     * with the same idStr collapse into one entry, and the later one wins.
     */
    private val mSelectAm: LinkedHashMap<String, T> by lazy {
        linkedMapOf<String, T>().apply {
            oneSelectList?.forEach {
                put(it.idStr, it)
            }
        }
    }

    /**
     * The views are looked up through requireView, so they are valid only once the view exists;
     * initView is their first user.
     */
    private val mTitleRl: RelativeLayout by lazy {
        requireView().findViewById<RelativeLayout>(R.id.title_rl)
    }
    private val mTitleTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.title_tv)
    }

    private val mCloseIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.close_iv)
    }

    private val mHintTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.hint_tv)
    }

    private val mRv: RecyclerView by lazy {
        requireView().findViewById<RecyclerView>(R.id.rv)
    }

    private val mResetTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.reset_tv)
    }

    private val mEnsureTv: TextView by lazy {
        requireView().findViewById<TextView>(R.id.ensure_tv)
    }


    /**
     * An empty title hides the title bar, and an empty hint hides the hint text; initEvent and
     * initRv then wire up the views.
     */
    override fun initView(view: View) {
        if (mTitle.isNotEmpty()) {
            mTitleTv.text = mTitle
        } else {
            mTitleRl.setNewVisibility(View.GONE)
        }
        if (mPutHint.isEmpty()) {
            mHintTv.setNewVisibility(View.GONE)
        } else {
            mHintTv.text = mPutHint
        }
        initEvent()
        initRv()
    }

    private fun initRv() {
        mRv.addItemDecoration(
            UniversalItemDecoration(
                RecyclerView.VERTICAL,
                ColorDrawable(Color.parseColor("#EFF1F5"))
            )
        )

        // The row icon state is recomputed from mSelectAm on every bind, so a data-set refresh
        // after reset clears all icons.
        mRv.adapter =
            object : BaseRecyclerViewAdapter<T>(R.layout.bm_item_df_mul_model_bottom, mList) {
                override fun convert(holder: BaseViewHolder, t: T, position: Int) {
                    val nameTv = holder.getView<TextView>(R.id.name_tv)
                    val iv = holder.getView<ImageView>(R.id.iv)
                    // This is set on each bind because recycled holders keep the previous row's
                    // state.
                    iv.isSelected = mSelectAm.containsKey(t.idStr)
                    nameTv.text = t.description

                    val colorStr: String? = t.textColorStr
                    // Color.parseColor throws on a malformed string; the text then keeps the
                    // layout's default color, restored here on every bind.
                    val defaultColors = (nameTv.getTag(R.id.name_tv) as? ColorStateList)
                        ?: nameTv.textColors.also { nameTv.setTag(R.id.name_tv, it) }
                    nameTv.setTextColor(defaultColors)
                    try {
                        if (!colorStr.isNullOrEmpty()) {
                            nameTv.setTextColor(Color.parseColor(colorStr))
                        }
                    } catch (e: Exception) {
                    }


                    //点击切换选中状态
                    iv.setOnClickListener {

                        // Only the icon reacts to taps. The map and the icon are updated together
                        // without notifying the adapter. Unselecting an item and selecting it
                        // again moves it to the end of the map's order.
                        val key = t.idStr
                        if (mSelectAm.containsKey(key)) {
                            mSelectAm.remove(key)
                            iv.isSelected = false
                        } else {
                            mSelectAm[key] = t
                            iv.isSelected = true
                        }
                    }
                }
            }
    }

    private fun initEvent() {

        mCloseIv.setOnClickListener {
            dismiss()
        }
        // Reset empties the selection but leaves the dialog open; the rebind clears every icon.
        mResetTv
            .preventMultipointNo(viewLifecycleOwner)
            .subscribe {
                mSelectAm.clear()
                mRv.adapter?.notifyDataSetChanged()
            }
        //确定
        mEnsureTv
            .preventMultipoint(viewLifecycleOwner)
            .subscribe {
                // Values come out in map order. Example: preselected [C,A] and then a tap on B
                // gives [C,A,B]. With nothing selected, the callback receives an empty list.
                mCallback?.onItemClick(mSelectAm.values.toList())
                dismiss()
            }
    }


    /**
     * The window spans the full width, sizes its height to the content, sits at the bottom and
     * uses the bottom-to-top animation style.
     */
    override fun setDialogParams(window: Window) {
        //获取屏幕的高宽
        val dm = Point()
        window.windowManager.defaultDisplay.getSize(dm)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.height =
            WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = lp
    }

    /**
     * The dialog layout that holds title_rl, hint_tv, rv, reset_tv and ensure_tv.
     */
    override fun createView() = R.layout.bm_df_mul_model_bottom


    /**
     * Invoked once per confirm tap with the current selection.
     */
    interface Callback<T : DFModelBean> {
        fun onItemClick(t: List<T>)
    }
}
