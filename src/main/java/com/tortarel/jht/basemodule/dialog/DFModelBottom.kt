/*
 * Shows a bottom-anchored dialog fragment that lists DFModelBean items, optionally under a title
 * and with one item marked as selected, and reports taps to a callback. The companion's show
 * overloads build the arguments through newInstance, call showNow and return the fragment. The
 * callback is kept in a field, not in the arguments Bundle. When the view is built, initView binds
 * the views and hides the title row if the title is empty, then initRv fills the list, marks the
 * selected item and scrolls to it.
 */
package com.tortarel.jht.basemodule.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.model.DFModelBean
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder

/**
 * @desc 底部弹窗，带标题、并可以选择列表
 *
 */
class DFModelBottom<T : DFModelBean> : DFBase()
{
    companion object
    {
        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            title: String = "",
            list: ArrayList<T>,
            selectModel: T?,
            callback: Callback<T>
        ): DFModelBottom<T> {
            val frg = newInstance(title, list, selectModel, callback)
            // showNow commits the transaction synchronously, so the fragment is already attached
            // when it is returned.
            frg.showNow(fm, "DFModelBottom")
            return frg
        }

        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            title: String = "",
            list: ArrayList<T>,
            callback: Callback<T>
        ): DFModelBottom<T> {
            val frg = newInstance(title, list, null, callback)
            frg.showNow(fm, "DFModelBottom")
            return frg
        }

        // Passes an empty title, which makes initView hide the title row.
        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            list: ArrayList<T>,
            callback: Callback<T>
        ) = show(fm, "", list, callback)

        @JvmStatic
        fun <T : DFModelBean> show(
            fm: FragmentManager,
            list: ArrayList<T>,
            bean: T?,
            callback: Callback<T>
        ) = show(fm, "", list, bean, callback)

        private fun <T : DFModelBean> newInstance(
            title: String,
            list: ArrayList<T>,
            selectModel: T? = null,
            callback: Callback<T>
        ): DFModelBottom<T> {
            val args = Bundle()
            // The selected item is matched by the same instance, or by a non-empty idStr equal to
            // the item's idStr. The index of the first match is stored. For example, list ids a,
            // b, c and a selected id of b store selectPosition 1. If nothing matches, no index is
            // stored.
            if (selectModel != null) {
                args.putParcelable("selectModel", selectModel)
                if (list.isNotEmpty())
                {
                    for ((index, type) in list.withIndex()) {
                        if ((selectModel === type) || (selectModel.idStr.isNotEmpty() && selectModel.idStr == type.idStr))
                        {
                            args.putInt("selectPosition", index)
                            break
                        }
                    }
                }
            }

            args.putString("title", title)
            args.putParcelableArrayList("list", list)
            val fragment = DFModelBottom<T>()
            fragment.arguments = args
            fragment.setCallback(callback)
            return fragment
        }
    }

    private val mSelectModel by lazy { arguments?.getParcelable<T>("selectModel") }
    /**
     * Reads 0 both when no index was stored and when the first item is selected. Either way,
     * initRv does not scroll.
     */
    private val mSelectPosition by lazy { arguments?.getInt("selectPosition", 0) ?: 0 }
    /**
     * The fallback applies only when the argument is absent. newInstance always stores a title,
     * even an empty one.
     */
    private val mTitle by lazy { arguments?.getString("title") ?: "我是标题" }
    private val mList by lazy { arguments?.getParcelableArrayList<T>("list") }
    /**
     * Not saved in the arguments, so it is only set through setCallback.
     */
    private var mCallback: Callback<T>? = null

    fun setCallback(callback: Callback<T>) {
        this.mCallback = callback
    }

    /**
     * Makes the window full width and content height, pinned to the bottom edge, with a
     * bottom-to-top animation.
     */
    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        val params = window.attributes
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250 //设置弹出和消失的动画
        window.attributes = params
    }

    override fun createView(): Int {
        return R.layout.bm_df_model_bottom
    }

    private lateinit var titleRl : RelativeLayout
    private lateinit var titleTv : TextView
    private lateinit var rv : RecyclerView
    private lateinit var closeTv : TextView

    override fun initView(view: View) {
        titleRl = view.findViewById(R.id.title_rl)
        titleTv = view.findViewById(R.id.title_tv)
        rv = view.findViewById(R.id.rv)
        closeTv = view.findViewById(R.id.close_tv)
        if (mTitle.isNotEmpty()) {
            titleTv.text = mTitle
        } else {
            titleRl.setNewVisibility(View.GONE)
        }
        // Both calls use the lateinit views, so they must run after the findViewById assignments
        // above.
        initEvent()
        initRv()
    }

    private fun initRv() {
        val divider = UniversalItemDecoration(
            1,
            ColorDrawable(Color.parseColor("#EFF1F5"))
        )
        rv.addItemDecoration(divider)
        val adapter = object : BaseRecyclerViewAdapter<T>(R.layout.bm_item_df_model_bottom, mList) {
            override fun convert(holder: BaseViewHolder, t: T, position: Int) {
                val view = holder.getView<TextView>(R.id.name_tv)
                // Repeats newInstance's matching rule, so the highlighted row is the row whose
                // index was stored.
                view.isSelected =
                    (mSelectModel != null) && (mSelectModel === t || ((mSelectModel!!.idStr.isNotEmpty()) && (mSelectModel!!.idStr == t.idStr)))
                // Descriptions that start with 打印 get a grey suffix appended. The whole text is
                // parsed as HTML, so markup inside a description is rendered.
                val description = t.description
                view.text = Html.fromHtml(
                    if (description.startsWith("打印")) {
                        "$description<font color='#7C8598'>(长按可设置)</font>"
                    } else {
                        description
                    }
                )
                val textColorStr = t.textColorStr
                try
                {
                    if (!textColorStr.isNullOrEmpty()) {
                        view.setTextColor(Color.parseColor(textColorStr))
                    }
                }
                catch (e : Exception)
                {

                }
                // The callback is told about the item before the dialog is dismissed.
                holder.itemView.setOnClickListener {
                    mCallback?.onItemClick(t)
                    dismiss()
                }
                holder.itemView.setOnLongClickListener {
                    // Only LongCallback implementations handle long clicks. Their return value
                    // becomes the consumed flag, and the dialog is dismissed whatever that value
                    // is. For a plain Callback, false is returned, so the long click is not
                    // consumed.
                    if (mCallback is LongCallback<*>) {
                        val callButtonInterface = mCallback as LongCallback<T>
                        val result = callButtonInterface.onItemLongClick(t)
                        dismiss()
                        result
                    } else {
                        false
                    }
                }
            }
        }
        rv.adapter = adapter
        // Puts the selected row at the top of the list with no offset. The cast requires the
        // RecyclerView's layout manager to be a LinearLayoutManager.
        if (mSelectPosition != 0) {
            (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                mSelectPosition,
                0
            )
        }
    }

    private fun initEvent() {
        closeTv.setOnClickListener { dismiss() }
    }

    /**
     * Receives the tapped item. It is called just before the dialog is dismissed.
     */
    interface Callback<T : DFModelBean> {
        fun onItemClick(t: T)
    }

    interface LongCallback<T : DFModelBean> : Callback<T>
    {
        /**
         * By default this returns false, so a long press still dismisses the dialog but is
         * reported as not consumed.
         */
        fun onItemLongClick(t: T): Boolean = false
    }
}
