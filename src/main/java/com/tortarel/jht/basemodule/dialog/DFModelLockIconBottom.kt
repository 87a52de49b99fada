/*
 * Shows a bottom-anchored dialog that lists DFLockIconModel items, reports the item the user taps
 * (or long-presses, if the callback supports that) and then closes itself. The companion show
 * overloads build the fragment through newInstance. newInstance packs the title, the list, the
 * selected item and that item's index into arguments, and it stores the callback on the instance.
 * Lazy properties read those arguments back when initView runs, which binds the views, wires the
 * close button and fills the RecyclerView. Each row marks the selected model, shows the lock view
 * when isShow is set, applies an optional text colour and forwards clicks to the stored callback.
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
import com.tortarel.jht.basemodule.model.DFLockIconModel
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder

class DFModelLockIconBottom : DFBase() {
    /**
     * Set by newInstance and held only on the instance, not in arguments; every use goes through
     * ?., so with null a tap just closes the dialog.
     */
    private var mCallback: Callback? = null

    private val mSelectModel: DFLockIconModel? by lazy {
        arguments?.getParcelable("selectModel")
    }

    /**
     * The selected item's index as found in newInstance; it stays 0 when there is no selection or
     * no match, and initRv treats 0 as "no scroll".
     */
    private val mSelectPosition: Int by lazy {
        arguments?.getInt("selectPosition", 0) ?: 0
    }

    /**
     * The default applies only when arguments lack the key; newInstance always stores a title, so
     * the list-only show overload passes "" and the title row is hidden instead.
     */
    private val mTitle: String by lazy {
        arguments?.getString("title") ?: "我是标题"
    }

    private val mList: ArrayList<DFLockIconModel>? by lazy {
        arguments?.getParcelableArrayList("list")
    }

    private lateinit var titleRl: RelativeLayout
    private lateinit var titleTv: TextView
    private lateinit var rv: RecyclerView
    private lateinit var closeTv: TextView

    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    override fun initView(view: View) {
        titleRl = view.findViewById(R.id.title_rl)
        titleTv = view.findViewById(R.id.title_tv)
        rv = view.findViewById(R.id.rv)
        closeTv = view.findViewById(R.id.close_tv)
        // An empty title removes the whole title row rather than showing blank text.
        if (mTitle.isNotEmpty()) {
            titleTv.text = mTitle
        } else {
            titleRl.setNewVisibility(View.GONE)
        }
        initEvent()
        initRv()
    }

    private fun initRv() {
        rv.addItemDecoration(
            UniversalItemDecoration(
                1.dp2px(),
                ColorDrawable(Color.parseColor("#EFF1F5"))
            )
        )
        rv.adapter = object : BaseRecyclerViewAdapter<DFLockIconModel>(R.layout.bm_item_df_model_bottom_lock, mList) {
            override fun convert(holder: BaseViewHolder, t: DFLockIconModel, position: Int) {
                val nameTv = holder.getView<TextView>(R.id.name_tv)
                val lockImageView = holder.getView<View>(R.id.lock_iv)
                nameTv.isSelected = if (mSelectModel == null) {
                    false
                } else {
                    // Uses the same match rule as newInstance: the same instance, or an equal
                    // non-empty idStr. A copy with idStr "a" therefore still selects the row whose
                    // idStr is "a", while an empty idStr matches only by identity.
                    mSelectModel === t || (mSelectModel?.idStr?.isNotEmpty() == true && mSelectModel?.idStr == t.idStr)
                }
                // 以"打印"开头的项追加可长按设置的提示
                nameTv.text = Html.fromHtml(if (t.description.startsWith("打印")) "${t.description}<font color='#7C8598'>(长按可设置)</font>" else t.description)
                // Only a non-empty colour string is parsed; with an empty one, this call leaves
                // the text colour untouched.
                if (t.textColorStr.isNotEmpty()) {
                    nameTv.setTextColor(Color.parseColor(t.textColorStr))
                }
                lockImageView.setNewVisibility(if (t.isShow) View.VISIBLE else View.GONE)
                // Each row tap passes its item to the callback, if there is one, and then closes
                // the dialog.
                holder.itemView.setOnClickListener {
                    mCallback?.onItemClick(t)
                    dismiss()
                }
                holder.itemView.setOnLongClickListener {
                    // A long press is handled only when the callback also implements LongCallback;
                    // then the dialog closes and the callback's Boolean decides whether the press
                    // is consumed. Otherwise false is returned and the dialog stays open.
                    if (mCallback is LongCallback) {
                        val b = (mCallback as LongCallback).onItemLongClick(t)
                        dismiss()
                        return@setOnLongClickListener b
                    }
                    return@setOnLongClickListener false
                }
            }
        }
        // Relies on rv having a LinearLayoutManager. For example, selectPosition 5 scrolls row 5
        // to the top edge with zero offset, while 0 skips the call because row 0 is already first.
        if (mSelectPosition != 0) {
            (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(mSelectPosition, 0)
        }
    }

    private fun initEvent() {
        closeTv.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Makes the window full width, wraps its height to the content, pins it to the bottom and
     * applies the bottom-to-top animation style.
     */
    override fun setDialogParams(window: Window) {
        val size = Point()
        // 默认获取的是屏幕的宽和高
        window.windowManager.defaultDisplay.getSize(size)
        val layoutParams = window.attributes
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = layoutParams
    }

    override fun createView(): Int {
        return R.layout.bm_df_model_bottom
    }

    interface Callback {
        fun onItemClick(t: DFLockIconModel)
    }

    /**
     * 长按的形式
     */
    interface LongCallback : Callback {
        /**
         * The default returns false, so an implementer that does not override it still gets the
         * dialog dismissed but leaves the long press unconsumed.
         */
        fun onItemLongClick(t: DFLockIconModel): Boolean {
            return false
        }
    }


    /**
     * The shorter overloads delegate to the full show, filling in a null selection and an empty
     * title. showNow attaches the fragment immediately under the tag "DFModelBottom".
     */
    companion object {
        @JvmStatic
        fun show(fm: FragmentManager, title: String, list: ArrayList<DFLockIconModel>, selectModel: DFLockIconModel?, callback: Callback) {
            val instance = newInstance(title, list, selectModel, callback)
            instance.showNow(fm, "DFModelBottom")
        }

        @JvmStatic
        fun show(fm: FragmentManager, title: String, list: ArrayList<DFLockIconModel>, callback: Callback) {
            show(fm, title, list, null, callback)
        }

        @JvmStatic
        fun show(fm: FragmentManager, list: ArrayList<DFLockIconModel>, callback: Callback) {
            show(fm, "", list, null, callback)
        }

        private fun newInstance(title: String, list: ArrayList<DFLockIconModel>, selectModel: DFLockIconModel?, callback: Callback): DFModelLockIconBottom {
            val args = Bundle()
            if (selectModel != null) {
                args.putParcelable("selectModel", selectModel)
                if (list.isNotEmpty()) {
                    for ((index, df) in list.withIndex()) {
                        // Stops at the first match, so with duplicate ids the earliest index wins;
                        // for example, ids [x, y, y] and a selected id y give selectPosition 1.
                        if (selectModel === df || (selectModel.idStr.isNotEmpty() && selectModel.idStr == df.idStr)) {
                            args.putInt("selectPosition", index)
                            break
                        }
                    }
                }
            }

            // The title is stored on every call, even when empty, which is what lets initView hide
            // the title row.
            args.putString("title", title)
            args.putParcelableArrayList("list", list)
            val fragment = DFModelLockIconBottom()
            fragment.arguments = args
            // The callback is set directly on the new instance rather than placed in the Bundle.
            fragment.setCallback(callback)
            return fragment
        }
    }
}
