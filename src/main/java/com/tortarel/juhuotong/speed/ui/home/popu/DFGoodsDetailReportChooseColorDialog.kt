/*
 * Shows a bottom dialog for picking several items from a list, with two switches and a choice
 * between sales and size sort. initView fills the list with a copy of the "models" argument, and
 * sets the controls from other arguments and from the saved "showColorSubtotal" setting. Item
 * clicks toggle the check state in place. Reset clears every check and sends null. Commit saves
 * the subtotal switch and sends the checked items with a label built from the sort choice and the
 * other switch.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RadioGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView
import com.tortarel.jht.midappfeaturesmodule.adapter.MulCheckAdapter
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel
import com.tortarel.juhuotong.speed.R

class DFGoodsDetailReportChooseColorDialog : DFBase() {


    private var mRecyclerView: MaxHeightRecyclerView? = null
    private var mAdapter: MulCheckAdapter? = null
    private var mResetBtn: View? = null
    private var mCommitBtn: View? = null
    private var mSlideSwitch: SlideSwitch? = null
    private var mShowColorSubtotalSlideSwitch: SlideSwitch? = null
    private var mSortGroup: RadioGroup? = null
    /**
     * The copied list that the adapter shows; its check flags change as items are tapped.
     */
    private var paymentModels: List<MulCheckModel>? = null

    var onCommitListener: OnCommitListener? = null

    override fun createView(): Int {
        return R.layout.dialog_goods_detail_report_choose_color
    }

    override fun initView(view: View) {
        mRecyclerView = view.findViewById<View>(R.id.recyclerView) as MaxHeightRecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mAdapter = MulCheckAdapter()
        mAdapter?.bindToRecyclerView(mRecyclerView)
        mSlideSwitch = view.findViewById(R.id.slide)
        mShowColorSubtotalSlideSwitch = view.findViewById(R.id.slide_show_total)
        mSortGroup = view.findViewById(R.id.group_sort)
        mResetBtn = view.findViewById(R.id.btn_reset)
        mCommitBtn = view.findViewById(R.id.btn_commit)

        // The "models" argument must be present, because a null value fails the cast to a non-null
        // list.
        setModels(arguments?.getSerializable("models") as ArrayList<MulCheckModel>)
        val field = arguments?.getString("field")
        // A null field compares as false, so only "color_size" selects size sort; anything else
        // keeps the layout's default choice.
        if (field.equals("color_size")) {
            mSortGroup?.check(R.id.btn_size_sort)
        }

        val showAllSkus = arguments?.getBoolean("showAllSkus") ?: false

        // The switch is the inverse of showAllSkus, so showAllSkus true leaves the switch off. A
        // missing argument reads as false, which turns the switch on.
        mSlideSwitch?.setState(!showAllSkus)
        val justSettingBoolean =
            JustSP.getInstance().getJustSettingBoolean("showColorSubtotal", true)
        mShowColorSubtotalSlideSwitch?.setState(justSettingBoolean)

        initListener()


        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        window.apply {
            val wl = attributes//获得窗口参数
            wl.gravity = Gravity.BOTTOM//底部
            wl.windowAnimations = R.style.anim_bottom_top_250
            wl.width = WindowManager.LayoutParams.MATCH_PARENT//宽度
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT//高度
            attributes = wl
        }
    }

    private fun setModels(paymentModels: List<MulCheckModel>) {
        // Keeps a deep copy made by a JSON round trip. The adapter gets the copy, so checking
        // items leaves the caller's objects as they were.
        this.paymentModels = JSON.parseArray(
            JSON.toJSONString(paymentModels),
            MulCheckModel::class.java
        )
        mAdapter?.setNewData(this.paymentModels)
    }

    private fun initListener() {
        mAdapter!!.setOnItemClickListener { _, _, position ->
            mAdapter!!.data.apply {
                // Ignores positions outside the current list before toggling that one row.
                if (position > -1 && position < this.size) {
                    this[position].isChecked = !this[position].isChecked
                    mAdapter!!.notifyItemChanged(position)
                }
            }
        }

        mResetBtn!!.setOnClickListener {
            mAdapter!!.data.apply {
                // Reset does not save the subtotal switch. It always sends null with the
                // sales-sort label ending in "showAllSkus", whatever the switches show.
                if (this.size > 0) {
                    this.forEach {
                        it.isChecked = false
                    }
                }
            }
            mAdapter!!.notifyDataSetChanged()
            onCommitListener?.let {
                onCommitListener?.onCommit(null, "同颜色按销量排序showAllSkus")
            }

            dismiss()
        }
        mCommitBtn?.setOnClickListener {
            // A null switch counts as on when the setting is saved.
            val get = mShowColorSubtotalSlideSwitch?.state ?: true
            JustSP.getInstance()
                .addJustSettingBoolean("showColorSubtotal", get)

            val models = arrayListOf<MulCheckModel>()
            mAdapter!!.data.apply {
                if (this.size > 0) {
                    this.forEach {
                        if (it.isChecked) {
                            // Collects the adapter's copied items, not the caller's original
                            // objects.
                            models.add(it)
                        }
                    }
                }
            }
            // The suffix is empty when the switch is on and "showAllSkus" when it is off. For
            // example, sales sort with the switch off gives "同颜色按销量排序showAllSkus". Any other
            // checked id, including no selection, gives the size-sort label.
            val showAllSkus = if (mSlideSwitch?.state == true) "" else "showAllSkus"
            onCommitListener?.onCommit(
                models,
                if (mSortGroup?.checkedRadioButtonId == R.id.btn_sale_sort) "同颜色按销量排序$showAllSkus" else "同颜色按尺码排序$showAllSkus"
            )
            dismiss()
        }
    }

}
