/*
 * Binds goods field settings as checkbox rows labelled with each item's label, checked only when
 * isRequired is true.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.set.GoodsSetItemModel
import com.tortarel.juhuotong.speed.R

class GoodsCreateAdapter :
    BaseQuickAdapter<GoodsSetItemModel, BaseViewHolder>(R.layout.item_goods_item_set) {
    override fun convert(helper: BaseViewHolder, item: GoodsSetItemModel) {
        helper.setText(R.id.box_item, item.label)
        helper.setChecked(R.id.box_item, item.isRequired == true)
        // Clicks go to the adapter's child-click listener; nothing here changes isRequired, so the
        // handler must update the item and rebind.
        helper.addOnClickListener(R.id.box_item)
    }
}
