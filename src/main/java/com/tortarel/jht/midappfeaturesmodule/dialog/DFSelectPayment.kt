/*
 * A bottom dialog that lets the user mark any number of payment methods from a passed list and
 * hands the result to a callback. show packs the balance, list and preselected keys into the
 * arguments, shows the fragment at once, then attaches the callback. initView seeds a key-to-model
 * map from the preselected keys, then wires the buttons and the list adapter. A row tap toggles
 * its key in that map and rebinds every row's selected state. Confirm reports the map's models in
 * insertion order, or the whole list when the map is empty.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel

class DFSelectPayment : DFBase() {

    companion object {

        fun show(
            fragmentManager: FragmentManager,
            balance: String,
            list: ArrayList<PaymentModel>,
            selectIds: ArrayList<String>,
            callback: Callback
        ) {
            val fragment = DFSelectPayment()
            fragment.arguments = Bundle().apply {
                putString("balance", balance)
                putSerializable("list", list)
                putStringArrayList("selectIds", selectIds)
            }
            // showNow commits synchronously, so the view and initView have already run before
            // setCallback; that works because the callback is read only when confirm is tapped.
            fragment.showNow(fragmentManager, "DFSelectPayment")
            fragment.setCallback(callback)
        }
    }

    interface Callback {
        fun callback(list: List<PaymentModel>)
    }

    /**
     * Null until setCallback runs and again after onDestroyView; while null, the ?. call on
     * confirm does nothing.
     */
    private var mCallback: Callback? = null

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * Falls back to an empty string when no balance was passed; the empty value makes the balance
     * row show just "余额" with no amount.
     */
    private val mBalance: String by lazy {
        arguments?.getString("balance") ?: ""
    }

    private val list: ArrayList<PaymentModel> by lazy {
        (arguments?.getSerializable("list") as? ArrayList<PaymentModel>) ?: arrayListOf()
    }

    /**
     * Keys to show as already selected; an empty list leaves every row unselected at start.
     */
    private val mPutSelectIds: ArrayList<String> by lazy {
        arguments?.getStringArrayList("selectIds") ?: arrayListOf()
    }

    //已选 元素
    private val mSelectModelIdHm: LinkedHashMap<String, PaymentModel> = linkedMapOf()

    //控件
    private val mCloseIv: ImageView by lazy {
        // These lazy lookups call requireView, so they must not be touched before the view exists;
        // their first use is in initView and setDialogParams.
        requireView().findViewById(R.id.close_iv)
    }
    private val mTitleTv: TextView by lazy {
        requireView().findViewById(R.id.title_tv)
    }
    private val mRv: MaxHeightRecyclerView by lazy {
        requireView().findViewById(R.id.rv)
    }
    private val mResetTv: TextView by lazy {
        requireView().findViewById(R.id.reset_tv)
    }
    private val mEnsureTv: TextView by lazy {
        requireView().findViewById(R.id.ensure_tv)
    }

    override fun createView(): Int {
        return R.layout.midm_df_select_payment
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCallback = null
    }

    override fun initView(view: View) {
        // Seeding walks list, not the ids, so the map follows list order and ignores ids with no
        // match. For example, keys a, b, c with selectIds [c, a] give the map a, then c.
        if (mPutSelectIds.isNotEmpty()) {
            list.forEach { model ->
                if (mPutSelectIds.contains(model.key)) {
                    mSelectModelIdHm[model.key] = model
                }
            }
        }

        initEvent()
        initRv()
    }

    private fun initRv() {
        // item分割线
        mRv.addItemDecoration(
            UniversalItemDecoration(
                orientation = 1,
                drawable = ColorDrawable(Color.parseColor("#F9F9F9")),
                vertical = false
            )
        )
        // The adapter is built over this same list instance, so the rows and the list returned on
        // confirm match.
        mRv.adapter = object : BaseRecyclerViewAdapter<PaymentModel>(
            R.layout.midm_item_select_payment,
            this@DFSelectPayment.list
        ) {
            override fun convert(holder: BaseViewHolder, t: PaymentModel, position: Int) {
                val tvTitle = holder.getView<TextView>(R.id.tv)
                val imgV = holder.getView<ImageView>(R.id.iv)
                // Only the entry whose name is exactly "余额支付" gets a custom label, which includes
                // the formatted balance when one was passed.
                tvTitle.text = if (t.name == "余额支付"){  //为了区分余额支付的可用余额 所以这里特殊处理
                    if(mBalance.isNotEmpty()) "余额（可用余额${mBalance.formatNumberPrice()}）"  else "余额"
                }else {
                     t.name
                }

                if (mSelectModelIdHm.containsKey(t.key)) {
                    tvTitle.isSelected = true
                    imgV.isSelected = true
                } else {
                    tvTitle.isSelected = false
                    imgV.isSelected = false
                }

                // A tap removes the key if present, or else adds it at the end. Re-selecting a
                // model therefore moves it to the end of the order reported on confirm.
                holder.itemView.preventMultipointNo(viewLifecycleOwner).subscribe {
                    t.key.apply {
                        if (mSelectModelIdHm.containsKey(this)) {
                            mSelectModelIdHm.remove(this)
                        } else {
                            mSelectModelIdHm[this] = t
                        }
                    }
                    notifyItemRangeChanged(
                        0,
                        this@DFSelectPayment.list.count(),
                        ""  //传入 payload 只刷新选中状态
                    )
                }
            }

            // This payload bind path repeats only the selection-state half of the full convert. It
            // leaves the title and the click subscription as they were.
            override fun convert(holder: BaseViewHolder, t: PaymentModel, payloads: List<Any>) {
                super.convert(holder, t, payloads)

                val tvTitle = holder.getView<TextView>(R.id.tv)
                val imgV = holder.getView<ImageView>(R.id.iv)
                if (mSelectModelIdHm.containsKey(t.key)) {
                    tvTitle.isSelected = true
                    imgV.isSelected = true
                } else {
                    tvTitle.isSelected = false
                    imgV.isSelected = false
                }
            }
        }
    }

    private fun initEvent() {
        mCloseIv.preventMultipointNo(viewLifecycleOwner).subscribe {
            dismiss()
        }
        mResetTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // After reset the map is empty, so an immediate confirm reports the full list.
            mSelectModelIdHm.clear()
            mRv.adapter?.notifyDataSetChanged()
        }
        mEnsureTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // An empty selection means all methods. For example, with three models and nothing
            // ticked, all three are sent; with b ticked, only [b] is sent.
            mCallback?.callback(
                if (mSelectModelIdHm.isEmpty()) list.toList()
                else mSelectModelIdHm.values.toList()
            )
            dismiss()
        }
    }

    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        // Caps the list at 70% of the display height, so a 2000 px tall display gives a 1400 px
        // maximum before the list scrolls.
        this.mRv.maxHeight = (size.y * 0.7).toInt()

        // Makes the window full width and content height, anchors it to the bottom and applies a
        // bottom entry animation style.
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = layoutParams
    }
}
