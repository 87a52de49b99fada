/*
 * Binds one customer level price per cell for the grid nested in GoodsPriceLevelAdapter, showing
 * the level number followed by 级.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.LevelPriceSkuModel
import com.tortarel.juhuotong.speed.R

class PriceSetAdapter :
    BaseQuickAdapter<LevelPriceSkuModel.CusLevelModel, BaseViewHolder>(R.layout.item_sku_price_set) {
    override fun convert(helper: BaseViewHolder, item: LevelPriceSkuModel.CusLevelModel) {
        helper.setText(R.id.tv_level, "${item.level}级")
        // Uses StringUtil.filterEndZero, the same formatting the parent row applies to its base
        // price.
        helper.setText(R.id.tv_level_price, StringUtil.filterEndZero(item.price))
    }

}
