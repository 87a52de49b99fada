/*
 * Binds SKU code rule options as selectable cards, each holding a row of sample segments built
 * from the item's rules list in list order. The adapter records the selected item as rows bind.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPathMoreRound
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.SkuIdRoleModel
import com.tortarel.juhuotong.speed.R

class SkuIdRoleAdapter :
    BaseQuickAdapter<SkuIdRoleModel, BaseViewHolder>(R.layout.item_sku_role_base_setting_choose) {


    /**
     * Only ever assigned an item whose selected flag is true, so it holds the last such item
     * bound.
     */
    var selectedModel: SkuIdRoleModel? = null
    override fun convert(helper: BaseViewHolder?, item: SkuIdRoleModel?) {
        if (item?.selected == true){
            selectedModel = item
        }
        helper?.getView<ImageView>(R.id.iv_first)?.apply {
            // INVISIBLE keeps the corner badge's space in the layout whether or not the card is
            // selected.
            visibility = if (item?.selected == true) View.VISIBLE else View.INVISIBLE
            glideIntoAsBitmapPathMoreRound(
                this.context,
                R.drawable.ic_collection_setting_select,
                bottomRightRoundDp = 8
            )
        }
        helper?.getView<View>(R.id.layout_item)?.apply {
            isSelected = item?.selected == true
        }
        helper?.getView<LinearLayout>(R.id.layout_parent_role)?.apply {
            // 每次都移除掉再加回来,否则造成角标重复
            removeAllViews()
            // One segment per rule key; a null rules list leaves the row empty.
            item?.rules?.forEach {
                val skuRoleView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_sku_role, null)

                addView(skuRoleView)
                val tvTop = skuRoleView.findViewById<TextView>(R.id.tv_top)
                val tvBottom = skuRoleView.findViewById<TextView>(R.id.tv_bottom)

                // Known keys get fixed sample text above a caption, e.g. rules [prefix, iId, size]
                // render ZB/前缀, 830/款号, XS/尺码. Any other key still adds a segment showing the
                // layout's own text.
                when (it) {
                    "iId" -> {
                        tvTop.text = "830"
                        tvBottom.text = "款号"
                    }

                    "color" -> {
                        tvTop.text = "红色"
                        tvBottom.text = "颜色"
                    }

                    "size" -> {
                        tvTop.text = "XS"
                        tvBottom.text = "尺码"
                    }

                    "prefix" -> {
                        tvTop.text = "ZB"
                        tvBottom.text = "前缀"
                    }

                    "suffix" -> {
                        tvTop.text = "01"
                        tvBottom.text = "后缀"
                    }
                }
            }
        }
    }
}
