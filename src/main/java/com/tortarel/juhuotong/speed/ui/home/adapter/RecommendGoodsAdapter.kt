/*
 * Binds one recommended-goods row. The checkbox shows when showHandle is set, and the background
 * is selected when the item's iId is in selectIIdArray. A stock and price block is built with one
 * coloured line per entry. Both fields are read during convert, so changing them takes effect only
 * when rows are rebound.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendItemModel
import com.tortarel.juhuotong.speed.R

class RecommendGoodsAdapter :
    BaseQuickAdapter<RecommendItemModel, BaseViewHolder>(R.layout.item_recommend_goods) {

    var showHandle = false
    /**
     * Holds the iIds of selected goods; convert only checks membership, so duplicates do not
     * change what is shown.
     */
    val selectIIdArray = arrayListOf<String>()

    override fun convert(helper: BaseViewHolder, item: RecommendItemModel) {
        helper.addOnClickListener(R.id.btn_add)
        //选择
        helper.setVisible(R.id.check_item, showHandle)
        //item背景
        helper.getView<View>(R.id.recomment_content).isSelected =
            selectIIdArray.contains(item.iId)
        //商品编号
        helper.setText(R.id.tv_i_id, "${item.iId ?: ""} ${item.name ?: ""}")
        //商品图片
        ImageLoaderManager.loadImage(mContext, item.pic, helper.getView(R.id.iv_goods))
        //库存，价格
        helper.getView<TextView>(R.id.tv_stock).apply {
            val content = StringBuilder()
            val colorList = arrayListOf<StringUtil.SpanModel>()
            item.items?.forEach {
                // The value is padded with spaces, and the same padded text is what the span model
                // looks for.
                val value = " ${it.value} "
                content.append(it.name).append(value)
                // Identity comparison with the last element keeps a newline off the final line.
                // Two entries give "name1 v1 \nname2 v2 ".
                if (it !== item.items!![item.items!!.size -1]){
                    content.append("\n")
                }
                colorList.add(
                    StringUtil.SpanModel(
                        value, 14, Color.parseColor(
                            if (it.name?.contains("价") == true) {
                                "#FF5E42"
                            } else {
                                "#262A2E"
                            }
                        ), -1
                    )
                )
            }
            // The spans are applied to this view only after its full text is set.
            helper.setText(R.id.tv_stock, content.toString())
            StringUtil.setSignedTxtSpan(this, colorList)
        }
    }
}
