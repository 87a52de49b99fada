/*
 * Shows a bottom-anchored dialog listing the payment records of one stock order, fetched by that
 * order's ioId. The companion's showNow passes the ioId through the fragment arguments. initView
 * wires the close button and an adapter over mShowList, then after a short delay requests the
 * records and refills that same list in place. The adapter keeps its reference to mShowList, so
 * the list is mutated rather than replaced. How amounts are shown depends on the user's cost-price
 * visibility setting.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.settle.InoutSettleDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.juhuotong.speed.R

class DFStockOrderDetailPay : DFBase() {
    companion object {
        /**
         * The dialog is shown synchronously with showNow, so it is attached before this returns; a
         * null ioId is stored as-is and later read as "".
         */
        fun showNow(fm: FragmentManager, ioId: String?) {
            val dialog = DFStockOrderDetailPay()
            val bundle = Bundle()
            bundle.putString("ioId", ioId)
            dialog.arguments = bundle
            dialog.showNow(fm, "DFStockOrderDetailPay")
        }
    }

    /**
     * Falls back to an empty id when the arguments or the key are missing, and that id is still
     * sent to the request.
     */
    private val mPutIoId by lazy { arguments?.getString("ioId") ?: "" }
    private val mRv by lazy { requireView().findViewById<RecyclerView>(R.id.rv) }
    private val mCloseTv by lazy { requireView().findViewById<TextView>(R.id.close_tv) }

    /**
     * Shared backing list: the adapter reads it, and the request callback clears and refills it.
     */
    private val mShowList = ArrayList<InoutSettleDetailModel>()
    override fun createView(): Int {
        return R.layout.appm_df_stock_order_detail_pay
    }

    override fun initView(view: View) {
        mCloseTv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismissAllowingStateLoss()
        }
        mRv.adapter = object : BaseRecyclerViewAdapter<InoutSettleDetailModel>(
            R.layout.appm_df_item_stock_order_detail_pay,
            mShowList
        ) {
            override fun convert(
                holder: BaseViewHolder,
                t: InoutSettleDetailModel,
                position: Int
            ) {
                holder.getView<TextView>(R.id.date_tv).text = t.payDate
                holder.getView<TextView>(R.id.name_tv).text = "付款人：${t.payUserName}"
                holder.getView<TextView>(R.id.type_tv).text = t.payType
                // When cost prices are hidden, every amount is masked as "***". Otherwise the sign
                // decides the format: "-12.5" becomes "-¥12.5" by inserting after the minus,
                // "12.5" becomes "+¥12.5", and a null or empty amount shows "--".
                holder.getView<TextView>(R.id.price_tv).text = if (!UserConfigManager.getIsShowCostPrice()) {
                    "***"
                } else {
                    val amount: String? = t.amount
                    if (!amount.isNullOrEmpty()) {
                        if (amount.startsWith("-")) {
                            StringBuilder(amount).insert(1, "¥")
                        } else {
                            StringBuilder("+¥$amount")
                        }
                    } else {
                        "--"
                    }
                }

            }
        }

        // The request starts 200 ms after view setup, and its subscription is bound to
        // viewLifecycleOwner.
        mRv.postDelayed({
            if (view == null) return@postDelayed
            DialogJst.startLoading(ActivityUtils.getCurrentActivity())
            SettlementApi.getInoutSettleDetail(mPutIoId).autoDispose2MainE(viewLifecycleOwner)
                .subscribe({
                    DialogJst.stopLoading()
                    mShowList.clear()
                    mShowList.addAll(it)
                    mRv.adapter?.notifyDataSetChanged()
                }, {
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showToast(it.message)
                    dismissAllowingStateLoss()
                })
        }, 200)

    }

    /**
     * Makes the window full width and wrap-content height, pinned to the bottom with the
     * bottom-to-top animation style.
     */
    override fun setDialogParams(window: Window) {
        val size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        val p = window.attributes
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT
        p.width = ViewGroup.LayoutParams.MATCH_PARENT
        p.gravity = android.view.Gravity.BOTTOM
        p.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = p
    }

}
