/*
 * Shows a bottom-anchored dialog listing icon items with an optional title and tip, and reports
 * the item the user picks. The companion factories pack title, tip, item list and optional
 * selection into the arguments bundle and attach the callback to the instance; the lazy fields
 * read those arguments back when the view is built. The overridden hooks size the window, name the
 * layout and bind the views; initView hides empty sections, then fills the RecyclerView. Each row
 * sends taps to the callback and then dismisses, while locked rows go to gotoVersionPay, which
 * opens a version page through reflection.
 */
package com.tortarel.jht.basemodule.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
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
import com.tortarel.jht.basemodule.model.DFModelIconBeanImpl
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import timber.log.Timber

/**
 * Generic over the item type so the callback receives the same concrete item class that was passed
 * in the list.
 */
class DFModelTopIconBottom<T : DFModelIconBeanImpl> : DFBase() {

    private val mSelectModel: T? by lazy {
        arguments?.getParcelable("selectModel")
    }
    /**
     * The fallback title is used only when the bundle has no "title" key. newInstance always
     * stores one, so a caller passing "" gets an empty title and initView hides the title row.
     */
    private val mTitle: String by lazy {
        arguments?.getString("title") ?: "我是标题"
    }
    private val mTip: String by lazy {
        arguments?.getString("tip") ?: ""
    }
    /**
     * Null when no list was stored, and it is handed to the adapter unchanged.
     */
    private val mList: ArrayList<T>? by lazy {
        arguments?.getParcelableArrayList("list")
    }

    private lateinit var titleRl: RelativeLayout
    private lateinit var titleTv: TextView
    private lateinit var tipTv: TextView
    private lateinit var rv: RecyclerView
    private lateinit var closeTv: TextView


    override fun setDialogParams(window: Window) {
        val rect = Point()
        window.windowManager.defaultDisplay.getSize(rect)

        // The attributes are edited and then assigned back, because the window applies changes
        // only through that assignment.
        val params = window.attributes

        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM

        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }

    override fun createView(): Int {
        return R.layout.bm_df_model_icon_bottom
    }

    override fun initView(view: View) {
        titleRl = view.findViewById(R.id.title_rl)
        titleTv = view.findViewById(R.id.title_tv)
        tipTv = view.findViewById(R.id.tv_tip)
        rv = view.findViewById(R.id.rv)
        closeTv = view.findViewById(R.id.close_tv)
        // An empty title hides the whole title row rather than showing a blank header.
        if (mTitle.isNotEmpty()) {
            titleTv.text = mTitle
        } else {
            titleRl.setNewVisibility(View.GONE)
        }
        // For an empty tip the tip's parent view is hidden, so its whole container collapses, not
        // just the text.
        if (mTip.isNotEmpty()) {
            tipTv.text = mTip
        } else {
            (tipTv.parent as View).visibility = View.GONE
        }
        initEvent()
        initRv()
    }


    private fun initRv() {
        // 20.dp2px() converts 20 dp to pixels for the spacing between items.
        rv.addItemDecoration(UniversalItemDecoration(20.dp2px()))
        rv.adapter = object : BaseRecyclerViewAdapter<T>(R.layout.bm_item_df_model_icon_bottom, mList) {
            override fun convert(holder: BaseViewHolder, t: T, position: Int) {
                holder.itemView.alpha = t.alpha
                val tv: TextView = holder.getView<TextView>(R.id.tv)
                tv.text = t.description
                val textColorStr = t.textColorStr
                // The layout's own text colors are kept on the view on its first bind and restored on every bind.
                val defaultColors = (tv.getTag(R.id.tv) as? ColorStateList) ?: tv.textColors.also { tv.setTag(R.id.tv, it) }
                // Rows are recycled, so the saved default color is reapplied first. Without this,
                // a row with no textColorStr would keep the color of the item it showed before.
                tv.setTextColor(defaultColors)
                // Color.parseColor throws for a string it cannot read, for example "#12", and the
                // catch then leaves the default color applied.
                try {
                    if (!textColorStr.isNullOrEmpty()) {
                        tv.setTextColor(Color.parseColor(textColorStr))
                    }
                } catch (e: Exception) {
                    // invalid color string: keep the default text color
                }
                // resId is checked at runtime: an Int is treated as a drawable resource and a
                // String is loaded as a path through Glide, bound to this fragment. Any other type
                // sets no image.
                if (t.resId is Int) {
                    holder.getView<ImageView>(R.id.iv).setImageResource(t.resId)
                } else if (t.resId is String) {
                    holder.getView<ImageView>(R.id.iv).glideIntoAsBitmapPath(this@DFModelTopIconBottom, t.resId)
                }

                holder.getView<ImageView>(R.id.lock_iv).setNewVisibility(if (t.isLock) View.VISIBLE else View.GONE)

                // The lock check runs before enable, so a locked item opens the version page even
                // when disabled. An unlocked, disabled item ignores the tap and the dialog stays
                // open.
                holder.itemView.setOnClickListener {
                    if (t.isLock) {
                        gotoVersionPay(t)
                        return@setOnClickListener
                    }
                    if (!t.enable) return@setOnClickListener
                    mCallback?.onItemClick(t)
                    dismiss()
                }
                // Long press acts only when the callback also implements LongCallback. Its result
                // becomes the listener's return value, and the dialog is dismissed after the call
                // in either case.
                holder.itemView.setOnLongClickListener {
                    if (t.isLock) {
                        gotoVersionPay(t)
                        return@setOnLongClickListener false
                    }
                    if (!t.enable) return@setOnLongClickListener false
                    if (mCallback is LongCallback<*>) {
                        val res = (mCallback as LongCallback<T>).onItemLongClick(t)
                        dismiss()
                        return@setOnLongClickListener res
                    }
                    return@setOnLongClickListener false
                }

            }
        }
    }

