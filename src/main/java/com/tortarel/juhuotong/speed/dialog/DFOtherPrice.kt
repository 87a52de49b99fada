/*
 * Bottom-sheet dialog that lets the user edit a list of price entries, one editable row per item,
 * and hands the edited list back through a callback. showNow packs the title and list into the
 * arguments bundle, shows the dialog at once, then stores the callback. initView reads those
 * arguments lazily and binds the rows, and each row's edit listener writes the typed text back
 * into the model of the matching item in that same list. Save passes the list to the callback and
 * dismisses only when the callback returns true.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.juhuotong.speed.R
import java.util.ArrayList

class DFOtherPrice : DFBase() {
    companion object {
        @JvmStatic
        fun showNow(
            fm: FragmentManager,
            title: String,
            list: ArrayList<DFModelBeanImpl>,
            callback: (list: ArrayList<DFModelBeanImpl>) -> Boolean,
        ) {
            val dfOtherPrice = DFOtherPrice()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putParcelableArrayList("list", list)
            dfOtherPrice.arguments = bundle
            dfOtherPrice.showNow(fm, "DFOtherPrice")
            // The callback is set after showNow has already added the fragment, and it lives only
            // in a field, not in the arguments bundle.
            dfOtherPrice.setCallback(callback)
        }
    }

    override fun createView(): Int {
        return R.layout.appm_df_other_price
    }

    /**
     * Save handler; a true result closes the dialog, while false or a null callback leaves it
     * open.
     */
    private var mCallback: ((list: ArrayList<DFModelBeanImpl>) -> Boolean)? = null

    private val mPutTitle by lazy {
        arguments?.getString("title")
    }
    /**
     * Falls back to an empty list when the arguments or key are missing, so the adapter and Save
     * always get a non-null list; rows edit this same instance in place.
     */
    private val mPutList by lazy {
        arguments?.getParcelableArrayList<DFModelBeanImpl>("list") ?: ArrayList()
    }

    private val mCancelTv by lazy {
        requireView().findViewById<TextView>(R.id.cancel_tv)
    }
    private val mTitleTv by lazy {
        requireView().findViewById<TextView>(R.id.title_tv)
    }
    private val mSaveTv by lazy {
        requireView().findViewById<TextView>(R.id.save_tv)
    }
    private val mRv by lazy {
        requireView().findViewById<RecyclerView>(R.id.rv)
    }

    /**
     * Cleared on the first bind of row 0, so the keyboard pops up once rather than every time row
     * 0 is rebound after scrolling.
     */
    private var mIsShowKey = true

    private fun setCallback(callback: (ArrayList<DFModelBeanImpl>) -> Boolean) {
        mCallback = callback
    }

    override fun setDialogParams(window: Window) {
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        val params = window.attributes
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = params
    }

    override fun initView(view: View) {
        mTitleTv.text = mPutTitle
        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismiss()
        }
        mSaveTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // With no callback the result is null, which fails the == true check, so the dialog
            // stays open.
            mCallback?.invoke(mPutList).also {
                if (it == true) {
                    dismissAllowingStateLoss()
                }
            }
        }
        mRv.addItemDecoration(
            UniversalItemDecoration(
                1.dp2px(),
                ColorDrawable(resources.getColor(R.color.line_one))
            )
        )
        mRv.adapter = object : BaseRecyclerViewAdapter<DFModelBeanImpl>(
            R.layout.appm_df_item_other_price,
            mPutList
        ) {
            override fun convert(holder: BaseViewHolder, t: DFModelBeanImpl, position: Int) {
                holder.getView<TextView>(R.id.name_tv).text = t.description
                val vEt = holder.getView<MaxCleanEditText>(R.id.value_et)
                // Focus the first row and pop up the keyboard once the list is laid out
                if (position == 0 && mIsShowKey) {
                    mIsShowKey = false
                    // The 200 ms delay lets the row attach and lay out before the keyboard is
                    // requested; the selection then spans the whole text, so typing replaces the
                    // current value.
                    vEt.postDelayed({
                        CommonUtils.showKeyboard(
                            this@DFOtherPrice.context,
                            vEt
                        )
                        vEt.setSelection(0, vEt.length())
                    }, 200)
                }
                // A null or non-String model shows as an empty field.
                vEt.setText(t.model as? String ?: "")

                // Passes the configured decimal-digit setting and an upper bound of 9999999.9999
                // to the field; the trailing lambda copies the current text into the list item.
                vEt.setModule(
                    UserConfigManager.getSkuPriceDot(),
                    9999999.9999
                ) {
                    // Reads the holder's position when the lambda runs instead of the captured
                    // position, so a holder bound at position 0 and later reused for position 5
                    // writes to mPutList[5].
                    val pos = holder.bindingAdapterPosition
                    mPutList[pos].model =
                        holder.getView<MaxCleanEditText>(R.id.value_et).text.toString()
                }
            }
        }
    }

}
