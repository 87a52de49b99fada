/*
 * Shows a bottom dialog with a striped table of names, prices and base prices passed in as a
 * parcelable list. showNow stores the list in the arguments, mList reads it lazily, and initView
 * binds it to an anonymous adapter. The adapter formats each price or masks it according to
 * UserConfigManager's sale-price visibility setting. setDialogParams sizes the window and caps the
 * list at 70% of the display height.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.maxheight.MaxHeightRecyclerView
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.formatNumberPrice4Set
import com.tortarel.juhuotong.speed.R
import kotlinx.parcelize.Parcelize

/**
 * 价格明细
 */
class DFGoodPriceDetail : DFBase() {


    override fun createView(): Int = R.layout.appm_df_good_price_detail

    /**
     * If no "list" argument exists, the adapter gets an empty list and the dialog shows no rows.
     */
    private val mList: ArrayList<ItemData> by lazy {
        (arguments?.getParcelableArrayList<ItemData>("list") ?: ArrayList())
    }

    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }
    private val mRv: MaxHeightRecyclerView by lazy { requireView().findViewById(R.id.rv) }

    override fun initView(view: View) {
        // Clicks on the close icon are observed through preventMultipoint, bound to
        // viewLifecycleOwner, and each emission dismisses the dialog.
        mCloseIv.preventMultipoint(viewLifecycleOwner)
            .subscribe { dismiss() }

        mRv.adapter = object : BaseRecyclerViewAdapter<ItemData>(
            R.layout.appm_item_good_price_detail,
            mList
        ) {
            override fun convert(holder: BaseViewHolder, t: ItemData, position: Int) {
                // Rows alternate by adapter position: rows 0 and 2 are white, while rows 1 and 3
                // are #F9F9F9.
                holder.itemView.setBackgroundColor(
                    if (position % 2 == 0) {
                        Color.WHITE
                    } else
                        Color.parseColor("#F9F9F9")
                )
                holder.getView<TextView>(R.id.name_tv).text = t.name
                // When sale prices are shown, a non-empty price is formatted with
                // formatNumberPrice4Set and prefixed with ¥, and a null or empty one gives "¥--".
                // When they are hidden, "***" is shown whatever the value.
                holder.getView<TextView>(R.id.price_tv).text =
                    if (UserConfigManager.getIsShowSalePrice()) {
                        "¥${
                            if (!t.price.isNullOrEmpty())
                                t.price?.formatNumberPrice4Set()
                            else
                                "--"}"
                    } else {
                        "***"
                    }
                // The base price follows the same visibility and empty-value rules as the price.
                holder.getView<TextView>(R.id.base_price_tv).text =
                    if (UserConfigManager.getIsShowSalePrice()) {
                        "¥${
                            if (!t.basePrice.isNullOrEmpty())
                                t.basePrice?.formatNumberPrice4Set()
                            else
                                "--"}"
                    } else {
                        "***"
                    }
            }
        }

    }


    override fun setDialogParams(window: Window) {
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        // getSize fills point with the display size in pixels, so a 2000 px tall display caps the
        // list at 1400 px. The assignment is posted to the list view's queue rather than made
        // inside this call.
        mRv.post { mRv.maxHeight = (point.y * 0.7).toInt() }
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.BOTTOM //可设置dialog的位置
        attributes.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attributes
    }


    @Parcelize
    data class ItemData(
        val name: String? = "",
        val price: String? = "",
        val basePrice: String? = ""
    ) : Parcelable


    companion object {
        @JvmStatic
        fun showNow(
            fm: FragmentManager,
            list: ArrayList<ItemData>
        ) {
            val df = DFGoodPriceDetail()
            val bundle = Bundle()
            // The key "list" must match the key mList reads.
            bundle.putParcelableArrayList("list", list)
            df.arguments = bundle
            df.showNow(fm, "DFGoodPriceDetail")
        }

    }


}