    /**
     * A null or empty localLockDetail opens the introduction page; otherwise the detail page
     * receives that string. Both targets are found by class and method name at runtime and invoked
     * with a null receiver, so they must be static. Any lookup or invocation failure is logged and
     * ignored, and nothing opens.
     */
    fun gotoVersionPay(model: T) {
        if (TextUtils.isEmpty(model.localLockDetail)) {
            try {
                val clazz = Class.forName("com.tortarel.juhuotong.speed.ui.VersionDetailManager")
                val method = clazz.getMethod("gotoVersionIntroduction", Context::class.java)
                method.invoke(
                        null,
                        ActivityUtils.getCurrentActivity()
                )
            } catch (e: Exception) {
                Timber.tag("123===").e(e)
            }
        } else {
            try {
                val clazz = Class.forName("com.tortarel.juhuotong.speed.ui.VersionDetailManager")
                val method = clazz.getMethod("gotoVersionDetailActivity", Context::class.java, String::class.java)
                method.invoke(
                        null,
                        ActivityUtils.getCurrentActivity(),
                        model.localLockDetail
                )
            } catch (e: Exception) {
                Timber.tag("123===").e(e)
            }

        }
    }

    /**
     * Held only on this instance, not in the arguments; the factories set it right after creating
     * the fragment.
     */
    var mCallback: Callback<T>? = null

    fun setCallback(callback: Callback<T>) {
        mCallback = callback
    }

    private fun initEvent() {
        closeTv.setOnClickListener { dismiss() }
    }


    /**
     * Called for a tap on an unlocked, enabled item, just before the dialog dismisses.
     */
    interface Callback<T : DFModelIconBeanImpl> {
        fun onItemClick(t: T)
    }

    interface LongCallback<T : DFModelIconBeanImpl> : Callback<T> {
        /**
         * The default returns false, so an implementor that does not override it still gets the
         * dialog dismissed on long press, with the event reported as unhandled.
         */
        fun onItemLongClick(t: T): Boolean {
            return false
        }
    }

    companion object {
        @JvmStatic
        fun <T : DFModelIconBeanImpl> newInstance(
                title: String,
                tip: String,
                list: ArrayList<T>,
                selectModel: T?,
                callback: Callback<T>
        ): DFModelTopIconBottom<T> {
            val df = DFModelTopIconBottom<T>()
            val bundle = Bundle()
            // The selection is stored only when it is non-null, so mSelectModel reads back null
            // otherwise.
            if (selectModel != null) {
                bundle.putParcelable("selectModel", selectModel)
            }
            bundle.putString("title", title)
            bundle.putString("tip", tip)
            bundle.putParcelableArrayList("list", list)
            df.arguments = bundle
            df.setCallback(callback)
            return df
        }

        @JvmStatic
        fun <T : DFModelIconBeanImpl> newInstance(
                title: String,
                tip: String,
                list: ArrayList<T>,
                callback: Callback<T>
        ): DFModelTopIconBottom<T> {
            return newInstance(title, tip, list, null, callback)
        }


        @JvmStatic
        fun <T : DFModelIconBeanImpl> show(
                fm: FragmentManager,
                title: String,
                tip: String,
                list: ArrayList<T>,
                selectModel: T?,
                callback: Callback<T>
        ) {
            // showNow adds the fragment synchronously under the tag "DFModelBottom", so it is
            // attached by the time this returns.
            newInstance(title, tip, list, selectModel, callback).showNow(fm, "DFModelBottom")
        }

        @JvmStatic
        fun <T : DFModelIconBeanImpl> show(
                fm: FragmentManager,
                title: String,
                tip: String,
                list: ArrayList<T>,
                callback: Callback<T>
        ) {
            newInstance(title, tip, list, null, callback).showNow(fm, "DFModelBottom")
        }

        @JvmStatic
        fun <T : DFModelIconBeanImpl> show(
                fm: FragmentManager,
                title: String,
                list: ArrayList<T>,
                callback: Callback<T>
        ) {
            // Passing "" as the tip makes initView hide the tip container.
            show(fm, title, "", list, callback)
        }

        @JvmStatic
        fun <T : DFModelIconBeanImpl> show(
                fm: FragmentManager,
                title: String,
                list: ArrayList<T>,
                impl: T?,
                callback: Callback<T>
        ) {
            // Same as the previous overload but keeps the selected item; the tip is empty, so it
            // is hidden.
            show(fm, title, "", list, impl, callback)
        }

        @JvmStatic
        fun <T : DFModelIconBeanImpl> show(
                fm: FragmentManager,
                list: ArrayList<T>,
                callback: Callback<T>
        ) {
            // With both title and tip empty, only the item list and the close button remain
            // visible.
            show(fm, "", "", list, callback)
        }

        @JvmStatic
        fun <T : DFModelIconBeanImpl> show(
                fm: FragmentManager,
                list: ArrayList<T>,
                impl: T?,
                callback: Callback<T>
        ) {
            // Like the previous overload, but the optional selection is forwarded to the arguments
            // bundle.
            show(fm, "", "", list, impl, callback)
        }
    }
}
