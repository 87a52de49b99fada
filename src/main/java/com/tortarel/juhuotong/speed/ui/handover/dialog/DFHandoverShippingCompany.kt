/*
 * Shows a bottom sheet that lists shipping company names and lets the user pick one, delete one
 * after a confirmation, or add a new one through a text input dialog. The companion's showNow puts
 * the selected name and the full list into the arguments bundle, shows the dialog, and then
 * attaches the callback. The lazy fields read these values back on first use. A pick, a successful
 * add, and deleting the selected name are all reported through Callback. Network calls go through
 * HandoverApi, show a loading dialog while they run, and are bound to the view lifecycle.
 */
package com.tortarel.juhuotong.speed.ui.handover.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.dialog.DfInputText
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi
import com.tortarel.juhuotong.speed.R

class DFHandoverShippingCompany : DFBase() {

    companion object {

        /**
         * The callback is attached after the dialog is shown. mCallback is only read inside click
         * and network handlers, and those run after this method returns.
         */
        fun showNow(fm: FragmentManager,
                            selectModel: String?,
                            allList: ArrayList<String>,
                            callback: Callback): DFHandoverShippingCompany {
            val dfHandoverShippingCompany = DFHandoverShippingCompany()
            val mBundle = Bundle()
            // A null selection leaves the key out of the bundle, so mSelectModel reads null and no
            // row is marked.
            if (selectModel != null) {
                mBundle.putString("selectModel", selectModel)
            }
            mBundle.putStringArrayList("list", allList)
            dfHandoverShippingCompany.arguments = mBundle
            dfHandoverShippingCompany.showNow(fm, "DFHandoverShippingCompany")
            dfHandoverShippingCompany.setCallback(callback)
            return dfHandoverShippingCompany
        }
    }

    private val mSelectModel: String? by lazy {
        arguments?.getString("selectModel")
    }

    /**
     * A missing list falls back to an empty one. This same instance is handed to the adapter, so
     * later removeAt and add calls change what the adapter displays.
     */
    private val mAllList: ArrayList<String> by lazy {
        arguments?.getStringArrayList("list") ?: ArrayList()
    }
    /**
     * These lookups use requireView, so they must not be touched before the view exists. initView
     * is the first place that uses them.
     */
    private val mCloseIv: ImageView by lazy {
        requireView().findViewById<ImageView>(R.id.close_iv)
    }
    private val mRv: RecyclerView by lazy {
        requireView().findViewById<RecyclerView>(R.id.rv)
    }
    private val mAddShippingCompanyLl: LinearLayout by lazy {
        requireView().findViewById<LinearLayout>(R.id.add_shipping_company_ll)
    }

    private var mCallback: Callback? = null
    fun setCallback(callback: Callback) {
        mCallback = callback
    }
    private var mDfInputText: DfInputText? = null
    override fun onDestroyView() {
        super.onDestroyView()
        mCallback = null
    }
    override fun initView(view: View) {
        initEvent()
        initRv()

    }

    private fun initRv() {
        mRv.addItemDecoration(UniversalItemDecoration(1.dp2px(), ColorDrawable(Color.parseColor("#EAECF1"))))
        mRv.adapter = object : BaseRecyclerViewAdapter<String>(R.layout.appm_item_df_handover_shipping_company, mAllList) {
            // A row counts as selected when its name equals mSelectModel. For example, if the
            // selection is "A", only rows reading "A" show the check mark. Every other row uses
            // INVISIBLE, so the icon's space is kept. Tapping a row reports its name and closes
            // the dialog.
            override fun convert(holder: BaseViewHolder, t: String, position: Int) {
                holder.getView<TextView>(R.id.name_tv).run {
                    text = t
                    isSelected = t == mSelectModel
                }
                holder.getView<View>(R.id.gou_iv).setNewVisibility(if (t == mSelectModel) View.VISIBLE else View.INVISIBLE)
                holder.getView<View>(R.id.content).preventMultipoint(viewLifecycleOwner).subscribe {
                    mCallback?.callback(t)
                    dismiss()
                }
                holder.getView<View>(R.id.del_ll).preventMultipoint(viewLifecycleOwner).subscribe {
                    netDel(t, position)
                }
            }
        }
    }

    /**
     * The position was captured when the row was bound.
     */
    private fun netDel(lcName: String, position: Int) {
        DFIosStyleHint.showNow(childFragmentManager, "是否删除该货运公司", "取消", "<font color='#F95757'>删除</font>", object : DFIosStyleHint.Callback {
            override fun rightClick() {
                DialogJst.startLoading(activity)
                HandoverApi.delJhtLogistics(lcName).autoDispose2MainE(viewLifecycleOwner).subscribe({
                    mAllList.removeAt(position)
                    mRv.adapter?.notifyItemRemoved(position)
                    // Rebinding every row refreshes the positions captured by the delete handlers.
                    // For example, deleting B from [A, B, C] leaves [A, C], and C is rebound with
                    // position 1.
                    mRv.adapter?.notifyItemRangeChanged(0, mAllList.size)
                    DialogJst.stopLoading()
                    // Deleting the currently selected name reports null so the caller can clear
                    // its choice. mSelectModel itself keeps the old value.
                    if (mSelectModel == lcName) mCallback?.callback(null)
                }, {
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showToast(it.message ?: "")
                })
            }
        })
    }

    private fun initEvent() {
        mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismiss()
        }
        mAddShippingCompanyLl.preventMultipoint(viewLifecycleOwner).subscribe {
            showDFAdd()
        }

    }

    private fun showDFAdd() {
        mDfInputText = DfInputText.showNow(childFragmentManager, "新增货运公司", "输入货运公司名称", null, null, 0, null, "保存", object : DfInputText.Callback {
            override fun rightClick(str: String): Boolean {
                // Empty input sends no request.
                if (str.isEmpty()) {
                    return false
                }
                netAddShipping(str)
                return false
            }
        })
    }

    private fun netAddShipping(str: String) {
        // The loading dialog needs an activity, so without one no request is made.
        if (activity == null) return
        DialogJst.startLoading(activity)
        HandoverApi.saveJhtLogistics(str).autoDispose2MainE(viewLifecycleOwner).subscribe({
            // The new name goes to the top of the list and is reported as the selection before the
            // dialog closes.
            mAllList.add(0, str)
            mCallback?.callback(str)
            DialogJst.stopLoading()
            dismiss()
        }, {
            DialogJst.stopLoading()
            ToastUtil.getInstance().showToast(it.message ?: "")
        })
    }


    override fun setDialogParams(window: Window) {
        val dm = Point()
        window.windowManager.defaultDisplay.getSize(dm)
        val attributes = window.attributes
        // The height is capped at 80% of the display. On a 2000px tall display the cap is 1600, so
        // a taller content view gets 1600 and a shorter one wraps its content.
        val height = (dm.y * 0.8).toInt()
        if (requireView().height > height) {
            attributes.height = height
        } else {
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.gravity = Gravity.BOTTOM
        attributes.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attributes
    }

    override fun createView(): Int {
        return R.layout.appm_df_handover_shipping_company
    }


    /**
     * A null model means the previously selected company was deleted.
     */
    interface Callback {
        fun callback(model: String?)
    }
}
